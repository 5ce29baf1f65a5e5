/*
 * Checks the battery, radar, emergency-stop and raw-notify services by pushing notify_* messages
 * and queuing replies, then comparing the callback strings gathered in calls. One listener object
 * per area writes to the shared calls list. await waits for the expected count, idles once more to
 * catch extras, compares and clears, so each step sees only its own calls. Every test removes its
 * listeners in finally, so a failed assertion does not leave them attached to the singletons.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.nofity

import android.os.Parcel
import com.velrerix.coreservice.robotcontrol.message.BatteryNotifyMsg
import com.velrerix.coreservice.robotcontrolsdk.StandInTest
import com.velrerix.coreservice.robotcontrolsdk.listener.BatteryCalibrationListener
import com.velrerix.coreservice.robotcontrolsdk.listener.BatteryStateListener
import com.velrerix.coreservice.robotcontrolsdk.listener.DataListener
import com.velrerix.coreservice.robotcontrolsdk.listener.EmergencyStateListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnHumanListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnRadarDataListener
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** J41-J44: battery, radar, emergency stop and the raw notify feed, fed by the stand-in's notifications. */
class NotifyServicesTest : StandInTest() {

    /**
     * Shared by all listener objects, in arrival order; await empties it after each check.
     */
    private val calls = CopyOnWriteArrayList<String>()

    /**
     * One object serves as both battery-state and calibration listener, so their calls interleave
     * in a single ordered log.
     */
    private val battery = object : BatteryStateListener, BatteryCalibrationListener {
        override fun onBatteryChange(batterInfo: BatteryNotifyMsg) { calls += "change ${batterInfo.soc}" }
        override fun onCharging(chargeType: Int) { calls += "charging $chargeType" }
        override fun onDisCharge() { calls += "discharge" }
        override fun onConnecting(connectType: Int) { calls += "connecting $connectType" }
        override fun onDisconnect() { calls += "disconnect" }
        override fun onBatteryCheck(isCheck: Boolean) { calls += "check $isCheck" }
    }

    /**
     * Builds a battery body: op fills operate_state, conn fills connect_status and cal fills
     * calibrate_flag.
     */
    private fun bat(soc: Int, op: Int, conn: Int, cal: Int = 0) =
        """{"soc":$soc,"operate_state":$op,"connect_status":$conn,"calibrate_flag":$cal,"battery_type":"LFP"}"""

    /**
     * The idle after the count is reached lets any surplus callbacks arrive, so an extra call
     * fails the equality instead of slipping past.
     */
    private fun await(vararg expected: String) {
        idleUntil { calls.size >= expected.size }
        idle()
        assertEquals(expected.toList(), calls.toList())
        calls.clear()
    }

    private fun startBattery(): BatteryService {
        connect()
        val s = BatteryService.get()
        s.init()
        idle()
        return s
    }

    @Test
    fun j41BatteryInfoChargeStateAndCalibration() {
        val s = startBattery()
        // The reply's soc of 61 is reported as 56, and connect_status 2 reads as charge dock, not
        // charge line and not charging.
        robot.queue("request_get_battery_info", message = bat(61, 0, 2))
        val info = settle(s.getBatteryInfo())
        assertEquals(1, robot.requests("request_get_battery_info").size)
        assertEquals(56, info.soc)
        assertEquals("LFP", info.batteryType)
        assertTrue(s.isChargeDock() && !s.isChargeLine() && !s.isCharging())
        s.addBatteryListener(battery)
        s.addCalibrationListener(battery)
        try {
            robot.push("notify_battery_info", message = bat(62, 3, 1, 1))
            // The calibrate flag is reported first, then the change with soc 62 shown as 57, then
            // charging 3 from operate_state 3.
            await("check true", "change 57", "charging 3")
            assertTrue(s.isCharging() && s.isChargeLine())
            assertEquals(57, s.getBatteryInfoCached()!!.soc)
        } finally {
            s.removeBatteryListener(battery)
            s.removeCalibrationListener(battery)
        }
    }

