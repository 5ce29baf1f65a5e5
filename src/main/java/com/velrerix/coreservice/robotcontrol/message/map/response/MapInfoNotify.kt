/*
 * Delivers a map: Gson maps its metadata to the JSON key "MapMetaData", and it also carries raw
 * bytes, a base64 string and a base64Md5 value, all nullable.
 */
package com.velrerix.coreservice.robotcontrol.message.map.response

import com.google.gson.annotations.SerializedName

class MapInfoNotify(
    /**
     * 地图信息的元数据
     */
    @SerializedName(value = "MapMetaData")
    var mapMetaData: MapMetaData? = null,
    /**
     * 地图的数据
     */
    var data: ByteArray? = null,

    /**
     * 地图的base64的数据
     */
    var base64: String? = null,

    var base64Md5: String? = null
)
