// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

/** A validator of an operation: the host initializes it with the rows, calls validate and reads its errors. */
public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities;
    private String entityKey;
    private final List<ValidationErrorInfo> validateErrors = new ArrayList<>();

    public void initialize(String entityKey, ExtendedDataEntity[] dataEntities) {
        this.entityKey = entityKey;
        this.dataEntities = dataEntities;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public abstract void validate();

    protected void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        ValidationErrorInfo error = new ValidationErrorInfo();
        error.setPkValue(dataEntity.getBillPkId());
        error.setMessage(message);
        error.setLevel(ErrorLevel.FatalError);
        validateErrors.add(error);
    }

    public List<ValidationErrorInfo> getValidateErrors() {
        return validateErrors;
    }
}
