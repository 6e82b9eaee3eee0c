/*
 * Opens another installed app at a fixed welcome screen for any JavaScript call, ignoring the
 * action and the arguments. execute always answers success once launchApp returns, even if it only
 * showed the toast. The toast appears when isPkgInstalled cannot find the package and asks the
 * user to install the app.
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

public class PageTumPluginOa extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        launchApp();
        // The success answer does not depend on whether the app was actually launched.
        callbackContext.success();
        return true;
    }

    private void launchApp() {
        boolean installed = isPkgInstalled("com.td.ispirit2016");
        if (!installed) {
            Toast.makeText(cordova.getActivity(), "系统未安装OA办公应用，请安装后使用", Toast.LENGTH_SHORT).show();
        } else {
            //测试跳转第三方包名及路径
            Intent it = new Intent("android.intent.action.MAIN");
            it.addCategory("android.intent.category.LAUNCHER");
            ComponentName cn = new ComponentName("com.td.ispirit2016", "com.tongda.oa.controller.activity.WelcomActivity");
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
            // An uninstalled package makes getPackageInfo throw NameNotFoundException, which
            // leaves packageInfo null.
            packageInfo = cordova.getActivity().getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        // A null packageInfo maps to false; any returned info maps to true.
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
}
