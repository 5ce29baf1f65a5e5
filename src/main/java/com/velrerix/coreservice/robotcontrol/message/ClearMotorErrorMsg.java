/*
 * Carries a key/value pair, by default key "motor" and value 0, that can cross process boundaries
 * as an Android Parcel. CREATOR rebuilds instances through the protected constructor, which reads
 * the fields back in the order writeToParcel wrote them.
 */
package com.velrerix.coreservice.robotcontrol.message;

import android.os.Parcel;
import android.os.Parcelable;

public class ClearMotorErrorMsg implements IRoboMsg {

    /**
     * These defaults hold only for the no-argument constructor; the Parcel constructor overwrites
     * both fields.
     */
    private String key = "motor";
    private int value = 0;

    public ClearMotorErrorMsg() {
    }

    /**
     * Reads the string first and then the int, the same order writeToParcel uses; changing one
     * order without the other would misread the data.
     */
    protected ClearMotorErrorMsg(Parcel in) {
        key = in.readString();
        value = in.readInt();
    }

    public static final Parcelable.Creator<ClearMotorErrorMsg> CREATOR = new Parcelable.Creator<ClearMotorErrorMsg>() {
        @Override
        public ClearMotorErrorMsg createFromParcel(Parcel in) {
            return new ClearMotorErrorMsg(in);
        }

        @Override
        public ClearMotorErrorMsg[] newArray(int size) {
            return new ClearMotorErrorMsg[size];
        }
    };

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeInt(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
