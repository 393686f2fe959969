/*
 * Builds, for a set of tax organisations, the organisations each one takes data from during a
 * period. The map is keyed by tax organisation id as text, the form EngineCalcFilterService looks
 * it up by.
 */
package kd.taxc.bdtaxr.common.tctb.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 税务组织的取数关系：税务组织在期间内取哪些组织的数据
 */
public class TaxOrgTakeRelationServiceHelper {

    /** 税务组织 id（文本）到其期间内关联的组织 id */
    public static Map<String, List<Long>> getOrgRelationMapByTaxOrgs(List<Long> taxOrgIds, java.util.Date startdate, java.util.Date enddate) {
        // A relation counts when it overlaps the period: it starts no later than the period's end,
        // and it either ends no earlier than the period's start or has no end date.
        QFilter inPeriod = new QFilter("startdate", QCP.less_than_or_equals, enddate)
                .and(new QFilter("enddate", QCP.large_than_or_equals, startdate).or(new QFilter("enddate", QCP.is_null, null)));
        Map<String, List<Long>> relationMap = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("tctb_org_take_relation", "taxorg,org", new QFilter[]{new QFilter("taxorg", QCP.in, taxOrgIds), inPeriod})) {
            // An organisation with several relations collects the org ids of all of them. A tax
            // organisation with none gets no key.
            relationMap.computeIfAbsent(row.getString("taxorg"), k -> new ArrayList<>()).add(row.getLong("org"));
        }
        return relationMap;
    }
}
