/*
 * Holds virtual-wall data as a float array, plus a type string with no default.
 */
package com.velrerix.coreservice.robotcontrol.message.map

class VirtualWall(
    var data: FloatArray? = null,

    var type: String?

)
