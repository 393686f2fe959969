/*
 * Plain response holder. The success factory is the only way to set data, since data has no
 * setter.
 */
package kd.taxc.bdtaxr.common.vo;

/**
 * 服务应答：是否成功、提示与数据
 */
public class EngineResponse {
    private Boolean success;
    private String message;
    private Object data;

    /**
     * Always sets success to TRUE. Any other response has to be built with the constructor and
     * setters, which leaves data null.
     */
    public static EngineResponse success(String message, Object data) {
        EngineResponse response = new EngineResponse();
        response.setSuccess(Boolean.TRUE);
        response.setMessage(message);
        response.data = data;
        return response;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }
}
