/*
 * Looks up an exchange rate in bd_exrate from settings given as JSON.
 */
package kd.taxc.bdtaxr.common.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 汇率换算
 */
public class ExrateConvertHelper {

    /**
     * 汇率设置（JSON：汇率表 exratetable、原币 orgcur、目标币 cur）在期末前最近生效的汇率；没有时为 0
     */
    public static BigDecimal calcExrate(String exratejson, Date startdate, Date enddate) {
        // Blank or null settings return zero without a query, so zero means either no setting or
        // no rate found.
        if (StringUtils.isBlank(exratejson)) {
            return BigDecimal.ZERO;
        }
        Map<String, Object> setting = SerializationUtils.fromJsonString(exratejson, Map.class);
        // Only enddate bounds the search, so any rate effective on or before the period end
        // counts.
        QFilter[] filters = {new QFilter("exratetable", QCP.equals, setting.get("exratetable")), new QFilter("orgcur", QCP.equals, setting.get("orgcur")),
                new QFilter("cur", QCP.equals, setting.get("cur")), new QFilter("effectdate", QCP.less_than_or_equals, enddate)};
        // Sorting by effectdate descending puts the newest rate first; given rates effective at
        // two earlier dates, the later one is returned.
        DynamicObjectCollection rates = QueryServiceHelper.query("bd_exrate", "excval,effectdate", filters, "effectdate desc");
        return rates.isEmpty() ? BigDecimal.ZERO : rates.get(0).getBigDecimal("excval");
    }
}
