/*
 * Pairs a fixed code with a message for a check result; OK and ERROR are the two code values
 * defined here.
 */
package kd.taxc.bdtaxr.common.declare.model.result;

/**
 * 校验结果
 */
public class BaseResult {
    private String code;
    private String message;
    /**
     * Codes are strings, so compare them with equals, as in OK.equals(result.getCode()).
     */
    public static final String OK = "200";
    public static final String ERROR = "500";

    public BaseResult(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
