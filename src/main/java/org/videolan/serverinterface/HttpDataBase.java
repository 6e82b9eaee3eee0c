/*
 * Sends digest-authenticated requests to WSU_URL and hands the parsed responses back to a caller.
 * sendJsonRequest builds the Authorization header and the common headers from the subclass's user
 * info and nonce, attaches the subclass's body, and queues an HttpConnectionTask with this object
 * as its listener. The connection callbacks below turn the response text into an object through
 * transferDataStr, then pass it, or any error or headers, to the IDataHttpListener saved by
 * sendJsonRequest. Subclasses supply getUserInfo, getNonce, initBody and transferDataStr.
 * sendJsonRequest must run before any callback, because each callback reads the saved listener.
 */
package org.videolan.serverinterface;

import android.os.Handler;
import android.util.Log;

import com.tordevia.vlc.https.HttpConnectionManager;
import com.tordevia.vlc.model.UserInfo;
import com.tordevia.vlc.util.DASASEEncryptUtil;
import com.tordevia.vlc.util.DigestUtil;
import com.tordevia.vlc.util.FusionField;
import com.tordevia.vlc.util.Util;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.videolan.https.HttpConnectionTask;
import org.videolan.https.IHttpListener;

/**
 * <b>功能：</b>用于接收返回httpJson的转换和异常处理<br>
 */
public abstract class HttpDataBase implements IHttpListener {
    private final String LOG_TAG = "HttpJsonBase";

    // 基本键值
    private static final String REQUEST_HEADER_AUTHORIZATION_KEY = "Authorization"; // 验证方式
    private static final String REQUEST_HEADER_HOST_KEY = "Host"; // 主机IP
    private static final String REQUEST_HEADER_USER_AGENT_KEY = "User-Agent"; // 设备版本信息
    private static final String REQUEST_HEADER_DATE_KEY = "Date"; // 当前时间
    private static final String REQUEST_HEADER_CONNECTION_KEY = "Connection"; // 报文是否需要保持连接
    private static final String REQUEST_HEADER_CONTENT_TYPE_KEY = "Content-Type"; // 格式
    
    /**
     * Read once, when the class loads, from the system property "wsu.url", with the literal as the
     * fallback. The digest uri uses this whole value, and the Host header is derived from it.
     */
    public static final String WSU_URL = System.getProperty("wsu.url", "http://203.0.113.10:8340/nvswsu/httpAction");

    /**
     * Set by sendJsonRequest and read by every callback. A callback that arrives while it is still
     * null throws a NullPointerException.
     */
    protected IDataHttpListener mJsonHttpListener;

    // 默认塞在Authorization头字段中的信息
    private static String DEFAULT_NC = "00000001";
    /**
     * The qop, nc, opaque and cnonce values are the same for every request. Only the nonce from
     * getNonce and the user data change the digest response.
     */
    private static final String AUTHORIZATION_QOP_VALUE = "auth";
    private static final String DEFAULT_OPAQUE = "5ccc069c403ebaf9f0171e9517f40e41";
    private static final String DEFAULT_CNONCE = "00000001";

    /**
     * Replaced on each send that passes the network check. It stays null until the first such
     * send.
     */
    HttpConnectionTask task = null;
    private boolean isIM = false;
    public HttpDataBase() {
    }

    /**
     * Returns the task from the latest queued send, or null if no send has got past the network
     * check.
     */
    public HttpConnectionTask getTask() {
        return task;
    }

    /**
     * <b>功能：</b>发送json请求<br>
     * 
     * @param jsonHttpListener
     *            the _http listener
     */
    public void sendJsonRequest(IDataHttpListener jsonHttpListener) {
        // The listener is stored before the network check, so the offline path and the later
        // connection callbacks report to the same object.
        mJsonHttpListener = jsonHttpListener;
        // When the network is down and a listener was given, the listener gets NET_NOT_CONNECTED
        // with a message, and no task is built or queued.
        if (!Util.isNetWorkOK(FusionField.mAppContext) && jsonHttpListener != null) {
            mJsonHttpListener.onNetNotConnected(FusionField.MsgWhat.NET_NOT_CONNECTED,
                    "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u5e76\u7a0d\u540e\u91cd\u8bd5\u3002");
        } else {
            // Passing this as the listener routes the connection results to onConnSuccess,
            // onConn401Success, onConnError, onRedirect and onReceiveHeaders below.
            task = new HttpConnectionTask(this);
            // setHeader calls getUserInfo and getNonce, so both must return their values before
            // initBody is called.
            HashMap<String, String> dlHttpHead = setHeader();
            String body = initBody();
            task.setAcceptCharset("utf-8");
            task.addDLHttpHead(dlHttpHead);
            try {
                Log.d(LOG_TAG, "request body = " + body);
                // A null body from initBody sends the request with no entity.
                if (null != body) {
                    // getBytes() encodes with the platform default charset, which is UTF-8 on
                    // Android and matches the utf-8 Content-Type header.
                    task.setRequestEntity(body.getBytes());
                }
                // Any exception while the entity is set or the task is queued is only logged. The
                // listener then gets no callback for this request.
                HttpConnectionManager.getInstance().addRequestTask(task);
            } catch (Exception e) {
                Log.e(LOG_TAG, "send JsonRequest error");
            }
        }
    }
    
