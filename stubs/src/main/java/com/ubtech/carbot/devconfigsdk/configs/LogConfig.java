/* Stand-in for the outside com.ubtech.carbot.devconfigsdk library (not served by any registry): only the members the SDK calls. */
package com.ubtech.carbot.devconfigsdk.configs;

import android.content.Context;
import android.content.SharedPreferences;

import com.ubtech.carbot.devconfigsdk.utils.SPHelper;

/** Log switches, read from the "devconfig" settings; all off until a setting turns them on. */
public final class LogConfig {
    private static volatile boolean tcpAll;
    private static volatile boolean tcpImpl;
    private static volatile boolean tcpMap;
    private static volatile boolean tcpRw;

    private LogConfig() {
    }

    public static void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SPHelper.NAME, Context.MODE_PRIVATE);
        tcpAll = sp.getBoolean("log_tcp_all", false);
        tcpImpl = sp.getBoolean("log_tcp_impl", false);
        tcpMap = sp.getBoolean("log_tcp_map", false);
        tcpRw = sp.getBoolean("log_tcp_rw", false);
    }

    public static boolean enableTcpAll() {
        return tcpAll;
    }

    public static boolean enableTcpImpl() {
        return tcpImpl;
    }

    public static boolean enableTcpMap() {
        return tcpMap;
    }

    public static boolean enableTcpRw() {
        return tcpRw;
    }
}
