/*
 * Builds titled messages with a session id and any content, reusing instances through a linked
 * free list of at most 50 that is guarded by a class-wide lock. obtain and obtainResult take a
 * recycled instance or allocate a new one, recycle wipes an instance and pushes it back, and clear
 * drops every pooled node. The heartbeat is one shared instance.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.text.TextUtils

import com.google.gson.annotations.SerializedName

import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

class RobotMsg(var title: String?, @SerializedName("session_id") var sessionid: String?, var content: Any?) {
    /**
     * Links pooled instances; because it is transient, Gson leaves it out of serialization.
     */
    @Transient
    var next: RobotMsg? = null
    fun recycle() {
        title = null
        sessionid = null
        content = null
        // When the pool already holds POOL_SIZE nodes, the cleared instance is not linked and is
        // left for garbage collection.
        synchronized(RobotMsg::class.java) {
            if (poolSize < POOL_SIZE) {
                next = pools
                pools = this
                poolSize++
            }
        }
    }

    companion object {
        /**
         * The seed is the low 16 bits of the current millis plus 1000 to just under 10000; for
         * example, 500 and a random 0.5 give 500 + 5500 = 6000.
         */
        val id = AtomicInteger(((System.currentTimeMillis() and 0xFFFF).toInt() + (Math.random() * 9 + 1) * 1000).toInt())

        //池子大小
        val POOL_SIZE = 50

        //对象池
        var pools: RobotMsg? = null

        //池子里的对象个数
        var poolSize = 0
        val HEARBEAT = RobotMsg("request_heartbeat", null, null)
        fun obtainHeartbeat(): RobotMsg? {
            return HEARBEAT
        }

        fun obtainResult(title: String, seesionId: String?, data: Any?): RobotMsg? {
            return obtainInner(title, seesionId, data)
        }

        /**
         * A heartbeat title always gets a null session id, and a null or empty id is replaced by a
         * fresh UUID; obtainResult passes the id through unchanged.
         */
        fun obtain(title: String, seesionId: String?, data: Any?): RobotMsg? {
            var tempSessionId: String? = null
            if (TextUtils.equals("request_heartbeat", title)) {
                tempSessionId = null
            } else if (TextUtils.isEmpty(seesionId)) {
                tempSessionId = newSessionId()
            } else {
                tempSessionId = seesionId
            }
            return obtainInner(title, tempSessionId, data)
        }

        private fun obtainInner(title: String, seesionId: String?, data: Any?): RobotMsg? {
            synchronized(RobotMsg::class.java) {
                if (pools != null) {
                    val msg = pools
                    pools = pools!!.next
                    msg!!.next = null
                    msg.title = title
                    msg.sessionid = seesionId
                    msg.content = data
                    poolSize--
                    return msg
                }
            }
            return RobotMsg(title, seesionId, data)
        }

        fun clear() {
            synchronized(RobotMsg::class.java) {
                while (pools != null) {
                    val tmp = pools
                    pools = pools!!.next
                    tmp!!.content = null
                    tmp.title = null
                    tmp.sessionid = null
                    tmp.next = null
                }
                poolSize = 0
            }
        }

        /**
         * 产生一个msg sessionId，全局范围内唯一
         * @return
         */
        fun newSessionId(): String {
            return UUID.randomUUID().toString()
        }
    }
}
