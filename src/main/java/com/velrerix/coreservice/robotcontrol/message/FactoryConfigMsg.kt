/*
 * Carries a mode, name and value string triple through a Parcel. The Parcel constructor reads the
 * three strings in the order that writeToParcel writes them, and CREATOR builds instances through
 * that constructor. Null fields come through the round trip as null, because readString and
 * writeString accept null.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable

class FactoryConfigMsg(
    var mode: String? = null,
    var name: String? = null,
    var value: String? = null
) : IRoboMsg {

    /**
     * All three fields are Strings, so an order mismatch with writeToParcel would not fail; it
     * would silently swap values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(mode)
            writeString(name)
            writeString(value)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FactoryConfigMsg> {
        override fun createFromParcel(parcel: Parcel): FactoryConfigMsg {
            return FactoryConfigMsg(parcel)
        }

        override fun newArray(size: Int): Array<FactoryConfigMsg?> {
            return arrayOfNulls(size)
        }
    }
}
