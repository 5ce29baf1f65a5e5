package com.velrerix.coreservice.robotcontrol;

import com.velrerix.coreservice.robotcontrol.IRobotMsgListener;
import com.velrerix.coreservice.robotcontrol.ITcpStateListener;

interface IRobotControlInterface {
    void sendMsg(in Bundle data, IRobotMsgListener listener);
    void addListener(String title, IRobotMsgListener listener);
    void removeListener(String title, IRobotMsgListener listener);
    void addTcpStateListener(ITcpStateListener listener);
}
