/*
 * Checks that VoiceService turns each call into the right request and settles its promise with the
 * right value, with the robot's replies queued by hand. Each step queues a reply for a request
 * title, makes the call, waits on the promise through settle or failure, then reads back the
 * newest request of that title to see what was sent. Queued replies are used up by the request
 * they answer, so every call has its own queue line before it. The last test pins which code a
 * result carries when the response code and the body's own code disagree.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.voice

import com.velrerix.coreservice.robotcontrolsdk.RobotControlManager
import com.velrerix.coreservice.robotcontrolsdk.StandInTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

class VoiceServiceTest : StandInTest() {

    /**
     * A getter, so VoiceService.get() is looked up on every use rather than once when the test
     * object is built.
     */
    private val vs get() = VoiceService.get()

    /**
     * JUnit runs this before each test, so every test starts connected and with the voice service
     * already started.
     */
    @Before
    fun start() {
        connect()
        RobotControlManager.get().startVoiceService()
        idle()
    }

    /**
     * Parses the "message" text of the newest request under title and writes it back out with
     * JSONObject, so each expected string must match that output exactly: no spaces, slashes
     * escaped as \/, keys in the order it gives.
     */
    private fun sent(title: String) = JSONObject(robot.requests(title).last().getString("message")).toString()

    @Test
    fun j33Volume() {
        // The body lists night first; the assertion below shows getVolume maps each key by name,
        // giving day 65 and night 15.
        robot.queue("request_get_volume", message = """{"night_volume":15,"day_volume":65}""")
        val v = settle(vs.getVolume())
        assertEquals("65/15", "${v.dayVolume}/${v.nightVolume}")
        robot.queue("request_set_volume", message = """{"code":0}""")
        // With two numbers, setVolume sends both keys in one body and resolves with the reply's
        // code, 0 here.
        assertEquals(0, settle(vs.setVolume(60, 20)))
        assertEquals("""{"night_volume":20,"day_volume":60}""", sent("request_set_volume"))
        robot.queue("request_set_volume", message = """{"code":0}""")
        // The one-sided setters send a mode and a value instead of both volumes; sent reads only
        // the latest set_volume request, so the earlier ones don't interfere.
        settle(vs.setDayVolume(70))
        assertEquals("""{"mode":"day","value":70}""", sent("request_set_volume"))
        robot.queue("request_set_volume", message = """{"code":0}""")
        settle(vs.setNightVolume(10))
        assertEquals("""{"mode":"night","value":10}""", sent("request_set_volume"))
    }

    /**
     * Queues a success reply for voiceAplay, whose body reports through "errcode" rather than
     * "code".
     */
    private fun ok() = robot.queue("request_voiceAplay", message = """{"errcode":0}""")

    @Test
    fun j34Speech() {
        ok()
        assertEquals(0, settle(vs.speechText("hello")))
        assertEquals("""{"mode":"aplay_txt","txt":"hello"}""", sent("request_voiceAplay"))
        ok()
        // speechFile sends the path under "txt", the same key speechText uses; only saveSpeech
        // adds a separate "file".
        assertEquals(0, settle(vs.speechFile("/sdcard/a.wav")))
        assertEquals("""{"mode":"aplay_file","txt":"\/sdcard\/a.wav"}""", sent("request_voiceAplay"))
        ok()
        assertEquals(0, settle(vs.saveSpeech("bye", "/sdcard/b.wav")))
        assertEquals("""{"mode":"save_file","txt":"bye","file":"\/sdcard\/b.wav"}""", sent("request_voiceAplay"))
    }

    @Test
    fun j34SpeechFiles() {
        // The body is a JSON array rather than an object; the result is compared as the list of
        // paths in order.
        robot.queue("request_get_speech_files", message = """["/sdcard/a.wav","/sdcard/b.wav"]""")
        assertEquals(listOf("/sdcard/a.wav", "/sdcard/b.wav"), settle(vs.getSpeechFiles()).toList())
        // Exactly one request, so getSpeechFiles asks once per call.
        assertEquals(1, robot.requests("request_get_speech_files").size)
        // Response code 1002 with body code 1: the rejection carries 1002, the response code, not
        // the body's code.
        robot.queue("request_get_speech_files", 1002, """{"code":1}""")
        assertEquals(1002, failure(vs.getSpeechFiles()).code)
    }

    @Test
    fun resultCodesOfVolumeAndSpeech() {
        // Resolves with the body's code when either code is a success, rejects with it when neither is.
        robot.queue("request_set_volume", 1002, """{"code":1001}""")
        // Response code 1002 with body 1001 resolves to 1001; next, response code 0 with body 7
        // resolves to 7.
        assertEquals(1001, settle(vs.setVolume("day", 30)))
        robot.queue("request_set_volume", 0, """{"code":7}""")
        assertEquals(7, settle(vs.setVolume("day", 30)))
        // Here neither code passes, so the rejection takes the body's 7 and its message from
        // errMsg, giving "7 busy".
        robot.queue("request_set_volume", 1002, """{"code":7}""", errMsg = "busy")
        assertEquals("7 busy", failure(vs.setVolume("day", 30)).let { "${it.code} ${it.message}" })
        // Speech replies use errcode and errmsg, so the failure reads "4 no tts" from the body.
        robot.queue("request_voiceAplay", 1003, """{"errcode":4,"errmsg":"no tts"}""")
        assertEquals("4 no tts", failure(vs.speechText("x")).let { "${it.code} ${it.message}" })
        // With no body at all, response code 1000 resolves to 1.
        robot.queue("request_voiceAplay", 1000)
        assertEquals(1, settle(vs.speechText("x")))
        // A body that is not JSON rejects with the response code, 1002.
        robot.queue("request_get_volume", 1002, "not json")
        assertEquals(1002, failure(vs.getVolume()).code)
        // A status code other than the default 2 rejects with that status, 6.
        robot.queue("request_voiceAplay", statusCode = 6, errMsg = "late")
        assertEquals(6, failure(vs.speechText("x")).code)
    }
}
