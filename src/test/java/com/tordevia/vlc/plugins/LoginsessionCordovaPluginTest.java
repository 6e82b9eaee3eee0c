/*
 * Drives LoginsessionCordovaPlugin through CordovaHost's exec and result, then reads the push
 * SDK's static tags and alias fields by reflection to see what the plugin passed on. Those fields
 * are static and live for the whole process, so the @Before method empties them and each test
 * starts with no tags and no alias. One test round-trips the user info and sends tags and an
 * alias. The other checks that a tag with a space and punctuation, and an empty alias, both answer
 * -1 and reach neither field.
 */
package com.tordevia.vlc.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tordevia.vlc.CordovaHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class LoginsessionCordovaPluginTest {

    @Before
    public void emptyPushService() {
        // clear() works on the SDK's own set object returned by reflection, so it empties the live
        // field.
        pushTags().clear();
        ReflectionHelpers.setStaticField(JPushInterface.class, "alias", null);
    }

    @Test
    public void userInfoIsKeptAndTagsAndAliasReachThePushService() throws Exception {
        CordovaHost host = new CordovaHost();
        assertEquals("S01 n1", host.result(host.exec("LoginsessionCordovaPlugin", "saveUserInfo",
                "[\"{\\\"name\\\":\\\"u1\\\"}\"]")));
        assertEquals("S01 s{\"name\":\"u1\"}", host.result(host.exec("LoginsessionCordovaPlugin", "getUserInfo", "[]")));

        // "a,b,a" holds a duplicate. The next line compares the set in order against [a, b], which
        // shows the comma-split tags arrive once each, in first-seen order.
        assertEquals("S01 n1", host.result(host.exec("LoginsessionCordovaPlugin", "jpushaddtag", "[\"a,b,a\"]")));
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(pushTags().toArray()));
        assertEquals("S01 n1", host.result(host.exec("LoginsessionCordovaPlugin", "jpushsetalias", "[\"u1\"]")));
        // Compared with the raw static field, so this is the exact string handed to setAlias.
        assertEquals("u1", ReflectionHelpers.getStaticField(JPushInterface.class, "alias"));
    }

    @Test
    public void invalidTagOrEmptyAliasAnswersMinusOneAndSendsNothing() throws Exception {
        CordovaHost host = new CordovaHost();
        assertEquals("S01 n-1", host.result(host.exec("LoginsessionCordovaPlugin", "jpushaddtag", "[\"bad tag!\"]")));
        assertEquals("S01 n-1", host.result(host.exec("LoginsessionCordovaPlugin", "jpushsetalias", "[\"\"]")));
        assertTrue(pushTags().isEmpty());
        assertNull(ReflectionHelpers.getStaticField(JPushInterface.class, "alias"));
    }

    /**
     * Returns the SDK's live tag set, so callers can clear or inspect it in place.
     */
    private static Set<String> pushTags() {
        return ReflectionHelpers.getStaticField(JPushInterface.class, "tags");
    }
}
