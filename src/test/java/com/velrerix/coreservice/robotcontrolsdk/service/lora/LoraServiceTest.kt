/*
 * Exercises the LoRa service against replies queued on `robot`. Each step queues a reply for a
 * request title, calls one LoraService method, and settles the returned task. It then checks both
 * the parsed result and the JSON body that went out under that title. start must run before any
 * call. The second test shows that a non-zero response code turns the task into a failure that
 * carries the reply's errMsg.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.lora

import com.velrerix.coreservice.robotcontrolsdk.StandInTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

/** J46: LoRa radio config, address, band and device list. */
class LoraServiceTest : StandInTest() {

    /**
     * Parses the "message" string of the most recent request recorded under the title, so it only
     * reflects the latest call with that title, not earlier ones.
     */
    private fun sent(title: String) = JSONObject(robot.requests(title).last().getString("message")!!)

    /**
     * Connects, initializes the LoraService singleton and idles until setup has run, so that later
     * requests are sent at once. It returns the same singleton that the tests call.
     */
    private fun start(): LoraService {
        connect()
        LoraService.get().init()
        idle()
        return LoraService.get()
    }

    @Test
    fun j46LoraConfigAddressBandAndDevices() {
        val lora = start()
        // The reply is queued before the call, so it is already waiting when the request for this
        // title is sent.
        robot.queue("request_set_lora_config", message = """{"bpsChannel":17,"bpsLevel":4,"dbmLevel":1,"transMode":1,"workMode":2}""")
        assertEquals(17, settle(lora.setLoraConfig(17, 4, 1, 1, 2)).bpsChannel)
        // The five positional arguments of setLoraConfig land under bpsChannel, bpsLevel,
        // dbmLevel, transMode and workMode, in that order.
        assertEquals("""{"bpsChannel":17,"bpsLevel":4,"dbmLevel":1,"transMode":1,"workMode":2}""",
            sent("request_set_lora_config").toString())
        robot.queue("request_get_lora_config", message = """{"bpsChannel":19,"bpsLevel":5,"dbmLevel":2,"transMode":0,"workMode":1}""")
        assertEquals(5, settle(lora.getLoraConfig()).bpsLevel)
        robot.queue("request_set_lora_addr", message = """{"srcAddr":7,"dstAddr":9}""")
        assertEquals(9, settle(lora.setLoraAddr(7, 9)).dstAddr)
        assertEquals(7, sent("request_set_lora_addr").getInt("srcAddr"))
        robot.queue("request_get_lora_addr", message = """{"srcAddr":11,"dstAddr":12}""")
        assertEquals(11, settle(lora.getLoraAddr()).srcAddr)
        robot.queue("request_set_lora_band", message = """{"result":"ok"}""")
        // setBand resolves to the raw reply message string rather than a parsed object, and it
        // sends the band number under the key "data".
        assertEquals("""{"result":"ok"}""", settle(lora.setBand(3)))
        assertEquals(3, sent("request_set_lora_band").getInt("data"))
        robot.queue("request_get_lora_band", message = """{"data":4}""")
        assertEquals(4, settle(lora.getBand()).date)
        robot.queue("request_get_lora_devlist", message = """{"data":6}""")
        assertEquals(6, settle(lora.getLoraDevList()).data)
    }

    @Test
    fun loraSucceedsOnlyOnResponseCodeZero() {
        val lora = start()
        robot.queue("request_get_lora_addr", responseCode = 1000, message = """{"srcAddr":1}""", errMsg = "busy")
        val e = failure(lora.getLoraAddr())
        assertEquals("busy", e.message)
        // With responseCode 1000 the failure carries code -1, not the response code, while errMsg
        // becomes the message. Code 3 on the next call fails too, so any non-zero code rejects.
        assertEquals(-1, e.code)
        robot.queue("request_set_lora_band", responseCode = 3, errMsg = "bad band")
        assertEquals("bad band", failure(lora.setBand(9)).message)
    }
}
