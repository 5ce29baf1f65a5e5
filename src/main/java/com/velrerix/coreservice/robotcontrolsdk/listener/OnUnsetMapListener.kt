/*
 * Single no-argument callback with no payload, invoked when the map is unset.
 */
package com.velrerix.coreservice.robotcontrolsdk.listener

interface OnUnsetMapListener {
    fun onUnsetMap()
}
