/*
 * Wraps the map origin pose, which defaults to null.
 */
package com.velrerix.coreservice.robotcontrol.message.map.response

class Origin(
    /**
     * 地图原点位置以及姿态
     */
    var pose: Pose? = null
)
