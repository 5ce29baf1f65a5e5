/*
 * Gives each navigation-service message its wire string. The messages cover maps (list, fetch,
 * set, add, modify, delete, upload, download), navigation and its cancel, relocation, docking,
 * mapping, and lists of points, virtual walls, virtual paths, zones and QR codes. They also cover
 * noise data and images, movement control, initialisation and path queries. Notification strings
 * come in several forms, and several names share one string value, so a receiver comparing strings
 * cannot tell those names apart.
 */
package com.velrerix.coreservice.robotcontrol.data

/**
 * Four groups of names share their strings, and their replies match too: MSG_MAP_GET with
 * MSG_LOGIC_GET_MAP (request_get_map), MSG_UPLOAD_MAP with MSG_GET_MAP_DOWNLOAD_INFO
 * (request_upload_map), MSG_DOWNLOAD_MAP with MSG_NOTIFY_MAP_UPLOAD_RESULT (request_download_map),
 * and MSG_SET_MAP_IMG with MSG_SET_NOISE_IMG (request_save_noise_map). Editing one name's string
 * separates it from its partner. By contrast, MSG_DELETE_MAP (request_delete_map) and
 * MSG_LOGIC_DEL_MAP (request_del_map) are distinct strings, and so are MSG_MAP_TO
 * (request_navigation_to) and MSG_MAP_TO_LIFT (request_navigation).
 */
object Navigation {

    /**
     * 获取版本信息
     */
    const val MSG_VERSION_GET = "request_version"
    /**
     * 获取版本信息回复
     */
    const val MSG_VERSION_GET_RESPONSE = "response_version"

    /**
     * 获取地图列表
     */
    const val MSG_MAP_LIST_GET = "request_get_maplist"
    /**
     *获取地图列表回复
     */
    const val MSG_MAP_LIST_GET_RESPONSE = "response_get_maplist"

    /**
     * 请求地图
     */
    const val MSG_MAP_GET = "request_get_map"
    /**
     * 请求地图回复
     */
    const val MSG_MAP_GET_RESPONSE = "response_get_map"
    /**
     * 设置地图
     */
    const val MSG_MAP_SET = "request_set_map"

    /**
     * 设置地图回复
     */
    const val MSG_MAP_SET_RESPONSE = "response_set_map"
    /**
     * 请求移动到某个点
     */
    const val MSG_MAP_TO = "request_navigation_to"

    /**
     * 请求移动到某个点回复
     */
    const val MSG_MAP_TO_RESPONSE = "response_navigation_to"

    /**
     * 请求取消移动到某个点
     */
    const val MSG_MAP_TO_CANCEL = "request_navigation_cancel"

    /**
     * 请求取消移动到某个点回复
     */
    const val MSG_MAP_TO_CANCEL_RESPONSE = "response_navigation_cancel"

    /**
     * 重定位
     */
    const val MSG_MAP_RELOCATE = "request_relocate"

    /**
     * 重定位回复
     */
    const val MSG_MAP_RELOCATE_RESPONSE = "response_relocate"

    /**
     * 重新定位取消
     */
    const val MSG_MAP_RELOCATE_CANCEL = "request_relocate_cancel"

    /**
     * 重定位取消回复
     */
    const val MSG_MAP_RELOCATE_CANCEL_RESPONSE = "response_relocate_cancel"
    /**
     * 导航状态
     */
    const val MSG_NOTIFY_STATUS = "uslam_status"

    /**
     * 通知消息前缀
     */
    const val MSG_NOTIFY_TAG = "notify_"

    /**
     * 导航结果
     */
    const val MSG_NOTIFY_NAVIGATION = "notify_navigation"



    /**
     * 请求移动到某个点
     */
    const val MSG_MAP_TO_LIFT = "request_navigation"

    /**
     * 请求移动到某个点回复
     */
    const val MSG_MAP_TO_LIFT_RESPONSE = "response_navigation"

    /**
     * 上下座
     */
    const val MSG_MAP_GO_STOP = "request_dock_ctrl"

    /**
     * 上下座回复
     */
    const val MSG_MAP_GO_STOP_RESPONSE = "response_dock_ctrl"

    /**
     * 取消上下座
     */
    const val MSG_MAP_GO_STOP_CANCEL = "request_dock_ctrl_cancel"

    /**
     * 取消上下座回复
     */
    const val MSG_MAP_GO_STOP_CANCEL_RESPONSE = "response_dock_ctrl_cancel"

