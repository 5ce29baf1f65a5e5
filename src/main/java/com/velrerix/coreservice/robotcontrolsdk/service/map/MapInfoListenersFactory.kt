/*
 * Builds a new, empty SyncListWrapper for map info change listeners on every call, so each list
 * stands alone.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.velrerix.coreservice.robotcontrolsdk.listener.OnMapInfoChangeListener
import com.velrerix.coreservice.robotcontrolsdk.wrapper.SyncListWrapper

object MapInfoListenersFactory: () -> SyncListWrapper<OnMapInfoChangeListener> {
    override fun invoke(): SyncListWrapper<OnMapInfoChangeListener> {
       return SyncListWrapper()
    }
}
