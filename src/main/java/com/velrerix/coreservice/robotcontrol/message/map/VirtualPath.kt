/*
 * Pairs a float array of path data with a type string, which has no default.
 */
package com.velrerix.coreservice.robotcontrol.message.map

class VirtualPath(

    var data: FloatArray? = null,

    var type: String?

)
