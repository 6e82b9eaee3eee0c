/*
 * Gives JavaScript a small store for one user-info string, plus a way to register push tags and an
 * alias. saveUserInfo writes the first argument to the "InitUserInfo" preferences under
 * "USERINFO", and getUserInfo reads it back. jpushaddtag turns a comma-separated list into tags
 * checked by getInPutTags, and jpushsetalias takes a single alias. Both pass a TagAliasBean to
 * TagAliasOperatorHelper with 1 as the second argument. Apart from getUserInfo, results are
 * numbers sent through success: 1 for done, -1 for missing or invalid input, and 101 for other
 * argument errors.
 */
package com.tordevia.vlc.plugins;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tordevia.vlc.jpushdemo.ExampleUtil;
import com.tordevia.vlc.jpushdemo.TagAliasOperatorHelper;
import com.tordevia.vlc.util.FusionField;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 用户信息获取
 */
public class LoginsessionCordovaPlugin extends CordovaPlugin {
    private static final String TAG = LoginsessionCordovaPlugin.class.getSimpleName();

    private static final String ACTION_SAVEUSERINFO = "saveUserInfo";
    private static final String ACTION_GETUSERINFO = "getUserInfo";

    //极光推送
    private static final String ACTION_JPUSHADDTAG = "jpushaddtag";
    private static final String ACTION_JPUSHSETALIAS = "jpushsetalias";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean retVal = true;
        if (ACTION_SAVEUSERINFO.equals(action)) {
            String data;
            try {
                // A missing first argument answers -1, and nothing is saved.
                data = args.getString(0);
            } catch (JSONException e) {
                callbackContext.success(-1);
                return retVal;
            } catch (Exception e) {
                callbackContext.success(101);
                return retVal;
            }
            //保存信息
            SharedPreferences sp = FusionField.mAppContext.getSharedPreferences("InitUserInfo", Context.MODE_PRIVATE);
            // commit applies the write before returning, so a later getUserInfo call reads the new
            // value.
            sp.edit().putString("USERINFO", data).commit();

            callbackContext.success(1);
        } else if (ACTION_GETUSERINFO.equals(action)) {
            SharedPreferences sp = FusionField.mAppContext.getSharedPreferences("InitUserInfo", Context.MODE_PRIVATE);
            // Returns "" when nothing has been saved, so JavaScript cannot tell an empty saved
            // string from no save at all.
            String result = sp.getString("USERINFO", "");
            callbackContext.success(result);
        } else if (ACTION_JPUSHADDTAG.equals(action)) {
            String tag;
            try {
                tag = args.getString(0);
            } catch (JSONException e) {
                callbackContext.success(-1);
                return retVal;
            } catch (Exception e) {
                callbackContext.success(101);
                return retVal;
            }

            // A null result means getInPutTags has already answered -1, so this branch must return
            // without answering again.
            Set<String> tags = getInPutTags(tag, callbackContext);
            // 无效的 tag 已在 getInPutTags 中回调
            if (tags == null) {
                return retVal;
            }

            // For "a,b" the bean carries the ordered set {a, b} with the add action.
            TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
            tagAliasBean.action = TagAliasOperatorHelper.ACTION_ADD;
            tagAliasBean.tags = tags;
            tagAliasBean.isAliasAction = false;
            TagAliasOperatorHelper.getInstance().handleAction(cordova.getActivity().getApplicationContext(), 1, tagAliasBean);

            // success(1) is sent as soon as handleAction returns.
            callbackContext.success(1);
        } else if (ACTION_JPUSHSETALIAS.equals(action)) {
            String alias;

            try {
                alias = args.getString(0);
            } catch (JSONException e) {
                callbackContext.success(-1);
                return retVal;
            } catch (Exception e) {
                callbackContext.success(101);
                return retVal;
            }


            // An empty alias answers -1; a non-empty alias is not passed through
            // isValidTagAndAlias the way tags are.
            if (alias.isEmpty()) {
                callbackContext.success(-1);
            } else {
                TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
                tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
                tagAliasBean.alias = alias;
                tagAliasBean.isAliasAction = true;
                TagAliasOperatorHelper.getInstance().handleAction(cordova.getActivity().getApplicationContext(), 1, tagAliasBean);
                callbackContext.success(1);
            }

        } else {
            // Any other action name makes execute return false.
            retVal = false;
        }
        return retVal;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    // 检查 tag 的有效性
    // TextUtils 是 android.text;
    private Set<String> getInPutTags(String str,CallbackContext callbackContext) {
        if (TextUtils.isEmpty(str)) {
            callbackContext.success(-1);
            return null;
        }

        // ","隔开的多个 转换成 Set
        String[] sArray = str.split(",");
        // LinkedHashSet keeps the first-seen order and drops repeats.
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            // One invalid item rejects the whole list, so no tag at all is added.
            if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
                callbackContext.success(-1);
                return null;
            }
            tagSet.add(sTagItme);
        }
        // For input "," split returns an empty array, so the set stays empty and this answers -1.
        if (tagSet.isEmpty()) {
            callbackContext.success(-1);
            return null;
        }
        return tagSet;
    }
}
