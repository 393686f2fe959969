/*
 * Reads risk results for one tax whose creation time falls in a closed range, and returns each
 * row's fields as strings keyed by field name.
 */
package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.business.service.taxdeclare.RiskDataService;

public class RiskDataServiceImpl implements RiskDataService {

    private static final String[] FIELDS = {"id", "tax", "org", "riskitem", "result", "createtime"};

    /** 风险结果（tctrc_risk_result）中该税种在时间段内（含两端）创建的行 */
    @Override
    public List<Map<String, String>> queryTctrcResultByTax(String tax, Date startTime, Date endTime) {
        QFilter[] filters = {new QFilter("tax", QCP.equals, tax), new QFilter("createtime", QCP.large_than_or_equals, startTime),
                new QFilter("createtime", QCP.less_than_or_equals, endTime)};
        // Both time bounds are inclusive, so a result created exactly at endTime is kept.
        return QueryServiceHelper.query("tctrc_risk_result", String.join(",", FIELDS), filters).stream().map(row -> {
            Map<String, String> result = new HashMap<>();
            for (String field : FIELDS) {
                // Every FIELDS entry becomes a key in the result, even when its value is null.
                result.put(field, row.getString(field));
            }
            return result;
        }).collect(Collectors.toList());
    }
}
