package com.mivavan.remote;

import com.mivavan.remote.model.RemoteServiceHelper;

/**
 * What a transfer thread asks of the service that runs it.
 */
public interface RemoteService<T> {

	boolean isCancelling(long id);

	RemoteServiceHelper getHelper();
}
