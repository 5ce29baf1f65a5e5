/*
 * Wraps one integer result code, default 0, as a parcelable data class, so equality, hashing and
 * copy depend on code alone.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable

data class BaseResultMsg(var code: Int = 0): IRoboMsg, Parcelable {
    /**
     * Must read exactly one int, mirroring writeToParcel, or later values in the parcel are
     * misread.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BaseResultMsg> {
        override fun createFromParcel(parcel: Parcel): BaseResultMsg {
            return BaseResultMsg(parcel)
        }

        override fun newArray(size: Int): Array<BaseResultMsg?> {
            return arrayOfNulls(size)
        }
    }
}
