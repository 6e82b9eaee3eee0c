/*
 * Sends a caller-built XML message with digest headers made from the given user and nonce. It
 * parses the XML reply into a ResultModel that holds the RESULT element's ErrorCode and the raw
 * reply.
 */
package com.tordevia.vlc.serverinterface;

import android.util.Log;

import com.tordevia.vlc.model.ResultModel;
import com.tordevia.vlc.model.UserInfo;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class SendBusnDevToWsu extends HttpDataBase {
	private final String TAG = "WsuAuth";
	private UserInfo userInfo;
	private String sendMsgXml;

	public SendBusnDevToWsu(UserInfo userInfo, String sendMsgXml, String nonce) {
		this.userInfo = userInfo;
		this.sendMsgXml = sendMsgXml;
		this.nonce = nonce;
	}

	@Override
	protected UserInfo getUserInfo() {
		return userInfo;
	}

	private String nonce;
	
	@Override
	protected String getNonce() {
		return nonce;
	}

	@Override
	protected String initBody() {
		return sendMsgXml;
	}

	@Override
	protected Object transferDataStr(String bodyDataStr) {
		Log.i(TAG, "responseStr is " + bodyDataStr);
		ResultModel resultModel = new ResultModel();

	    Document doc=null; 
	      
	    try {  
	    	    doc = DocumentHelper.parseText(bodyDataStr); 
	    }catch (Exception ex){
	    		ex.printStackTrace();
	    		// XML that cannot be parsed yields a ResultModel with neither a code nor the reply
	    		// text set.
	    		return resultModel;
	    	} 
	    
         Element rootElement = doc.getRootElement();
         
         
         // 读取RESULT节点的ErrorCode属性
         try
         {
                // If RESULT or its ErrorCode attribute is missing, this block throws and the
                // exception is only printed, leaving the model empty. For example, a root holding
                // RESULT with ErrorCode 0 gives result code 0 and keeps the whole reply.
                Element retElement = rootElement.element("RESULT");
                Attribute errorCodeAttr = retElement.attribute("ErrorCode");

                String errorCode = errorCodeAttr.getValue();

                resultModel.setResultCode(errorCode);
                resultModel.setResponseStr(bodyDataStr);
         }
         catch(Exception e)
         {
         	e.printStackTrace();
         }
		return resultModel;
	}

}
