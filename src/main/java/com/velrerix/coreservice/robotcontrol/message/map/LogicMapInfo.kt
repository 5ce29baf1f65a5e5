/*
 * Holds one map's record as Gson reads it. The snake_case JSON keys map_name, map_file,
 * map_status, map_param and floor fill differently named properties.
 */
package com.velrerix.coreservice.robotcontrol.message.map

import com.google.gson.annotations.SerializedName

class LogicMapInfo(
        var id: Int = 0
        , @SerializedName("map_name") var mapId: String
        , @SerializedName("map_file") var mapFile: String? = null
        , @SerializedName("map_status") var mapStatus: Int = 0
        , var nickname: String //地图昵称
        , @SerializedName("map_param") var mapParam: String?
        , @SerializedName("floor") var floorNum: Int = 0
        , var ownerId: Int = 0) {

    var permanent: String? = null // 地图权限，可以省略
}