    @Test
    fun batteryCallsOnlyOnChangeAndChargeBeforeConnect() {
        val s = startBattery()
        // A notice sent before the listener is added sets the starting state, so the identical
        // notice that follows gives no call.
        robot.push("notify_battery_info", message = bat(40, 0, 0))
        idle()
        s.addBatteryListener(battery)
        try {
            // Only the second notice changes anything: connect_status 2 gives a change call and
            // then connecting 2, and soc 40 is shown as 32.
            robot.push("notify_battery_info", message = bat(40, 0, 0))
            robot.push("notify_battery_info", message = bat(40, 0, 2))
            await("change 32", "connecting 2")
            // operate_state 0xf0 reaches onCharging as the plain int 240.
            robot.push("notify_battery_info", message = bat(40, 0xf0, 0))
            await("change 32", "charging 240")
            // Connecting with 1 and then dropping back to 0 gives a change call before each of
            // connecting 1 and disconnect.
            robot.push("notify_battery_info", message = bat(40, 0xf0, 1))
            robot.push("notify_battery_info", message = bat(40, 0xf0, 0))
            await("change 32", "connecting 1", "change 32", "disconnect")
            // The statusCode 0 notice yields no call; only the next one, with operate_state 2,
            // gives change and discharge.
            robot.push("notify_battery_info", message = bat(40, 0, 0), statusCode = 0)
            robot.push("notify_battery_info", message = bat(40, 2, 0))
            await("change 32", "discharge")
        } finally {
            s.removeBatteryListener(battery)
        }
    }

    @Test
    fun batteryNoticeKeepsRawSocThroughParcel() {
        // A round trip through a Parcel: raw soc 50 reads back as 43 and batteryStatus stays 2.
        val parcel = Parcel.obtain()
        BatteryNotifyMsg(50, batteryStatus = 2).writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val copy = BatteryNotifyMsg.createFromParcel(parcel)
        parcel.recycle()
        assertEquals("43 2", "${copy.soc} ${copy.batteryStatus}")
    }

    @Test
    fun polledChangeReachesListeners() {
        val s = startBattery()
        robot.push("notify_battery_info", message = bat(40, 0, 0))
        idle()
        s.addBatteryListener(battery)
        try {
            // Across the polled reply and the identical notice after it, the listeners see exactly
            // one change and one charging 3.
            robot.queue("request_get_battery_info", message = bat(40, 3, 1))
            settle(s.getBatteryInfo())
            robot.push("notify_battery_info", message = bat(40, 3, 1))
            await("change 32", "charging 3")
        } finally {
            s.removeBatteryListener(battery)
        }
    }

    /**
     * One object is both radar and human listener, so distance and in/out calls share one ordered
     * log.
     */
    private val radar = object : OnRadarDataListener, OnHumanListener {
        override fun onDistanceChanged(distance: Float) { calls += "d $distance" }
        override fun onHumanIn() { calls += "in" }
        override fun onHumanOut() { calls += "out" }
    }

    /**
     * Pushes a lidar minimum distance with its validity flag, which is valid unless stated
     * otherwise.
     */
    private fun lidar(d: Float, valid: Boolean = true) =
        robot.push("notify_lidar_min_distance", message = """{"min_distance":$d,"data_validity":$valid}""")

    @Test
    fun j42RadarDistanceAndHumanInOut() {
        connect()
        val r = RadarService.get()
        // The default human in/out threshold is 2.0.
        assertEquals(2.0f, r.getHumanInOutDistance(), 0f)
        // A far reading before the listeners are added leaves the state as out, so the first near
        // reading gives an in call.
        lidar(9.5f)
        idle()
        r.addRadarListener(radar)
        r.addHumanListener(radar)
        try {
            // 1.25 lies within 2.0, giving distance then in; 3.5 lies beyond it, giving distance
            // then out.
            lidar(1.25f)
            await("d 1.25", "in")
            assertTrue(r.isHumanIn())
            lidar(3.5f)
            await("d 3.5", "out")
            assertFalse(r.isHumanIn())
        } finally {
            r.removeRadarListener(radar)
            r.removeHumanListener(radar)
        }
    }

