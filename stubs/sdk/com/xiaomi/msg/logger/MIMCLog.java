// Stand-in for Xiaomi MIMC's MIMCLog: there is no MIMC client here, so there is nothing to log.
package com.xiaomi.msg.logger;

public class MIMCLog {
    public static void enableLog2File(boolean enable) {
    }

    public static void setLogSaveLevel(int level) {
    }
}
