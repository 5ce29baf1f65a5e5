/*
 * Builds a new CopyOnWriteArrayList of Uslam status listeners on every call. Iterating walks a
 * snapshot, so changes made during iteration do not disturb it.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.velrerix.coreservice.robotcontrolsdk.listener.OnUslamStatusChangedListener
import java.util.concurrent.CopyOnWriteArrayList

object UslamStatusListenerFactory : () -> CopyOnWriteArrayList<OnUslamStatusChangedListener> {
    override fun invoke(): CopyOnWriteArrayList<OnUslamStatusChangedListener> {
        return CopyOnWriteArrayList()
    }
}
