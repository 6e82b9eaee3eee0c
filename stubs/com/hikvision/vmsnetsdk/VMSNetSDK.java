/*
 * Stand-in for the VMS vendor SDK (com.hikvision.vmsnetsdk is not served by any registry). It
 * checks logins against its own account table below, fills ServInfo with a new session, keeps
 * the last error, and gives a camera's live address for a session it opened. It opens no
 * connection, so no VMS server is ever called.
 */
package com.hikvision.vmsnetsdk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class VMSNetSDK {
    public static final int ERR_NONE = 0;
    public static final int ERR_BAD_PARAM = 1001;
    public static final int ERR_LOGIN = 1002;
    public static final int ERR_SESSION = 1003;

    /** The stand-in's accounts: user name to password. */
    private static final Map<String, String> ACCOUNTS = new HashMap<String, String>();
    static {
        ACCOUNTS.put("admin", "<PASSWORD>");
    }

    private static VMSNetSDK instance;

    private final Set<String> sessions = new HashSet<String>();
    private int lastErrorCode = ERR_NONE;
    private String lastErrorDesc = "";

    public static synchronized VMSNetSDK getInstance() {
        if (instance == null) {
            instance = new VMSNetSDK();
        }
        return instance;
    }

    public boolean login(String servAddr, String userName, String password, String macAddress, ServInfo servInfo) {
        return login(servAddr, userName, password, macAddress, servInfo, servAddr);
    }

    public synchronized boolean login(String servAddr, String userName, String password, String macAddress,
            ServInfo servInfo, String domainAddress) {
        if (isEmpty(servAddr) || isEmpty(userName) || isEmpty(macAddress)) {
            return fail(ERR_BAD_PARAM, "参数错误");
        }
        if (password == null || !password.equals(ACCOUNTS.get(userName))) {
            return fail(ERR_LOGIN, "用户名或密码错误");
        }
        servInfo.sessionID = UUID.randomUUID().toString().replace("-", "");
        sessions.add(servInfo.sessionID);
        lastErrorCode = ERR_NONE;
        lastErrorDesc = "";
        return true;
    }

    /**
     * The RTSP address of a camera's live stream on servAddr, for a session this SDK opened; null
     * (with the last error set) otherwise.
     */
    public synchronized String getLiveUrl(String servAddr, String sessionID, String cameraID) {
        if (isEmpty(cameraID)) {
            fail(ERR_BAD_PARAM, "参数错误");
            return null;
        }
        if (!sessions.contains(sessionID)) {
            fail(ERR_SESSION, "会话无效，请重新登录");
            return null;
        }
        lastErrorCode = ERR_NONE;
        lastErrorDesc = "";
        return "rtsp://" + servAddr + "/live/" + cameraID + "?session=" + sessionID;
    }

    public int getLastErrorCode() {
        return lastErrorCode;
    }

    public String getLastErrorDesc() {
        return lastErrorDesc;
    }

    private boolean fail(int code, String desc) {
        lastErrorCode = code;
        lastErrorDesc = desc;
        return false;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
