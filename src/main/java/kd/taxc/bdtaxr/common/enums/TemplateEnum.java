/*
 * Maps a declaration type code to the page that shows its form.
 */
package kd.taxc.bdtaxr.common.enums;

/**
 * 申报类型与其申报表页面
 */
public enum TemplateEnum {
    QYSDSJB("qysdsjb", "tccit_qysdsjb_declare"),
    QYSDSNB("qysdsnb", "tccit_qysdsnb_declare");

    private final String declareType;
    private final String declarePage;

    TemplateEnum(String declareType, String declarePage) {
        this.declareType = declareType;
        this.declarePage = declarePage;
    }

    public String getDeclarePage() {
        return declarePage;
    }

    public static TemplateEnum getEnumByDeclareType(String declareType) {
        for (TemplateEnum value : values()) {
            // The match is exact and case-sensitive; a null argument or an unknown code such as
            // "QYSDSJB" finds nothing, and the method returns null.
            if (value.declareType.equals(declareType)) {
                return value;
            }
        }
        return null;
    }
}
