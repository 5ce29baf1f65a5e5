/*
 * Holds map width, height and resolution, plus an origin that has no default.
 */
package com.velrerix.coreservice.robotcontrol.message.map.response

class MapMetaData(

    var width: Float = 0.toFloat(),
    var height: Float=0.toFloat(),
    /**
     * 地图分辨率
     */
    var resolution: Float=0.toFloat(),
    var origin: Origin?
)
