/*
 * Builds a new CopyOnWriteArrayList of robot count listeners on every call. Iteration works over a
 * snapshot, so listeners can be added or removed while it runs.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.velrerix.coreservice.robotcontrolsdk.listener.IRobotCountListener
import java.util.concurrent.CopyOnWriteArrayList

object RobotCountListenersFactory : () -> CopyOnWriteArrayList<IRobotCountListener> {
    override fun invoke(): CopyOnWriteArrayList<IRobotCountListener> {
        return CopyOnWriteArrayList()
    }
}
