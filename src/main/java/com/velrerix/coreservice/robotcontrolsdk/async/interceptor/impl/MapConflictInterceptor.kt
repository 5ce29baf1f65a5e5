/*
 * Checks whether a task with the params' title may run in the current map and localization state.
 * Depending on the strategy, it passes the task, fails it, or first stops the conflicting
 * activity. The chain calls process, which reports through the callback with onFixSuccess,
 * onFixFail or onFixFailByException. Fixing builds a stop task for navigation, relocation or map
 * building and stores it in task. It then applies the params timeout and starts the task, whose
 * done or fail callback decides the result. cancel sets the flag and aborts that task.
 */
package com.velrerix.coreservice.robotcontrolsdk.async.interceptor.impl

import com.velrerix.coreservice.robotcontrol.data.RobotConst
import com.velrerix.coreservice.robotcontrol.data.StatusCode
import com.velrerix.coreservice.robotcontrol.message.map.Location
import com.velrerix.coreservice.robotcontrol.message.map.MapConst
import com.velrerix.coreservice.robotcontrol.message.map.MapProgress
import com.velrerix.coreservice.robotcontrol.message.map.ReLocationMsg
import com.velrerix.coreservice.robotcontrol.message.map.WithMd5Response
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.async.ProgressiveAsyncTask
import com.velrerix.coreservice.robotcontrolsdk.async.interceptor.IInterceptor
import com.velrerix.coreservice.robotcontrolsdk.async.interceptor.IInterceptorCallback
import com.velrerix.coreservice.robotcontrolsdk.async.interceptor.InterceptorParams
import com.velrerix.coreservice.robotcontrolsdk.conflict.ConflictStrategy
import com.velrerix.coreservice.robotcontrolsdk.conflict.EnableTaskUtils
import com.velrerix.coreservice.robotcontrolsdk.conflict.MapConflictFixer
import com.velrerix.coreservice.robotcontrolsdk.interfaces.BaseRobotControl
import com.velrerix.coreservice.robotcontrolsdk.service.map.MapService
import com.velrerix.coreservice.robotcontrolsdk.service.map.MapUtils
import com.velrerix.delivery.common.exception.CodeException
import com.velrerix.delivery.common.utils.LogUtils

