/*
 * Launches an installed external app at a fixed start screen whenever JavaScript calls this
 * plugin, whatever the action. execute answers success at once, whether or not the app opens. When
 * isPkgInstalled finds no such package, a short toast asks the user to install the app instead.
 */
package com.tordevia.vlc.plugins;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class PageTumPluginLoad extends CordovaPlugin {
    private CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        launchApp();
        // Called after both the toast path and the launch path, so JavaScript gets success either
        // way.
        callbackContext.success();
        return true;
    }

    private void launchApp() {
        boolean installed = isPkgInstalled("net.strongsoft.shzh");
        if (!installed) {
            Toast.makeText(cordova.getActivity(), "系统未安装泰州水资源应用，请安装后使用", Toast.LENGTH_SHORT).show();
        } else {
            //测试跳转第三方包名及路径
            Intent it = new Intent("android.intent.action.MAIN");
            it.addCategory("android.intent.category.LAUNCHER");
            ComponentName cn = new ComponentName("net.strongsoft.shzh", "net.strongsoft.shzh.login.StartActivity");
            it.setComponent(cn);
            cordova.startActivityForResult(this, it, 0);
        }

    }

    /**
     * 根据包名判断是否有该应用：true有 false没有
     */
    private boolean isPkgInstalled(String pkgName) {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed; the
            // catch turns that case into false.
            packageInfo = cordova.getActivity().getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        // The result is true exactly when getPackageInfo returned info.
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
}
