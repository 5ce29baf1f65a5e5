/*
 * Exercises PropertyService over the property, power, clock, module-version, battery-type and
 * factory-config requests. It checks both the settled values and the exact JSON bodies sent.
 * Before each test the @Before hook connects and starts the property service. Replies are queued
 * before the call that consumes them, and sent parses the latest request under a title. The last
 * tests cover failure codes, the default values the getters send, and the language names.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.property

import com.velrerix.coreservice.robotcontrol.message.SoftPowerSwitchMsg
import com.velrerix.coreservice.robotcontrolsdk.EnumCons.NavigationType
import com.velrerix.coreservice.robotcontrolsdk.RobotControlManager
import com.velrerix.coreservice.robotcontrolsdk.StandInTest
import com.velrerix.coreservice.robotcontrolsdk.listener.SoftPowerListener
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

class PropertyServiceTest : StandInTest() {

    /**
     * A getter, so every use calls PropertyService.get() afresh.
     */
    private val ps get() = PropertyService.get()

    @Before
    fun start() {
        connect()
        RobotControlManager.get().startPropertyService()
        idle()
    }

    /**
     * Parses the message of the most recent request under the title.
     */
    private fun sent(title: String) = JSONObject(robot.requests(title).last().getString("message"))

    /**
     * Queues a get-property reply that echoes the key with the given value.
     */
    private fun reply(key: String, value: String) =
        robot.queue("request_get_property", message = """{"key":"$key","value":"$value"}""")

    @Test
    fun j26GenericPropertyGetAndSet() {
        // getProperty sends the default "manual" as value in its request, and the reply's "auto"
        // is what it settles to.
        reply("door_mode", "auto")
        assertEquals("auto", settle(ps.getProperty("door_mode", "manual")))
        assertEquals("""{"key":"door_mode","value":"manual"}""", sent("request_get_property").toString())
        // setProperty settles to the reply code, here 1000, rather than failing on it.
        robot.queue("request_set_property", 1000)
        assertEquals(1000, settle(ps.setProperty("door_mode", "auto")))
        assertEquals("""{"key":"door_mode","value":"auto"}""", sent("request_set_property").toString())
    }

    @Test
    fun j27SettingsKeptAsProperties() {
        // The tasks are all built here but send nothing yet: the key checked after each settle in
        // the loop is that task's own, so each request goes out only when settle runs it.
        val sets = listOf(
            ps.setMealsSpeed("0.7") to "speed", ps.setReversalSpeed("0.3") to "reversal_speed",
            ps.setPlacidlyMode("1") to "placidly_mode", ps.setPlacidlySpeed("0.4") to "placidly_speed",
            ps.setCruiseSpeed("0.6") to "cruise_speed", ps.setCruiseReversalSpeed("0.2") to "cruise_reversal",
            ps.setAbyssDetection("1") to "abyssal_detection", ps.setPushMode("on") to "push_mode",
            ps.setNavigationType(NavigationType.NAVIGATION_MULTI) to "schedule_mode",
        )
        for ((task, key) in sets) {
            robot.queue("request_set_property")
            assertEquals(0, settle(task))
            assertEquals(key, sent("request_set_property").getString("key"))
        }
        // The last setter, setNavigationType(NAVIGATION_MULTI), sent the value "1".
        assertEquals("1", sent("request_set_property").getString("value"))
        val gets = listOf(
            ps.getLinuxVersion() to "linux_version", ps.getPushMode() to "push_mode",
            ps.getMealSpeed() to "speed", ps.getReversalSpeed() to "reversal_speed",
            ps.getPlacidlyMode() to "placidly_mode", ps.getPlacidlySpeed() to "placidly_speed",
            ps.getCruiseSpeed() to "cruise_speed", ps.getCruiseReversalSpeed() to "cruise_reversal",
            ps.getAbyssDetection() to "abyssal_detection",
        )
        for ((task, key) in gets) {
            reply(key, "v-$key")
            assertEquals("v-$key", settle(task))
            assertEquals(key, sent("request_get_property").getString("key"))
        }
        // schedule_mode "0" maps to NAVIGATION_FREE, "1" to NAVIGATION_MULTI, and an unlisted
        // value such as "7" to NAVIGATION_ERROR.
        for ((value, type) in listOf("0" to NavigationType.NAVIGATION_FREE, "1" to NavigationType.NAVIGATION_MULTI,
                "7" to NavigationType.NAVIGATION_ERROR)) {
            reply("schedule_mode", value)
            assertEquals(type, settle(ps.getNavigationType()))
            assertEquals("schedule_mode", sent("request_get_property").getString("key"))
        }
    }

    @Test
    fun j28PowerRebootAndSoftSwitch() {
        // reboot and powerOff send their delay as reset_time and power_off_time and settle to 0 on
        // a plain reply.
        robot.queue("request_bottom_set_reset")
        assertEquals(0, settle(ps.reboot(5)))
        assertEquals(5, sent("request_bottom_set_reset").getInt("reset_time"))
        robot.queue("request_bottom_set_power_off")
        assertEquals(0, settle(ps.powerOff(3)))
        assertEquals(3, sent("request_bottom_set_power_off").getInt("power_off_time"))
        // resetChassis settles to the reply object, whose msg is read; its request body holds only
        // key and value.
        robot.queue("request_chassis_reset", message = """{"key":"core_config","value":"1","msg":"done"}""")
        assertEquals("done", settle(ps.resetChassis()).msg)
        assertEquals("""{"key":"core_config","value":"1"}""", sent("request_chassis_reset").toString())
        // rebootChassis settles to 0 with no reply queued and sends the same core_config body
        // under request_chassis_reboot.
        assertEquals(0, settle(ps.rebootChassis()))
        assertEquals("""{"key":"core_config","value":"1"}""", sent("request_chassis_reboot").toString())

        val seen = CopyOnWriteArrayList<Int>()
        val listener = object : SoftPowerListener {
            override fun onSoftPowerStatusChange(softPowerSwitchMsg: SoftPowerSwitchMsg) {
                seen.add(softPowerSwitchMsg.soft_switch)
            }
        }
        ps.addSoftPowerListener(listener)
        // A soft-switch notice with statusCode 0 still reaches the listener, while the value 4
        // pushed after removal does not.
        robot.push("notify_soft_switch_status", message = """{"soft_switch":3}""", statusCode = 0)
        idleUntil { seen.isNotEmpty() }
        ps.removeSoftPowerListener(listener)
        robot.push("notify_soft_switch_status", message = """{"soft_switch":4}""")
        idle()
        assertEquals(listOf(3), seen)
    }

    @Test
    fun j29SetAndReadClock() {
        // Epoch milliseconds; the service sends them as a formatted date plus the zone argument in
        // a separate field.
        val time = 1_700_000_123_000L
        robot.queue("request_set_time")
        assertEquals(0, settle(ps.setLinuxTime(time, "Asia/Tokyo")))
        // The expected date uses ZoneId.systemDefault(), not Asia/Tokyo, so the date is formatted
        // in the device zone and only labelled with the given zone.
        val date = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .format(Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()))
        assertEquals("$date Asia/Tokyo", sent("request_set_time").let { "${it.getString("date")} ${it.getString("zone")}" })
        robot.queue("request_get_time", message = """{"date":"2024-02-03 04:05:06","zone":"UTC"}""")
        val now = settle(ps.getLinuxTime())
        assertEquals("2024-02-03 04:05:06 UTC", "${now.date} ${now.zone}")
    }

    @Test
    fun j30ModuleVersions() {
        robot.queue("request_get_module_version", message = """{"lidar":"L2.1","multiplanner":"M9"}""")
        val v = settle(ps.getModuleVersion())
        assertEquals("L2.1 M9", "${v.lidar} ${v.multiplanner}")
        // One getModuleVersion call sends exactly one request.
        assertEquals(1, robot.requests("request_get_module_version").size)
    }

    @Test
    fun j31BatteryTypeAndCalibration() {
        // Battery-type replies come under the title response_battery_type rather than the usual
        // one.
        robot.queue("request_get_battery_type", message = """{"battery_type":"lfp"}""", title = "response_battery_type")
        assertEquals("lfp", settle(ps.getBatteryType()).battery_type)
        robot.queue("request_set_battery_type", message = """{"battery_type":"ncm"}""", title = "response_battery_type")
        assertEquals("ncm", settle(ps.setBatteryType("ncm")).battery_type)
        assertEquals("ncm", sent("request_set_battery_type").getString("battery_type"))
        // clearCalibrate reuses request_set_battery_type with battery_type set to clear_calibrate.
        robot.queue("request_set_battery_type", message = "{}", title = "response_battery_type")
        settle(ps.clearCalibrate())
        assertEquals("clear_calibrate", sent("request_set_battery_type").getString("battery_type"))
    }

    @Test
    fun j32FactoryConfigAndTraySize() {
        // Shared reply body; the setter case swaps BIG for SMALL.
        val body = """{"mode":"get","name":"carbot_footprint_model","value":"BIG"}"""
        robot.queue("request_factory_config", message = body)
        assertEquals("BIG", settle(ps.getTraySize()).value)
        // getTraySize asks for carbot_footprint_model with no value, while setTraySize(true) sends
        // mode set with value SMALL.
        assertEquals("""{"mode":"get","name":"carbot_footprint_model"}""", sent("request_factory_config").toString())
        robot.queue("request_factory_config", message = body.replace("BIG", "SMALL"))
        assertEquals("SMALL", settle(ps.setTraySize(true)).value)
        assertEquals("""{"mode":"set","name":"carbot_footprint_model","value":"SMALL"}""",
            sent("request_factory_config").toString())
        // getFactoryConfig sends the given config name and settles to the reply object.
        robot.queue("request_factory_config", message = """{"mode":"get","name":"lidar_model","value":"X"}""")
        assertEquals("X", settle(ps.getFactoryConfig("lidar_model")).value)
    }

    @Test
    fun failuresRejectWithTheirCodes() {
        robot.queue("request_set_property", 1002)
        assertEquals(1002, failure(ps.setProperty("door_mode", "x")).code)
        // A failed statusCode and a non-JSON body both fail getProperty with code 1.
        robot.queue("request_get_property", statusCode = 1)
        assertEquals(1, failure(ps.getProperty("door_mode")).code)
        robot.queue("request_get_property", message = "not json")
        assertEquals(1, failure(ps.getProperty("door_mode")).code)
        // reboot fails on reply 1000, whereas setProperty settled to 1000 in j26.
        robot.queue("request_bottom_set_reset", 1000)
        assertEquals(1000, failure(ps.reboot(1)).code)
        robot.queue("request_bottom_set_power_off", 3)
        assertEquals(3, failure(ps.powerOff(1)).code)
        // setLinuxTime carries errMsg through as the failure message.
        robot.queue("request_set_time", 4, errMsg = "bad date")
        assertEquals("4 bad date", failure(ps.setLinuxTime(0, "UTC")).let { "${it.code} ${it.message}" })
        robot.queue("request_get_time", 5)
        assertEquals(5, failure(ps.getLinuxTime()).code)
        robot.queue("request_get_battery_type", 8, title = "response_battery_type")
        assertEquals(8, failure(ps.getBatteryType()).code)
        robot.queue("request_factory_config", 9)
        assertEquals(9, failure(ps.getTraySize()).code)
    }

    @Test
    fun defaultsAndLanguageMapping() {
        // getLinuxVersion sends an empty default value and getPushMode sends "off";
        // setPushMode(null) also sends "off".
        robot.queue("request_get_property", message = """{"key":"linux_version"}""")
        settle(ps.getLinuxVersion())
        assertEquals("", sent("request_get_property").getString("value"))
        robot.queue("request_get_property", message = """{"key":"push_mode","value":"on"}""")
        settle(ps.getPushMode())
        assertEquals("off", sent("request_get_property").getString("value"))
        robot.queue("request_set_property")
        settle(ps.setPushMode(null))
        assertEquals("off", sent("request_set_property").getString("value"))

        // setLanguage maps zh, en, ko and ja to chinese, english, korean and japanese, and sends
        // fr unchanged. getLanguage maps each reply back to its code and sends chinese as its
        // default every time.
        val names = mapOf("zh" to "chinese", "en" to "english", "ko" to "korean", "ja" to "japanese", "fr" to "fr")
        for ((code, name) in names) {
            robot.queue("request_set_property")
            settle(ps.setLanguage(code))
            assertEquals("""{"key":"language","value":"$name"}""", sent("request_set_property").toString())
            reply("language", name)
            assertEquals(code, settle(ps.getLanguage()))
            assertEquals("chinese", sent("request_get_property").getString("value"))
        }
        // A null language is sent as chinese.
        robot.queue("request_set_property")
        settle(ps.setLanguage(null))
        assertEquals("chinese", sent("request_set_property").getString("value"))
    }
}
