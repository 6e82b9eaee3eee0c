/*
 * Passes tag and alias requests to the push SDK, choosing the call from the request's action and
 * flag.
 */
package com.tordevia.vlc.jpushdemo;

import android.content.Context;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * Hands the tags and aliases the pages ask for to the push SDK.
 */
public class TagAliasOperatorHelper {
    public static final int ACTION_ADD = 1;
    public static final int ACTION_SET = 2;

    private static TagAliasOperatorHelper instance;

    public static synchronized TagAliasOperatorHelper getInstance() {
        if (instance == null) {
            instance = new TagAliasOperatorHelper();
        }
        return instance;
    }

    /**
     * The sequence number goes to the push SDK unchanged with each call.
     */
    public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
        // ACTION_ADD always adds tags; ACTION_SET replaces the alias or the tags, depending on
        // isAliasAction; any other action value does nothing.
        switch (tagAliasBean.action) {
            case ACTION_ADD:
                JPushInterface.addTags(context, sequence, tagAliasBean.tags);
                break;
            case ACTION_SET:
                if (tagAliasBean.isAliasAction) {
                    JPushInterface.setAlias(context, sequence, tagAliasBean.alias);
                } else {
                    JPushInterface.setTags(context, sequence, tagAliasBean.tags);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Plain request holder: set action, and tags or alias, before calling handleAction;
     * isAliasAction matters only for ACTION_SET.
     */
    public static class TagAliasBean {
        public int action;
        public Set<String> tags;
        public String alias;
        public boolean isAliasAction;
    }
}
