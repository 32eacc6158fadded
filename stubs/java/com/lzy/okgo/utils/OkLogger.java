// Stand-in for the okgo HTTP library: logging helper.
package com.lzy.okgo.utils;

public class OkLogger {

    public static void printStackTrace(Throwable t) {
        if (t != null) {
            t.printStackTrace();
        }
    }
}
