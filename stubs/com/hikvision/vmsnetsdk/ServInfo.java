/*
 * Stand-in for the VMS vendor SDK's login result (com.hikvision.vmsnetsdk is not served by any
 * registry): the session a login opened.
 */
package com.hikvision.vmsnetsdk;

public class ServInfo {
    String sessionID;

    public String getSessionID() {
        return sessionID;
    }
}
