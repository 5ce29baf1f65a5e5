/*
 * Carries a property key and an integer result code as a Parcelable message, writing both fields
 * to a Parcel and reading them back through CREATOR in the same order.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable

class PropertySetResponseMsg(var key: String? = null,var code: Int = 0 ): IRoboMsg, Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt()) {
    }

    /**
     * The field order here must match the Parcel constructor, and a null key is written and read
     * back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeInt(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "PropertySetResponseMsg(key=$key, code=$code)"
    }

    companion object CREATOR : Parcelable.Creator<PropertySetResponseMsg> {
        override fun createFromParcel(parcel: Parcel): PropertySetResponseMsg {
            return PropertySetResponseMsg(parcel)
        }

        override fun newArray(size: Int): Array<PropertySetResponseMsg?> {
            return arrayOfNulls(size)
        }
    }
}
