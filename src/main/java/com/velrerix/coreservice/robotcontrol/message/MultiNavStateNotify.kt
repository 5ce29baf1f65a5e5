package com.velrerix.coreservice.robotcontrol.message

/**
 * Each state stays -1 until a successful query sets another value.
 */
class MultiNavStateNotify(
    var multiPlanState: Int = -1, //多点库导航状态 -1：查询失败或工作模式不符合或未查询，其它值：查询正常
    var multiAvoidState: Int = -1, //多点库避障状态 -1：查询失败或工作模式不符合或未查询，其它值：查询正常
    var multiWaitingState: Int = -1 //多点库等待状态 -1：查询失败或工作模式不符合或未查询，其它值：查询正常
)
