/*
 * Carries the download address of the newest game version. The address is parsed from the init
 * answer and passed between components as a Parcelable holding one string.
 */
package com.rallevia.android.sdk.account;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The newest game version from the init answer ("version"): where to download it.
 */
public class VersionInfo implements Parcelable {
    public String downloadUrl;

    public VersionInfo() {
    }

    protected VersionInfo(Parcel in) {
        downloadUrl = in.readString();
    }

    public static VersionInfo parse(JSONObject json) {
        VersionInfo info = new VersionInfo();
        // optString falls back to an empty string when the key is missing, so parse gives an empty
        // downloadUrl rather than null in that case.
        info.downloadUrl = json.optString("downloadUrl");
        return info;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(downloadUrl);
    }

    public static final Creator<VersionInfo> CREATOR = new Creator<VersionInfo>() {
        @Override
        public VersionInfo createFromParcel(Parcel in) {
            return new VersionInfo(in);
        }

        @Override
        public VersionInfo[] newArray(int size) {
            return new VersionInfo[size];
        }
    };
}
