/*
 * Starts the robot control services and appends each listener event to one shared text buffer
 * shown on screen. onCreate runs initView, which binds the view and registers battery, warning,
 * location, map-info and connection listeners, then initLogic, which initialises
 * RobotControlManager and starts its services. Each callback appends a line and calls showMsg,
 * which switches to the main thread and redraws the whole buffer. onDestroy removes the stored
 * listener instances.
 */
package com.velrerix.coreservice.robotcontrolsdk

import android.graphics.Bitmap
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.velrerix.coreservice.robotcontrol.message.BatteryNotifyMsg
import com.velrerix.coreservice.robotcontrol.message.WarmInfoMsg
import com.velrerix.coreservice.robotcontrol.message.map.Location
import com.velrerix.coreservice.robotcontrol.message.map.MapInfo
import com.velrerix.coreservice.robotcontrol.message.map.Point
import com.velrerix.coreservice.robotcontrolsdk.interfaces.IRobotStateListener
import com.velrerix.coreservice.robotcontrolsdk.listener.IBatteryListener
import com.velrerix.coreservice.robotcontrolsdk.listener.IWarmInfoListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnLocationChangeListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnMapInfoChangeListener
import com.velrerix.coreservice.robotcontrolsdk.service.diagnosis.DiagnosisService
import com.velrerix.coreservice.robotcontrolsdk.service.map.MapService
import com.velrerix.coreservice.robotcontrolsdk.utils.ImageUtils
import com.velrerix.delivery.common.utils.ThreadUtils

class TestActivity : AppCompatActivity() {

    private val pointB = Point(0.38097253f, -0.33430248f)
    private val pointA = Point(0.12684067f, -0.18624586f)
    private var targetPoint: Point? = null
    private var pushMode = "on"
    private var lang = "zh"
    private var markerIndex = 0
    /**
     * Shared by all callbacks and only appended to, so the view shows every event since creation.
     */
    private val sb: StringBuilder by lazy {  StringBuilder() }
    /**
     * Bound in initView; showMsg uses a safe call, so an update while it is null sets nothing.
     */
    var tvMsg: TextView ?= null

    companion object {
        const val TAG = "RobotControlTest"
    }

    /**
     * 地图Bitmap
     */
    private var bitmap: Bitmap ?= null

    /**
     * These hold the exact registered objects, which onDestroy needs to remove them; reading one
     * before initView assigns it throws.
     */
    private lateinit var batteryListener: IBatteryListener
    private lateinit var warmListener: IWarmInfoListener
    private lateinit var locationListener: OnLocationChangeListener
    private lateinit var mapInfoListener: OnMapInfoChangeListener
    private lateinit var robotStateListener: IRobotStateListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rbctl_sdk_activity_test)

        // initView goes first so the listener fields are assigned before the services start.
        initView()
        initLogic()
    }

    override fun onDestroy() {
        // The services outlive the screen, so the listeners initView added go with it.
        DiagnosisService.get().removeBatteryListener(batteryListener)
        DiagnosisService.get().removeWarmListener(warmListener)
        MapService.get().removeLocationChangeListener(locationListener)
        MapService.get().removeMapInfoChngeListener(mapInfoListener)
        MapService.get().removeRobotStateListener(robotStateListener)
        super.onDestroy()
    }

    fun showMsg() {
        // Off the main thread the call re-enters itself through runInMain and returns, so the text
        // is set only in the branch where isInMain is true.
        if (!ThreadUtils.isInMain()) {
            ThreadUtils.runInMain {
                showMsg()
            }
            return
        }

        tvMsg?.text = sb.toString()
    }


    fun initView() {
        tvMsg = findViewById(R.id.tv_msg)

        DiagnosisService.get().addBatteryListener(object : IBatteryListener {
            override fun onBatteryChange(batterInfo: BatteryNotifyMsg) {
                sb.append("onBatteryChange: $batterInfo \n")
                showMsg()
            }
        }.also { batteryListener = it })
        DiagnosisService.get().addWarmListener(object : IWarmInfoListener {
            override fun onReceiveWarmInfo(warmInfo: WarmInfoMsg) {
                sb.append("onReceiveWarmInfo: $warmInfo \n")
                showMsg()
            }
        }.also { warmListener = it })
        MapService.get().addLocationChangeListener(object : OnLocationChangeListener {
            override fun onLocationChange(location: Location) {
                sb.append("onLocationChange: $location \n")
                showMsg()
            }
        }.also { locationListener = it })
        MapService.get().addMapInfoChngeListener(object : OnMapInfoChangeListener {
            override fun onMapInfoChanged(mapInfo: MapInfo?) {
                // mapInfo may be null, and every value goes through safe calls, so a null map
                // prints null for each field instead of throwing.
                sb.append("onMapInfoChanged: width：${mapInfo?.width}, height: ${mapInfo?.height}, resolutio: ${mapInfo?.resolution}， x: ${mapInfo?.origin?.x}， y: ${mapInfo?.origin?.y}， theta: ${mapInfo?.origin?.theta} \n")
                showMsg()
            }
        }.also { mapInfoListener = it })

        MapService.get().addRobotStateListener(object : IRobotStateListener {

            override fun onRobotConnected() {
                sb.append("onRobotConnected \n")
                showMsg()
            }

            override fun onRobotDisconnecting() {
                sb.append("onRobotDisconnecting \n")
                showMsg()
            }

            override fun onRobotDisconnected() {
                sb.append("onRobotDisconnected \n")
                showMsg()
            }

        }.also { robotStateListener = it })
    }

    fun initLogic() {
        // Uses the application context, so the manager is not handed this Activity.
        RobotControlManager.get().init(applicationContext)
        RobotControlManager.get().startMapService()
        RobotControlManager.get().startPropertyService()
        RobotControlManager.get().startVoiceService()
        RobotControlManager.get().startDiagnosisService()
    }

    fun toMapBitmap(base64: String): Bitmap? {
        val tempBitmap = ImageUtils.decodeBitmapFromBase64(base64)
        // Copies into a mutable bitmap with the decoded config, or RGB_565 when that is null; a
        // failed copy returns null.
        val bmpConfig = tempBitmap.config ?: Bitmap.Config.RGB_565
        val bitmap = tempBitmap.copy(bmpConfig, true)
        // Recycles the decoded bitmap only when copy returned another object, so the returned one
        // is never recycled; a null copy still recycles it.
        if (tempBitmap != bitmap) {
            tempBitmap.recycle()
        }
        return bitmap
    }
}
