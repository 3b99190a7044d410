package de.blinkt.openvpn.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for OpenVPN for Android's API profile: a profile of the app as its remote API hands it over.
 */
public class APIVpnProfile implements Parcelable {
    public final String mUUID;
    public final String mName;
    public final boolean mUserEditable;

    public APIVpnProfile(String uuid, String name, boolean userEditable) {
        mUUID = uuid;
        mName = name;
        mUserEditable = userEditable;
    }

    protected APIVpnProfile(Parcel in) {
        this(in.readString(), in.readString(), in.readInt() != 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUUID);
        dest.writeString(mName);
        dest.writeInt(mUserEditable ? 1 : 0);
    }

    public static final Creator<APIVpnProfile> CREATOR = new Creator<APIVpnProfile>() {
        @Override
        public APIVpnProfile createFromParcel(Parcel in) {
            return new APIVpnProfile(in);
        }

        @Override
        public APIVpnProfile[] newArray(int size) {
            return new APIVpnProfile[size];
        }
    };
}
