/*
 * Holds one named map point with its pose (x, y, theta), type, group, priority index, flags and
 * task parameters. Gson reads and writes several of these properties under different JSON names.
 */
package com.velrerix.coreservice.robotcontrol.message.map

import com.google.gson.annotations.SerializedName

/**
 * Open so it can be subclassed; pointId has no default, so every construction must supply it.
 */
open class LogicMapPoint (

    // 点id
    var id: Int = 0,
    // 点名称（用户给点起的名字）
    @SerializedName("name")
    var pointId: String,
    // 点昵称（只用于UI显示，不做唯一性约束）
    var nickname: String? = null,
    // 点类型
    @SerializedName("action")
    var pointType: String? = null,
    // 点所属分组
    @SerializedName("group_name")
    var groupName: String? = null,
    // 点的x坐标
    var x: Float = 0f,
    // 点的y坐标
    var y: Float = 0f,
    // 点方向
    var theta: Float = 0f,
    // 点的优先级
    @SerializedName("idx")
    var index: Int = 0,
    // 点的标记位
    var flags: Int = 0,
    // 任务参数
    @SerializedName("param")
    var params: String? = null
){
    // 当前点所属地图名
    @SerializedName("map_name")
    var mapName: String? = null

    // 当前点的标识
    var mark: String? = null

    // 是否为永久点
    val permanent: String? = null

}
