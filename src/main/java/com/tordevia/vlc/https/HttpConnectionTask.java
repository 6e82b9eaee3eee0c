/*
 * Runs one HTTP request against WSU_URL as a thread-pool task and reports the outcome only through
 * IHttpListener callbacks. Callers set headers, a timeout and an optional body before runTask.
 * runTask builds params and the request (POST when a body was set, else GET), attaches headers and
 * body, creates a client, executes, then branches on the status code. A 200 body is read fully
 * into bytes and delivered with the charset taken from Content-Type, an auth challenge yields a
 * nonce, and a redirect yields an absolute URL. Failures become an HttpException whose code and
 * message go to onConnError, and streams and the connection manager are released after the run.
 */
package com.tordevia.vlc.https;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.tordevia.vlc.threadpool.TaskObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * One instance carries one request's configuration and its response, kept in fields that
 * executeHttpConn fills and that the dispose, read and header helpers read afterwards.
 */
public class HttpConnectionTask implements TaskObject {

    private final String LOG_TAG = "HTTP_COMPONENT";
    /**
     * Default of 30 000 ms, used for both the connect and the read timeout whenever mTimeout is
     * still 0.
     */
    private final int TIME_OUT = 1000 * 30;
    /**
     * Upper bound per read when copying the response stream, so a 2500-byte body takes at least
     * three reads.
     */
    private final int DATA_BUFFER_LEN = 1024;

    /**
     * Target of every request, read once at class load from the wsu.url system property and
     * falling back to the literal default when the property is unset.
     */
    public static final String WSU_URL = System.getProperty("wsu.url", "http://203.0.113.10:8340/nvswsu/httpAction");

    private Context mContext;
    private HttpUriRequest mHttpRequest;
    /**
     * Created lazily by the header setters; a later put with the same key replaces the earlier
     * value.
     */
    private HashMap<String, String> mHeaderMaps = null;
    private Handler mHandler = null;
    private IHttpListener mHttpListener = null;
    /**
     * A non-null body switches the request from GET to POST in initHttpPara.
     */
    private byte[] mHttpEntity = null;
    /**
     * Milliseconds; 0 means TIME_OUT is used instead.
     */
    private int mTimeout = 0;

    private HttpClient mClient = null;
    /**
     * Set by executeHttpConn and read by getHeaderField, dispose200Response, dispose401Response
     * and getCharsetFromHeader.
     */
    private HttpResponse mResponse = null;
    /**
     * Opened in dispose200Response and closed and cleared by closeLinks.
     */
    private InputStream mResIs = null;
    private ByteArrayOutputStream mResBos = null;
    /**
     * Installed as the default proxy route only when non-null.
     */
    private HttpHost mProxy;


    /**
     * The handler given to any constructor is only passed through as the first argument of each
     * listener callback; this class never posts to it itself.
     */
    public HttpConnectionTask(Context context, Handler handler, IHttpListener httpListener) {
        mContext = context;
        this.mHandler = handler;
        this.mHttpListener = httpListener;
    }

    public HttpConnectionTask(Handler handler, IHttpListener httpListener) {
        this.mHandler = handler;
        this.mHttpListener = httpListener;
    }

    /**
     * Without a handler, every callback receives null for its Handler argument.
     */
    public HttpConnectionTask(IHttpListener httpListener) {
        this.mHttpListener = httpListener;
    }

    /**
     * Headers are only stored here; they are copied onto the request when runTask calls
     * initHttpHeader.
     */
    public void setRequestHeader(String headerKey, String headerValue) {
        if(mHeaderMaps == null) {
            mHeaderMaps = new HashMap<String, String>();
        }
        mHeaderMaps.put(headerKey, headerValue);
    }

    /**
     * Copies every entry, so keys already present take dlHttpHead's values.
     */
    public void addDLHttpHead(HashMap<String, String> dlHttpHead) {
        if(mHeaderMaps == null) {
            mHeaderMaps = new HashMap<String, String>();
        }
        mHeaderMaps.putAll(dlHttpHead);
    }

    public void setAcceptEncoding(String acceptEncoding) {
        setRequestHeader("Accept-Encoding", acceptEncoding);
    }

