package com.nordenex.base.log;

/** The feed SDK's logging calls, handed on to launcher3d's Logger. */
public class Logger {

    public static void log(String info) {
        com.jalvaza.launcher3d.common.Logger.logInfo(info);
    }

    public static void d(String info) {
        log(info);
    }
}
