// Stand-in for Google Analytics' logger (its implementation is not served): keeps the level below which hits are logged.
package com.google.android.gms.analytics;

public class Logger {
    static final int INFO = 1, WARNING = 2;
    int level = WARNING;

    public void setLogLevel(int level) {
        this.level = level;
    }
}
