/*
 * Wraps a service result with a success flag, a message and typed data; every helper in this
 * document returns it through success, which sets no message.
 */
package kd.taxc.bdtaxr.common.dto;

/**
 * 服务结果：是否成功、提示与数据
 */
public class TaxResult<T> {
    private boolean success;
    private String message;
    private T data;

    public TaxResult(boolean success, String message, T data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    /**
     * The success flag is always true and the message is always null; data may itself be null, and
     * the lookup helpers return null when nothing matches.
     */
    public static <T> TaxResult<T> success(T data) {
        return new TaxResult<>(true, null, data);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