    public void setAcceptCharset(String acceptCharset) {
        setRequestHeader("Accept-Charset", acceptCharset);
    }

    /**
     * Leaving this unset or passing 0 keeps the 30 s default; any other value is used as given for
     * both timeouts.
     */
    public void setTimeout(int timeout) {
        this.mTimeout = timeout;
    }

    /**
     * Passing null keeps the request a GET.
     */
    public void setRequestEntity(byte[] body) {
        this.mHttpEntity = body;
    }

    /**
     * 初始化http参数
     */
    private void initHttpPara() throws HttpException {
        // A fresh params object per run, shared below by the client and its connection manager, so
        // the timeouts and proxy apply to them.
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setSoTimeout(params,
                (mTimeout == 0) ? TIME_OUT : mTimeout); // 读取超时
        HttpConnectionParams.setConnectionTimeout(params,
                (mTimeout == 0) ? TIME_OUT : mTimeout); // 连接超时
        if(mProxy != null) {
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, mProxy);
        }
        // The method follows only from whether a body exists; even an empty array makes a POST.
        if(mHttpEntity != null) {
            mHttpRequest = new HttpPost(WSU_URL);
        }else {
            mHttpRequest = new HttpGet(WSU_URL);
        }
        // Both helpers read mHttpRequest, so they must run after it is created above.
        initHttpHeader();
        initHttpBody();
        mClient = getNewHttpClient(params);
    }

    /**
     * 访问配置服务器
     */
    private void executeHttpConn() throws HttpException, InterruptedException {
        try {
            // SocketTimeoutException and UnknownHostException are subclasses of IOException, so
            // their catches must precede the IOException one to get their own codes.
            mResponse = mClient.execute(mHttpRequest);
            Log.d("TestTime", "execute(mHttpRequest): mUrl" + WSU_URL + ", time : " + System.currentTimeMillis());
        } catch (ClientProtocolException e) {
            Log.w(LOG_TAG, "ClientProtocolException ERROR_BAD_PROTOCOL : " + e.getMessage());
            throw new HttpException(HttpMsg.ERROR_BAD_PROTOCOL);
        } catch (UnknownHostException e) {
            Log.w(LOG_TAG, "UnknownHostException : " + WSU_URL + " is unknown host");
            throw new HttpException(HttpMsg.ERRO_REQUIRE);
        } catch (SocketTimeoutException e) {
            Log.w(LOG_TAG, WSU_URL + " -- ERROR_NETWORK : server response timed out");
            throw new HttpException(HttpMsg.ERROR_TIMEOUT);
        } catch (IOException e) {
            Log.w(LOG_TAG, WSU_URL + " -- IOException : " + e.getMessage());
            throw new HttpException(HttpMsg.ERRO_REQUIRE);
        }
        int responseCode = mResponse.getStatusLine().getStatusCode();
        // Headers are reported for every status, including errors and redirects, before the code
        // is examined.
        if(mHttpListener != null) {
            mHttpListener.onReceiveHeaders(mHandler, mResponse.getAllHeaders());
        }
        Log.d(LOG_TAG, "[HttpConnectionTask] Response code is : " + responseCode);
        switch (responseCode) {
            case 200:						// 成功
                Log.d(LOG_TAG, "[HttpConnectionTask] Response is " + responseCode + " OK");
                break;
            // Example: a 302 carrying only Location falls into the redirect path, while a 401
            // always goes to dispose401Response, and the return skips dispose200Response.
            case 301: case 302: case 303: case 401:// 按需要认证处理; a redirect without a challenge goes on as 307
                if (responseCode == 401 || mResponse.containsHeader("WWW-Authenticate")) {
                    dispose401Response();
                    return;
                }
            case 307: 						// 跳转
                // Null when Location is absent; composeAbsolutePath then returns null and
                // onRedirect is skipped, but the run still ends with the exception below.
                String url = getHeaderField("Location");
                try {
                    // A relative target resolves against WSU_URL's scheme and authority only, not
                    // its path.
                    url = composeAbsolutePath(new URL(WSU_URL), url);
                } catch (MalformedURLException e) {
                    Log.w(LOG_TAG, "ERROR_BAD_PARA : url is not malformed ");
                    throw new HttpException(HttpMsg.ERROR_BAD_PARA);
                }
                if(mHttpListener != null && url != null){
                    mHttpListener.onRedirect(mHandler, url);
                }
                Log.w(LOG_TAG, "InterruptedException : " + "response is a redirect");
                // The run ends through InterruptedException, which runTask's generic catch turns
                // into onConnError with code -999999 after onRedirect has already been called.
                throw new InterruptedException("response is a redirect");
            default:						// 错误
                Log.w(LOG_TAG, WSU_URL + ": ERROR_BAD_RESPONSE_CODE : " +
                        "response code is not ok : " + responseCode);
                // Any status not listed above, such as 404 or 500, is reported as
                // ERROR_BAD_RESPONSE_CODE.
                throw new HttpException(HttpMsg.ERROR_BAD_RESPONSE_CODE);
        }
        // Reached only for status 200, since every other case returns or throws.
        dispose200Response();
    }

    /**
     * 初始化HttpHeader
     */
    private void initHttpHeader(){
        if(this.mHttpRequest != null) {
            boolean isSettedCharset = false;
            if(mHeaderMaps != null) {
                Set<String> keys = mHeaderMaps.keySet();
                Iterator<String> iterator = keys.iterator();
                while(iterator.hasNext()) {
                    String key = iterator.next();
                    // Only the exact spelling Accept-Charset marks the charset as supplied by the
                    // caller.
                    if("Accept-Charset".equals(key)) {
                        isSettedCharset = true;
                    }
                    Log.d(LOG_TAG, "[HttpConnectionTask] set header [" + key + ":" + mHeaderMaps.get(key) + "] ");
                    // setHeader replaces any header of the same name already on the request.
                    mHttpRequest.setHeader(key, mHeaderMaps.get(key));
                }
            }
            if(!isSettedCharset) {
                // UTF-8 is requested only when the caller supplied no Accept-Charset.
                mHttpRequest.setHeader("Accept-Charset", "UTF-8");
            }
        }
    }

    /**
     * 初始化访问报文体内容
     */
    private void initHttpBody() {
        // initHttpPara makes a POST only when mHttpEntity is non-null, so the entity here always
        // wraps a real array.
        if(this.mHttpRequest instanceof HttpPost) {
            ByteArrayEntity byteEntity = new ByteArrayEntity(mHttpEntity);
            ((HttpPost)mHttpRequest).setEntity(byteEntity);
        }
    }

    /**
     * 错误回调
     */
    private void errorCallBack(int code, String msg) {
        // With no listener the error is only logged by runTask.
        if(mHttpListener != null) {
            mHttpListener.onConnError(mHandler, code, msg);
        }
    }

    /**
     * Returns the first value of the named header, or null when the response lacks it.
     */
    private String getHeaderField(String key) {
        String value = null;
        if(mResponse.containsHeader(key)) {
            Header[] header = mResponse.getHeaders(key);
            if(header.length > 0) {
                value = header[0].getValue();
            }
        }
        return value;
    }

    /**
     * Absolute http or https URLs pass unchanged and null stays null. Example: "next" becomes
     * "/next" and then the base's scheme, "://" and authority are prefixed, so the base's path and
     * query are dropped. Without a base only the leading slash is added.
     */
    private String composeAbsolutePath(URL baseUrl, String url) {
        String ret = null;
        if(url == null) {
            ret = null;
        }else if(url.startsWith("http://") || url.startsWith("https://")) {
            ret = url;
        }else {
            if(!url.startsWith("/")){
                url = "/" + url;
            }
            ret = url;
            if(baseUrl != null) {
                String sche = baseUrl.getProtocol();
                String host = baseUrl.getAuthority();
                ret = sche + "://" + host + url;
            }
        }
        return ret;
    }

    /**
     * A missing entity or stream is reported as ERROR_BAD_RESPONSE rather than as an empty
     * success.
     */
    private void dispose200Response() throws HttpException {
        HttpEntity resEntity = mResponse.getEntity();
        if(resEntity != null) {
            try {
                mResIs = resEntity.getContent();
            } catch (IllegalStateException e) {
                throw new HttpException(HttpMsg.ERRO_REQUIRE, e.getMessage());
            } catch (IOException e) {
                throw new HttpException(HttpMsg.ERRO_REQUIRE, e.getMessage());
            }
        }
        if(mResIs == null) {
            throw new HttpException(HttpMsg.ERROR_BAD_RESPONSE, "response entity is null");
        }
        if(mHttpListener != null) {
            // readDataByte runs before getCharsetFromHeader, and a read failure throws before the
            // listener is called, so onConnSuccess always gets the complete body.
            mHttpListener.onConnSuccess(mHandler, readDataByte(), getCharsetFromHeader());
        }
    }

    /**
     * Takes the first WWW-Authenticate header and hands only its nonce to the listener; no
     * response body is read.
     */
    private void dispose401Response() throws HttpException {
        Header[] headers = mResponse.getHeaders("WWW-Authenticate");
        String authHeadValue = headers[0].getValue();
        String nonce = getNonceFromAuthHeadValue(authHeadValue);
        if(mHttpListener != null) {
            mHttpListener.onConn401Success(mHandler,nonce);
        }
    }

    /**
     * Reads to end of stream, so the whole body is held in memory; the buffer is kept in mResBos
     * so closeLinks can close it.
     */
    private byte[] readDataByte() throws HttpException {
        mResBos = new ByteArrayOutputStream();
        byte[] tempByte = new byte[DATA_BUFFER_LEN];
        int ch = -1;
        try {
            // read returns how many bytes it filled, so only that slice is written.
            while((ch = mResIs.read(tempByte)) != -1) {
                mResBos.write(tempByte, 0, ch);
            }
        } catch (IOException e) {
            throw new HttpException(HttpMsg.ERROR_BAD_RESPONSE, e.getMessage());
        }
        return mResBos.toByteArray();
    }

    /**
     * Takes everything after charset= to the end of Content-Type, defaulting to UTF-8 when the
     * header or the parameter is absent. Example: text/html; charset=ISO-8859-1 gives ISO-8859-1.
     */
    private String getCharsetFromHeader() {
        String resCharset = getHeaderField("Content-Type");
        String charset = "UTF-8";
        if(resCharset != null) {
            int index = resCharset.indexOf("charset=");
            if(index > -1) {
                charset = resCharset.substring(index + "charset=".length(), resCharset.length());
            }
        }
        return charset;
    }

    private String formatUrl(String url) {
        String tempUrl = url;
        if(url != null && !url.startsWith("http")) {
            tempUrl = "http://" + url;
        }
        return tempUrl;
    }

    /**
     * Any HttpException keeps its code and message, any other exception, including the redirect
     * InterruptedException, reports -999999, and closeLinks runs in every case.
     */
    @Override
    public void runTask() {
        try {
            initHttpPara();
            executeHttpConn();
        } catch (HttpException e) {
            Log.e(LOG_TAG, "[HttpConnectionTask] HttpException : " + e.getMessage());
            errorCallBack(e.getErrorCode(), e.getErrorMsg());
        } catch (Exception e) {
            Log.e(LOG_TAG, "[HttpConnectionTask] Exception : " + e.getMessage());
            errorCallBack(-999999, e.getMessage());
        } finally {
            closeLinks();
        }
    }

    /**
     * Has an empty body, so cancelling does not stop a request already in progress.
     */
    @Override
    public void onCancelTask() {
    }

    /**
     * 关闭输入输出流资源
     */
    private void closeLinks() {
        // Each resource is closed in its own try, so a failure on one does not skip the others,
        // and the stream fields are cleared for the next run.
        try {
            if(mResBos != null) {
                mResBos.close();
            }
        } catch (Exception e) {
        } finally {
            mResBos = null;
        }
        try {
            if(mResIs != null) {
                mResIs.close();
            }
        } catch (Exception e) {
        } finally {
            mResIs = null;
        }
        try {
            // Shutting down the manager releases the connections opened for this run; runTask
            // builds a new client each time.
            if(mClient != null && mClient.getConnectionManager() != null) {
                mClient.getConnectionManager().shutdown();
                mClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits on commas, then each part at its first '=', and returns the value of the first part
     * whose key contains nonce, surrounding quotes included, or an empty string if none does.
     * Example: Digest realm="r", nonce="abc" gives "abc" with its quotes; an '=' inside a value is
     * kept.
     */
    public static String getNonceFromAuthHeadValue(String authHeadValue) {
        String nonce = "";
        String[] tempArr = authHeadValue.split(",");
        for (int i = 0; i < tempArr.length; i++) {
            String[] tempArr2 = tempArr[i].split("=", 2);
            String tempKey = tempArr2[0];
            String tempVal = tempArr2.length > 1 ? tempArr2[1] : "";
            if (-1 < tempKey.indexOf("nonce")) {
                nonce = tempVal;
                break;
            }
        }
        return nonce;
    }

    /**
     * Carries an HttpMsg code and a message; the two-argument form keeps the given text, the
     * one-argument form picks fixed text per code.
     */
    private class HttpException extends Exception {
        private static final long serialVersionUID = 1L;
        private int mErrorCode;
        private String mErrorMsg;

        public HttpException(int errorCode, String errorMsg) {
            super(errorMsg);
            mErrorCode = errorCode;
            mErrorMsg = errorMsg;
        }

        /**
         * Unlisted codes get an empty message. super gets no text here, so getMessage is null and
         * runTask's log shows null while getErrorMsg still holds the text.
         */
        public HttpException(int errorCode) {
            mErrorCode = errorCode;
            switch (errorCode) {
                case HttpMsg.ERROR_NETWORK:			//网络异常
                    mErrorMsg = "网络连接异常,请检查网络并稍后重试";
                    break;
                case HttpMsg.ERROR_BAD_PARA:		//绝对路径不正确
                    mErrorMsg = "操作失败（错误码：6001），请稍后重试。";
                    break;
                case HttpMsg.ERROR_BAD_RESPONSE_CODE:	//http 响应码不为【200】
                    mErrorMsg = "连接服务器失败，请稍后重试。";
                    break;
                case HttpMsg.ERROR_BAD_RESPONSE:	//响应实体为空
                    mErrorMsg = "操作失败（错误码：6002），请稍后重试。";
                    break;
                case HttpMsg.ERROR_BAD_PROTOCOL:	//不支持的http协议
                    mErrorMsg = "操作失败（错误码：6003），请稍后重试。";
                    break;
                case HttpMsg.ERROR_TIMEOUT:			//访问服务器超时
                    mErrorMsg = "网络请求超时，请稍后重试。";
                    break;
                case HttpMsg.ERRO_REQUIRE:			//http访问错误
                    mErrorMsg = "操作失败（错误码：6004），请稍后重试。";
                    break;
                default:
                    mErrorMsg = "";
                    break;
            }
            Log.d("cooker","---------mErrorMsg = "+mErrorMsg);
        }

        public int getErrorCode() {
            return mErrorCode;
        }

        /**
         * 获取错误信息
         */
        public String getErrorMsg(){
            return mErrorMsg;
        }
    }

    /**
     * Registers plain sockets on port 80 and the default SSL factory on 443 under a thread-safe
     * connection manager, with HTTP/1.1 and UTF-8 content charset. An exception in the inner block
     * becomes an AssertionError, an Error that the outer catch (Exception) does not catch; the
     * outer catch only falls back to a plain DefaultHttpClient when getting or configuring the SSL
     * factory throws.
     */
    public static HttpClient getNewHttpClient(HttpParams params) {
        DefaultHttpClient defaultClient = null;
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            //校验主机名
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            try {
                // 设置HTTP和HTTPS
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schemeRegistry.register(new Scheme("https", sf, 443));
                ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
                defaultClient = new DefaultHttpClient(ccm, params);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        } catch (Exception e) {
            defaultClient = new DefaultHttpClient(params);
        }
        return defaultClient;
    }
}
