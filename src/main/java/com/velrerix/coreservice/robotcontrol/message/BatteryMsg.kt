/*
 * Holds a battery reading of five integers and moves it across a Parcel in a fixed field order.
 * Equality and hashing use only level, status and temp, so readings differing just in voltage or
 * charge_source compare equal, and toString omits charge_source.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable
import java.util.Objects

class BatteryMsg (var level: Int, var status: Int, var temp: Int, var voltage: Int, var charge_source:Int) : IRoboMsg, Parcelable {
    /**
     * Reads in the order writeToParcel writes: level, status, temp, voltage, charge_source;
     * reordering either side silently swaps values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(level)
        parcel.writeInt(status)
        parcel.writeInt(temp)
        parcel.writeInt(voltage)
        parcel.writeInt(charge_source)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Null and non-BatteryMsg arguments return false before any field is compared; for example
     * (50, 2, 30, 11000, 0) equals (50, 2, 30, 12000, 1).
     */
    override fun equals(other: Any?): Boolean {
        if(other == null){
            return false
        }
        if(other !is BatteryMsg){
            return false
        }

        if(other.level == level && other.status == status && other.temp== temp){
            return true
        }
        return false
    }

    /**
     * Hashes the same three fields equals compares, so equal objects always share a hash.
     */
    override fun hashCode(): Int {
        return Objects.hash(level, status, temp)
    }

    override fun toString(): String {
        return "BatteryMsg(level=$level, status=$status, temp=$temp, voltage=$voltage)"
    }

    companion object CREATOR : Parcelable.Creator<BatteryMsg> {
        override fun createFromParcel(parcel: Parcel): BatteryMsg {
            return BatteryMsg(parcel)
        }

        override fun newArray(size: Int): Array<BatteryMsg?> {
            return arrayOfNulls(size)
        }
    }
}
