/*
 * Serialises any object to a JSON string through the platform's SerializationUtils.
 */
package kd.taxc.bdtaxr.common.util.json;

import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * JSON 工具类
 */
public class JsonUtil {

    public static String toJson(Object object) {
        return SerializationUtils.toJsonString(object);
    }
}
