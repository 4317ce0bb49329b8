package com.mivavan.remote.model;

import com.mivavan.remote.profile.ProtocolType;

/**
 * A row of the transfer table. Status: 3 pending, 5 done, 1 failed, 2 cancelled.
 */
public class RemoteServiceEntry {
	public static final int FLAG_COPY = 4;
	public static final int FLAG_MOVE = 8;

	public long id;
	public long createdTime;
	public long lastmodifiedTime;
	public String src;
	public String dest;
	public ProtocolType type;
	public int status;
	public int flag;
	public String minetype;
}
