package com.mivavan.remote.profile;

import java.io.Serializable;

/**
 * An account the explorer can open: the protocol and what its path is built from.
 */
public class Profile implements Serializable {
	private static final long serialVersionUID = 1L;

	public final ProtocolType type;
	public final String name;
	public final String user;
	public final String host;
	public final String password;

	public Profile(ProtocolType type, String name, String user, String host, String password) {
		this.type = type;
		this.name = name;
		this.user = user;
		this.host = host;
		this.password = password;
	}
}
