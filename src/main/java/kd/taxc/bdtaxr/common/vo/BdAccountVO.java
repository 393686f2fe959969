/*
 * Immutable pair of an account's id and number. GetGLBalanceCommonUtil matches sub-accounts on the
 * number.
 */
package kd.taxc.bdtaxr.common.vo;

/**
 * 会计科目
 */
public class BdAccountVO {
    private Long id;
    private String number;

    public BdAccountVO(Long id, String number) {
        this.id = id;
        this.number = number;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}
