/*
 * Runs a task's interceptors in list order before the task really starts. process begins at index
 * 0, and each interceptor reports through a callback. Success, or a failure whose params set
 * ignoreInterceptFail, moves on to the next index; any other failure rejects the task and removes
 * it from the map service's task list. Past the last index, the task's realStart is called. A
 * shared canceled flag, set by cancel, stops every later step, including starting or rejecting the
 * task.
 */
package com.velrerix.coreservice.robotcontrolsdk.async.interceptor

import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.interfaces.BaseRobotControl
import com.velrerix.coreservice.robotcontrolsdk.service.map.MapService
import com.velrerix.delivery.common.exception.CodeException
import com.velrerix.delivery.common.utils.LogUtils

class InterceptChainProcessor {
    val TAG = InterceptChainProcessor::class.java.simpleName

    val interceptors : MutableList<IInterceptor> by lazy {
        mutableListOf<IInterceptor>()
    }

    /**
     * Read and written under this object's lock, and checked before each step, so a canceled run
     * neither advances nor finishes.
     */
    @Volatile
    var canceled = false


    /**
     * With no interceptors the task starts at once; otherwise the flag is cleared so a processor
     * canceled earlier can run again.
     */
    fun process(task: AsyncTask<*,*>) {
        LogUtils.d("$TAG process 000")
        if(interceptors.isEmpty()) {
            doTaskAfterProcessInterceptor(task)
            return
        }
        LogUtils.d("$TAG process 111")
        synchronized(this) {
            canceled = false
        }
        processInterceptor(0, task)
    }

    /**
     * Runs the interceptor at index. The next index is only reached from that interceptor's
     * callback, so the chain continues on whatever thread calls onIntercptorFinish.
     */
    fun processInterceptor(index: Int, task: AsyncTask<*,*>) {
        LogUtils.d("$TAG processInterceptor 000")
        synchronized(this) {
            if(canceled) {
                return
            }
        }
        LogUtils.d("$TAG processInterceptor 111 index: $index, size: ${interceptors.size}")
        if(index >= interceptors.size) {
            doTaskAfterProcessInterceptor(task)
            return
        }

        val interceptor = interceptors[index]
        if(interceptor == null) {
            processInterceptor(index + 1, task)
            return
        }

        interceptor.process(task, object : IInterceptorCallback {
            override fun onStart() {
                LogUtils.d("$TAG onStart ${interceptor.javaClass.name}")
            }

            override fun onIntercptorFinish(success: Boolean, code: Int, exception: CodeException?, result: Any?) {
                LogUtils.d("$TAG onIntercptorFinish ${interceptor.javaClass.name} code: $code, exception: $exception, result: $result")
                if(success) {
                    processInterceptor(index + 1, task)

                } else {
                    var param = interceptor.interceptorParams()

                    // Example: with three interceptors, if index 1 fails and its params set
                    // ignoreInterceptFail, index 2 runs next; index 3 then reaches the end and
                    // starts the task.
                    if(param != null && param.ignoreInterceptFail) {
                        processInterceptor(index + 1, task)

                    } else {
                        // When the interceptor gives no exception, a CodeException is built from
                        // the reported code.
                        doRejectTaskAfterFail(task, exception ?: CodeException(code, "unknow"))

                    }
                }
            }
        })
    }

    fun doTaskAfterProcessInterceptor(task: AsyncTask<*,*>) {
        synchronized(this) {
            if(canceled) {
                return
            }
        }
        task.realStart()
    }

    fun doRejectTaskAfterFail(task: AsyncTask<*,*>, exception: CodeException) {
        synchronized(this) {
            if(canceled) {
                return
            }
        }
        task.reject(exception)
        (MapService.get() as BaseRobotControl).removeTask(task)

    }


    /**
     * The flag is set before interceptors are canceled, so any callbacks they fire while stopping
     * find the run canceled and do nothing.
     */
    fun cancel() {
        synchronized(this) {
            canceled = true
        }
        try {
            val size = interceptors.size
            if(size < 1) {
                return
            }
            // An exception from one interceptor's cancel is printed and ends the loop, leaving
            // later interceptors uncanceled.
            for (i in 0 until size) {
                var interceptor = interceptors[i]
                interceptor.cancel()
            }

        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    fun addInterceptor(interceptor: IInterceptor): Boolean {
        return interceptors.add(interceptor)
    }

    fun removeInterceptor(interceptor: IInterceptor): Boolean {
        return interceptors.remove(interceptor)
    }


    fun clearInterceptor() {
        interceptors.clear()
    }
}
