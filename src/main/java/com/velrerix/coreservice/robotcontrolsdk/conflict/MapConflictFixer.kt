/*
 * Decides whether a request title clashes with the robot's current map status and, when it does,
 * produces or reports a remedy. isRequestConflict reads the status from the map service and checks
 * the title against the matching EnableTaskUtils list. buildFixConflictTask and fixConflict both
 * call it first, then read the status again to choose a remedy: a stop-navigation,
 * stop-relocation, relocate or stop-map-building task, each with a timeout from MapConst.
 * buildFixConflictTask hands that task back, while fixConflict drops it and returns only a code.
 */
package com.velrerix.coreservice.robotcontrolsdk.conflict

import com.velrerix.coreservice.robotcontrol.message.map.Location
import com.velrerix.coreservice.robotcontrol.message.map.MapConst
import com.velrerix.coreservice.robotcontrol.message.map.MapProgress
import com.velrerix.coreservice.robotcontrol.message.map.ReLocationMsg
import com.velrerix.coreservice.robotcontrol.message.map.WithMd5Response
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.async.ProgressiveAsyncTask
import com.velrerix.coreservice.robotcontrolsdk.interfaces.IMapService
import com.velrerix.coreservice.robotcontrolsdk.service.map.MapService
import com.velrerix.delivery.common.exception.CodeException
import com.velrerix.delivery.common.utils.LogUtils

class MapConflictFixer : IMapConflictFixer {
    /**
     * Resolved on first use; the task builders below call MapService.get() directly instead of
     * this field.
     */
    val mapService: IMapService by lazy {
        MapService.get()
    }
    /**
     * Prefix for the debug log lines written by the stop builders.
     */
    val TAG = "MapConflictFixer"

    /**
     * Titles outside isUslamTitle never conflict. For a checked title, REAL_UNINIT and REAL_ERROR
     * always conflict, every other listed status conflicts when the title is absent from its list,
     * and a status matching no branch leaves false. Example: REAL_RELOCATING with
     * request_navigation gives true, because the relocating list lacks that title.
     */
    override fun isRequestConflict(title: String): Boolean {
        var uslamStatus = mapService.getUslamCode()
        var result = false
        if (EnableTaskUtils.isUslamTitle(title)) {
            when (uslamStatus) {
                //此状态下一律冲突
                MapConst.REAL_UNINIT -> {
                    result = true
                }
                //创建地图
                MapConst.REAL_MAP_BUILDING -> {
                    result = !EnableTaskUtils.isEnableWhenBuilding(title)
                }
                //未设置地图
                MapConst.REAL_MAP_UNSET -> {
                    result = !EnableTaskUtils.isEnableWhenUnsetMap(title)
                }
                //设置地图
                MapConst.REAL_MAP_SETTING -> {
                    result = !EnableTaskUtils.isEnableWhenSettingMap(title)
                }
                //重定位失败
                MapConst.REAL_WAIT_RELOCATE, MapConst.REAL_LOCATE_LOST -> {
                    result = !EnableTaskUtils.isEnableWhenLostLocate(title)
                }

                //重定位
                MapConst.REAL_RELOCATING -> {
                    result = !EnableTaskUtils.isEnableWhenRelocating(title)
                }
                //空闲状态
                MapConst.REAL_IDLE -> {
                    result = !EnableTaskUtils.isEnableWhenIdle(title)
                }
                //导航
                MapConst.REAL_NAVGATING -> {
                    result = !EnableTaskUtils.isEnableWhenNavigating(title)
                }
                //锁舵轮（底层冲突）
                MapConst.REAL_CHASSIS_MOVING -> {
                    result = !EnableTaskUtils.isEnableWhenChassis(title)
                }
                //此状态下一律冲突
                MapConst.REAL_ERROR -> {
                    result = true
                }

            }
        }
        return result
    }

