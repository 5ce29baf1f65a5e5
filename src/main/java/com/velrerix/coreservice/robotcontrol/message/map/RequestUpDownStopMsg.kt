/*
 * Asks for a lift move up, down, or a cancel, naming the map and a task type. As a data class, it
 * builds equals and copy from all three fields, while the overridden toString leaves out
 * task_type. The parcel holds int, string, int, read back by the secondary constructor in the same
 * order.
 */
package com.velrerix.coreservice.robotcontrol.message.map

import android.os.Parcel
import android.os.Parcelable

data class RequestUpDownStopMsg(
    var type: Int = Type.UP,               //上下电梯操作
    var map_name: String?,                 //地图名称
    var task_type: Int = 0
) : Parcelable {
    /**
     * Reads type, map_name and task_type in the order writeToParcel writes them. map_name may be null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeString(map_name)
        parcel.writeInt(task_type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RequestUpDownStopMsg> {
        override fun createFromParcel(parcel: Parcel): RequestUpDownStopMsg {
            return RequestUpDownStopMsg(parcel)
        }

        override fun newArray(size: Int): Array<RequestUpDownStopMsg?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Holds the codes stored in type: UP is 0, DOWN is 1 and CANCEL is -1. UP can only be
     * reassigned inside Type, so outside code always sees 0.
     */
    object Type {
        var UP = 0
            private set
        val DOWN = 1
        val CANCEL = -1

    }

    override fun toString(): String {
        return "RequestUpDownStopMsg(type=$type, map_name=$map_name)"
    }


}
