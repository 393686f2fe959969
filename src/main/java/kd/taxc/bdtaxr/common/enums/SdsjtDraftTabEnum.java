/*
 * Describes the tabs of the income tax accrual draft and splits them into shared and non-shared
 * groups. getSdsjtDraftTabEnumListByIsShare collects tab numbers by that flag, in declaration
 * order.
 */
package kd.taxc.bdtaxr.common.enums;

import java.util.ArrayList;
import java.util.List;

/**
 * 所得税计提底稿的页签：页签编码、取数项编码（非共享页签随取数项启用）与是否共享
 */
public enum SdsjtDraftTabEnum {
    /**
     * Shared tabs carry a null item number.
     */
    SUMMARY("DGHZ0010", null, true),
    DIFFERENCE("DGYE0010", null, true),
    ASSETS("DGZC0010", "QSX-ZC", false),
    LOSS("DGKS0010", "QSX-KS", false);

    private final String tabNumber;
    private final String itemNumber;
    private final boolean share;

    SdsjtDraftTabEnum(String tabNumber, String itemNumber, boolean share) {
        this.tabNumber = tabNumber;
        this.itemNumber = itemNumber;
        this.share = share;
    }

    public String getTabNumber() {
        return tabNumber;
    }

    public String getItemNumber() {
        return itemNumber;
    }

    public boolean isShare() {
        return share;
    }

    /** 共享或非共享页签的编码，按枚举顺序 */
    public static List<String> getSdsjtDraftTabEnumListByIsShare(boolean share) {
        // A new list is built on each call, so callers may change it; true gives [DGHZ0010,
        // DGYE0010], false gives [DGZC0010, DGKS0010].
        List<String> numbers = new ArrayList<>();
        for (SdsjtDraftTabEnum value : values()) {
            if (value.share == share) {
                numbers.add(value.tabNumber);
            }
        }
        return numbers;
    }
}
