/*
 * Callback for map info changes; the MapInfo argument may be null.
 */
package com.velrerix.coreservice.robotcontrolsdk.listener

import com.velrerix.coreservice.robotcontrol.message.map.MapInfo

interface OnMapInfoChangeListener {
    fun onMapInfoChanged (mapInfo: MapInfo?)
}
