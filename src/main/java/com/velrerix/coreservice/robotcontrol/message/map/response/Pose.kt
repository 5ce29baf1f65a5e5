package com.velrerix.coreservice.robotcontrol.message.map.response

/**
 * 地图原点位姿, filled by Gson from MapMetaData.origin.pose {x, y, theta}.
 */
class Pose(
    var x: Float = 0f,
    var y: Float = 0f,
    var theta: Float = 0f
)
