/*
 * Holds line data as a float array and a type string; both are optional.
 */
package com.velrerix.coreservice.robotcontrol.message.map

class VirtualPathLine(
    var data: FloatArray? = null,

    var type: String? = null

)
