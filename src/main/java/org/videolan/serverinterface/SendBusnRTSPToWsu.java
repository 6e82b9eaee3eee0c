/*
 * Sends a caller-supplied XML body with digest authentication and takes an RTSP URL from the XML
 * reply. The URL comes from the RTSP_URL child of the root's Media elements. onReceiveData
 * receives it as a String, which is empty when nothing could be read.
 */
package org.videolan.serverinterface;

import android.util.Log;

import com.tordevia.vlc.model.UserInfo;

import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class SendBusnRTSPToWsu extends HttpDataBase {

    private UserInfo userInfo;
    private String sendMsgXml;
    private String nonce;
    private final String TAG="WsuAuth";
    
    public SendBusnRTSPToWsu(UserInfo userInfo , String sendMsgXml,String nonce) {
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
        // This empty default is returned when parsing fails or when the root has no Media
        // children.
        String rtspurl = "";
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
            return rtspurl;
        }
        rootElt = doc.getRootElement(); // 获取根节点

        try {
            // Only direct children of the root are read, and each pass overwrites rtspurl. With
            // two Media entries holding A and B, the result is B. A Media entry without RTSP_URL
            // throws, which ends the loop and keeps the URL already found.
            List mediaList = rootElt.elements("Media");
            for(int i=0; i<mediaList.size(); i++) {
            	Element media = (Element) mediaList.get(i);
            	Element rtspurlElement = media.element("RTSP_URL");
            	// getTextTrim drops the leading and trailing whitespace around the URL text.
            	rtspurl = rtspurlElement.getTextTrim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "rtspurl is " + rtspurl);
        
        return rtspurl;
    }
}
