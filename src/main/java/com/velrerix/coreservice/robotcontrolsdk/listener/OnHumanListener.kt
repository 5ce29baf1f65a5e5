/*
 * Pair of no-argument callbacks, one for a person leaving and one for a person arriving.
 */
package com.velrerix.coreservice.robotcontrolsdk.listener

/**
 * 有人无人的监听
 */
interface OnHumanListener {
    fun onHumanOut()
    fun onHumanIn()
}