    /**
     * Returns the raw request body. Returning null sends no entity.
     */
    protected abstract String initBody();

    /**
     * Converts the response text into the object that onReceiveData receives. The type depends on
     * the subclass: a ResultModel, a String, an AuthInfo, or null.
     */
    protected abstract Object transferDataStr(String response);

    @Override
    public void onConnSuccess(Handler handler, byte[] content, String charset) {
        try {
            String strContent = new String(content, charset);
            Object data = transferDataStr(strContent);
            mJsonHttpListener.onReceiveData(data);
            return;
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "receive error while handling response data ");
        }
    }

    @Override
    public void onConn401Success(Handler handler, String response) {
        try {
            Object data = transferDataStr(response);
            mJsonHttpListener.onReceiveData(data);
        } catch (Exception e) {
            Log.e(LOG_TAG, "receive error while handling response data ");
        }
    }

    @Override
    public void onConnError(Handler handler, int errorId, String errorInfo) {
        mJsonHttpListener.onReceiveError(errorId, errorInfo);
    }

    @Override
    public void onRedirect(Handler handler, String locationURL) {
        // A redirect is only logged. The listener gets neither onReceiveData nor onReceiveError
        // for that request.
        Log.e(LOG_TAG, "json request is redirect");
    }

    @Override
    public void onReceiveHeaders(Handler handler, Header[] headers) {
        mJsonHttpListener.onReceiveHeaders(headers);
    }

    /**
     * <b>功能：</b>设置头信息
     *
     * @return HashMap<String,String>
     */
    public HashMap<String, String> setHeader() {

        // getUserInfo must return a non-null value. Its login name, domain and stored password
        // feed the digest.
        UserInfo authUserInfo = getUserInfo();

        String nonce = getNonce();

        HashMap<String, String> headMap = new HashMap<String, String>();
        String username = authUserInfo.getLoginName() + "@" + authUserInfo.getLoginDomain();
        String realm = authUserInfo.getLoginDomain();
        String passwd = authUserInfo.getPassword();
        // The stored password is decrypted here. The plain value is passed only to the digest
        // computation and is not written into any header.
        passwd = DASASEEncryptUtil.decrypt(passwd);
        String response = DigestUtil.generateResponse(username, realm, nonce, WSU_URL, AUTHORIZATION_QOP_VALUE,
                DEFAULT_NC, DEFAULT_CNONCE, passwd, null);

        // The fields are unquoted and comma-separated in this fixed order, giving "Digest
        // username=...,realm=...,nonce=...,uri=...,response=...,cnonce=...,opaque=...,qop=auth,nc=00000001".
        StringBuffer authorization = new StringBuffer();
        authorization.append("Digest ");
        authorization.append("username=").append(username).append(",");
        authorization.append("realm=").append(realm).append(",");
        authorization.append("nonce=").append(nonce).append(",");
        authorization.append("uri=").append(WSU_URL).append(",");
        authorization.append("response=").append(response).append(",");
        authorization.append("cnonce=").append(DEFAULT_CNONCE).append(",");
        authorization.append("opaque=").append(DEFAULT_OPAQUE).append(",");
        authorization.append("qop=").append(AUTHORIZATION_QOP_VALUE).append(",");
        authorization.append("nc=").append(DEFAULT_NC);
        String requestHeaderAuthorizationValue = authorization.toString();
        headMap.put(REQUEST_HEADER_AUTHORIZATION_KEY, requestHeaderAuthorizationValue);

        // The common headers are added to the same map after Authorization, so one map carries all
        // the headers for the task.
        setRequestHeaderValue(headMap);
        return headMap;
    }

    /**
     * 获取userinfo
     * 
     * @return
     */
    protected abstract UserInfo getUserInfo();

    /**
     * 获取随机数
     * 
     * @return
     */
    protected abstract String getNonce();

    /**
     * 设置通用请求头
     *
     * @param headMap
     */
    private void setRequestHeaderValue(HashMap<String, String> headMap) {
    	String requestHeaderHostValue = WSU_URL.split("/")[2];
        String requestHeaderUserAgentValue = "Huawei SGW/V100R002C20";
        // Locale.US keeps the day and month names in English on any device. The formatter runs in
        // GMT, and the " GMT" suffix is appended to its output.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE,dd MMM yyyy HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String requestHeaderDateValue = sdf.format(new Date()) + " " + "GMT";
        // Asks the server to close the connection after the response.
        String requestHeaderConnectionValue = "close";
        String requestHeaderContentTypeValue = "text/html;charset=utf-8";
        headMap.put(REQUEST_HEADER_HOST_KEY, requestHeaderHostValue);
        headMap.put(REQUEST_HEADER_USER_AGENT_KEY, requestHeaderUserAgentValue);
        headMap.put(REQUEST_HEADER_DATE_KEY, requestHeaderDateValue);
        headMap.put(REQUEST_HEADER_CONNECTION_KEY, requestHeaderConnectionValue);
        headMap.put(REQUEST_HEADER_CONTENT_TYPE_KEY, requestHeaderContentTypeValue);
    }
}
