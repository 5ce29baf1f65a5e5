/*
 * Plain holder for an x, y position and a theata value.
 */
package com.velrerix.coreservice.robotcontrol.message.map

class Position(var x: Float = 0F, var y: Float = 0F, var theata: Float = 0F)
