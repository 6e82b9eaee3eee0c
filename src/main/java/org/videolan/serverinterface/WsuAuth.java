/*
 * Sends a caller-supplied XML body with digest authentication, using the given user info and
 * nonce. The whole response text, unparsed, is stored as the nonce of a new AuthInfo, which
 * onReceiveData receives.
 */
package org.videolan.serverinterface;

import android.util.Log;

import com.tordevia.vlc.model.AuthInfo;
import com.tordevia.vlc.model.UserInfo;

public class WsuAuth extends HttpDataBase {

    private UserInfo userInfo;
    private String sendMsgXml;
    private String nonce;
    private final String TAG="WsuAuth";
    
    public WsuAuth(UserInfo userInfo , String sendMsgXml,String nonce) {
        this.userInfo = userInfo;
        this.sendMsgXml = sendMsgXml;
        this.nonce = nonce;
    }
    
    @Override
    protected UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    protected String getNonce() {
        return nonce;
    }
    
    @Override
    protected String initBody() {
        return sendMsgXml;
    }

    @Override
    protected Object transferDataStr(String responseStr) {
        Log.i(TAG, "responseStr is " + responseStr);
        AuthInfo authInfo = new AuthInfo();
        // The text is stored exactly as received, with no XML parsing or trimming. This applies to
        // a 401 response as well.
        authInfo.setNonce(responseStr);
        
        return authInfo;
    }
}
