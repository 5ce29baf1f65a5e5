/*
 * Callbacks for TCP connection phases; only the disconnected callback receives an Int code.
 */
package com.velrerix.coreservice.robotcontrolsdk.interfaces

interface ITcpConnListener {
    fun onTcpConnecting()
    fun onTcpConnected()
    fun onTcpDisConnecting()
    fun onTcpDisConnected(code: Int)
}
