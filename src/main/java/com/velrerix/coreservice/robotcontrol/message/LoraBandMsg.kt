/*
 * Carries one integer through a Parcel and, through Gson, through JSON. CREATOR rebuilds it with
 * the Parcel constructor.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Gson maps this property to the JSON key data rather than its Kotlin name. Parcel writing is not
 * affected by the annotation.
 */
class LoraBandMsg(@SerializedName("data") var date: Int = 1) : IRoboMsg {
    constructor(parcel: Parcel) : this(parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(date)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoraBandMsg> {
        override fun createFromParcel(parcel: Parcel): LoraBandMsg {
            return LoraBandMsg(parcel)
        }

        override fun newArray(size: Int): Array<LoraBandMsg?> {
            return arrayOfNulls(size)
        }
    }


}
