/*
 * Parcelable string key/value pair in which both parts may be null. The Parcel constructor reads
 * them in the same key-then-value order that writeToParcel uses.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable

data class PropertyMsg(var key: String? = null, var value: String? = null) :
    IRoboMsg {

    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * createFromParcel delegates to the Parcel constructor, so the field order is the only
     * decoding rule.
     */
    companion object CREATOR : Parcelable.Creator<PropertyMsg> {
        override fun createFromParcel(parcel: Parcel): PropertyMsg {
            return PropertyMsg(parcel)
        }

        override fun newArray(size: Int): Array<PropertyMsg?> {
            return arrayOfNulls(size)
        }
    }

}
