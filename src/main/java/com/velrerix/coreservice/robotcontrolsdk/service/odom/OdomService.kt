/*
 * Fetches one float value, the entry stored under the name "total_odom", over the robot control
 * message channel and returns it as a cancellable AsyncTask. getOdom builds a task whose onStart
 * registers it in tasks under a fresh session id and sends a request whose payload is {"name":
 * "total_odom"}. The reply is handled in onReceiveSuccessMsg, which decodes it as OdomMsg,
 * resolves or rejects the task and removes its session entry. Cancelling before any reply removes
 * the task through removeTask. Callers reach the single shared instance through get().
 */
package com.velrerix.coreservice.robotcontrolsdk.service.odom

import com.velrerix.coreservice.robotcontrol.message.OdomMsg
import com.velrerix.coreservice.robotcontrol.message.RobotMsg
import com.velrerix.coreservice.robotcontrolsdk.RobotControlManager
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.decoder.JsonDecoder
import com.velrerix.coreservice.robotcontrolsdk.interfaces.BaseRobotControl
import com.velrerix.coreservice.robotcontrolsdk.interfaces.IOdomService
import com.velrerix.delivery.common.exception.CodeException
import com.velrerix.delivery.common.utils.LogUtils
import org.json.JSONObject

class OdomService : BaseRobotControl(), IOdomService {

    init {
        init();
    }

    companion object {

        const val TAG = "OdomService"

        /**
         * 请求获取odom
         * title： request_get_dbconfig
         */
        const val REQUEST_GET_ODOM = "request_get_dbconfig"

        /**
         * 获取odom回复
         * title： response_get_dbconfig
         */
        const val RESPONSE_GET_ODOM = "response_get_dbconfig"

        const val ODOM_KEY = "name"

        const val ODOM_VALUE = "total_odom"

        /**
         * Returns the instance held by INSTANCE; that object is created on first access, so the
         * init() call in the init block runs at that point.
         */
        fun  get() : IOdomService {
            return INSTANCE.instance
        }
    }

    object INSTANCE {
        val instance = OdomService()
    }

    override
    fun getOdom(): AsyncTask<Float, CodeException> {
        LogUtils.i(TAG, " get Odom ");
        return object : AsyncTask<Float, CodeException>() {
            override fun onStart() {
                // The session id is the key that links this task to its reply, and it is stored
                // before the request is sent so the entry already exists when any reply comes
                // back.
                val sessionId = RobotMsg.newSessionId();
                tasks.put(sessionId, this);
                val map = JSONObject();
                map.put(ODOM_KEY, ODOM_VALUE);
                RobotControlManager.get().sendMsg(REQUEST_GET_ODOM, sessionId, map);
            }

            override fun onCancel() {
                super.onCancel()
                this@OdomService.removeTask(this)
            }
        }
    }

    override fun listenerTitles(): Array<String> {

        return arrayOf(REQUEST_GET_ODOM, RESPONSE_GET_ODOM)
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
        when (title) {
            RESPONSE_GET_ODOM -> {
                LogUtils.i(TAG, "onReceiveSuccessMsg : title: " + title + "  ;  msg:  " +
                        msg + " ; task: " + task)
                if (task != null) {
                    // The unchecked cast lets resolve take value.value directly. If decoding
                    // yields null, the task is rejected with a bare CodeException. Either way the
                    // session entry is then removed, so a settled task is not kept in tasks.
                    val targetTask = task as AsyncTask<Any, CodeException>
                    val value = JsonDecoder.decode(msg, OdomMsg::class.java)
                    if (value != null) {
                        targetTask.resolve(value.value);
                    } else {
                        targetTask.reject(CodeException())
                    }
                    tasks.remove(sessionId)
                }
            }
        }
    }
}
