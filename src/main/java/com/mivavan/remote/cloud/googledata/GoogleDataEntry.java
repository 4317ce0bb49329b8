/*
 * Adds the entry's web address to the base entry state and to its Parcel form, written after all
 * base fields. CREATOR rebuilds a GoogleDataEntry from that form.
 */
package com.mivavan.remote.cloud.googledata;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivavan.explorercore.util.PathHelper;
import com.mivavan.remote.cloud.CloudEntry;

import java.io.IOException;

/**
 * A Google Docs entry as it crosses the GoogleDataService interface.
 */
public class GoogleDataEntry extends CloudEntry {
	/**
	 * Web address of the entry.
	 */
	protected String mGoogleDataPath;

	public GoogleDataEntry() {
	}

	/**
	 * Sets only path and display name; the other fields keep their defaults, so the entry reads as
	 * a file of size 0.
	 */
	public GoogleDataEntry(String path) throws IOException {
		mPath = path;
		mName = PathHelper.getDisplayName(path);
	}

	/**
	 * Calls super first, so the base fields are read before the web address, in the order
	 * writeToParcel wrote them.
	 */
	public GoogleDataEntry(Parcel in) {
		super(in);
		mGoogleDataPath = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(mGoogleDataPath);
	}

	public String getGoogleDataPath() {
		return mGoogleDataPath;
	}

	public static final Parcelable.Creator<GoogleDataEntry> CREATOR = new Parcelable.Creator<GoogleDataEntry>() {
		public GoogleDataEntry createFromParcel(Parcel in) {
			return new GoogleDataEntry(in);
		}

		public GoogleDataEntry[] newArray(int size) {
			return new GoogleDataEntry[size];
		}
	};
}
