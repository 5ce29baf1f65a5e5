/*
 * Holds a floor number and a planar position x, y with heading theta, all defaulting to zero. It
 * moves them through a Parcel as one int followed by three floats. Being a data class, it gets
 * value equality and hashing over those four fields.
 */
package com.velrerix.coreservice.robotcontrol.message.map

import android.os.Parcel
import android.os.Parcelable

/**
 * <p>
 * 升降机位姿
 */
data class LiftPose(var floor: Int = 0
                    , var x: Float = 0.toFloat()
                    , var y: Float = 0.toFloat()
                    , var theta: Float = 0.toFloat()) : Parcelable {

    /**
     * Must read one int and then three floats, in the same order writeToParcel writes them.
     * Otherwise floor and the coordinates land in the wrong properties.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readFloat()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(floor)
        parcel.writeFloat(x)
        parcel.writeFloat(y)
        parcel.writeFloat(theta)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "LiftPose(floor=$floor, x=$x, y=$y, thea=$theta,)"
    }

    companion object CREATOR : Parcelable.Creator<LiftPose> {
        override fun createFromParcel(parcel: Parcel): LiftPose {
            return LiftPose(parcel)
        }

        override fun newArray(size: Int): Array<LiftPose?> {
            return arrayOfNulls(size)
        }
    }
}
