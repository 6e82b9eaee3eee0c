/*
 * Keeps the ServInfo of a VMS login in one shared instance that getInstance creates on first use;
 * loginData stays null until setLoginData is called.
 */
package com.demo.sdk6x.data;

import com.hikvision.vmsnetsdk.ServInfo;

/**
 * The VMS session of the last successful login.
 */
public class TempData {
    private static TempData ins;

    private ServInfo loginData;

    public static synchronized TempData getInstance() {
        if (ins == null) {
            ins = new TempData();
        }
        return ins;
    }

    public ServInfo getLoginData() {
        return loginData;
    }

    public void setLoginData(ServInfo loginData) {
        this.loginData = loginData;
    }
}