    /**
     * 标点
     */
    const val MSG_MARKER_POINT = "request_marker_point"

    /**
     * 标点回复
     */
    const val MSG_MARKER_POINT_RESPONSE = "response_marker_point"
    /**
     * 下载地图
     */
    const val MSG_DOWNLOAD_MAP = "request_download_map"

    /**
     * 下载地图回复
     */
    const val MSG_DOWNLOAD_MAP_RESPONSE = "response_download_map"

    /**
     * 上传地图
     */
    const val MSG_UPLOAD_MAP = "request_upload_map"

    /**
     * 上传地图回复
     */
    const val MSG_UPLOAD_MAP_RESPONSE = "response_upload_map"

    /**
     * 删除地图
     */
    const val MSG_DELETE_MAP = "request_delete_map"

    /**
     * 删除地图回复
     */
    const val MSG_DELETE_MAP_RESPONSE = "response_delete_map"

    /**
     * 建图
     */
    const val MSG_BUILD_MAP = "request_mapping"

    /**
     * 建图回复
     */
    const val MSG_BUILD_MAP_RESPONSE = "response_mapping"

    /**
     * 停止建图
     */
    const val MSG_STOP_BUILD_MAP = "request_stop_mapping"

    /**
     * 停止建图回复
     */
    const val MSG_STOP_BUILD_MAP_RESPONSE = "response_stop_mapping"

    /**
     * 查询某点在图中是否可到达
     */
    const val MSG_POINT_REACHABLE = "request_get_reachable_point"

    /**
     * 查询某点在图中是否可到达回复
     */
    const val MSG_POINT_REACHABLE_RESPONSE = "response_get_reachable_point"

     /**
     * 地图信息
     */
    const val MSG_MAP_INFO = "request_map_info"

    /**
     * 地图信息回复
     */
    const val MSG_MAP_INFO_RESPONSE = "response_map_info"
    /**
     * This string ends in _notify instead of starting with MSG_NOTIFY_TAG. Among this object's
     * notification names, only MSG_NOTIFY_NAVIGATION begins with notify_. For example,
     * notify_navigation.startsWith(MSG_NOTIFY_TAG) is true, but map_info_notify fails that test.
     * The strings uslam_status, qrcode_map_notify, qrcode_detect_notify, mapping_userpoints,
     * schedule_mode and both android_inner_ strings fail it as well. None of these notification
     * strings has a request_ or response_ form.
     */
    const val MSG_MAP_INFO_NOTIFY = "map_info_notify"

    /**
     * 逻辑获取地图
     */
    const val MSG_LOGIC_GET_MAP = "request_get_map"
    /**
     * 逻辑获取地图回复
     */
    const val MSG_LOGIC_GET_MAP_RESPONSE = "response_get_map"

    /**
     * 请求添加一个地图
     */
    const val MSG_LOGIC_SAVE_MAP = "request_add_map"
    /**
     * 请求添加一个地图回复
     */
    const val MSG_LOGIC_SAVE_MAP_RESPONSE = "response_add_map"

    /**
     * 修改地图
     */
    const val MSG_LOGIC_CHG_MAP = "request_modify_map"
    /**
     * 修改地图回复
     */
    const val MSG_LOGIC_CHG_MAP_RESPONSE = "response_modify_map"

    /**
     * 列出所有地图
     */
    const val MSG_LOGIC_MAP_LIST = "request_list_map"
    /**
     * 列出所有地图回复
     */
    const val MSG_LOGIC_MAP_LIST_RESPONSE = "response_list_map"

    /**
     * 删除地图
     */
    const val MSG_LOGIC_DEL_MAP = "request_del_map"
    /**
     * 删除地图回复
     */
    const val MSG_LOGIC_DEL_MAP_RESPONSE = "response_del_map"

    /**
     * 保存地图点位
     */
    const val MSG_LOGIC_SAVE_POINTS = "request_import_point"
    /**
     * 保存地图点位回复
     */
    const val MSG_LOGIC_SAVE_POINTS_RESPONSE = "response_import_point"

    /**
     * 添加地图点位
     */
    const val MSG_LOGIC_ADD_POINT = "request_add_point"
    /**
     * 添加地图点位回复
     */
    const val MSG_LOGIC_ADD_POINT_RESPONSE = "response_add_point"

    /**
     * 修改地图单个点位信息
     */
    const val MSG_LOGIC_CHG_POINT = "request_modify_point"
    /**
     * 修改地图单个点位信息回复
     */
    const val MSG_LOGIC_CHG_POINT_RESPONSE = "response_modify_point"

