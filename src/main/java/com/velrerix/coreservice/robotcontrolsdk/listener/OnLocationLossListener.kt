/*
 * Single no-argument callback; the implementer receives no detail about the loss.
 */
package com.velrerix.coreservice.robotcontrolsdk.listener

// 定位到的坐标丢失
interface OnLocationLossListener {
    fun onLocationLoss()
}
