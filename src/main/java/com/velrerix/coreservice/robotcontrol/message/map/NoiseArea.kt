/*
 * Plain holder for a float array, a radius and a type string.
 */
package com.velrerix.coreservice.robotcontrol.message.map

class NoiseArea(var data: FloatArray? = null, var radius: Float = 0F, var type: String? = null)
