// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.entity.validate;

import kd.bos.entity.operate.result.IOperateInfo;

/** One error of an operation or a validation, for one row. */
public class ValidationErrorInfo implements IOperateInfo {
    private Object pkValue;
    private String message;
    private ErrorLevel level;

    @Override
    public Object getPkValue() {
        return pkValue;
    }

    public void setPkValue(Object pkValue) {
        this.pkValue = pkValue;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLevel(ErrorLevel level) {
        this.level = level;
    }
}
