/*
 * Declares LoRa radio setup as set/get pairs for radio parameters, addresses and band, plus a
 * device-list query; each returns an AsyncTask ending in a message or CodeException.
 */
package com.velrerix.coreservice.robotcontrolsdk.interfaces

import com.velrerix.coreservice.robotcontrol.message.LoraAddrMsg
import com.velrerix.coreservice.robotcontrol.message.LoraBandMsg
import com.velrerix.coreservice.robotcontrol.message.LoraConfigMsg
import com.velrerix.coreservice.robotcontrol.message.LoraNetStateMsg
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.delivery.common.exception.CodeException

interface ILoraService {

    /**
     * Calling setLoraConfig() with no arguments is the same as setLoraConfig(23, 2, 3, 0, 3).
     */
    fun setLoraConfig(bpsChannel: Int = 23, bpsLevel: Int = 2, dbmLevel: Int = 3, transMode: Int = 0,
                      workMode: Int = 3): AsyncTask<LoraConfigMsg, CodeException>

    fun getLoraConfig(): AsyncTask<LoraConfigMsg, CodeException>

    /**
     * Omitting both arguments is the same as setLoraAddr(1, 0).
     */
    fun setLoraAddr(srcAddr: Int = 1, dstAddr: Int = 0): AsyncTask<LoraAddrMsg, CodeException>

    fun getLoraAddr(): AsyncTask<LoraAddrMsg, CodeException>

    fun setBand(data: Int = 1): AsyncTask<String, CodeException>

    fun getBand(): AsyncTask<LoraBandMsg, CodeException>

    fun getLoraDevList(): AsyncTask<LoraNetStateMsg, CodeException>

}
