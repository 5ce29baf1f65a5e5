/*
 * Describes one virtual wall by its float data and a type string.
 */
package com.velrerix.coreservice.robotcontrol.message.map

class VirtualWallLine(
    /**
     * 虚拟墙data
     */
    var data: FloatArray? = null,
    /**
     * 虚拟墙type
     */
    var type: String? = null
)
