/*
 * Carries a chassis position (x, y), the angle theta, and linear and angular speed as doubles that
 * Gson fills from JSON and Android passes as a Parcelable. The parcel constructor reads the five
 * doubles in the same order that writeToParcel writes them.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * theta is filled from the JSON key "thea", spelled as it stands, so changing the annotation would
 * stop that key from reaching this field.
 */
class ChassisPoseMsg(var x:Double = 0.0,
                          var y:Double = 0.0,
                          @SerializedName("thea") var theta:Double = 0.0,
                          @SerializedName("linear_speed")
                          var linearSpeed:Double = 0.0,
                          @SerializedName("angle_speed")
                          var angleSpeed:Double = 0.0) : IRoboMsg {

    /**
     * Reads by position only. Because all five values are doubles, swapping two writes in
     * writeToParcel would swap values silently, with no error.
     */
    constructor( parcel: Parcel) : this( parcel.readDouble(),parcel.readDouble(),parcel.readDouble(),parcel.readDouble(),parcel.readDouble())


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(x)
        parcel.writeDouble(y)
        parcel.writeDouble(theta)
        parcel.writeDouble(linearSpeed)
        parcel.writeDouble(angleSpeed)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "ChassisPoseMsg(x=$x, y=$y, theta=$theta, linearSpeed=$linearSpeed, angleSpeed=$angleSpeed)"
    }


    companion object CREATOR : Parcelable.Creator<ChassisPoseMsg> {
        override fun createFromParcel(parcel: Parcel): ChassisPoseMsg {
            return ChassisPoseMsg(parcel)
        }

        override fun newArray(size: Int): Array<ChassisPoseMsg?> {
            return arrayOfNulls(size)
        }
    }
}
