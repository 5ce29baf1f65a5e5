/*
 * Describes an image by name, type, width, height and an origin point inside it, and points to the
 * image as a Uri, a URL string or both. It crosses process boundaries through Parcel. The
 * secondary constructor and writeToParcel form a pair that must keep the same field order. equals
 * and hashCode compare all seven fields by value.
 */
package com.velrerix.coreservice.robotcontrol.message.map

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import com.velrerix.coreservice.robotcontrol.message.IRoboMsg

import java.util.Objects

class GroundOverlay(var name: String? = null
                    , var type: String? = null
                    , var width: Int = 0
                    , var height: Int = 0
                    , var originInImage: Point? = null
                    , var image: Uri? = null
                    , var imageUrl: String? = null) : IRoboMsg {

    /**
     * Reads in exactly the order writeToParcel writes. Parcel stores no field names, so reordering
     * either side shifts every later value into the wrong property.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readParcelable(Point::class.java.classLoader),
            parcel.readParcelable(Uri::class.java.classLoader),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeInt(width)
        parcel.writeInt(height)
        // A null origin or image is written as a null marker and read back as null, so both may
        // stay unset across the parcel.
        parcel.writeParcelable(originInImage, flags)
        parcel.writeParcelable(image, flags)
        parcel.writeString(imageUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(o: Any?): Boolean {
        // Requires the exact same runtime class, so a subclass instance never equals a plain
        // GroundOverlay, even with matching fields.
        if (o == null || javaClass != o.javaClass) return false
        val that = o as GroundOverlay
        return width == that.width &&
                height == that.height &&
                Objects.equals(name, that.name) &&
                Objects.equals(type, that.type) &&
                Objects.equals(originInImage, that.originInImage) &&
                Objects.equals(image, that.image) &&
                Objects.equals(imageUrl, that.imageUrl)
    }

    override fun hashCode(): Int {
        // Hashes the same seven fields that equals compares, so equal overlays always share a
        // hash; Objects.hash tolerates the nullable ones.
        return Objects.hash(name, type, width, height, originInImage, image, imageUrl)
    }

    override fun toString(): String {
        return "GroundOverlay(name=$name, type=$type, width=$width, height=$height, originInImage=$originInImage, image=$image, imageUrl=$imageUrl)"
    }

    companion object CREATOR : Parcelable.Creator<GroundOverlay> {
        override fun createFromParcel(parcel: Parcel): GroundOverlay {
            return GroundOverlay(parcel)
        }

        override fun newArray(size: Int): Array<GroundOverlay?> {
            return arrayOfNulls(size)
        }
    }
}
