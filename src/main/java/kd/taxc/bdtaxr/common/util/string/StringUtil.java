/*
 * String checks that delegate to the platform's and Apache Commons' StringUtils, plus masking and
 * whitespace normalisation of formula text.
 */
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

    public static boolean isBlank(String s) {
        return StringUtils.isBlank(s);
    }

    public static boolean isNoneBlank(String... values) {
        return org.apache.commons.lang3.StringUtils.isNoneBlank(values);
    }

    /** 脱敏：两端各留四分之一，其余为 * */
    public static String dealWithSensitive(String text) {
        // Uses integer division: "abcdefgh" keeps 2 characters on each side, giving "ab****gh".
        // Below four characters keep is 0, so every character becomes *.
        int keep = text.length() / 4;
        StringBuilder sb = new StringBuilder(text.substring(0, keep));
        for (int i = keep; i < text.length() - keep; i++) {
            sb.append('*');
        }
        return sb.append(text.substring(text.length() - keep)).toString();
    }

    /** 公式文本去掉引号外的空白，相同公式得到相同文本 */
    public static String formatFormulaStr(String formula) {
        // A whitespace run is removed only when an even number of quotes follows it, that is,
        // outside quotes. For example, "a + 'x y'" becomes "a+'x y'".
        return formula == null ? null : formula.replaceAll("\\s+(?=([^']*'[^']*')*[^']*$)", "");
    }
}
