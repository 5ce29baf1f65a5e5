/*
 * Builds a new, empty SyncListWrapper for QR code change listeners on every call, so no two calls
 * share a list.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.velrerix.coreservice.robotcontrolsdk.listener.OnQrcodeChangeListener
import com.velrerix.coreservice.robotcontrolsdk.wrapper.SyncListWrapper

object QrcodeChangeListenersFactory : () -> SyncListWrapper<OnQrcodeChangeListener> {
    override fun invoke(): SyncListWrapper<OnQrcodeChangeListener> {
        return SyncListWrapper()
    }
}
