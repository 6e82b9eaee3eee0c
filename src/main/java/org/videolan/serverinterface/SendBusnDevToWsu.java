/*
 * Sends a caller-supplied XML body with digest authentication and reads the XML reply. The reply's
 * root must hold a RESULT element whose ErrorCode attribute becomes the result code. onReceiveData
 * receives a ResultModel holding that code together with the full response text.
 */
package org.videolan.serverinterface;

import android.util.Log;

import com.tordevia.vlc.model.ResultModel;
import com.tordevia.vlc.model.UserInfo;

import java.io.StringReader;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class SendBusnDevToWsu extends HttpDataBase {

    /**
     * Set once in the constructor and returned unchanged by the overrides that HttpDataBase calls
     * while building the request.
     */
    private UserInfo userInfo;
    private String sendMsgXml;
    private String nonce;
    private final String TAG="WsuAuth";
    
    public SendBusnDevToWsu(UserInfo userInfo , String sendMsgXml,String nonce) {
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
        
        // The model is created before parsing, so every failure path still returns a ResultModel
        // and never null.
        ResultModel resultModel = new ResultModel();
        Element rootElt = null;
        Document doc = null;
        try {
            SAXReader reader = new SAXReader();
            // 不加载外部实体
            reader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Any DTD or external entity named in the response resolves to empty text, so
                    // nothing outside the response is loaded.
                    return new InputSource(new StringReader(""));
                }
            });
            doc = reader.read(new StringReader(responseStr));
        } catch (Exception e2) {
            e2.printStackTrace();
            // When parsing fails, the model comes back with neither a result code nor a response
            // string.
            return resultModel;
        }
        rootElt = doc.getRootElement(); // 获取根节点

        try {
            // For example, "<Resp><RESULT ErrorCode="0"/></Resp>" gives the result code "0". A
            // missing RESULT element or ErrorCode attribute throws before either setter runs, so
            // the model stays empty.
            Element resultElement = rootElt.element("RESULT");
            Attribute errorCodeAttr = resultElement.attribute("ErrorCode");
            String errorCodeStr = errorCodeAttr.getValue();
            resultModel.setResultCode(errorCodeStr);
            resultModel.setResponseStr(responseStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultModel;
    }
}
