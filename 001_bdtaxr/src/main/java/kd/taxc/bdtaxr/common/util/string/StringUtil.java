package kd.taxc.bdtaxr.common.util.string;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 字符串工具
 */
public class StringUtil {

    public static boolean equals(String a, String b) {
        return StringUtils.equals(a, b);
    }

    public static boolean isNotBlank(String s) {
        return StringUtils.isNotBlank(s);
    }
}
