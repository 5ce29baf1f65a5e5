package com.velrerix.coreservice.robotcontrolsdk.interfaces

/**
 * IChassisService and IDiagnosisService extend this, so both inherit init and the connection-state
 * listeners.
 */
interface IRobotStateService {

    /**
     * 初始化
     */
    fun init()

    fun addRobotStateListener(listener: IRobotStateListener)
    /**
     * 移除机器人状态监听
     * @param listener
     */
    fun removeRobotStateListener(listener: IRobotStateListener): Boolean
    /**
     * 清除所有的监听
     */
    fun clearRobotStateListener()

    /**
     *@Return: get robot service connect state.
     */
    fun getRobotServiceConnectState(): Int

    fun isRobotServiceConnected(): Boolean

    /**
     *@Return: get robot connect state.
     */
    fun getRobotConnectState(): Int

    fun isRobotConnected(): Boolean

    /**
     * current robot state.
     */
    fun getRobotState(): Int

    fun getUslamCode(): Int

    /**
     * TCP link state is kept apart from robot and service connection state, with its own listener
     * set.
     */
    fun isTcpConnected(): Boolean
    fun getTcpConnState(): Int
    fun addTcpConnListener(listener: ITcpConnListener)
    fun removeTcpConnListener(listener: ITcpConnListener)
    fun clearTcpConnListener()
}
