/*
 * Builds fixed demo credentials and hand-written XML requests, sends each through WsuUtil or
 * WsuTwoUtil, and prints the returned XML to standard output. The methods come in pairs. The plain
 * method uses WsuUtil and the "Two" method uses WsuTwoUtil, and within a pair the account may also
 * differ. Every method creates its own UserInfo and shares no state with the others. Any exception
 * from a send is only printed, so callers never learn whether a request failed.
 */
package com.tordevia.vlc.util;

import android.os.Handler;
import android.text.TextUtils;

import com.tordevia.vlc.model.UserInfo;

import org.apache.cordova.CallbackContext;
import org.videolan.vlc.util.WsuTwoUtil;

public class testWsu {

	/**
	 * Sends an MSG_GET_SC_INFO_REQ for demouser1 through WsuUtil.sendMsgToWsuLogin, using the
	 * value returned by DASASEEncryptUtil.encrypt as the stored password.
	 */
	public static void login(){
		   UserInfo authUserInfo = new UserInfo();
		   authUserInfo.setLoginName("demouser1");
		   authUserInfo.setLoginDomain("domain1.example");
		   authUserInfo.setPassword(DASASEEncryptUtil.encrypt("PASSWORD_PLACEHOLDER_1"));
		   String MSG_GET_SC_INFO_REQ_A = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
					+ "<MESSAGE Version=\"1.0\">"
					+ "<CV_HEADER MsgType=\"MSG_GET_SC_INFO_REQ\" MsgSeq=\"12345678\" />"
					+ "<SC_ID>";
			String MSG_GET_SC_INFO_REQ_B = "</SC_ID><SC_TYPE>2</SC_TYPE>"
					+ "</MESSAGE>";
			// The login name goes between the two halves without escaping. For demouser1 the
			// message ends "<SC_ID>demouser1</SC_ID><SC_TYPE>2</SC_TYPE></MESSAGE>".
			String sendMsgStr = MSG_GET_SC_INFO_REQ_A
					+ authUserInfo.getLoginName() + MSG_GET_SC_INFO_REQ_B;

			try {
				String respXml = WsuUtil.sendMsgToWsuLogin(authUserInfo,
						sendMsgStr);
				System.out.println(respXml);

			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Builds the same request and account as login, but sends it through WsuTwoUtil instead of
	 * WsuUtil.
	 */
	public static void loginTwo(){
		   UserInfo authUserInfo = new UserInfo();
		   authUserInfo.setLoginName("demouser1");
		   authUserInfo.setLoginDomain("domain1.example");
		   authUserInfo.setPassword(DASASEEncryptUtil.encrypt("PASSWORD_PLACEHOLDER_1"));
		   String MSG_GET_SC_INFO_REQ_A = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
					+ "<MESSAGE Version=\"1.0\">"
					+ "<CV_HEADER MsgType=\"MSG_GET_SC_INFO_REQ\" MsgSeq=\"12345678\" />"
					+ "<SC_ID>";
			String MSG_GET_SC_INFO_REQ_B = "</SC_ID><SC_TYPE>2</SC_TYPE>"
					+ "</MESSAGE>";
			String sendMsgStr = MSG_GET_SC_INFO_REQ_A
					+ authUserInfo.getLoginName() + MSG_GET_SC_INFO_REQ_B;

			try {
				String respXml = WsuTwoUtil.sendMsgToWsuLogin(authUserInfo,
						sendMsgStr);
				System.out.println(respXml);

			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Asks for the device list as demouser2 through WsuUtil, passing callbackContext on to the
	 * send call along with the request.
	 */
	public static void getDevList(CallbackContext callbackContext){
		UserInfo authUserInfo = new UserInfo();
		
		authUserInfo.setLoginName("demouser2");
		authUserInfo.setLoginDomain("domain2.example");
		authUserInfo.setPassword(DASASEEncryptUtil.encrypt("PASSWORD_PLACEHOLDER_2"));
		
		String sendMsgStr="<MESSAGE Version=\"1.0\"><CV_HEADER MsgSeq=\"12345678\" MsgType=\"MSG_GET_VCU_LIST_REQ\"></CV_HEADER><USER_PROFILE ScId=\"demouser2@domain2.example\" StampTime=\"20120922193025089\" GetProfileFlag=\"1\" SCType=\"2\"/></MESSAGE>";

		try {
			String respXml = WsuUtil.sendDevToWsu(authUserInfo,
					sendMsgStr,callbackContext);
			System.out.println(respXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void getDevListTwo(CallbackContext callbackContext){
		UserInfo authUserInfo = new UserInfo();		
		authUserInfo.setLoginName("demouser1");
		authUserInfo.setLoginDomain("domain1.example");
		authUserInfo.setPassword(DASASEEncryptUtil.encrypt("PASSWORD_PLACEHOLDER_1"));
		
		String sendMsgStr="<MESSAGE Version=\"1.0\"><CV_HEADER MsgSeq=\"12345678\" MsgType=\"MSG_GET_VCU_LIST_REQ\"></CV_HEADER><USER_PROFILE ScId=\"demouser1@domain1.example\" StampTime=\"20120922193025089\" GetProfileFlag=\"1\" SCType=\"2\"/></MESSAGE>";
	

		try {
			String respXml = WsuTwoUtil.sendDevToWsu(authUserInfo,
					sendMsgStr,callbackContext);
			System.out.println(respXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null cameraId becomes the text "null" through String.valueOf, so no exception is raised
	 * while building the request.
	 */
	public static void getDevRtsp(String cameraId, Handler handler){
		UserInfo authUserInfo = new UserInfo();
		
		authUserInfo.setLoginName("demouser2");
		authUserInfo.setLoginDomain("domain2.example");
		authUserInfo.setPassword(DASASEEncryptUtil.encrypt("PASSWORD_PLACEHOLDER_2"));
		
		// camera id is escaped so it cannot break out of the XML attribute
		String sendMsgStr="<MESSAGE Version=\"1.0\"><CV_HEADER MsgSeq=\"12345678\" MsgType=\"MSG_VCU_LIVE_REQ\"></CV_HEADER><CHANNEL CameraId=\""+TextUtils.htmlEncode(String.valueOf(cameraId))+"\" StreamID=\"1\"  StreamType=\"3\" UrlType=\"1\" TranscodingFlag=\"false\" AgentFlag=\"1\"></CHANNEL></MESSAGE>";

		try {
			
			// The handler is passed on to the send call together with the request; the returned
			// string is only printed.
			String respXml = WsuUtil.sendRtspToWsu(authUserInfo,
					sendMsgStr,handler);
			System.out.println(respXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same live-stream request as getDevRtsp, but with demouser1 and sent through WsuTwoUtil.
	 */
	public static void getDevRtspTwo(String cameraId, Handler handler){
		UserInfo authUserInfo = new UserInfo();
		
		authUserInfo.setLoginName("demouser1");
		authUserInfo.setLoginDomain("domain1.example");
		authUserInfo.setPassword(DASASEEncryptUtil.encrypt("PASSWORD_PLACEHOLDER_1"));
		
		
		// camera id is escaped so it cannot break out of the XML attribute
		String sendMsgStr="<MESSAGE Version=\"1.0\"><CV_HEADER MsgSeq=\"12345678\" MsgType=\"MSG_VCU_LIVE_REQ\"></CV_HEADER><CHANNEL CameraId=\""+TextUtils.htmlEncode(String.valueOf(cameraId))+"\" StreamID=\"1\"  StreamType=\"3\" UrlType=\"1\" TranscodingFlag=\"false\" AgentFlag=\"1\"></CHANNEL></MESSAGE>";
	

		try {
			
			String respXml = WsuTwoUtil.sendRtspToWsu(authUserInfo,
					sendMsgStr,handler);
			System.out.println(respXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
