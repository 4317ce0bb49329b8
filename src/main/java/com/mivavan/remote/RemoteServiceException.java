/*
 * An IOException that carries a RemoteError's message; the code is not kept.
 */
package com.mivavan.remote;

import java.io.IOException;

public class RemoteServiceException extends IOException {
	private static final long serialVersionUID = 1L;

	public RemoteServiceException(RemoteError error) {
		super(error.message);
	}
}
