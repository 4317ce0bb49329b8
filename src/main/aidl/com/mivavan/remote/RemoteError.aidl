package com.mivavan.remote;

parcelable RemoteError;
