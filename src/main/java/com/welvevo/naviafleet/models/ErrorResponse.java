package com.welvevo.naviafleet.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Error answer of the fleet server: code (or errorCode) is one of the MessageErrorWS_ codes that
 * ParamsNetwork maps to a message. Answers that carry data (AllUnits, Version) extend it.
 */
public class ErrorResponse implements Parcelable {

    @SerializedName("code")
    int code;
    @SerializedName("errorCode")
    int errorCode;

    public ErrorResponse() {}

    protected ErrorResponse(Parcel in) {
        code = in.readInt();
        errorCode = in.readInt();
    }

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeInt(errorCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ErrorResponse> CREATOR = new Creator<ErrorResponse>() {
        @Override
        public ErrorResponse createFromParcel(Parcel in) {
            return new ErrorResponse(in);
        }

        @Override
        public ErrorResponse[] newArray(int size) {
            return new ErrorResponse[size];
        }
    };
}
