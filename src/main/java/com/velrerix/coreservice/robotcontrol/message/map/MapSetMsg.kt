/*
 * Asks the robot side either to switch the active map or to save a map, with mode choosing which.
 * The values are parcelled as an int and then a string.
 */
package com.velrerix.coreservice.robotcontrol.message.map

import android.os.Parcel
import android.os.Parcelable
import com.velrerix.coreservice.robotcontrol.message.IRoboMsg

/**
 * 地图设置消息，如设置某个地图为当前使用地图，保存地图
 * @property mode Int 1 为保存地图,0 为设置地图
 * @property name String? 以保存地图的话，为地图名称，设为默认为null
 * @constructor
 */
class MapSetMsg(
    var mode: Int = 0,
    var name: String? = null
) : IRoboMsg {

    /**
     * Builds a mode 0 message from a name alone. Per the class doc, mode 0 means setting the
     * active map.
     */
    constructor(name: String? = null) : this(0, name)

    /**
     * Reads mode and then name, in the same order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(mode)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "MapSetMsg(name=$name)"
    }

    companion object CREATOR : Parcelable.Creator<MapSetMsg> {
        override fun createFromParcel(parcel: Parcel): MapSetMsg {
            return MapSetMsg(parcel)
        }

        override fun newArray(size: Int): Array<MapSetMsg?> {
            return arrayOfNulls(size)
        }
    }
}
