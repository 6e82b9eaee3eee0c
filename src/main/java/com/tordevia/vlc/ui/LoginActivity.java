/*
 * Login screen for the camera backend: it reads server address, user name and password from the
 * form, checks them, then logs in through VMSNetSDK on a background thread. Progress and results
 * come back to the UI thread as MsgHandler messages: 2 shows the progress dialog, 4 and 5 close it
 * and show a success or failure toast.
 */
package com.tordevia.vlc.ui;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.demo.sdk6x.data.Config;
import com.demo.sdk6x.data.TempData;
import com.demo.sdk6x.utils.UIUtil;
import com.hikvision.vmsnetsdk.ServInfo;
import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.evmeren.slsd.hzh.R;

public class LoginActivity extends Activity {
    private EditText username,passwd,serverAddrEt;
    private Button loginBtn;

    /**
     * Reassigned from the address field on each login attempt and read by the background login
     * thread.
     */
    private String servAddr = "";
    private ServInfo servInfo;
    /**
     * Created in initData on the main thread, so messages posted from the login thread are handled
     * on the UI thread.
     */
    private MsgHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        initUI();
        initData();
    }

    private void initUI() {
        username = findViewById(R.id.username); 
        passwd = findViewById(R.id.passwd);
        loginBtn = findViewById(R.id.loginbtn); 
        serverAddrEt = findViewById(R.id.server_addr_et); 
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * Pre-fills the form with default credentials and server address; the user can edit them
     * before pressing login.
     */
    private void initData() {
        handler = new MsgHandler();
        servInfo = new ServInfo();
        username.setText("admin");
        passwd.setText("<PASSWORD>");
        servAddr = "203.0.113.10:444";
        serverAddrEt.setText(servAddr);
    }

    /**
     * The address is checked and saved to Config before the credentials are checked, so Config
     * keeps the new address even when a later check rejects the attempt. Input is trimmed, so an
     * address of only spaces becomes empty and shows the empty-address toast.
     */
    protected void login() {
        servAddr = serverAddrEt.getText().toString().trim();
        if (servAddr.length() <= 0) {
            UIUtil.showToast(this, com.demo.sdk6x.R.string.serveraddr_empty_tip);
            return;
        }

        Config.getIns().setServerAddr(servAddr);

        final String userName = username.getText().toString().trim();
        final String password  = passwd.getText().toString().trim();

        if (userName.length() <= 0) {
            UIUtil.showToast(this, com.demo.sdk6x.R.string.username_empty_tip);
            return;
        }

        if (password.length() <= 0) {
            UIUtil.showToast(this, com.demo.sdk6x.R.string.password_empty_tip);
            return;
        }
        // getMacAddr turns a null MAC into "", so this check also covers a device that reports no
        // MAC.
        final String macAddress = getMacAddr();
        if (macAddress.length() == 0) {//mac地址为空
            UIUtil.showToast(this, com.demo.sdk6x.R.string.macaddr_empty_tip);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(2);
                boolean ret = false;
                // An address such as "host:444" splits into two parts, and the six-argument login
                // gets "host" as its extra argument. An address with no colon, or with more than
                // one colon, uses the five-argument login with the full string.
                if (!servAddr.contains(":")) {
                    ret = VMSNetSDK.getInstance().login(servAddr, userName, password, macAddress, servInfo);
                } else {
                    String[] strArr = servAddr.split(":");
                    if (strArr.length != 2) {
                        ret = VMSNetSDK.getInstance().login(servAddr, userName, password, macAddress, servInfo);
                    } else {
                        ret = VMSNetSDK.getInstance().login(servAddr, userName, password, macAddress, servInfo, strArr[0]);
                    }
                }
                // On success the ServInfo filled by the SDK is kept in TempData before the UI is
                // told, so screens opened afterwards can read it.
                if (ret) {
                    TempData.getInstance().setLoginData(servInfo);
                    handler.sendEmptyMessage(4);
                    return;
                }
                handler.sendEmptyMessage(5);
            }
        }).start();
    }


    /**
     * Maps message codes to UI steps; codes other than 2 to 5 are ignored.
     */
    private final class MsgHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2: // 显示登录进度
                    showLoginProgress();
                    break;
                case 3: // 取消进度
                    cancelProgress();
                    break;
                case 4: // 登录成功
                    onLoginSuccess();
                    break;
                case 5: // 登录失败
                    onLoginFailed();
                    break;
            }
        }
    }

    public void onLoginFailed() {
        cancelProgress();
        // The failure text is formatted with the SDK error description from UIUtil.getErrorDesc.
        UIUtil.showToast(this, getString(com.demo.sdk6x.R.string.login_failed, UIUtil.getErrorDesc()));
    }

    public void onLoginSuccess() {
        cancelProgress();
        UIUtil.showToast(this, com.demo.sdk6x.R.string.login_suc_tip);
    }

    private void showLoginProgress() {
        UIUtil.showProgressDialog(this, com.demo.sdk6x.R.string.login_process_tip);
    }

    private void cancelProgress() {
        UIUtil.cancelProgressDialog();
    }

    /**
     * Reads the MAC from the current Wi-Fi connection info and returns "" rather than null.
     */
    protected String getMacAddr() {
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        String mac = wm.getConnectionInfo().getMacAddress();
        if (mac == null) {
            mac = "";
        }

        return mac;
    }
}