    /**
     * Returns null when nothing conflicts or when the status has no remedy (uninit, unset,
     * setting, idle, chassis, error); otherwise returns the task for that status. Example:
     * REAL_NAVGATING with request_set_map conflicts and yields the stop-navigation task.
     */
    override fun buildFixConflictTask(title: String): AsyncTask<*, *>? {
        var task: AsyncTask<*, *>? = null
        //如果没有冲突则不需要解决
        if (!isRequestConflict(title)) {
            return task
        }

        val conflictBy = mapService.getUslamCode()
        when (conflictBy) {
            MapConst.REAL_UNINIT -> {
            }
            //创建地图
            MapConst.REAL_MAP_BUILDING -> {
                task = buildStopBuildMapTaskWhenConflict()

            }
            //未设置地图
            MapConst.REAL_MAP_UNSET -> {

            }
            //设置地图
            MapConst.REAL_MAP_SETTING -> {

            }
            //重定位失败
            MapConst.REAL_WAIT_RELOCATE, MapConst.REAL_LOCATE_LOST -> {
                // Both relocate-wait statuses get a new relocate task rather than a stop task.
                task = buildRelocateTaskWhenConflict()

            }

            //重定位
            MapConst.REAL_RELOCATING -> {
                task = buildStopReLocateTaskWhenConflict()

            }
            //空闲状态
            MapConst.REAL_IDLE -> {

            }
            //导航
            MapConst.REAL_NAVGATING -> {
                task = buildStopNavTaskWhenConflict()

            }
            //锁舵轮（底层冲突）
            MapConst.REAL_CHASSIS_MOVING -> {

            }
            MapConst.REAL_ERROR -> {

            }
        }

        return task
    }
    /**
     * Returns ABORT when nothing conflicts and also for building, the two relocate-wait statuses
     * and idle; FIX for relocating and navigating; and the plain number 3, which is not a
     * ConflictStrategy code, for uninit, unset, setting, chassis and error. Example:
     * REAL_MAP_UNSET with request_navigation conflicts and returns 3. The tasks from the builder
     * calls are neither kept nor returned.
     */
    override fun fixConflict(title: String): Int {
        var state:Int  = ConflictStrategy.ABORT
        if (!isRequestConflict(title)) {
            return state
        }
        val conflictBy = mapService.getUslamCode()
        when (conflictBy) {
            MapConst.REAL_UNINIT -> {
                state = 3
            }
            MapConst.REAL_MAP_BUILDING ->{
                buildStopBuildMapTaskWhenConflict()
                state = ConflictStrategy.ABORT
            }
            MapConst.REAL_MAP_UNSET ->{
                state = 3
            }
            MapConst.REAL_MAP_SETTING ->{
                state = 3
            }
            MapConst.REAL_WAIT_RELOCATE, MapConst.REAL_LOCATE_LOST ->{
                buildRelocateTaskWhenConflict()
                state = ConflictStrategy.ABORT
            }
            MapConst.REAL_RELOCATING ->{
                buildStopReLocateTaskWhenConflict()
               state = ConflictStrategy.FIX
            }
            MapConst.REAL_IDLE -> state = ConflictStrategy.ABORT
            MapConst.REAL_NAVGATING -> {
                buildStopNavTaskWhenConflict()
                state = ConflictStrategy.FIX
            }
            MapConst.REAL_CHASSIS_MOVING -> {
                state = 3
            }
            MapConst.REAL_ERROR -> {
                state = 3
            }
        }

        return state
    }

    /**
     * Stops navigation with MapConst.STOP_NAV_TO_TIMEOUT attached and logs the call under TAG.
     */
    fun buildStopNavTaskWhenConflict(): AsyncTask<Int,CodeException>{
        LogUtils.d(TAG + " stopNavWhenConflict")
        return MapService.get().stopNavigationTo()
                .timeout(MapConst.STOP_NAV_TO_TIMEOUT)
    }

    /**
     * Stops relocation with MapConst.STOP_RELOCATE_TIMEOUT attached; unlike the other stop
     * builders it writes no log line.
     */
    fun buildStopReLocateTaskWhenConflict(): AsyncTask<Int,CodeException> {
        return MapService.get().stopRelocate()
                .timeout(MapConst.STOP_RELOCATE_TIMEOUT)
    }

    /**
     * Starts a relocate from a ReLocationMsg whose four fields are all zero, with
     * MapConst.RELOCATE_TIMEOUT; the result of timeout is cast back to ProgressiveAsyncTask so the
     * MapProgress type stays visible to callers.
     */
    fun buildRelocateTaskWhenConflict(): ProgressiveAsyncTask<Location, CodeException, MapProgress> {
        return MapService.get().relocate(ReLocationMsg(0, 0f, 0f, 0f)).timeout(MapConst.RELOCATE_TIMEOUT) as ProgressiveAsyncTask<Location, CodeException, MapProgress>
    }

    /**
     * Stops map building under MapConst.STOP_BUILD_NOT_SAVE_MAP_TIMEOUT and logs the call under
     * TAG.
     */
    fun buildStopBuildMapTaskWhenConflict(): AsyncTask<WithMd5Response,CodeException>{
        LogUtils.d(TAG + " stopBuildMapWhenConflict")
        return MapService.get().stopBuildMap(false, "")
                .timeout(MapConst.STOP_BUILD_NOT_SAVE_MAP_TIMEOUT)
    }

}
