/*
 * Holds a typed message with text and an integer value, stamped with the time it was created. Only
 * type, msg and value pass through an Android Parcel, and equality ignores the timestamp.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

data class WarmInfoMsg(var type: String? = null, var msg: String? = null, var value: Int = 0) :
        IRoboMsg {
    @Transient
    var recevieTime = System.currentTimeMillis()
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(msg)
        parcel.writeInt(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (other == null || other !is WarmInfoMsg) {
            return false
        }

        // TextUtils.equals treats two null strings as equal, so two messages whose type is null
        // still match.
        if (TextUtils.equals(other.type, type) && TextUtils.equals(other.msg, msg)
                && other.value == value) {
            return true
        }

        return false
    }

    override fun toString(): String {
        return "WarmInfoMsg(type=$type, msg=$msg, value=$value, recevieTime=$recevieTime)"
    }

    companion object CREATOR : Parcelable.Creator<WarmInfoMsg> {
        override fun createFromParcel(parcel: Parcel): WarmInfoMsg {
            return WarmInfoMsg(parcel)
        }

        override fun newArray(size: Int): Array<WarmInfoMsg?> {
            return arrayOfNulls(size)
        }
    }

}
