/*
 * Process-wide one-way flags: each setter only turns its flag on, and volatile makes the change
 * visible to other threads without locking.
 */
package com.qihoo.gamecenter.sdk.common.state;

/**
 * SDK 在本进程的状态
 */
public class SdkState {
    private static volatile boolean initialized;
    private static volatile boolean loginCalled;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setInitialized() {
        initialized = true;
    }

    public static boolean isLoginCalled() {
        return loginCalled;
    }

    public static void setLoginCalled() {
        loginCalled = true;
    }
}
