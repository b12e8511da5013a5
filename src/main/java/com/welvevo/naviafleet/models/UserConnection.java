/*
 * Holds a user's login values and device id, and passes them between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must write and read the same five fields in
 * the same order: user_name, password, client, the remember byte, then device_uid. CREATOR
 * rebuilds the object through that constructor.
 */
package com.welvevo.naviafleet.models;

import android.os.Parcel;
import android.os.Parcelable;

public class UserConnection implements Parcelable {
    public String user_name;
    public String password;
    public String client;
    /**
     * Default used when the no-argument constructor builds the object; reading from a Parcel
     * replaces it.
     */
    public String device_uid = "000000000000000";
    public Boolean remember;

    public UserConnection() {}

    /**
     * The read order must match writeToParcel exactly, or every later field gets the wrong value.
     */
    protected UserConnection(Parcel in) {
        user_name = in.readString();
        password = in.readString();
        client = in.readString();
        // Tri-state byte: 0 restores null, 1 restores true, and any other value, such as the 2
        // written for false, restores false.
        byte remember = in.readByte();
        this.remember = remember == 0 ? null : remember == 1;
        this.device_uid = in.readString();
    }

    public String getDevice_uid() {
        return device_uid;
    }

    public void setDevice_uid(String device_uid) {
        this.device_uid = device_uid;
    }

    public String getUsername() {
        return user_name;
    }

    public void setUsername(String username) {
        this.user_name = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public Boolean getRemember() {
        return remember;
    }

    public void setRemember(Boolean remember) {
        this.remember = remember;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_name);
        dest.writeString(password);
        dest.writeString(client);
        // Stores a nullable Boolean in one byte: null as 0, true as 1, false as 2.
        dest.writeByte((byte) (remember == null ? 0 : remember ? 1 : 2));
        dest.writeString(device_uid);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flags are reported.
        return 0;
    }

    /**
     * Parcelable needs this static field to rebuild single objects and arrays from a Parcel.
     */
    public static final Creator<UserConnection> CREATOR = new Creator<UserConnection>() {
        @Override
        public UserConnection createFromParcel(Parcel in) {
            return new UserConnection(in);
        }

        @Override
        public UserConnection[] newArray(int size) {
            return new UserConnection[size];
        }
    };
}
