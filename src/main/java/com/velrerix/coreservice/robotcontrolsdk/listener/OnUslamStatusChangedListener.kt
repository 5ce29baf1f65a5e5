package com.velrerix.coreservice.robotcontrolsdk.listener

interface OnUslamStatusChangedListener {
    /**
     * Defaults are status -9999999 and a zero pose; overrides cannot change them.
     */
    fun onStatusChanged(status: Int = -9999999, x: Float = 0f, y: Float = 0f, theta: Float = 0f)
}
