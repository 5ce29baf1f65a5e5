package com.velrerix.coreservice.robotcontrol;

oneway interface IRobotMsgListener {
    void onReceiveRobotMsg(in Bundle data);
}
