/*
 * Callback reporting, as a Boolean, whether navigation initialization has completed.
 */
package com.velrerix.coreservice.robotcontrolsdk.listener

interface OnNavigateInitListener {
    fun onNavigateInit(hasInit: Boolean)
}
