/*
 * Single callback that hands each received WarmInfoMsg to the implementer.
 */
package com.velrerix.coreservice.robotcontrolsdk.listener

import com.velrerix.coreservice.robotcontrol.message.WarmInfoMsg

interface IWarmInfoListener {
    fun onReceiveWarmInfo(warmInfo: WarmInfoMsg)
}
