/*
 * Bundles a navigation map for parcelling: id, name, scale, lists of ground overlays, markers and
 * polylines, a map-file Uri, a map-file URL and an extension. The three lists go through
 * writeTypedList and come back through createTypedArrayList using each element type's CREATOR. A
 * nested element therefore decodes correctly only if its own class keeps its write and read orders
 * aligned.
 */
package com.velrerix.coreservice.robotcontrol.message.map

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.velrerix.coreservice.robotcontrol.message.IRoboMsg

class NavMapMsg(
    /**
     * 唯一id
     */
    var id: String? = null,
    /**
     * 名称
     */
    var name: String? = null,
    /**
     * 比例, 预留
     */
    var scale: Float = 0f,
    /**
     * 地图叠加
     */
    var groundOverlayList: List<GroundOverlay>? = null,
    /**
     * 标记
     */
    var markerList: List<Marker>? = null,
    /**
     * 折线
     */
    var polylineList: List<Polyline>? = null,
    /**
     * 地图文件
     */
    var navFile: Uri? = null,
    /**
     * 地图文件网络地址
     */
    var navFileUrl: String? = null,
    /**
     * 扩展
     */
    var extension: String? = null,
) : IRoboMsg {
    /**
     * Mirrors writeToParcel exactly: two strings, a float, three typed lists, the Uri and two
     * strings. Each typed list is rebuilt through its element's CREATOR. The Uri is read with
     * Uri's class loader so its concrete subclass can be resolved.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readFloat(),
        parcel.createTypedArrayList(GroundOverlay.CREATOR),
        parcel.createTypedArrayList(Marker.CREATOR),
        parcel.createTypedArrayList(Polyline.CREATOR),
        parcel.readParcelable(Uri::class.java.classLoader),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeFloat(scale)
        // A null list is written as a -1 count and read back as null, while an empty list comes
        // back empty.
        parcel.writeTypedList(groundOverlayList)
        parcel.writeTypedList(markerList)
        parcel.writeTypedList(polylineList)
        // A null navFile is written as a null marker, and readParcelable then returns null.
        parcel.writeParcelable(navFile, flags)
        parcel.writeString(navFileUrl)
        parcel.writeString(extension)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "NavMapMsg(id=$id, name=$name, scale=$scale, groundOverlayList=$groundOverlayList, markerList=$markerList, polylineList=$polylineList, navFile=$navFile, navFileUrl=$navFileUrl, extension=$extension)"
    }

    companion object CREATOR : Parcelable.Creator<NavMapMsg> {
        override fun createFromParcel(parcel: Parcel): NavMapMsg {
            return NavMapMsg(parcel)
        }

        override fun newArray(size: Int): Array<NavMapMsg?> {
            return arrayOfNulls(size)
        }
    }
}
