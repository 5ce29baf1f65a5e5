/*
 * Carries one progress update as a free-form progress string plus an integer response code across
 * a Parcel. The progress string is meant to hold one of the companion constants. writeToParcel
 * writes the string and then the int, and the Parcel constructor reads them back in that same
 * order. CREATOR is the entry point Android uses to rebuild instances.
 */
package com.velrerix.coreservice.robotcontrol.message.map

import android.os.Parcel
import android.os.Parcelable
import com.velrerix.coreservice.robotcontrol.message.IRoboMsg

/**
 * 建图进度信息
 * @property progress String?
 * @property responseCode Int
 * @constructor
 * @see PROGRESS_TCP_UN_CONNECTED 未连接上机器人
 * @see PROGRESS_LOCATION_CHANGED 定位的点发生变化
 * @see PROGRESS_BEGAN 建图中
 * @see PROGRESS_ENDED 建图结束
 * @see PROGRESS_OBSTACLE 障碍物
 * @see PROGRESS_OBSTACLE_CLEAR 障碍物清除
 * @see PROGRESS_TO_CHARGE 充电直接走到充电桩点
 *
 */
class MapProgress(var progress: String? = null, var responseCode: Int = 0) : IRoboMsg {

    /**
     * Reads the values in the order writeToParcel writes them, string first and then int. Swapping
     * either side would shift every later read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt()) {
    }

    /**
     * Leaves responseCode at 0. The progress value is the only input.
     */
    constructor(progress: String? = null) : this(progress, 0)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(progress)
        parcel.writeInt(responseCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "MapProgress(progress=$progress, responseCode=$responseCode)"
    }

    /**
     * Named CREATOR so Android's Parcelable lookup finds the factory. The same companion also
     * holds the progress constants.
     */
    companion object CREATOR : Parcelable.Creator<MapProgress> {
        override fun createFromParcel(parcel: Parcel): MapProgress {
            return MapProgress(parcel)
        }

        override fun newArray(size: Int): Array<MapProgress?> {
            return arrayOfNulls(size)
        }

        /**
         * These constants are raw strings stored in progress. Their mixed separators, such as the
         * space in "waiting begin" and the underscore in "to_charge", are part of the value and
         * must not be normalized.
         */
        const val PROGRESS_WAITING_BEGIN = "waiting begin";

        const val PROGRESS_BEGAN = "began";

        const val PROGRESS_ENDED = "ended";

        const val PROGRESS_LOCATION_CHANGED = "location-changed";

        const val PROGRESS_OBSTACLE = "obstacle";

        const val PROGRESS_OBSTACLE_CLEAR = "obstacle-clear";

        const val PROGRESS_TCP_UN_CONNECTED = "tcp un connected"

        // 充电直接走到充电桩点,正在充电
        const val PROGRESS_TO_CHARGE = "to_charge";

        /**
         * Distinct from PROGRESS_TO_CHARGE: the two values differ only in the word after the
         * underscore.
         */
        const val PROGRESS_TO_DOCK = "to_dock";

        // 连续导航未成功,即换路线去导航.机器人会选择离目标点较近的一条路线去前往.
        const val PROGRESS_MULTI_NAV_AVOIDING = "multi_nav_avoiding";

        // 连续导航过程中可以继续导航去下一个目的地
        const val PROGRESS_MULTI_NAV_CONTINUE = "multi_nav_continue";

        // 连续导航调度不合理(即现在所处位置距离目标点较远,但选择的优先级较低)
        const val PROGRESS_MULTI_NAV_SCHEDULE_FAIL = "multi_nav_schedule_fail";

        // 至少一个连续导航目标点无法前往(即机器人此刻所处的位置会离目标点越来越远,机器人不前往后续的目标点,并立刻停止整个导航)
        const val PROGRESS_MULTI_NAV_FAIL = "multi_nav_fail";

        /**
         * The two down-charge values pair up: "ing" marks the step as still running and "success"
         * marks it as finished.
         */
        const val PROGRESS_DOWN_CHARGE_ING = "down_charge_ing";

        const val PROGRESS_DOWN_CHARGE_SUCCESS = "down_charge_success";

        const val PROGRESS_OTHER = "other";
    }


}
