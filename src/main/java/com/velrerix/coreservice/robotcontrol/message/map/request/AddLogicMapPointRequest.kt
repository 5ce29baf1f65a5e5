package com.velrerix.coreservice.robotcontrol.message.map.request

import com.velrerix.coreservice.robotcontrol.message.map.LogicMapPoint

/**
 * Always passes 0 as the first LogicMapPoint argument; mapId has no default and is serialized as
 * map_name through the parent's mapName (a field of its own would clash with it in Gson).
 */
class AddLogicMapPointRequest(
    pointId: String,
    nickname: String? = null,
    pointType: String? = null,
    groupName: String? = null,
    x: Float = 0f,
    y: Float = 0f,
    theta: Float = 0f,
    index: Int = 0,
    flags: Int = 0,
    params: String? = null,
    mapId: String
) :
    LogicMapPoint(0, pointId, nickname, pointType, groupName, x, y, theta, index, flags, params) {
    var mapId: String
        get() = mapName ?: ""
        set(value) {
            mapName = value
        }

    init {
        this.mapId = mapId
    }
}