    /**
     * 删除地图单个点位
     */
    const val MSG_LOGIC_DEL_POINT = "request_del_point"
    /**
     * 删除地图单个点位回复
     */
    const val MSG_LOGIC_DEL_POINT_RESPONSE = "response_del_point"

    /**
     * 点位列表
     */
    const val MSG_LOGIC_GET_POINTS = "request_list_point"
    /**
     * 点位列表回复
     */
    const val MSG_LOGIC_GET_POINTS_RESPONSE = "response_list_point"

    /**
     * 请求地图上传信息
     */
    const val MSG_GET_MAP_DOWNLOAD_INFO = "request_upload_map"
    /**
     * 请求地图上传信息回复
     */
    const val MSG_GET_MAP_DOWNLOAD_INFO_RESPONSE = "response_upload_map"

    /**
     * 下载地图通知
     */
    const val MSG_NOTIFY_MAP_UPLOAD_RESULT = "request_download_map"
    /**
     * 下载地图通知回复
     */
    const val MSG_NOTIFY_MAP_UPLOAD_RESULT_RESPONSE = "response_download_map"

    /**
     * 获取某地图的虚拟墙信息
     */
    const val MSG_GET_VIRTUAL_WALL = "request_virtual_wall_list"
    /**
     * 获取某地图的虚拟墙信息回复
     */
    const val MSG_GET_VIRTUAL_WALL_RESPONSE = "response_virtual_wall_list"
    /**
     * 设置某地图的虚拟墙信息
     */
    const val MSG_SET_VIRTUAL_WALL = "request_import_virtual_wall"
    /**
     * 设置某地图的虚拟墙信息回复
     */
    const val MSG_SET_VIRTUAL_WALL_RESPONSE = "response_import_virtual_wall"

    /**
     * 获取某地图的虚拟路径信息
     */
    const val MSG_GET_VIRTUAL_PATH = "request_virtual_path_list"
    /**
     * 获取某地图的虚拟路径信息回复
     */
    const val MSG_GET_VIRTUAL_PATH_RESPONSE = "response_virtual_path_list"
    /**
     * 设置某地图的虚拟路经信息
     */
    const val MSG_SET_VIRTUAL_PATH = "request_import_virtual_path"
    /**
     * 设置某地图的虚拟路经信息回复
     */
    const val MSG_SET_VIRTUAL_PATH_RESPONSE = "response_import_virtual_path"

     /**
     * 获取某地图的噪音数据
     */
    const val MSG_GET_NOISE = "request_noise"
    /**
     * 获取某地图的噪音数据回复
     */
    const val MSG_GET_NOISE_RESPONSE = "response_noise"
    /**
     * 请求保存建好的噪音数据地图
     */
    const val MSG_SET_NOISE = "request_save_noise"
    /**
     * 保存建好的噪音数据地图回复
     */
    const val MSG_SET_NOISE_RESPONSE = "response_save_noise"
    /**
     * 保存噪音数据图片
     */
    const val MSG_SET_MAP_IMG = "request_save_noise_map"
    /**
     * 保存噪音数据图片回复
     */
    const val MSG_SET_MAP_IMG_RESPONSE = "response_save_noise_map"
    /**
     * 请求获取噪音图片地址
     */
    const val MSG_GET_NOISE_IMG = "request_get_noise_map"
    /**
     * 请求获取噪音图片地址回复
     */
    const val MSG_GET_NOISE_IMG_RESPONSE = "response_get_noise_map"
    /**
     * 请求设置噪音图片地址
     */
    const val MSG_SET_NOISE_IMG = "request_save_noise_map"
    /**
     * 请求设置噪音图片地址回复
     */
    const val MSG_SET_NOISE_IMG_RESPONSE = "response_save_noise_map"

    /**
     * 删除服务器文件
     */
    const val MSG_DELETE_FTP_FILE = "request_delete_ftp"
    /**
     * 删除服务器文件回复
     */
    const val MSG_DELETE_FTP_FILE_RESPONSE = "response_delete_ftp"

     /**
     * 二维码信息通知
     */
    const val MSG_NOTIFY_QRCODE = "qrcode_map_notify"

