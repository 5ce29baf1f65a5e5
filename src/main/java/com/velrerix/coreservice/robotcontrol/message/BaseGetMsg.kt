/*
 * Defines a message with no payload for requests that need only a title; parceling adds no fields,
 * so every instance round-trips unchanged.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable

/**
 * 用于发送的空消息
 */
class BaseGetMsg() : IRoboMsg, Parcelable {
    /**
     * Reads nothing, matching writeToParcel, which writes nothing; the two must stay in step if
     * fields are added.
     */
    constructor(parcel: Parcel) : this() {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BaseGetMsg> {
        override fun createFromParcel(parcel: Parcel): BaseGetMsg {
            return BaseGetMsg(parcel)
        }

        override fun newArray(size: Int): Array<BaseGetMsg?> {
            return arrayOfNulls(size)
        }
    }


}
