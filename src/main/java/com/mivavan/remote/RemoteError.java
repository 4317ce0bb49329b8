/*
 * An error code and message that can pass through a Parcel, read in the same order they are
 * written. copyFromException sets code 1 and the exception's message, falling back to toString
 * when the message is null.
 */
package com.mivavan.remote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The error a remote call reports back to the explorer; code 0 means none.
 */
public class RemoteError implements Parcelable {
	public int code;
	public String message;

	public RemoteError() {
	}

	public void copyFromException(Throwable e) {
		code = 1;
		message = e.getMessage() != null ? e.getMessage() : e.toString();
	}

	public void readFromParcel(Parcel in) {
		code = in.readInt();
		message = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(code);
		out.writeString(message);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<RemoteError> CREATOR = new Parcelable.Creator<RemoteError>() {
		public RemoteError createFromParcel(Parcel in) {
			RemoteError error = new RemoteError();
			error.readFromParcel(in);
			return error;
		}

		public RemoteError[] newArray(int size) {
			return new RemoteError[size];
		}
	};
}
