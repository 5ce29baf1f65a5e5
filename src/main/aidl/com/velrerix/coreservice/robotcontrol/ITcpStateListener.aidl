package com.velrerix.coreservice.robotcontrol;

oneway interface ITcpStateListener {
    void onTcpConnecting();
    void onTcpConnected();
    void onTcpDisConnecting();
    void onTcpDisConnected(int code);
}
