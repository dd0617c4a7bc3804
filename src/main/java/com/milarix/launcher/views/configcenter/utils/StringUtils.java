package com.milarix.launcher.views.configcenter.utils;

/**
 * <BR>
 * 字符串的工具类
 */
public class StringUtils {
    /**
     * 判断两个字符串是否相等
     *
     * @param text1 字符串1
     * @param text2 字符串2
     * @return 字符串比较结果
     */
    public static boolean isSameText(String text1, String text2) {
        // Null on either side counts as different, even when both are null. Otherwise leading and
        // trailing whitespace is ignored.
        if (text1 == null || text2 == null) {
            return false;
        } else {
            return text1.trim().equals(text2.trim());
        }
    }
}
