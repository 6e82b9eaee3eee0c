package com.tordevia.vlc.jpushdemo;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public class ExampleUtil {
    /** Letters, digits, Chinese characters, _ and @!#$&*+=.| : what a push tag or alias may hold. */
    private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_@!#$&*+=.|]+$");
    private static final int MAX_TAG_ALIAS_BYTES = 40;

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isValidTagAndAlias(String s) {
        return s != null && TAG_ALIAS.matcher(s).matches()
                && s.getBytes(StandardCharsets.UTF_8).length <= MAX_TAG_ALIAS_BYTES;
    }
}
