package com.mivavan.explorercore;

import com.mivavan.remote.profile.ProtocolType;

import java.util.Collections;
import java.util.Map;

/**
 * Constants shared by the explorer and its plug-ins.
 */
public interface Const {
	/**
	 * MIME type of the intents sent to the plug-in that serves a protocol.
	 */
	Map<ProtocolType, String> TYPES = Collections.singletonMap(ProtocolType.GOOGLEDATA, "remote/com.mivavan.googledata");
}
