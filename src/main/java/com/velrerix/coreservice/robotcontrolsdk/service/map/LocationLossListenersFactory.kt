/*
 * Builds a new, empty SyncListWrapper for location loss listeners on every call, so no two calls
 * share a list.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.velrerix.coreservice.robotcontrolsdk.listener.OnLocationLossListener
import com.velrerix.coreservice.robotcontrolsdk.wrapper.SyncListWrapper

object LocationLossListenersFactory : () -> SyncListWrapper<OnLocationLossListener> {
    override fun invoke(): SyncListWrapper<OnLocationLossListener> {
        return SyncListWrapper()
    }
}
