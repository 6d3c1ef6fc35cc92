/*
 * Holds three product switches from the init answer and carries them between Android components as
 * a Parcelable. parse turns each JSON flag into a boolean that is true only when the value is
 * exactly 1. The parcel constructor and writeToParcel move the same three booleans as ints, in the
 * same order.
 */
package com.rallevia.android.sdk.account;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The product's switches from the init answer ("productConfig").
 */
public class ProductConfig implements Parcelable {
    public boolean guestShowBind;
    public boolean singlePlayer;
    public boolean reportEnabled;

    public ProductConfig() {
    }

    protected ProductConfig(Parcel in) {
        // Must read the ints in the order writeToParcel writes them; reordering either side swaps
        // the flags when the object is unparcelled.
        guestShowBind = in.readInt() == 1;
        singlePlayer = in.readInt() == 1;
        reportEnabled = in.readInt() == 1;
    }

    public static ProductConfig parse(JSONObject json) {
        ProductConfig config = new ProductConfig();
        // optInt gives 0 for a missing or non-numeric key, so an absent switch reads as false; a
        // value such as 2 is also false.
        config.guestShowBind = json.optInt("guestShowBind") == 1;
        config.singlePlayer = json.optInt("singlePlayer") == 1;
        // reportEnabled is filled from the JSON key "reportTest", not from a key of its own name.
        config.reportEnabled = json.optInt("reportTest") == 1;
        return config;
    }

    public boolean isGuestShowBind() {
        return guestShowBind;
    }

    public boolean isSinglePlayer() {
        return singlePlayer;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(guestShowBind ? 1 : 0);
        dest.writeInt(singlePlayer ? 1 : 0);
        dest.writeInt(reportEnabled ? 1 : 0);
    }

    public static final Creator<ProductConfig> CREATOR = new Creator<ProductConfig>() {
        @Override
        public ProductConfig createFromParcel(Parcel in) {
            return new ProductConfig(in);
        }

        @Override
        public ProductConfig[] newArray(int size) {
            return new ProductConfig[size];
        }
    };
}
