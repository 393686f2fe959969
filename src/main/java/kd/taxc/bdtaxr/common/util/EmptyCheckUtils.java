/*
 * Null-tolerant emptiness checks. Both delegate to ObjectUtils.isEmpty, so the two always give
 * opposite answers.
 */
package kd.taxc.bdtaxr.common.util;

import kd.bos.dataentity.utils.ObjectUtils;

/**
 * 判空工具：null、空串、空集合、空 Map 与空数组为空
 */
public class EmptyCheckUtils {

    public static boolean isEmpty(Object object) {
        return ObjectUtils.isEmpty(object);
    }

    public static boolean isNotEmpty(Object object) {
        return !isEmpty(object);
    }
}
