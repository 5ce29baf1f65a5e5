/*
 * Callback for a changed robot count; calls that omit the count pass 0.
 */
package com.velrerix.coreservice.robotcontrolsdk.listener

interface IRobotCountListener {
    fun onRobotCountChanged(count: Int = 0)
}
