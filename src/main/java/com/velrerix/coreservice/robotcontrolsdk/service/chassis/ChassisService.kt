/*
 * Keeps the robot's latest chassis pose in one shared instance and passes it on to registered
 * listeners. Pose notifications arrive through onReceiveSuccessUnInTaskMsg. ChassisResponseParser
 * filters out unchanged poses and stores the rest through doSetCurrChassisPose. That method spaces
 * listener callbacks about 60 ms apart by posting a delayed runnable to the main thread.
 * lastChassisPoseUpdateTime records the last notification and is also read by
 * resetCurrChassisPose.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.chassis

import com.ubtech.carbot.devconfigsdk.configs.LogConfig
import com.velrerix.coreservice.robotcontrol.message.ChassisPoseMsg
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.interfaces.BaseRobotControl
import com.velrerix.coreservice.robotcontrolsdk.interfaces.IChassisService
import com.velrerix.coreservice.robotcontrolsdk.listener.OnChassisPoseChangeListener
import com.velrerix.coreservice.robotcontrolsdk.wrapper.SyncListWrapper
import com.velrerix.delivery.common.utils.LogUtils
import com.velrerix.delivery.common.utils.ThreadUtils

class ChassisService : BaseRobotControl(), IChassisService {

    /**
     * Holds the single instance that get() returns.
     */
    object INSTANCE{
        val instance = ChassisService()
    }

    companion object {
        const val TAG = "ChassisService"

        fun get(): IChassisService {
            return INSTANCE.instance
        }

    }

    private var _chassisPose: ChassisPoseMsg? = null

    override val currChassisPose: ChassisPoseMsg?
        get() = _chassisPose

    override fun resetCurrChassisPose() {
        // The elapsed time is measured from the last listener notification, not from the last
        // received pose. After more than 10 s the stored object's fields are zeroed in place. If
        // no pose was ever stored, nothing happens.
        _chassisPose?.apply {
            //离上次更新chassisPose数据时间大于10s的情况下，把chassisPose设置为0
            val capTime = System.currentTimeMillis() - lastChassisPoseUpdateTime

            if (capTime > 10 * 1000) {
                x = 0.0
                y = 0.0
                theta = 0.0
                linearSpeed = 0.0
                angleSpeed = 0.0
            }
        }
    }

    private var  lastChassisPoseUpdateTime: Long = 0

    /**
     * The pose is stored at once. Listeners are notified now if 60 ms have passed since the last
     * notification; otherwise any pending delayed notification is replaced. Example: 20 ms after
     * the last notification the runnable is posted to run 40 ms later. It then sends whichever
     * pose is stored at that point, so poses in between are never delivered.
     */
    fun doSetCurrChassisPose(pose :ChassisPoseMsg?) {
        synchronized(ChassisPoseMsg::class.java) {
            _chassisPose = pose

            val currTime = System.currentTimeMillis()
            val capTime = currTime - lastChassisPoseUpdateTime

            //距上次通知不足60ms时延迟通知
            if(capTime >= 60) {
                lastChassisPoseUpdateTime = System.currentTimeMillis()
                onChassisPoseChange(pose)
            }else {
                ThreadUtils.removeRunnable(chassisPoseDelayRunnable)
                ThreadUtils.runInMainDelay(chassisPoseDelayRunnable, 60 - capTime)
            }
        }
    }

    /**
     * Reads _chassisPose when it runs rather than capturing a pose, so the newest value is
     * delivered.
     */
    private val chassisPoseDelayRunnable by lazy {
        Runnable {
            lastChassisPoseUpdateTime = System.currentTimeMillis()
            onChassisPoseChange(_chassisPose)
        }
    }


    private val paser by lazy {
        ChassisResponseParser()
    }

    private fun onChassisPoseChange(pose :ChassisPoseMsg?){
        // Null poses are never delivered. Null listener entries are removed during iteration while
        // the list's lock is held.
        pose ?: return

        if (LogConfig.enableTcpAll()) {
            LogUtils.d("MapService", "onChassisPoseChange pose: $pose")
        }

        synchronized(poseChangeListeners){
            val it = poseChangeListeners.list.iterator()

            while(it.hasNext()){
                val item = it.next()

                if(item == null) {
                    it.remove()
                    continue
                }

                item.onChassisPoseChange(pose)
            }
        }
    }

    private val poseChangeListeners by lazy {
        SyncListWrapper<OnChassisPoseChangeListener>()
    }

    /**
     * A new listener receives the current pose at once, if there is one, instead of waiting for
     * the next notification.
     */
    override fun addPoseListener(listener: OnChassisPoseChangeListener) {
        poseChangeListeners.add(listener)

        _chassisPose?.also {
            listener.onChassisPoseChange(it)
        }

    }

    override fun removePoseListener(listener: OnChassisPoseChangeListener) {
        poseChangeListeners.remove(listener)
    }

    override fun clearPoseListener(listener: OnChassisPoseChangeListener) {
        poseChangeListeners.clear()
    }


    override fun onReceiveSuccessMsg(
        statusCode: Int,
        title: String,
        responseCode: Int,
        sessionId: String?,
        errMsg: String?,
        msg: Any?,
        task: AsyncTask<*, *>?
    ) {
    }

    override fun onReceiveSuccessUnInTaskMsg(
        statusCode: Int,
        title: String,
        responseCode: Int,
        sessionId: String?,
        errMsg: String?,
        msg: Any?,
        task: AsyncTask<*, *>?
    ) {
     // Uses the same title that listenerTitles returns.
     when(title) {
         "notify_chassis_pose"-> paser.paseNotifyPose(this, responseCode, msg)
     }
    }

    override fun listenerTitles(): Array<String> {
        return arrayOf(
            "notify_chassis_pose"
        )
    }




}
