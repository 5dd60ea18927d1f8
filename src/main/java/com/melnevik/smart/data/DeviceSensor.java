package com.melnevik.smart.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A peripheral of a hub, such as an IR-learned TV remote: bit i of mask marks key i as learned
 * and priv holds one two-character key code per learned key.
 */
public class DeviceSensor implements Parcelable {
	public String name;
	public int index;
	public int mask;
	public String priv = "";

	public DeviceSensor() {
	}

	private DeviceSensor(Parcel in) {
		name = in.readString();
		index = in.readInt();
		mask = in.readInt();
		priv = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(index);
		dest.writeInt(mask);
		dest.writeString(priv);
	}

	public static final Parcelable.Creator<DeviceSensor> CREATOR = new Parcelable.Creator<DeviceSensor>() {
		@Override
		public DeviceSensor createFromParcel(Parcel in) {
			return new DeviceSensor(in);
		}

		@Override
		public DeviceSensor[] newArray(int size) {
			return new DeviceSensor[size];
		}
	};
}
