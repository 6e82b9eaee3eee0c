/*
 * Checks two plugins whose open action launches another app. When the package is absent, each
 * answers with the same result and shows its own toast naming the missing app. When the package is
 * installed in the shadow package manager, each starts a fixed activity class of that app.
 */
package com.tordevia.vlc.plugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.tordevia.vlc.CordovaHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** PageTumPluginOa and PageTumPluginLoad: open the other app when installed, else a toast. */
@RunWith(RobolectricTestRunner.class)
public class PageTumPluginTest {

    @Test
    public void missingAppGivesEachPluginsToast() throws Exception {
        CordovaHost host = new CordovaHost();
        assertEquals("S01 sOK", host.result(host.exec("PageTumPluginOa", "open", "[]")));
        // Read right after each call, because getTextOfLatestToast reports only the newest toast.
        assertEquals("系统未安装OA办公应用，请安装后使用", ShadowToast.getTextOfLatestToast());
        assertEquals("S01 sOK", host.result(host.exec("PageTumPluginLoad", "open", "[]")));
        assertEquals("系统未安装泰州水资源应用，请安装后使用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installedAppIsStartedByEachPlugin() throws Exception {
        CordovaHost host = new CordovaHost();
        // Both packages are installed before either call, so each plugin finds its own app.
        install(host, "com.td.ispirit2016");
        install(host, "net.strongsoft.shzh");

        host.result(host.exec("PageTumPluginOa", "open", "[]"));
        assertEquals("com.tongda.oa.controller.activity.WelcomActivity", startedClass(host));
        host.result(host.exec("PageTumPluginLoad", "open", "[]"));
        assertEquals("net.strongsoft.shzh.login.StartActivity", startedClass(host));
    }

    private static void install(CordovaHost host, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Only the package info is registered, so the test checks the component name of the
        // started intent rather than a running activity.
        shadowOf(host.activity.getPackageManager()).installPackage(info);
    }

    private static String startedClass(CordovaHost host) {
        // Pops the next intent started for a result, so calling this after each open reads that
        // plugin's launch.
        return shadowOf(host.activity).getNextStartedActivityForResult().intent.getComponent().getClassName();
    }
}
