/*
 * Describes one map marker: id, title, description, a list of string tags and an extension string.
 * NavMapMsg parcels lists of Marker through CREATOR, so the field order shared by writeToParcel
 * and the Parcel constructor governs nested decoding too.
 */
package com.velrerix.coreservice.robotcontrol.message.map

import android.os.Parcel
import android.os.Parcelable
import com.velrerix.coreservice.robotcontrol.message.IRoboMsg

class Marker(
    /**
     * 唯一id
     */
    var id: String? = null,
    /**
     * 名称
     */
    var title: String? = null,
    /**
     * 描述
     */
    var description: String? = null,
    /**
     * 标签
     */
    var tagList: List<String>? = null,
    /**
     * 扩展
     */
    var extension: String? = null,
) : IRoboMsg {
    /**
     * Uses createStringArrayList to mirror writeStringList. A null tagList is written as a -1
     * count and read back as null, so null and empty stay distinct.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList() ,

        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeStringList(tagList)

        parcel.writeString(extension)
    }

    /**
     * Reads an int count n and then n strings, skipping null entries. The result can therefore be
     * shorter than n, and it is an empty list rather than null when n is 0.
     */
    fun doReadList(parcel: Parcel): List<String>? {
        val size: Int = parcel.readInt()
        val list: MutableList<String> = ArrayList<String>(size)
        for (i in 0 until size) {
            val value: String? = parcel.readString()
            if (null != value)
                list.add(value)
        }
        return list
    }

    /**
     * Writes tagList's size, or 0 when the list is null. It then writes every non-null entry in
     * index order.
     */
    fun doWriteList(parcel: Parcel, flags: Int) {
        val size: Int = if (null != tagList) tagList!!.size else 0
        parcel.writeInt(size)
        if (size > 0) {
            for (i in 0 until size) {
                val value: String? = tagList!![i]
                if (null != value)
                    parcel.writeString(value)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "Marker(id=$id, title=$title, description=$description, tagList=$tagList, extension=$extension)"
    }


    companion object CREATOR : Parcelable.Creator<Marker> {
        override fun createFromParcel(parcel: Parcel): Marker {
            return Marker(parcel)
        }

        override fun newArray(size: Int): Array<Marker?> {
            return arrayOfNulls(size)
        }
    }
}
