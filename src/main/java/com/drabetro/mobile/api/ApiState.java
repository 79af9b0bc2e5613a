package com.drabetro.mobile.api;

/**
 * Records when the last API request uri was built.
 */
public class ApiState {
    /**
     * Volatile so that a time written on one thread is seen on the others.
     */
    private static volatile long lastRequestTime;

    public static void update() {
        lastRequestTime = System.currentTimeMillis();
    }
}
