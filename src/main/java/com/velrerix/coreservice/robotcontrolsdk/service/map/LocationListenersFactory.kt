/*
 * Builds a new, empty SyncListWrapper on every call. The list holds pending async tasks that
 * finish with a Location or fail with a CodeException.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.velrerix.coreservice.robotcontrol.message.map.Location
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.wrapper.SyncListWrapper
import com.velrerix.delivery.common.exception.CodeException

object LocationListenersFactory : () -> SyncListWrapper<AsyncTask<Location, CodeException>> {
    override fun invoke(): SyncListWrapper<AsyncTask<Location, CodeException>> {
        return SyncListWrapper()
    }
}