    @Test
    fun radarThresholdIsInclusiveAndOnlyValidChangesCount() {
        connect()
        val r = RadarService.get()
        lidar(9.5f)
        idle()
        r.addRadarListener(radar)
        r.addHumanListener(radar)
        try {
            // The invalid 0.5 reading gives no call at all. 2.0 equals the threshold and counts as
            // in. 1.5 then reports only a distance, since the state is already in.
            lidar(0.5f, valid = false)
            lidar(2.0f)
            lidar(1.5f)
            await("d 2.0", "in", "d 1.5")
            // Lowering the threshold to 1.0 makes the same 1.5 reading count as out.
            r.setHumanInOutDistance(1.0f)
            lidar(1.5f)
            await("d 1.5", "out")
        } finally {
            // Restores the default 2.0, so the singleton's threshold does not carry into other
            // tests.
            r.setHumanInOutDistance(2.0f)
            r.removeRadarListener(radar)
            r.removeHumanListener(radar)
        }
    }

    private val emr = object : EmergencyStateListener {
        override fun onEmergencyStop() { calls += "stop" }
        override fun releaseEmergencyStop() { calls += "release" }
    }

    private fun emr(v: Int) = robot.push("notify_emr_status", message = """{"emr_stop":$v}""")

    @Test
    fun j43EmergencyStopStateAndListeners() {
        connect()
        val e = EmergencyService.get()
        // emr_stop 0 before the listener is added gives a known released state.
        emr(0)
        idle()
        assertFalse(e.isEmergencyStop())
        e.addEmergencyListener(emr)
        try {
            emr(1)
            await("stop")
            assertTrue(e.isEmergencyStop())
            // Across these four pushes the listener sees one stop and then one release, and the
            // state ends released.
            emr(1)
            emr(2)
            emr(0)
            emr(0)
            await("stop", "release")
            assertFalse(e.isEmergencyStop())
        } finally {
            e.removeEmergencyListener(emr)
        }
    }

    @Test
    fun j44RawNotifyFeed() {
        connect()
        val n = NotifyManager.get()
        // Each feed listener prefixes its tag, so the three raw streams can be told apart in one
        // log; the data is logged in its string form, which matches the pushed body.
        val feed = { tag: String -> object : DataListener { override fun onDataListener(data: Any) { calls += "$tag $data" } } }
        val (lr, lb, le) = listOf(feed("radar"), feed("battery"), feed("emr"))
        n.addRadarListener(lr)
        n.addBatteryDataListener(lb)
        n.addEmergencyDataListener(le)
        try {
            robot.push("notify_lidar_min_distance", message = """{"min_distance":7.75}""")
            robot.push("notify_battery_info", message = """{"soc":33}""")
            // The statusCode 0 emergency push never reaches the raw feed, while the body with
            // emr_stop 5 passes through unchanged.
            robot.push("notify_emr_status", message = """{"emr_stop":0}""", statusCode = 0)
            robot.push("notify_emr_status", message = """{"emr_stop":5}""")
            await("radar {\"min_distance\":7.75}", "battery {\"soc\":33}", "emr {\"emr_stop\":5}")
            // Once the radar feed is removed, only the battery notice is logged.
            n.removeRadarListener(lr)
            robot.push("notify_lidar_min_distance", message = """{"min_distance":7.5}""")
            robot.push("notify_battery_info", message = """{"soc":34}""")
            await("battery {\"soc\":34}")
        } finally {
            n.removeRadarListener(lr)
            n.removeBatteryDataListener(lb)
            n.removeEmergencyDataListener(le)
        }
    }
}
