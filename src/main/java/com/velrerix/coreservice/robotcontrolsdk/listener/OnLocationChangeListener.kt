/*
 * Single callback that receives each new position as a Location.
 */
package com.velrerix.coreservice.robotcontrolsdk.listener

import com.velrerix.coreservice.robotcontrol.message.map.Location

interface OnLocationChangeListener {
    fun onLocationChange (location: Location)
}
