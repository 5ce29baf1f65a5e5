package com.velrerix.coreservice.robotcontrol.message.map

/**
 * Each group of codes has its own numeric band: 1000s responses, 2000s map states, 3000s build,
 * 4000s relocate, 5000s chassis move, 6000s navigation, 14000s charging, 16100s multi-robot
 * navigation.
 */
object MapConst {
    /**
     * Timeouts are written as seconds times 1000. The product is computed as Int and then widened
     * to Long, so a factor past Int.MAX_VALUE would overflow before widening.
     */
    const val DEFAULT_TIMEOUT: Long = 5 * 1000
    /**
     * 2 * 60 * 1000 = 120000, which is two minutes if read as milliseconds.
     */
    const val TIMEOUT: Long = 2 * 60 * 1000
    /**
     * 40 * 60 * 1000 = 2400000, which is forty minutes if read as milliseconds.
     */
    const val NAVIGATION_TIMEOUT: Long = 40 * 60 * 1000
    const val STOP_BUILD_NOT_SAVE_MAP_TIMEOUT: Long = 5 * 1000
    const val STOP_BUILD_SAVE_MAP_TIMEOUT: Long = 5 * 60 * 1000
    const val STOP_NAV_TO_TIMEOUT: Long = 10 * 1000
    const val STOP_RELOCATE_TIMEOUT: Long = 10 * 1000
    const val RELOCATE_TIMEOUT: Long = 60 * 1000

    /**
     * [服务响应]
     */
    // 请求成功
    const val RESPONSE_SUCCESS: Int = 1000

    // 请求成功但是不确定是否收到跟随发送数据
    const val RESPONSE_SUCCESS_0: Int = 0

    // 开始执行
    const val RESPONSE_START: Int = 1001

    // 请求失败
    const val RESPONSE_FAIL: Int = 1003

    // 请求失败
    const val RESPONSE_FAIL_REQUEST: Int = 1002

    // 冲突
    const val RESPONSE_FAIL_CONFICT: Int = 1004

    // 不支持指令
    const val RESPONSE_FAIL_UN_SUPPORT: Int = 1005


    /**
     * [真实地图状态]
     */
    // 是否需要保存工作地图
    const val MODE_STOP_NORMAL: Int = 1

    // 不需要保存工作地图
    const val MODE_STOP_NOT_SAVE: Int = 2

    // 二维码建图结束
    const val MODE_STOP_SAVE_QRCODE: Int = 3

    // slam未收到状态通知
    const val USLAM_UN_RECEIVE: Int = -9999999

    // 未初始化
    const val REAL_UNINIT: Int = 2000

    // 建图
    const val REAL_MAP_BUILDING: Int = 2001

    // 未设置工作地图
    const val REAL_MAP_UNSET: Int = 2002

    // 正在设置工作地图
    const val REAL_MAP_SETTING: Int = 2003

    // 等待重定位
    const val REAL_WAIT_RELOCATE: Int = 2004

    // 重定位中
    const val REAL_RELOCATING: Int = 2005

    // 空闲
    const val REAL_IDLE: Int = 2006

    // 导航中
    const val REAL_NAVGATING: Int = 2007

    // 底盘移动
    const val REAL_CHASSIS_MOVING: Int = 2008

    // 定位发生跳动（漂移）
    const val REAL_LOCATE_LOST: Int = 2009

    // 定位返回错误
    const val REAL_ERROR: Int = 2010


    /**
     * [建图result]
     */
    // 保存建/路网图成功
    const val BUILD_SUCCESS: Int = 3000

    // 建/路网图过程中被取消
    const val BUILD_CANCEL: Int = 3001

    // 建/路网图过程中超时
    const val BUILD_TIMEOUT: Int = 3002

    // 保存建/路网图失败
    const val BUILD_FAILD: Int = 3003


    /**
     * [重定位result]
     */
    // 重定位成功
    const val RELOCATE_SUCCESS: Int = 4000

    // 重定位失败
    const val RELOCATE_FAILD: Int = 4001

    // 重定位被取消
    const val RELOCATE_CANCEL: Int = 4002


    /**
     * [驱赶result]
     */
    // 驱赶成功
    const val CHASSIS_MOVE_SUCCESS: Int = 5000

    // 驱赶被取消
    const val CHASSIS_MOVE_CANCEL: Int = 5001

    // 驱赶失败
    const val CHASSIS_MOVE_FAILD: Int = 5002


    /**
     * [导航result]
     */
    // 导航成功
    const val NAV_SUCCESS: Int = 6000

    // 导航被取消
    const val NAV_CANCEL: Int = 6001

    // 导航失败: 初始化失败
    const val NAV_FAILD_INIT: Int = 6002

    // 导航失败: 获取当前坐标失败
    const val NAV_FAILD_GET_POSE: Int = 6003

    // 导航失败: 目标点不在地图范围内
    const val NAV_OUT_OF_MAP: Int = 6004

    // 导航失败: 起点在障碍物上
    const val NAV_ON_STATIC_OBSTACLE: Int = 6005

    // 导航失败: 起点到目标点无静态规划路径
    const val NAV_NO_PATH_STATIC: Int = 6006

    // 导航失败: 终点被动态障碍物遮挡
    const val NAV_ON_DY_OBSTACLE: Int = 6007

    // 导航失败: 起点到目标点无动态规划路径
    const val NAV_NO_PATH_DY: Int = 6008

    // 导航失败: 底盘在障碍物上
    const val NAV_START_ON_OBSTACLE: Int = 6009

    // 导航失败: 定位漂移
    const val NAV_POSE_LOST: Int = 6010

    // 导航失败: local planner失败
    const val NAV_FAILED_LOCAL_PLANNER: Int = 6011

    // 导航失败: 地面检测  例如台阶
    const val NAV_CLIFF: Int = 6012

    // 导航失败: 急停触发
    const val NAV_EMERGENCY: Int = 6013

    // 导航失败: 接近静态障碍物
    const val NAV_STRIP: Int = 6014

    // 导航失败: 超时
    const val NAV_TIMEOUT: Int = 6015

    // 导航失败: 无可到达目标点 (global planner 失败)
    const val NAV_NO_PATH_CLEAR: Int = 6100
    // 导航失败: 无可到达目标点 (global planner 失败)
    const val NAV_NO_PATH: Int = 6101

    // 导航失败: 从狭道中提前恢复导航
    const val NAV_EXIT_NARROW_CHANNEL: Int = 6025

    // 导航失败: 目标点被占用如被人占用
    const val NAV_WAS_OCCUPIED: Int = 6028;

    /**
     * [多机调度导航过程状态]
     */
    // 避障中
    const val MULTI_NAV_AVOIDING: Int = 16101;
    // 处理调度拥堵等，不影响导航任务的提示
    const val MULTI_NAV_CONTINUE: Int = 16102;
    // 调度拥堵
    const val MULTI_NAV_SCHEDULE_FAIL: Int = 16103;
    // 无可用路径
    const val MULTI_NAV_FAIL: Int = 16104;

    /**
     * [充电]
     */

    /**
     * 下桩过程中
     */
    const val DOWN_CHARGE_ING: Int = 14011

    /**
     * 下桩成功
     */
    const val DOWN_CHARGE_SUCCESS: Int = 14012

}
