/*
 * Describes one payment method: a numeric type id, a display name and a description. It can be
 * built from a server JSON object with parse, or passed between Android components as a
 * Parcelable. The parcel writer and the CREATOR must handle the fields in the same order.
 */
package com.rallevia.android.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.rallevia.android.sdk.utils.log.QGLog;

import org.json.JSONException;
import org.json.JSONObject;

public class QGPayType implements Parcelable {

    // 支付类型 id
    public int type;

    // 支付方式名称
    public String typeName;

    // 支付类型描述
    public String typeDescription;


    /**
     * Returns null when the input is null or a required key is missing, and logs the exception in
     * the second case. typeDescription is never read from JSON, so it stays null here.
     */
    public static QGPayType parse(JSONObject json) {
        if (json == null) {
            return null;
        }

        try {
            QGPayType payType = new QGPayType();
            // getString also turns a JSON number into text, so both "payTypeId": 3 and
            // "payTypeId": "3" give type 3.
            payType.setType(Integer.valueOf(json.getString("payTypeId")));
            payType.setTypeName(json.getString("payName"));

            return payType;
        } catch (JSONException e) {
            e.printStackTrace();
            QGLog.LogException(e);
        }

        return null;
    }

    public int getType() {
        return type;
    }

    public String getTypeDescription() {
        return typeDescription;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setType(int type) {
        this.type = type;
    }


    public void setTypeDescription(String typeDescription) {
        this.typeDescription = typeDescription;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order int, string, string is the wire format and must match createFromParcel
        // exactly, or the fields are read into the wrong slots.
        out.writeInt(type);
        out.writeString(typeName);
        out.writeString(typeDescription);
    }

    public static final Creator<QGPayType> CREATOR = new Creator<QGPayType>() {
        @Override
        public QGPayType[] newArray(int size) {
            return new QGPayType[size];
        }

        @Override
        public QGPayType createFromParcel(Parcel in) {
            // Reads the fields in the same order writeToParcel wrote them: type, then typeName,
            // then typeDescription.
            QGPayType payType = new QGPayType();
            payType.setType(in.readInt());
            payType.setTypeName(in.readString());
            payType.setTypeDescription(in.readString());
            return payType;
        }
    };

}
