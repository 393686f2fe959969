/*
 * Builds an organisation's account lookup by number and uses it to widen general-ledger conditions
 * on one account number to that account and all its sub-accounts. create supplies the map that
 * parseQFilter takes. Entities other than gl_balance and gl_voucher, and a null filter, come back
 * untouched.
 */
package kd.taxc.bdtaxr.common.taxdeclare.draft.fi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.vo.BdAccountVO;

/**
 * 总账取数：组织的会计科目，按科目编码取数时含下级科目
 */
public class GetGLBalanceCommonUtil {

    /** 组织的会计科目，按编码 */
    public static Map<String, BdAccountVO> create(Long orgId) {
        Map<String, BdAccountVO> accounts = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("bd_accountview", "id,number", new QFilter[]{new QFilter("createorg", QCP.equals, orgId)})) {
            // Numbers are the keys, so when two rows share a number the later row wins.
            accounts.put(row.getString("number"), new BdAccountVO(row.getLong("id"), row.getString("number")));
        }
        return accounts;
    }

    /** 总账（余额表、凭证）按科目编码的条件改为该科目及其下级科目的 id；其他实体原样返回 */
    public static QFilter parseQFilter(Long orgId, String entityName, QFilter filter, Map<String, BdAccountVO> accounts) {
        if (filter == null || !("gl_balance".equals(entityName) || "gl_voucher".equals(entityName))) {
            return filter;
        }
        for (QFilter part : filter.recombine()) {
            // Only equality on account.number is rewritten; other properties and comparators are
            // left as they are.
            if ("account.number".equals(part.getProperty()) && QCP.equals.equals(part.getCP())) {
                String number = String.valueOf(part.getValue());
                // "1001" matches "1001" and "1001.01" but not "10011", because a sub-account must
                // follow the number with a dot. When nothing matches, the id list is empty.
                List<Long> ids = accounts.values().stream()
                        .filter(a -> a.getNumber().equals(number) || a.getNumber().startsWith(number + "."))
                        .map(BdAccountVO::getId).collect(Collectors.toList());
                part.__setProperty("account");
                part.__setCP(QCP.in);
                part.__setValue(ids);
            }
        }
        // Returns the same filter object it was given.
        return filter;
    }
}