    /**
     *获取二维码列表
     */
    const val MSG_GET_QRCODE = "request_get_qrcode"
    /**
     *获取二维码列表回复
     */
    const val MSG_GET_QRCODE_RESPONSE = "response_get_qrcode"
    /**
     *二维码列表添加二维码
     */
    const val MSG_IMPORT_QRCODE = "request_import_qrcode"
    /**
     *二维码列表添加二维码回复
     */
    const val MSG_IMPORT_QRCODE_RESPONSE = "response_import_qrcode"

     /**
     * 二维码扫描通知
     */
    const val MSG_NOTIFY_SCAN_TO_QRCODE = "qrcode_detect_notify"

    /**
    *区域列表
     */
    const val MSG_GET_ZONES = "request_get_zone"
    /**
     *区域列表回复
     */
    const val MSG_GET_ZONES_RESPONSE = "response_get_zone"
    /**
     *区域列表添加
     */
    const val MSG_SET_ZONES = "request_import_zone"
    /**
     *区域列表添加回复
     */
    const val MSG_SET_ZONES_RESPONSE = "response_import_zone"

    /**
     * 移动控制
     */
    const val MSG_MOVE_CONTROL = "request_move_control"
    /**
     * 移动控制回复
     */
    const val MSG_MOVE_CONTROL_RESPONSE = "response_move_control"


    /**
     *查询底层是否全部初始化
     */
    const val MSG_IS_INIT = "request_is_init"
    /**
     *查询底层是否全部初始化回复
     */
    const val MSG_IS_INIT_RESPONSE = "response_is_init"

    /**
     *请求当前正在用的导航服务
     */
    const val MSG_NAVIGATING_SERVER = "request_navigating_server"
    /**
     *请求当前正在用的导航服务回复
     */
    const val MSG_NAVIGATING_SERVER_RESPONSE = "response_navigating_server"

    /**
     * 请求初始规划好的路径点
     */
    const val MSG_PATH_PLANNING = "request_path_planning"
    /**
     *  请求初始规划好的路径点回复
     */
    const val MSG_PATH_PLANNING_RESPONSE = "response_path_planning"


    /**
     * 请求获取地图json文件类点点位面，（区域、二维码、虚拟路径等）
     */
    const val MSG_GET_MAP_JSON_ITEMS = "request_mapjson_get_info"
    /**
     *  请求获取地图json文件类点点位面，（区域、二维码、虚拟路径等）回复
     */
     const val MSG_GET_MAP_JSON_ITEMS_RESPONSE = "response_mapjson_get_info"

    /**
     * 请求设置地图json文件类点点位面，（区域、二维码、虚拟路径等）
     */
    const val MSG_SET_MAP_JSON_ITEMS = "request_mapjson_import_info"
    /**
     *  请求设置地图json文件类点点位面，（区域、二维码、虚拟路径等）回复
     */
    const val MSG_SET_MAP_JSON_ITEMS_RESPONSE = "response_mapjson_import_info"

    /**
     * 查询当前规划的路径点
     */
    const val MSG_PATH_POINTS= "request_path_points"
    /**
     *  查询当前规划的路径点回复
     */
    const val MSG_PATH_POINTS_RESPONSE = "response_path_points"
    /**
     *  设置监听处于什么状态的点
     */
    const val MSG_REQUEST_PUSH_MODE = "request_push_mode"
    /**
     *  设置监听处于什么状态的点回复
     */
    const val MSG_RESPONSE_PUSH_MODE = "response_push_mode"
    /**
     * 点位变化通知
     */
    const val MSG_POINTS_CHANGED_NOTIFY = "mapping_userpoints"

    /**
     *  轮播多任务点位通知
     */
    const val MSG_MULTI_SCHEDULE_NOTIFY = "android_inner_multi_schedule_notify"
    /**
     * 机器人个数通知
     */
    const val MSG_ROBOT_COUNT_NOTIFY = "android_inner_robot_count_notify"

    //多任务调度，调度方式通知
    const val MSG_NAVIGATION_TYPE = "schedule_mode"

    // 获取当前地图的 MD5 值
    const val MSG_REQUEST_GET_MAP_MD5 = "request_get_map_md5"

    /**
     * This pair, like MSG_REQUEST_PUSH_MODE, puts REQUEST or RESPONSE before the action in the
     * constant name, while most pairs here append _RESPONSE to the request's name. The strings
     * follow one rule either way. Every request_ string in this object has a reply that swaps the
     * prefix for response_ and keeps the suffix, so request_get_map_md5 becomes
     * response_get_map_md5.
     */
    const val MSG_RESPONSE_GET_MAP_MD5 = "response_get_map_md5"

}
