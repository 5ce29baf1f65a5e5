/*
 * Builds a new, empty SyncListWrapper for points changed listeners on every call, so no two calls
 * share a list.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.velrerix.coreservice.robotcontrolsdk.listener.OnPointsChangedListener
import com.velrerix.coreservice.robotcontrolsdk.wrapper.SyncListWrapper

object PointsChangedListenerFactory : () -> SyncListWrapper<OnPointsChangedListener> {
    override fun invoke(): SyncListWrapper<OnPointsChangedListener> {
        return SyncListWrapper()
    }
}
