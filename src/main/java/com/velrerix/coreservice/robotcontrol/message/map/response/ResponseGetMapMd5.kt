/*
 * Pairs a map name with an md5; both default to null.
 */
package com.velrerix.coreservice.robotcontrol.message.map.response

class ResponseGetMapMd5(
    /**
     * 地图名称
     */
    var mapName: String? = null,
    var md5: String? = null
)
