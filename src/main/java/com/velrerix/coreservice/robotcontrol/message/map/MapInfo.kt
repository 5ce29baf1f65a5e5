/*
 * Describes a map (name, resolution, size, origin, image bytes or base64, owner id) and passes it
 * between processes as a Parcelable. The Parcel constructor reads fields back in the same order
 * that writeToParcel writes them. Equality and hashing use only resolution, width, height, origin
 * and base64Md5, so name, image data and owner are ignored.
 */
package com.velrerix.coreservice.robotcontrol.message.map

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.velrerix.coreservice.robotcontrol.message.IRoboMsg
import java.util.Objects

/**
 *
 * @info: 地图信息
 *
 */
class MapInfo(

    var name: String? = null,
    var resolution: Float = 0f,
    var width: Float = 0f,
    var height: Float = 0f,
    var origin: MapOrigin? = null,
    var imgData: ByteArray? = null,
    // 用于机器人传回的map图片的base64字符串
    var base64: String? = null,
    // 用于传输图片数据的md5数据，实际作用是为了区分不同的地图图片数据
    var base64Md5: String? = null,
    var onwerId: Int = 0

) : IRoboMsg {

    /**
     * This is never written to or read from the parcel, so it is null after crossing a process.
     */
    var mapData: Array<IntArray>? = null

    /**
     * The argument order must match writeToParcel field for field, or the stream is misread.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readParcelable(MapOrigin::class.java.classLoader),
        parcel.createByteArray(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    ) {
    }

    override fun equals(other: Any?): Boolean {
        if (other != null && this.javaClass == other.javaClass) {
            val mapInfo = other as MapInfo
            // compareTo treats NaN as equal to NaN and 0.0 as unequal to -0.0, unlike ==.
            if (mapInfo.resolution.compareTo(resolution) == 0 && mapInfo.width.compareTo(width) == 0 && mapInfo.height.compareTo(
                    height
                ) == 0
            ) {
                val originSame = if (mapInfo.origin != null) {
                    mapInfo.origin == origin
                } else {
                    origin == null
                }

                // TextUtils.equals counts two null digests as equal.
                if (originSame && TextUtils.equals(base64Md5, mapInfo.base64Md5)) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Hashes the same fields that equals compares, so equal objects land in the same bucket.
     */
    override fun hashCode(): Int {
        return Objects.hash(resolution, width, height, origin, base64Md5)
    }


    /**
     * Leaves out the numeric fields and the image bytes.
     */
    override fun toString(): String {
        return "MapInfo(name=$name, base64=$base64)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeFloat(resolution)
        parcel.writeFloat(width)
        parcel.writeFloat(height)
        parcel.writeParcelable(origin, flags)
        parcel.writeByteArray(imgData)
        parcel.writeString(base64)
        parcel.writeString(base64Md5)
        parcel.writeInt(onwerId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MapInfo> {
        override fun createFromParcel(parcel: Parcel): MapInfo {
            return MapInfo(parcel)
        }

        override fun newArray(size: Int): Array<MapInfo?> {
            return arrayOfNulls(size)
        }
    }


}
