/*
 * Cordova-hosted main screen. It loads a page from the asset www folder chosen by intent extras,
 * checks for app updates, logs into testWsu and into the VMSNetSDK camera backend with fixed
 * settings, and listens for a local message broadcast. The Cordova web view is built from the
 * layout's SystemWebView in makeWebView, so setContentView must run before super.init. onDestroy
 * detaches and destroys that view and unregisters the receiver that onCreate registered.
 */
package com.tordevia.vlc.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.demo.sdk6x.data.Config;
import com.demo.sdk6x.data.TempData;
import com.demo.sdk6x.utils.UIUtil;
import com.hikvision.vmsnetsdk.ServInfo;
import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.evmeren.slsd.hzh.R;
import com.tordevia.vlc.jpushdemo.ExampleUtil;
import com.tordevia.vlc.util.CommonDialog;
import com.tordevia.vlc.util.testWsu;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class NewMainActivity extends CordovaActivity {
    private static final String TAG = NewMainActivity.class.getSimpleName();

    /**
     * Static so other classes can tell whether this screen is visible; true only between onResume
     * and onPause.
     */
    public static boolean isForeground = false;

    /**
     * The receiver reacts only to broadcasts sent with this exact action string; the three KEY_
     * names are the extra keys read from such a broadcast.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_TITLE = "title";



    /**
     * Assigned in makeWebView during super.init and again after it in onCreate; both point to the
     * same layout view.
     */
    SystemWebView systemWebView;
    private String servAddr = "";
    private ServInfo servInfo;
    private MsgHandler handler;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String subUrl = this.getIntent().getStringExtra("subUrl");
        final String mainUrl = this.getIntent().getStringExtra("mainUrl");
        // Window features must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Must come before super.init, because makeWebView looks up R.id.systemWebView in this
        // layout and would find null otherwise.
        setContentView(R.layout.activity_main);
        //检查版本更新
        updateApp();

        super.init();
        systemWebView = this.findViewById(R.id.systemWebView);
        WebSettings settings = systemWebView.getSettings();
        // subUrl wins over mainUrl, and the default page loads when both are missing or empty; for
        // example subUrl "a/b.html" loads asset www/a/b.html.
        if(!TextUtils.isEmpty(subUrl)) {//子模块进来
            systemWebView.loadUrl("file:///android_asset/www/"+subUrl);

        }else if(!TextUtils.isEmpty(mainUrl)){//主页面进来
            systemWebView.loadUrl("file:///android_asset/www/"+mainUrl);
        }else {
            systemWebView.loadUrl("file:///android_asset/www/main/index.html");
        }
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Exposes this activity to page scripts under the name "android"; JavaScript is enabled
        // just above so those scripts can run.
        systemWebView.addJavascriptInterface(this, "android");
        // 设置setWebViewClient对象
        systemWebView.setWebViewClient(new MyWebClient((SystemWebViewEngine) appView.getEngine()));
        // initData must run before login, because the login thread uses the handler and ServInfo
        // that initData creates.
        testWsu.login();
        //登陆摄像头
        initData();
        login();
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerMessageReceiver();
    }

    /**
     * Registers with PgyUpdateManager. When an update is reported, the result string becomes an
     * AppBean and a two-button dialog shows its release note; the positive button closes the
     * dialog and starts a download of the bean's URL. When no update is reported, nothing happens.
     */
    private void updateApp() {
        //自动更新
        PgyUpdateManager.register(this, "gengxin",
            new UpdateManagerListener() {

                @Override
                public void onUpdateAvailable(final String result) {

                    // 将新版本信息封装到AppBean中
                    final AppBean appBean = getAppBeanFromString(result);
                    //申明一个dialog
                    final CommonDialog dialog = new CommonDialog(NewMainActivity.this);
                    //下面是点击事件下的方法调用
                    dialog.setMessage(appBean.getReleaseNote()).setTitle("系统更新").setSingle(false).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                        @Override
                        public void onPositiveClick() {
                            dialog.dismiss();
                            startDownloadTask(
                                NewMainActivity.this,
                                appBean.getDownloadURL());
                        }
                    }).show();

                }

                @Override
                public void onNoUpdateAvailable() {

                }
            });
    }

    @Override
    protected CordovaWebView makeWebView() {
        systemWebView = findViewById(R.id.systemWebView);
        return new CordovaWebViewImpl(new SystemWebViewEngine(systemWebView));
    }

    @Override
    protected void createViews() {
        if (preferences.contains("BackgroundColor")) {
            int backgroundColor = preferences.getInteger("BackgroundColor",
                Color.BLACK);
            // Background of activity:
            appView.getView().setBackgroundColor(backgroundColor);
        }
        appView.getView().requestFocusFromTouch();
    }


    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
    }


    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The web view is removed from its parent and destroyed before super.onDestroy, and the
        // receiver is unregistered with the same LocalBroadcastManager it was registered on.
        RelativeLayout reLayout = findViewById(R.id.cordovawebviewLayout);
        reLayout.removeView(systemWebView);
        systemWebView.removeAllViews();
        systemWebView.destroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);

    }

    /**
     * For the matching action it builds a text from the message extra and, when the extras string
     * is not empty, the extras; any exception while reading the intent is swallowed.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                    if (!ExampleUtil.isEmpty(extras)) {
                        showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The filter accepts only MESSAGE_RECEIVED_ACTION.
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    private MessageReceiver mMessageReceiver;

    /**
     * Page links into the asset www folder load in the same view and report the navigation as
     * handled; every other URL goes to Cordova's default handling.
     */
    public class MyWebClient extends SystemWebViewClient {
        public MyWebClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && url.startsWith("file:///android_asset/www/")) {
                view.loadUrl(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

    }

    /**
     * Creates the handler on the main thread and the ServInfo the SDK fills on login.
     */
    private void initData() {
        handler = new MsgHandler();
        servInfo = new ServInfo();
        servAddr = "203.0.113.10:444";
    }


    /**
     * 摄像头相关代码
     */
    protected String getMacAddr() {
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        String mac = wm.getConnectionInfo().getMacAddress();
        if (mac == null) {
            mac = "";
        }

        return mac;
    }

    /**
     * Address and credentials are fixed values here, so only the MAC check depends on runtime
     * state. The server address is stored in Config before the login thread starts.
     */
    protected void login() {

        servAddr = "203.0.113.10:444";
        if (servAddr.length() <= 0) {
            UIUtil.showToast(this, com.demo.sdk6x.R.string.serveraddr_empty_tip);
            return;
        }

        Config.getIns().setServerAddr(servAddr);

        final String userName ="admin";
        final String password = "<PASSWORD>";

        if (userName.length() <= 0) {
            UIUtil.showToast(this, com.demo.sdk6x.R.string.username_empty_tip);
            return;
        }

        if (password.length() <= 0) {
            UIUtil.showToast(this, com.demo.sdk6x.R.string.password_empty_tip);
            return;
        }
        final String macAddress = getMacAddr();
        if (macAddress.length() == 0) {//mac地址为空
            UIUtil.showToast(this, com.demo.sdk6x.R.string.macaddr_empty_tip);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ret = false;
                // Same split as on the login screen: a "host:port" address passes the host as the
                // extra argument, and any other form uses the five-argument login.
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
                // On success the ServInfo is kept in TempData, then code 4 is posted; failure
                // posts 5. Both only close the progress dialog here, with no toast.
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
     * Handles codes 2 to 5 on the UI thread; the login thread here posts only 4 and 5.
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

    private void showLoginProgress() {
        UIUtil.showProgressDialog(this, com.demo.sdk6x.R.string.login_process_tip);
    }

    private void cancelProgress() {
        UIUtil.cancelProgressDialog();
    }


    public void onLoginSuccess() {
        cancelProgress();
    }

    public void onLoginFailed() {
        cancelProgress();
    }



}
