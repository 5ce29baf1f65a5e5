/*
 * Builds a new, empty SyncListWrapper for scan-to-QR-code listeners on every call, so no two calls
 * share a list.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.velrerix.coreservice.robotcontrolsdk.listener.OnScanToQrcodeListener
import com.velrerix.coreservice.robotcontrolsdk.wrapper.SyncListWrapper

object ScanToQrcodeListenersFactory : () -> SyncListWrapper<OnScanToQrcodeListener> {
    override fun invoke(): SyncListWrapper<OnScanToQrcodeListener> {
        return SyncListWrapper()
    }
}
