/*
 * Generic callback that receives a payload typed only as Any.
 */
package com.velrerix.coreservice.robotcontrolsdk.listener

interface DataListener {

    fun onDataListener(data: Any)
}
