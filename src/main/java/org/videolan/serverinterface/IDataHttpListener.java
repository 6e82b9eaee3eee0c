package org.videolan.serverinterface;

import org.apache.http.Header;

/**
 * <b>功能：</b>httpjson接口<br>
 */
public interface IDataHttpListener {

    /**
     * <b>功能：</b>请求成功回调<br>
     *
     * @param data
     */
    public abstract void onReceiveData(Object data);

    /**
     * <b>功能：</b>请求失败回调<br>
     *
     * @param errorId
     * @param errorInfo
     */
    public abstract void onReceiveError(int errorId, String errorInfo);
    
    public abstract void onNetNotConnected(int errorId, String errorInfo);

    /**
     * <b>功能：</b>收取到响应头<br>
     *
     * @param headers
     */
    public abstract void onReceiveHeaders(Header[] headers);
}
