/*
 * Holds one map zone: its points, which Gson reads and writes under the JSON key "point", an
 * angle, a type and a speed limit.
 */
package com.velrerix.coreservice.robotcontrol.message.map

import com.google.gson.annotations.SerializedName

class Zone(
    /**
     * 区域data
     */
    @SerializedName(value = "point")
    var data: DoubleArray? = null,
    /**
     * 区域角度
     */
    var theta: Float = 0.toFloat(),

    /**
     * 区域type
     */
    var type: String? = null
) {

    var speedLimit: Float = 0.toFloat()

    /**
     * speedLimit sits outside the primary constructor, so this constructor passes the first three
     * values on and then assigns it.
     */
    constructor(
        data: DoubleArray? = null,
        theta: Float = 0.toFloat(),
        type: String? = null,
        speedLimit: Float = 0.toFloat()
    ) : this(data, theta, type) {
        this.speedLimit = speedLimit
    }
}
