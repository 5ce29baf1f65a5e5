/*
 * Routes messages to listeners registered under string titles. Adding a listener puts it at most
 * once in a title's list, and removing it takes it out of every title. Notifying calls a listener
 * directly when one is passed in, and otherwise calls every listener for the title, working from a
 * copy of the list. Adds, removes, clears and fan-out all lock on the class object, so one lock is
 * shared by every instance. The per-title ArrayLists are guarded only by that lock, even though
 * the map is a ConcurrentHashMap.
 */
package com.velrerix.coreservice.robotcontrolsdk.wrapper

import com.ubtech.carbot.devconfigsdk.configs.LogConfig
import com.velrerix.delivery.common.utils.LogUtils
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

class RobotListenerMap {
    /**
     * Keys are titles. Each value holds the title's distinct listeners in insertion order, which
     * is the order notify calls them.
     */
    val map: MutableMap<String, ArrayList<RobotMsgListener>> by lazy {
        ConcurrentHashMap<String, ArrayList<RobotMsgListener>>()
    }

    /**
     * Returns the stored list itself without taking the lock, or null if the title has no
     * listeners.
     */
    fun get(title: String): ArrayList<RobotMsgListener>? {
        return map.get(title)
    }

    fun onServiceDisconnectd() {
    }

    /**
     * Reports a failure with responseCode -1 and no payload, either to the one listener given or
     * to every listener of the title.
     */
    fun notifyFail(statusCode: Int, title: String, sessionId: String?, errMsg: String? = null, listener: RobotMsgListener? = null) {
        notify(statusCode, title, -1, sessionId, errMsg, null, listener)
    }

    fun notify(statusCode: Int, title: String, responseCode: Int, sessionId: String?, errMsg: String?, msg: Any?, listener: RobotMsgListener? = null) {
        // A listener passed in is called outside the lock and without catching its exceptions, and
        // the title's registered listeners are not told.
        if (listener != null) {
            listener.onReceiveMsg(statusCode, title, responseCode, sessionId, errMsg, msg)
            return
        }
        // The lock is held while the callbacks run, so adds and removes from other threads wait
        // until dispatch ends. The callbacks run over a copy of the list, so a listener may add or
        // remove listeners, itself included, from inside its callback.
        synchronized(RobotListenerMap::class.java) {
            val list = get(title)?.let { ArrayList(it) }
            if (list != null) {
                val iter = list.iterator()
                while (iter.hasNext()) {
                    val curListener = iter.next()
                    // Removing from the copy only skips the entry. The stored list is not changed.
                    if (curListener == null) {
                        iter.remove()
                    } else {
                        // A throwing listener has its stack trace printed, and the remaining
                        // listeners are still called.
                        try {
                            curListener.onReceiveMsg(statusCode, title, responseCode, sessionId, errMsg, msg)
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }

                    }
                }
            }
        }
    }

    fun add(title: String, listener: RobotMsgListener) {
        addInner(title, listener)
    }

    /**
     * Each title takes and releases the lock on its own, so a concurrent notify may see the
     * listener under some titles but not yet others.
     */
    fun add(titles: Array<String>, listener: RobotMsgListener) {
        titles.forEach {
            addInner(it, listener)
        }
    }

    /**
     * Removes the listener from every title, not just one.
     */
    fun remove(listener: RobotMsgListener) {
        removeInner(listener)
    }

    /**
     * Does nothing when the title or the listener is null.
     */
    fun addInner(title: String? = null, listener: RobotMsgListener? = null) {
        if (LogConfig.enableTcpRw()) LogUtils.d("RobotListenerMap addListener addInner title: $title, listener: $listener")
        if (null != listener && null != title) {
            synchronized(RobotListenerMap::class.java) {
                if (LogConfig.enableTcpRw()) LogUtils.d("RobotListenerMap addListener addInner 222 title: $title, listener: $listener")
                if (LogConfig.enableTcpRw()) LogUtils.d("RobotListenerMap addListener addInner 333 title: $title, listener: $listener")
                var list = map.get(title)
                // The first listener for a title creates its list. Later adds of an equal listener
                // are ignored, so a listener registered twice is still called once per notify.
                if (list == null) {
                    list = ArrayList()
                    list.add(listener)
                    map.put(title, list)
                } else if (list.contains(listener) == false) {
                    list.add(listener)
                }

            }
        }
    }


    /**
     * Walks every title and deletes each entry equal to listener, comparing with ==, which calls
     * equals.
     */
    fun removeInner(listener: RobotMsgListener) {

        synchronized(RobotListenerMap::class.java) {
            val iter = map.entries.iterator()
            while (iter.hasNext()) {
                val entry = iter.next()
                if (entry == null) {
                    iter.remove()
                } else {
                    val values = entry.value
                    if (values != null && !values.isEmpty()) {
                        val innerIter = values.iterator()
                        while (innerIter.hasNext()) {
                            val curListener = innerIter.next()
                            if (curListener == null) {
                                innerIter.remove()
                            } else {
                                if (curListener == listener) {
                                    innerIter.remove()
                                }

                            }
                        }
                        // A title whose list becomes empty is dropped, so get returns null for it
                        // rather than an empty list.
                        if (values.isEmpty()) {
                            iter.remove()
                        }
                    } else {
                        iter.remove()
                    }
                }
            }
        }
    }


    fun clearListener() {
        synchronized(RobotListenerMap::class.java) {
            val iter = map.entries.iterator()
            while (iter.hasNext()) {
                val entry = iter.next()
                if (entry == null) {
                    iter.remove()
                } else {
                    val values = entry.value
                    // Each list is emptied before its entry is removed, so a caller still holding
                    // a list from get sees it empty.
                    if (values != null && !values.isEmpty()) {
                        val innerIter = values.iterator()
                        while (innerIter.hasNext()) {
                            val curListener = innerIter.next()
                            if (curListener == null) {
                                innerIter.remove()
                            } else {
                                innerIter.remove()
                            }
                        }
                        iter.remove()
                    } else {
                        iter.remove()
                    }
                }
            }
        }
    }


}
