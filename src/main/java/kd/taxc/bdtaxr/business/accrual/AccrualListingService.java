/*
 * Keeps the taxable listing in step with declarations. A rebuild deletes the listing rows that
 * match org, category and a date, then copies the matching declaration headers into new rows.
 * Queries read those rows back as plain maps. Both paths share one filter builder, so the
 * listing's category field and the declaration's type field are matched the same way, and a date
 * selects rows whose period covers that day.
 */
package kd.taxc.bdtaxr.business.accrual;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

/**
 * 应税清单（bdtaxr_taxable_listing）：各组织各申报类别在所属期内的申报表及其状态，由申报表（tcvat_nsrxx）生成
 */
public class AccrualListingService {

    private static final String LISTING = "bdtaxr_taxable_listing";
    /**
     * Both the select list and the keys of each returned map come from this array.
     */
    private static final String[] FIELDS = {"id", "org", "sbbcategory", "skssqq", "skssqz", "sbbid", "billstatus", "declarestatus", "paystatus"};

    /** 组织与申报类别（为 null 时不限）的所属期包含该日的清单行 */
    public List<Map<String, Object>> query(List<Long> orgList, List<String> categoryList, Date accrualDate) {
        return query(filters("sbbcategory", orgList, categoryList, accrualDate));
    }

    /** 每项（org、sbbcategory）的所属期包含该日的清单行 */
    public List<Map<String, Object>> queryTaxableList(List<Map<String, Object>> categoryOrgList, Date accrualDate) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> categoryOrg : categoryOrgList) {
            // Each pair is filtered on its own, so an org is matched only with its own category.
            // The org goes through its string form to Long, so a Long, an Integer or a numeric
            // string all work, but a missing org fails with a number format error.
            result.addAll(query(filters("sbbcategory", List.of(Long.valueOf(String.valueOf(categoryOrg.get("org")))),
                    List.of(String.valueOf(categoryOrg.get("sbbcategory"))), accrualDate)));
        }
        return result;
    }

    /** 按今天重建清单 */
    public void updateAccrualListToDB() {
        updateAccrualListToDB(new Date(), null, null);
    }

    /** 由所属期包含该日的申报表重建这些组织与类别（为 null 时不限）的清单行 */
    public void updateAccrualListToDB(Date declareDate, List<Long> orgList, List<String> sbbCategories) {
        // Deleting first means a second rebuild for the same day and scope replaces the rows
        // instead of duplicating them.
        DeleteServiceHelper.delete(LISTING, filters("sbbcategory", orgList, sbbCategories, declareDate));
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject declare : QueryServiceHelper.query("tcvat_nsrxx", "id,org,type,skssqq,skssqz,billstatus,declarestatus,paystatus",
                filters("type", orgList, sbbCategories, declareDate))) {
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(LISTING);
            row.set("org", declare.get("org"));
            row.set("sbbcategory", declare.get("type"));
            row.set("sbbid", declare.get("id"));
            for (String field : new String[]{"skssqq", "skssqz", "billstatus", "declarestatus", "paystatus"}) {
                row.set(field, declare.get(field));
            }
            rows.add(row);
        }
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
    }

    private static QFilter[] filters(String categoryField, List<Long> orgList, List<String> categoryList, Date date) {
        // A null list gives a null filter entry, which leaves that dimension open. The period test
        // keeps rows that start at or before getDayLast of the day and end at or after getDayFirst
        // of it. For example, a period from 1 Jan to 31 Mar matches 15 Mar.
        return new QFilter[]{orgList == null ? null : new QFilter("org", QCP.in, orgList), categoryList == null ? null : new QFilter(categoryField, QCP.in, categoryList),
                new QFilter("skssqq", QCP.less_than_or_equals, DateUtils.getDayLast(date)), new QFilter("skssqz", QCP.large_than_or_equals, DateUtils.getDayFirst(date))};
    }

    private static List<Map<String, Object>> query(QFilter[] filters) {
        return QueryServiceHelper.query(LISTING, String.join(",", FIELDS), filters).stream().map(row -> {
            Map<String, Object> map = new HashMap<>();
            for (String field : FIELDS) {
                map.put(field, row.get(field));
            }
            return map;
        }).collect(Collectors.toList());
    }
}
