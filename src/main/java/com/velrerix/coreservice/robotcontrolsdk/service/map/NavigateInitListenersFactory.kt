/*
 * Builds a new, empty SyncListWrapper for navigation init listeners on every call, so no two calls
 * share a list.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.velrerix.coreservice.robotcontrolsdk.listener.OnNavigateInitListener
import com.velrerix.coreservice.robotcontrolsdk.wrapper.SyncListWrapper

object NavigateInitListenersFactory : () -> SyncListWrapper<OnNavigateInitListener> {
    override fun invoke(): SyncListWrapper<OnNavigateInitListener> {
        return SyncListWrapper()
    }

}
