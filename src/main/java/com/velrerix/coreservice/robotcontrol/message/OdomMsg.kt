/*
 * Parcelable key/float pair whose JSON names are fixed by Gson's SerializedName. It is parceled in
 * string-then-float order on both sides.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OdomMsg(
    @SerializedName("key")
    var key: String? = "",
    @SerializedName("value")
    var value: Float? = 0.0F
) :
    IRoboMsg {


    companion object CREATOR : Parcelable.Creator<OdomMsg> {
        override fun createFromParcel(parcel: Parcel): OdomMsg {
            return OdomMsg(parcel)
        }

        override fun newArray(size: Int): Array<OdomMsg?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * readFloat cannot return null, so a value that was null before parceling arrives as 0.0F.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readFloat()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        // The parcel constructor always reads a float, so one is always written.
        parcel.writeFloat(value ?: 0.0F)
    }

    override fun describeContents(): Int {
        return 0
    }
}
