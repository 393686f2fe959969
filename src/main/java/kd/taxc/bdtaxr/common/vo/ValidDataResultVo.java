/*
 * Immutable result of a check or operation: success, message and data are fixed at construction
 * and have no setters. DeclareUtils fills data only on failure.
 */
package kd.taxc.bdtaxr.common.vo;

/**
 * 校验或操作的结果：是否成功、提示与数据
 */
public class ValidDataResultVo {
    private Boolean success;
    private String message;
    private Object data;

    public ValidDataResultVo(Boolean success, String message, Object data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