class MapConflictInterceptor(
        val params: InterceptorParams
) : IInterceptor {
    val TAG = MapConflictInterceptor::class.java.simpleName

    /**
     * Gives the first conflict test for the title; process fixes nothing unless both this and
     * isRequestConflict report a conflict.
     */
    val fixer : MapConflictFixer by lazy {
        MapConflictFixer()
    }

    /**
     * The stop task started to fix a conflict, kept so cancel can abort and unregister it; reset
     * to null at the start of each process.
     */
    var task: AsyncTask<*, *>? = null

    /**
     * Cleared at each process and checked just before the fix task starts, so a cancel that
     * arrives while the task is being prepared prevents the start.
     */
    @Volatile
    var canceled : Boolean = false

    override fun interceptorParams(): InterceptorParams? {
        return params
    }

    override fun process(owner: AsyncTask<*, *>, callback: IInterceptorCallback?) {
        LogUtils.d("$TAG process title: ${params.title}")
        // Resets per-run state so a cancel or fix task from an earlier run does not carry over.
        canceled = false
        task = null

        // IGNORE passes without looking at the map state.
        if(params.strategy == ConflictStrategy.IGNORE) {
            LogUtils.d("$TAG process ignore strategy")
            onFixSuccess(callback)
            return
        }

        if(!fixer.isRequestConflict(params.title)) {
            // 没有冲突，直接通过拦截器
            LogUtils.d("$TAG process no conflict")
            onFixSuccess(callback)
            return
        }
        // The current uslam state is used as the failure code for the ABORT and unfixable paths,
        // so the rejected task carries the state that caused the conflict.
        var conflictBy = MapService.get().getUslamCode()
        if(ConflictStrategy.ABORT == params.strategy) {
            // 直接拦截终止，抛异常
            LogUtils.d("$TAG process abort strategy and then throw exception, conflict by: $conflictBy, title: ${params.title}")
            onFixFail(conflictBy, "task conflict", callback)
            return
        }
        // Only the fix path signals onStart; it is reached when the strategy is neither IGNORE nor
        // ABORT.
        callback?.onStart()

        LogUtils.d("$TAG process fix strategy conflict by: $conflictBy, title: ${params.title}")
        // 处理冲突
        if(isRequestConflict(params.title)) {
            var errMsg : String? = null
            var fix : Boolean = false

            when(conflictBy) {

                // States with no fix here only set errMsg, and the failure after the when reports
                // conflictBy with that message.
                MapConst.REAL_UNINIT -> {
                    errMsg =  "conflict: un init map"
                }

                // Map building is fixed by stopping it; the result arrives later from the stop
                // task's done or fail.
                MapConst.REAL_MAP_BUILDING -> {
                    fix = true
                    task = buildStopBuildMapTaskWhenConflict()
                            .done {
                                LogUtils.d("$TAG stopBuildMap success result: $it")
                                onFixSuccess(callback)
                            }
                            .fail {
                                LogUtils.d("$TAG stopBuildMap fail e: $it")
                                // 如果是已取消，或已不是正在建图则算成功，否则是失败
                                if(!MapUtils.isCancelBuildMap(it.code)) {
                                    if(MapService.get().isBuildingMap()) {
                                        it.extraCode = conflictBy
                                        it.extraMsg = "conflict: building map"
                                        onFixFailByException(it, callback)

                                    } else {
                                        onFixSuccess(callback)
                                    }

                                } else {
                                    onFixSuccess(callback)
                                }
                            }
                }

                MapConst.REAL_MAP_UNSET -> {
                    errMsg =  "conflict: un set map"
                }

                MapConst.REAL_MAP_SETTING -> {
                    errMsg =  "conflict: setting map"
                }

                MapConst.REAL_WAIT_RELOCATE -> {
                    errMsg =  "conflict: lost locate"
                }

                MapConst.REAL_LOCATE_LOST -> {
                    errMsg =  "conflict: lost locate"
                }

                // Relocation is stopped; a failed stop is accepted if relocation has ended, and
                // otherwise reported with the relocating state attached.
                MapConst.REAL_RELOCATING -> {
                    fix = true
                    task = buildStopReLocateTaskWhenConflict()
                            .done {
                                LogUtils.d("$TAG stop relocate success result: $it")
                                onFixSuccess(callback)
                            }
                            .fail {
                                LogUtils.d("$TAG stop relocate fail e: $it")
                                // 如果已经不是正在重定位了，则可以接着处理
                                if(!MapService.get().isLocationing()) {
                                    onFixSuccess(callback)

                                } else {
                                    it.extraCode = conflictBy
                                    it.extraMsg = "conflict: relocating"
                                    onFixFailByException(it, callback)
                                }
                            }
                }

                // Idle needs no stop task, so task stays null and the run passes below.
                MapConst.REAL_IDLE -> {
                    fix = true
                }

                // Example: with the fix strategy in state REAL_NAVGATING, onStart fires and a
                // stop-navigation task is built and started. Its done callback advances the chain;
                // a failed stop while still navigating fails it.
                MapConst.REAL_NAVGATING -> {
                    fix = true
                    task = buildStopNavTaskWhenConflict()
                            .done {
                                LogUtils.d("$TAG stop navigation success result: $it")
                                onFixSuccess(callback)
                            }
                            .fail {
                                LogUtils.d("$TAG stop navigation fail e: $it")
                                // 如果已经不是正在导航了，则可以接着处理
                                if(!MapService.get().isNavigating()) {
                                    onFixSuccess(callback)

                                } else {
                                    it.extraCode = conflictBy
                                    it.extraMsg = "conflict: navigating"
                                    onFixFailByException(it, callback)
                                }
                            }
                }

                MapConst.REAL_CHASSIS_MOVING -> {
                    errMsg =  "conflict: chassis moving"
                }

                MapConst.REAL_ERROR -> {
                    errMsg =  "conflict: unknow error"
                }
            }

            // A state missing from the when leaves fix false and errMsg null, so it fails with a
            // null message.
            if(!fix) {
                onFixFail(conflictBy, errMsg, callback)

            } else {
                if(task == null) {
                    // 如果没有任务执行了，则直接返回成功
                    onFixSuccess(callback)

                } else {

                    // params.timeout replaces the default timeout that each stop builder attaches.
                    if(params.timeout != RobotConst.UN_SET_TIMEOUT) {
                        task?.timeout(params.timeout)
                    }
                    // If canceled meanwhile, the task is not started and the callback is never
                    // called, so this run reports no outcome.
                    if(canceled) {
                        return
                    }
                    // 修复
                    task?.start()

                }
            }


        } else {
            onFixSuccess(callback)
        }
    }

    /**
     * The failure helpers pass the code and exception to the callback; every outcome here carries
     * a null result.
     */
    fun onFixFail(code: Int, msg: String?, callback: IInterceptorCallback?) {
        callback?.onIntercptorFinish(false, code, CodeException(code, msg), null)
    }

    fun onFixFailByException(exception: CodeException, callback: IInterceptorCallback?) {
        callback?.onIntercptorFinish(false, exception.code, exception, null)
    }

    fun onFixSuccess(callback: IInterceptorCallback?) {
        callback?.onIntercptorFinish(true, StatusCode.SUCCESS, null, null)
    }

    /**
     * Decides conflict from the title and the current uslam state; titles that are null or not
     * uslam titles never conflict.
     */
    fun isRequestConflict(title: String?): Boolean {
        if(title == null) {
            return false
        }

        val currentValue = MapService.get().getUslamCode()
        var result: Boolean = false
        if (EnableTaskUtils.isUslamTitle(title)) {
            when (currentValue) {
                // Uninitialized and error states conflict for every uslam title. Other listed
                // states conflict unless EnableTaskUtils enables the title there, and unlisted
                // states do not conflict.
                MapConst.REAL_UNINIT -> result = true
                MapConst.REAL_MAP_BUILDING -> result = !EnableTaskUtils.isEnableWhenBuilding(title)
                MapConst.REAL_MAP_UNSET -> result = !EnableTaskUtils.isEnableWhenUnsetMap(title)
                MapConst.REAL_MAP_SETTING -> result = !EnableTaskUtils.isEnableWhenSettingMap(title)
                // Waiting for relocation and lost location share the lost-locate check.
                MapConst.REAL_WAIT_RELOCATE -> result = !EnableTaskUtils.isEnableWhenLostLocate(title)
                MapConst.REAL_LOCATE_LOST -> result = !EnableTaskUtils.isEnableWhenLostLocate(title)
                MapConst.REAL_RELOCATING -> result = !EnableTaskUtils.isEnableWhenRelocating(title)
                MapConst.REAL_IDLE -> result = !EnableTaskUtils.isEnableWhenIdle(title)
                MapConst.REAL_NAVGATING -> result = !EnableTaskUtils.isEnableWhenNavigating(title)
                MapConst.REAL_CHASSIS_MOVING -> result = !EnableTaskUtils.isEnableWhenChassis(title)
                MapConst.REAL_ERROR -> result = true
                else -> result = false
            }
        }
        return result
    }

    /**
     * Each stop builder returns a task with its own default timeout; process attaches callbacks
     * and then starts it.
     */
    fun buildStopNavTaskWhenConflict(): AsyncTask<Int, CodeException> {
        LogUtils.d("$TAG stopNavWhenConflict")
        return MapService.get().stopNavigationTo().timeout(MapConst.STOP_NAV_TO_TIMEOUT)
    }

    fun buildStopReLocateTaskWhenConflict(): AsyncTask<Int, CodeException> {
        return MapService.get().stopRelocate().timeout(MapConst.STOP_RELOCATE_TIMEOUT)
    }


    /**
     * The relocate result is cast to a progressive task, so any other task type throws
     * ClassCastException here.
     */
    fun buildRelocateTaskWhenConflict(): ProgressiveAsyncTask<Location, CodeException, MapProgress> {
        return MapService.get().relocate(ReLocationMsg(0, 0f, 0f, 0f)).timeout(MapConst.RELOCATE_TIMEOUT) as ProgressiveAsyncTask<Location, CodeException, MapProgress>
    }


    fun buildStopBuildMapTaskWhenConflict(): AsyncTask<WithMd5Response, CodeException> {
        LogUtils.d("$TAG stopBuildMapWhenConflict")
        return MapService.get().stopBuildMap(false, "").timeout(MapConst.STOP_BUILD_NOT_SAVE_MAP_TIMEOUT)
    }

    /**
     * Aborts the running fix task and removes it from the map service's task list; the flag also
     * stops process from starting a task it has just built.
     */
    override fun cancel() {
        canceled = true
        task?.apply {
            cancel()
            (MapService.get() as BaseRobotControl).removeTask(this)
        }

    }

    override fun isCanceled(): Boolean {
        return canceled
    }
}
