/*
 * Holds three integer error values: left motor, right motor and other errors. They are filled
 * either from JSON through Gson field names or from an Android Parcel. A holder can test a newer
 * message with isChange and zero its own values with reset. CREATOR and writeToParcel move the
 * three ints in a fixed order.
 */
package com.velrerix.coreservice.robotcontrol.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MotoErrorNotifyMsg implements IRoboMsg {

    /**
     * Gson maps the JSON keys left_motor, right_motor and other_error onto these fields instead of
     * the Java names.
     */
    @SerializedName("left_motor")
    private int leftMotor;
    @SerializedName("right_motor")
    private int rightMotor;
    @SerializedName("other_error")
    private int otherError;


    /**
     * The read order (left, right, other) must match the order writeToParcel writes.
     */
    protected MotoErrorNotifyMsg(Parcel in) {
        leftMotor = in.readInt();
        rightMotor = in.readInt();
        otherError = in.readInt();
    }

    /**
     * Returns true if any one of the three values differs. A null msg throws NullPointerException
     * because its fields are read directly.
     */
    public boolean isChange(MotoErrorNotifyMsg msg) {
        return (!(msg.leftMotor == leftMotor) || !(msg.rightMotor == rightMotor) || !(msg.otherError == otherError));
    }

    public static final Parcelable.Creator<MotoErrorNotifyMsg> CREATOR = new Parcelable.Creator<MotoErrorNotifyMsg>() {
        @Override
        public MotoErrorNotifyMsg createFromParcel(Parcel in) {
            return new MotoErrorNotifyMsg(in);
        }

        @Override
        public MotoErrorNotifyMsg[] newArray(int size) {
            return new MotoErrorNotifyMsg[size];
        }
    };

    public int getLeftMotor() {
        return leftMotor;
    }

    public void setLeftMotor(int leftMotor) {
        this.leftMotor = leftMotor;
    }

    public int getRightMotor() {
        return rightMotor;
    }

    public void setRightMotor(int rightMotor) {
        this.rightMotor = rightMotor;
    }

    public int getOtherError() {
        return otherError;
    }

    public void setOtherError(int otherError) {
        this.otherError = otherError;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(leftMotor);
        dest.writeInt(rightMotor);
        dest.writeInt(otherError);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void reset(){
        leftMotor = 0;
        rightMotor = 0;
        otherError = 0;
    }
}
