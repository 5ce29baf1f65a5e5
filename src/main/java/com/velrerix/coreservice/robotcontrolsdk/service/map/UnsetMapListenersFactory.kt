/*
 * Builds a new, empty SyncListWrapper for unset map listeners on every call, so each list stands
 * alone.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.velrerix.coreservice.robotcontrolsdk.listener.OnUnsetMapListener
import com.velrerix.coreservice.robotcontrolsdk.wrapper.SyncListWrapper

object UnsetMapListenersFactory: () -> SyncListWrapper<OnUnsetMapListener> {
    override fun invoke(): SyncListWrapper<OnUnsetMapListener> {
        return SyncListWrapper()
    }
}
