/*
 * Holds a status code, starting at MapConst.USLAM_UN_RECEIVE, plus pose x, y and theta.
 */
package com.velrerix.coreservice.robotcontrol.message.map

data class UslamStatusData(

    var code: Int = MapConst.USLAM_UN_RECEIVE,
    var x: Float = 0f,
    var y: Float = 0f,
    var theta: Float = 0f


)
