/*
 * Builds a new, empty SyncListWrapper for location change listeners on every call, so no two calls
 * share a list.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.velrerix.coreservice.robotcontrolsdk.listener.OnLocationChangeListener
import com.velrerix.coreservice.robotcontrolsdk.wrapper.SyncListWrapper

object LocationChangeListenersFactory : () -> SyncListWrapper<OnLocationChangeListener> {
    override fun invoke(): SyncListWrapper<OnLocationChangeListener> {
        return SyncListWrapper()
    }
}
