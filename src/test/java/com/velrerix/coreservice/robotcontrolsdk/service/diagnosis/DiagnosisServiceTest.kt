/*
 * Runs DiagnosisService against queued replies and pushed notifications. It covers part diagnosis
 * and repair with progress, lookups of diagnostic info, battery readings, warnings and motor
 * errors. Requests are read back from robot.requests to check the messageType, message body or key
 * that was sent. Some listener tests clear their list after adding, because battery and motor
 * listeners are replayed the last stored value. Several tests check that a notification equal to
 * the last one is held back. The @Before connects and starts the diagnosis service.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.diagnosis

import android.os.Parcel
import com.velrerix.coreservice.robotcontrol.message.BatteryNotifyMsg
import com.velrerix.coreservice.robotcontrol.message.Diagnosis
import com.velrerix.coreservice.robotcontrol.message.DiagnosisInfoListMsg
import com.velrerix.coreservice.robotcontrol.message.MotoErrorNotifyMsg
import com.velrerix.coreservice.robotcontrol.message.WarmInfoMsg
import com.velrerix.coreservice.robotcontrolsdk.RobotControlManager
import com.velrerix.coreservice.robotcontrolsdk.StandInTest
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.listener.IBatteryListener
import com.velrerix.coreservice.robotcontrolsdk.listener.IMotorListener
import com.velrerix.coreservice.robotcontrolsdk.listener.IWarmInfoListener
import com.velrerix.delivery.common.exception.CodeException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class DiagnosisServiceTest : StandInTest() {

    /**
     * A getter, so each use fetches DiagnosisService.get() again rather than keeping the instance
     * from construction.
     */
    private val service get() = DiagnosisService.get() as DiagnosisService

    @Before
    fun start() {
        connect()
        RobotControlManager.get().startDiagnosisService()
        idle()
    }

    @Test
    fun diagnosisAndRepairSettleWithProgress() {
        // The reply carries code 1001. The task then reports began and stays pending until
        // notify_diagnosis arrives.
        robot.queue("request_diagnosis", 1001)
        val seen = mutableListOf<String?>()
        // linkedSetOf keeps insertion order, so the body is sent as ["lidar","wheel"].
        val task = service.diagnosis(linkedSetOf("lidar", "wheel"))
        task.progress { seen.add(it.progress) }.start()
        assertTrue(idleUntil { seen == listOf("began") })
        val request = robot.requests("request_diagnosis").last()
        // The request is expected to carry messageType 28, with the parts as a JSON array string.
        assertEquals(listOf(28, """["lidar","wheel"]"""), listOf(request.getInt("messageType"), request.getString("message")))
        val sid = request.getString("sessionId")
        // The notification must carry the sessionId read from the request for it to settle this
        // task.
        robot.push("notify_diagnosis", 0, """[{"part_id":"lidar","faulty":true,"cause":"dust"}]""", sessionId = sid)
        assertTrue(idleUntil { !task.isPending() })
        val parts: List<Diagnosis> = task.get()
        assertEquals("lidar", parts[0].partId)
        assertTrue(parts[0].faulty)
        assertEquals("dust", parts[0].cause)
        // Settling adds ended after began.
        assertEquals(listOf("began", "ended"), seen)

        // With reply code 0 the repair resolves to null straight away. Its progress listener sees
        // only ended, never began.
        robot.queue("request_repair", 0)
        val repairSeen = mutableListOf<String?>()
        val repair = service.repair("lidar").apply { progress { repairSeen.add(it.progress) } }
        assertNull(settle(repair))
        val repairRequest = robot.requests("request_repair").single()
        // Repair uses messageType 1, and the message is the bare part id, not JSON.
        assertEquals(listOf(1, "lidar"), listOf(repairRequest.getInt("messageType"), repairRequest.getString("message")))
        assertTrue(idleUntil { repairSeen == listOf("ended") })
        // statusCode 1 with an errMsg rejects the repair; the exception carries that status code
        // and errMsg as its code and message.
        robot.queue("request_repair", statusCode = 1, errMsg = "busy")
        val e = failure(service.repair("wheel"))
        assertEquals(listOf(1, "busy"), listOf(e.code, e.message))
    }

    @Test
    fun progressSurvivesParcel() {
        // Both progress types are written into one parcel and read back in the same order. This
        // checks that each createFromParcel reads exactly what its writeToParcel wrote.
        val parcel = Parcel.obtain()
        DiagnosisProgress().apply { progress = "began" }.writeToParcel(parcel, 0)
        RepairProgress().apply { progress = "ended" }.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val back = listOf(DiagnosisProgress.createFromParcel(parcel), RepairProgress.createFromParcel(parcel))
        parcel.recycle()
        assertEquals(listOf("began", "ended"), back.map { it.progress })
    }

    @Test
    fun diagnosticInfoAllWarningsAndByKey() {
        val body = """{"list":[{"device_name":"imu","enable":true,"error_value":4,"key":7,"message":"drift"}]}"""
        // The same reply is queued before every call. The task is settled and the first list entry
        // is taken.
        val info = { task: AsyncTask<DiagnosisInfoListMsg, CodeException> ->
            robot.queue("request_get_diagnostic_info", 0, body)
            settle(task)!!.list!![0]
        }
        val byKey = info(service.getDiagnosisInfo(7))
        assertEquals("imu", byKey.device_name)
        assertEquals(4, byKey.error_value)
        assertEquals("drift", byKey.message)
        info(service.getAllDiagnosisInfo())
        info(service.getWarnDiagnosisInfo())
        val keys = robot.requests("request_get_diagnostic_info").map { JSONObject(it.getString("message")).getInt("key") }
        // The message JSON carries key 7 for getDiagnosisInfo(7), key 0 for getAllDiagnosisInfo
        // and key -1 for getWarnDiagnosisInfo, in call order.
        assertEquals(listOf(7, 0, -1), keys)
    }

    @Test
    fun batteryInfoOnRequestAndNotifications() {
        val body = """{"level":57,"status":1,"temp":29,"voltage":24100,"charge_source":2}"""
        // The request reply uses the field names level, status, temp, voltage and charge_source.
        robot.queue("request_get_battery_info", 0, body)
        assertEquals(57, settle(service.getBatteryInfo()).level)
        robot.queue("request_get_battery_info", 0, body)
        // the same reading again still settles
        assertEquals(24100, settle(service.getBatteryInfo()).voltage)

        val got = mutableListOf<BatteryNotifyMsg>()
        val listener = object : IBatteryListener {
            override fun onBatteryChange(batterInfo: BatteryNotifyMsg) { got.add(batterInfo) }
        }
        service.addBatteryListener(listener)
        // Cleared because the new listener may be replayed the reading already stored.
        got.clear()
        // Notifications use other field names: soc, battery_status, temperature and connect_status
        // are read back through getBatteryMsg as level, status, temp and charge_source.
        robot.push("notify_battery_info", message = """{"soc":99,"battery_status":3,"temperature":33,"voltage":25100,"connect_status":1}""")
        assertTrue(idleUntil { got.size == 1 })
        assertEquals(99, got[0].soc)
        val msg = service.getBatteryMsg()!!
        assertEquals(listOf(99, 3, 33, 25100, 1), listOf(msg.level, msg.status, msg.temp, msg.voltage, msg.charge_source))
        service.removeBatteryListener(listener)
        // A listener added after the removal is still replayed the stored reading once, with soc
        // 99.
        val replay = mutableListOf<BatteryNotifyMsg>()
        service.addBatteryListener(object : IBatteryListener {
            override fun onBatteryChange(batterInfo: BatteryNotifyMsg) { replay.add(batterInfo) }
        })
        assertEquals(99, replay.single().soc)
        service.clearBatteryListener()
    }

    @Test
    fun warningsReachListeners() {
        val got = mutableListOf<WarmInfoMsg>()
        val listener = object : IWarmInfoListener {
            override fun onReceiveWarmInfo(warmInfo: WarmInfoMsg) { got.add(warmInfo) }
        }
        service.addWarmListener(listener)
        // WarmInfoMsg is compared with assertEquals against a new instance, so equality goes by
        // field values.
        robot.push("notify_warn_info", message = """{"type":"battery-j38","msg":"low","value":9}""")
        assertTrue(idleUntil { got.size == 1 })
        assertEquals(WarmInfoMsg("battery-j38", "low", 9), got[0])
        service.removeWarmListener(listener)
        // After removal, the second warning is not delivered, even though its value differs.
        robot.push("notify_warn_info", message = """{"type":"battery-j38","msg":"low","value":8}""")
        idle()
        assertEquals(1, got.size)
    }

    @Test
    fun motorErrorsAndClear() {
        val got = mutableListOf<List<Int>>()
        val listener = object : IMotorListener {
            override fun onMotorChange(message: MotoErrorNotifyMsg) {
                got.add(listOf(message.leftMotor, message.rightMotor, message.otherError))
            }
        }
        service.addMotorListener(listener)
        got.clear()
        robot.push("notify_motor_error", message = """{"left_motor":3,"right_motor":0,"other_error":5}""")
        assertTrue(idleUntil { got.size == 1 })
        assertEquals(listOf(3, 0, 5), got[0])

        // clearMotorError sends key motor with value 0 and resolves with the reply body. The
        // listener then gets an all-zero motor state.
        robot.queue("request_clear_error", 0, """{"key":"motor","value":0}""")
        val cleared = settle(service.clearMotorError())
        assertEquals("motor", cleared.key)
        val sent = JSONObject(robot.requests("request_clear_error").last().getString("message"))
        assertEquals("motor", sent.getString("key"))
        assertEquals(0, sent.getInt("value"))
        assertEquals(listOf(0, 0, 0), got.last())
        service.removeMotorListener(listener)
    }

    @Test
    fun clearedMotorStateIsWhatTheNextErrorIsComparedWith() {
        // The error is pushed before any listener exists, so it only sets the stored motor state.
        robot.push("notify_motor_error", message = """{"left_motor":6,"right_motor":0,"other_error":0}""")
        // Queuing with just the title is enough for clearMotorError to settle.
        robot.queue("request_clear_error")
        settle(service.clearMotorError())
        val got = mutableListOf<Int>()
        val listener = object : IMotorListener {
            override fun onMotorChange(message: MotoErrorNotifyMsg) { got.add(message.leftMotor) }
        }
        service.addMotorListener(listener)
        // Left 0 equals the cleared state and is dropped. Left 6 differs from that state and is
        // delivered.
        for (left in listOf(0, 6)) {
            robot.push("notify_motor_error", message = """{"left_motor":$left,"right_motor":0,"other_error":0}""")
        }
        assertTrue(idleUntil { got.size == 2 })
        idle()
        // replayed cleared state, then the same error again; the zeros after a clear are no change
        assertEquals(listOf(0, 6), got)
        service.removeMotorListener(listener)
    }

    @Test
    fun repeatsAreHeldBackUntilSomethingChanges() {
        val warns = mutableListOf<WarmInfoMsg>()
        val batteries = mutableListOf<BatteryNotifyMsg>()
        val motors = mutableListOf<MotoErrorNotifyMsg>()
        val w = object : IWarmInfoListener { override fun onReceiveWarmInfo(warmInfo: WarmInfoMsg) { warns.add(warmInfo) } }
        val b = object : IBatteryListener { override fun onBatteryChange(batterInfo: BatteryNotifyMsg) { batteries.add(batterInfo) } }
        val m = object : IMotorListener { override fun onMotorChange(message: MotoErrorNotifyMsg) { motors.add(message) } }
        service.addWarmListener(w)
        service.addBatteryListener(b)
        service.addMotorListener(m)
        // Only batteries and motors are cleared, because those listeners get a stored value
        // replayed; the tests expect no replay for warnings.
        batteries.clear(); motors.clear()
        val warn = """{"type":"temp-rule","msg":"hot","value":70}"""
        val warn2 = """{"type":"temp-rule","msg":"hot","value":75}"""
        val bat = """{"soc":40,"battery_status":2,"voltage":23000}"""
        val bat2 = """{"soc":40,"battery_status":2,"voltage":23500}"""
        // bat2 changes only voltage and bat3 changes soc, so the voltages seen come from bat and
        // bat3.
        val bat3 = """{"soc":41,"battery_status":2,"voltage":23500}"""
        val mot = """{"left_motor":7,"right_motor":7,"other_error":0}"""
        val mot2 = """{"left_motor":7,"right_motor":8,"other_error":0}"""
        for ((title, msg) in listOf("notify_warn_info" to warn, "notify_warn_info" to warn, "notify_warn_info" to warn2,
                "notify_battery_info" to bat, "notify_battery_info" to bat2, "notify_battery_info" to bat3,
                "notify_motor_error" to mot, "notify_motor_error" to mot, "notify_motor_error" to mot2)) {
            // Each push is followed by idle, so every notification is processed before the next
            // one arrives.
            robot.push(title, message = msg)
            idle()
        }
        assertTrue(idleUntil { warns.size >= 2 && batteries.size >= 2 && motors.size >= 2 })
        idle()
        // The repeated warning with value 70 is dropped; 75 differs and is delivered.
        assertEquals(listOf(70, 75), warns.map { it.value })
        // voltage alone is no change; soc is
        assertEquals(listOf(23000, 23500), batteries.map { it.voltage })
        // The repeated mot is dropped; mot2 changes right_motor from 7 to 8 and is delivered.
        assertEquals(listOf(7, 8), motors.map { it.rightMotor })
        service.removeWarmListener(w)
        service.removeBatteryListener(b)
        service.removeMotorListener(m)
    }
}
