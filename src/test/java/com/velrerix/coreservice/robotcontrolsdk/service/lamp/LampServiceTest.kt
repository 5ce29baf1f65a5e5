/*
 * Checks the JSON each LampService call sends, and how the reply decides the resolved code or the
 * rejection. start connects, initialises LampService and idles. sent reads the message body of the
 * last request recorded under a title.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.lamp

import com.velrerix.coreservice.robotcontrolsdk.StandInTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

/** J47: lamp effects, presets and RGB. */
class LampServiceTest : StandInTest() {

    private fun sent(title: String) = JSONObject(robot.requests(title).last().getString("message")!!)

    private fun start(): LampService {
        connect()
        LampService.get().init()
        idle()
        return LampService.get()
    }

    @Test
    fun j47LampEffectsPresetAndRgb() {
        val lamp = start()
        robot.queue("request_bottom_set_rgb_preset", message = """{"code":0}""")
        // Effect 7 goes out as a preset request and resolves to the body code.
        assertEquals(0, settle(lamp.setLampEffects(7)))
        // The whole string is compared, so the fields must be sent in exactly this order.
        assertEquals("""{"device_type":0,"preset_mode":7}""", sent("request_bottom_set_rgb_preset").toString())
        robot.queue("request_bottom_set_rgb", message = """{"code":1000}""")
        // Effect 12 goes out as a full RGB request with fixed colour, mode and timing values. It
        // resolves to the body code 1000.
        assertEquals(1000, settle(lamp.setLampEffects(12)))
        assertEquals(
            """{"device_type":0,"mode":3,"red":32,"green":223,"blue":220,"frequency":6,"duration":1,"priority":0}""",
            sent("request_bottom_set_rgb").toString()
        )
        robot.queue("request_bottom_set_rgb", message = """{"code":0}""")
        // The fifth argument, 30, arrives in the request as blue.
        settle(lamp.setLampRGB(2, 1, 10, 20, 30, 4, 5, 6))
        assertEquals(30, sent("request_bottom_set_rgb").getInt("blue"))
    }

    @Test
    fun lampSucceedsWhenResponseCodeOrBodyCodeSucceeds() {
        val lamp = start()
        // responseCode 1002 with body code 1001 resolves to 1001; the next case, responseCode 1000
        // with no body, resolves to 1.
        robot.queue("request_bottom_set_rgb_preset", responseCode = 1002, message = """{"code":1001}""")
        assertEquals(1001, settle(lamp.setLampPreset(1, 3)))
        robot.queue("request_bottom_set_rgb_preset", responseCode = 1000)
        assertEquals(1, settle(lamp.setLampPreset(1, 4)))
        // responseCode 1003 with body code 1004 rejects. The exception carries the body code and
        // the errMsg.
        robot.queue("request_bottom_set_rgb", responseCode = 1003, message = """{"code":1004}""", errMsg = "lamp off")
        val e = failure(lamp.setLampRGB(0, 1, 1, 1, 1, 1, 1, 1))
        assertEquals(1004, e.code)
        assertEquals("lamp off", e.message)
    }
}
