/*
 * Keeps the VMS server address in one process-wide instance that getIns creates on its first call.
 */
package com.demo.sdk6x.data;

/**
 * Settings of the VMS connection.
 */
public class Config {
    private static Config ins;

    private String serverAddr = "";

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized Config getIns() {
        if (ins == null) {
            ins = new Config();
        }
        return ins;
    }

    public String getServerAddr() {
        return serverAddr;
    }

    public void setServerAddr(String serverAddr) {
        this.serverAddr = serverAddr;
    }
}
