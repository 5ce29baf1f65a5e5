/*
 * Holds the robot's map names as a string array and sends it across processes as a Parcelable.
 * writeStringArray writes the array, and createStringArray in the Parcel constructor rebuilds it.
 * A null array survives as null.
 */
package com.velrerix.coreservice.robotcontrol.message.map

import android.os.Parcel
import android.os.Parcelable

import com.velrerix.coreservice.robotcontrol.message.IRoboMsg

/**
 *
 * @info: 机器人中地图名称列表
 *
 */
class MapNameList(var name: Array<String>?) : IRoboMsg {
    constructor(parcel: Parcel) : this(parcel.createStringArray()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringArray(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MapNameList> {
        override fun createFromParcel(parcel: Parcel): MapNameList {
            return MapNameList(parcel)
        }

        override fun newArray(size: Int): Array<MapNameList?> {
            return arrayOfNulls(size)
        }
    }

}
