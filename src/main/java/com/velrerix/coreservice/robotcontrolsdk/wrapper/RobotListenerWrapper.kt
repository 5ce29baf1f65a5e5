/*
 * Pairs a title, session id and listener with a priority and an optional response timeout, and
 * keeps spent instances for reuse. obtain pops an instance from a free list linked through next,
 * or creates one when the list is empty. recycle blanks the instance and pushes it back, up to
 * POOL_SIZE instances. Equality and hashing use only title and listener, while ordering uses only
 * priority, highest first.
 */
package com.velrerix.coreservice.robotcontrolsdk.wrapper

import android.text.TextUtils
import com.velrerix.coreservice.robotcontrol.data.RobotConst
import java.util.Comparator
import java.util.Objects

class RobotListenerWrapper(var title: String?,
                           var sessionId: String?,
                           var listener: Any?,
                           var priority: Int = RobotConst.PRIORITY_DEFAULT,
                           var waitTime: Long = RobotConst.WAIT_RES_ALWAYS,
                           var waitStartTime: Long = 0L) : Comparable<RobotListenerWrapper> {

    /**
     * Links pooled instances into the free list headed by pools.
     */
    var next: RobotListenerWrapper? = null

    /**
     * WAIT_RES_ALWAYS never times out. Otherwise, with waitStartTime 1000 and waitTime 500, this
     * returns true once the clock reads 1500 or later.
     */
    fun isTimeout(): Boolean {
        if (waitTime == RobotConst.WAIT_RES_ALWAYS) {
            return false
        }
        return (System.currentTimeMillis() - waitStartTime) >= waitTime
    }

    /**
     * obtain may hand this instance out again, so the caller must not use it after recycling. Once
     * 50 instances are pooled, further recycled ones are not kept.
     */
    fun recycle() {
        title = null
        sessionId = null
        listener = null
        waitTime = RobotConst.WAIT_RES_ALWAYS
        priority = RobotConst.PRIORITY_DEFAULT

        synchronized(RobotListenerWrapper::class.java) {
            if (poolSize < POOL_SIZE) {
                next = pools
                pools = this
                poolSize++
            }
        }
    }

    /**
     * sessionId, priority and the wait fields are ignored. A wrapper with a null listener equals
     * nothing, not even itself.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other is RobotListenerWrapper) {
            if (TextUtils.equals(this.title, other.title)
                    && listener?.equals(other.listener) == true) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        return Objects.hash(title, listener)
    }

    companion object {
        /**
         * Head of the free list, with poolSize counting its instances.
         */
        var pools: RobotListenerWrapper? = null
        var poolSize: Int = 0
        val POOL_SIZE = 50

        // Clamps the priority to the range 0..100
        fun correctPriority(priority: Int): Int {
            var value = priority
            if (priority < RobotConst.PRIORITY_MIN) {
                value = RobotConst.PRIORITY_MIN
            } else if (priority > RobotConst.PRIORITY_HIGHEST) {
                value = RobotConst.PRIORITY_HIGHEST
            }
            return value
        }

        /**
         * Delegates to compareTo, so an ascending sort with it puts the highest priority first.
         */
        val wrapComapretor: Comparator<RobotListenerWrapper> by lazy {
            Comparator<RobotListenerWrapper> { o1, o2 ->
                o1.compareTo(o2)
            }
        }


        /**
         * Either path clamps the priority and sets waitStartTime to now, so the timeout is
         * measured from obtain.
         */
        fun obtain(title: String?,
                   sessionId: String?,
                   listener: Any,
                   priority: Int = RobotConst.PRIORITY_DEFAULT,
                   waitTime: Long = RobotConst.WAIT_RES_ALWAYS): RobotListenerWrapper {
            synchronized(RobotListenerWrapper::class.java) {
                if (pools == null) {
                    return RobotListenerWrapper(title, sessionId, listener, correctPriority(priority), waitTime, System.currentTimeMillis())
                }
                val obj = pools
                pools = obj!!.next
                obj.next = null
                obj.title = title
                obj.sessionId = sessionId
                obj.listener = listener
                obj.priority = correctPriority(priority)
                obj.waitTime = waitTime
                obj.waitStartTime = System.currentTimeMillis()
                poolSize--
                return obj
            }
        }

        /**
         * Unlinks and blanks every pooled instance. Instances in use are untouched and may later
         * be recycled into the emptied pool.
         */
        fun clear() {
            synchronized(RobotListenerWrapper::class.java) {
                while (pools != null) {
                    var tmp: RobotListenerWrapper = pools!!
                    pools = tmp.next
                    tmp.listener = null
                    tmp.title = null
                    tmp.sessionId = null
                    tmp.next = null
                }
                poolSize = 0
            }
        }

    }

    /**
     * Reverses the order, so priority 80 compares below 20. Equal priorities give 0 even when
     * equals is false.
     */
    override fun compareTo(other: RobotListenerWrapper): Int {
        return if (priority > other.priority) -1 else if (priority < other.priority) 1 else 0
    }
}
