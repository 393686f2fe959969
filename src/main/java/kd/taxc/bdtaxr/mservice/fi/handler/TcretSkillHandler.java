/*
 * Supplies skill statistics for a time window taken from SkillRunContext: a count of newly created
 * tax-source records, a count of declarations, and a count of risk findings. Each query filters on
 * createtime between the context's start and end times, with both bounds inclusive. Each count is
 * returned as a decimal string. Tax-source records are counted across nine entity types, one query
 * each. Declaration figures come from tcvat_nsrxx rows of type ccxws, and the risk figure adds
 * results fetched from RiskDataService.
 */
package kd.taxc.bdtaxr.mservice.fi.handler;

import com.alibaba.dubbo.common.extension.ExtensionLoader;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunContext;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.business.service.taxdeclare.RiskDataService;

/**
 * 统计税源及申报数据
 */
public class TcretSkillHandler extends AbstractSkillHandler {
    /**
     * Resolved once when the class loads, through the Dubbo extension loader under the name
     * riskDataService, and shared by all instances.
     */
    private static RiskDataService riskDataService =
            ExtensionLoader.getExtensionLoader(RiskDataService.class).getExtension("riskDataService");


    @Override
    protected void getParamMap1(List<Map<String, String>> data, SkillRunContext skillRunContext) {
        // Each entry describes one statistic by display name, value, value type and code. The
        // value is computed at once, so building this entry runs all nine tax-source queries.
        Map<String, String> param1Map = new HashMap<>();
        param1Map.put("name", ResManager.loadKDString("生成税源数据","TcretSkillHandler_0",  "taxc-bdtaxr-mservice"));
        param1Map.put("value", doCountDraft(skillRunContext));
        param1Map.put("valueType", "0");
        param1Map.put("number", "scsysj");
        data.add(param1Map);
    }

    @Override
    protected String doCountDraft(SkillRunContext skillRunContext) {
        // Each count runs its own query over the same window, so the order of these calls does not
        // change the sum.
        int fcsBasic = doCountFcsBasic(skillRunContext);
        int fcsRent = doCountFcsRent(skillRunContext);
        int tds = doCountTds(skillRunContext);
        int yhs = doCountYhs(skillRunContext);
        int cc = doCountCar(skillRunContext);
        int cb = doCountShip(skillRunContext);
        int air = doCountAir(skillRunContext);
        int solid = doCountSolid(skillRunContext);
        int qs = doCountQs(skillRunContext);
        // Worked example: 2 basic property records, 1 rental record and 4 stamp-tax records, with
        // every other count 0, give 7, returned as "7".
        int count = fcsBasic + fcsRent + tds + yhs + cc + cb + air + solid + qs;
        return String.valueOf(count);
    }

    @Override
    protected String doCountDeclare(SkillRunContext skillRunContext) {
        DynamicObjectCollection declareList = doQueryDeclareList(skillRunContext);
        // A null result and an empty result both give "0".
        if (CollectionUtils.isEmpty(declareList)) {
            return "0";
        }
        return String.valueOf(declareList.size());
    }

    @Override
    protected String doCountDeclareRisk(SkillRunContext skillRunContext) {
        DynamicObjectCollection declareList = doQueryDeclareList(skillRunContext);
        // Only declarations whose riskstatus is exactly "1" are counted. Null or any other value
        // is skipped, and a null or empty list gives 0.
        long declareCount = CollectionUtils.isEmpty(declareList)?0L:declareList.stream().filter(d->"1".equals(d.getString("riskstatus"))).count();
        // Risk results use the same tax type and the same window as the declaration query. The
        // total adds both sources: for example, 3 flagged declarations and 2 result entries give
        // "5".
        List<Map<String, String>> maps = riskDataService.queryTctrcResultByTax("ccxws", skillRunContext.getStartTime(), skillRunContext.getEndTime());
        int riskCount = maps.size();
        return String.valueOf(declareCount + riskCount);
    }

    private DynamicObjectCollection doQueryDeclareList(SkillRunContext skillRunContext) {
        Date startTime = skillRunContext.getStartTime();
        Date endTime = skillRunContext.getEndTime();
        // Both bounds are inclusive, so a record created exactly at endTime is counted.
        QFilter createTimeFilter = new QFilter("createtime", ">=", startTime).and(new QFilter("createtime", "<=", endTime));
        QFilter typeFilter = new QFilter("type", "=", "ccxws");
        // Only rows of type "ccxws" are returned. Callers use the collection only for its size or
        // riskstatus, so that field is selected.
        return QueryServiceHelper.query("tcvat_nsrxx", "riskstatus", new QFilter[]{createTimeFilter, typeFilter});
    }


    /**
     * 统计契税税源信息
     * @param skillRunContext
     * @return
     */
    private int doCountQs(SkillRunContext skillRunContext) {
        return doCountByCreateTime(skillRunContext, "tdm_qishui_dj");
    }
    /**
     * 统计固体废物税源信息
     * @param skillRunContext
     * @return
     */
    private int doCountSolid(SkillRunContext skillRunContext) {
        return doCountByCreateTime(skillRunContext, "tdm_solid_waste_info");
    }
    /**
     * 统计大气水污染物税源信息
     * @param skillRunContext
     * @return
     */
    private int doCountAir(SkillRunContext skillRunContext) {
        return doCountByCreateTime(skillRunContext, "tdm_pollution_air_water");
    }

    /**
     * 统计船舶税源信息
     * @param skillRunContext
     * @return
     */
    private int doCountShip(SkillRunContext skillRunContext) {
        return doCountByCreateTime(skillRunContext, "tdm_ship_tax_fund_info");
    }

    /**
     * 统计车辆税源信息
     * @param skillRunContext
     * @return
     */
    private int doCountCar(SkillRunContext skillRunContext) {
        return doCountByCreateTime(skillRunContext, "tdm_car_tax_fund_info");
    }

    /**
     * 统计印花税相关税源信息
     * @param skillRunContext
     * @return
     */
    private int doCountYhs(SkillRunContext skillRunContext) {
        return doCountByCreateTime(skillRunContext, "tcret_yhs_tax_source_info");
    }

    /**
     * 统计土地使用税税源信息
     * @param skillRunContext
     * @return
     */
    private int doCountTds(SkillRunContext skillRunContext) {
        return doCountByCreateTime(skillRunContext, "tdm_tds_basic_info");
    }

    /**
     * 统计房产出租税源信息
     * @param skillRunContext
     * @return
     */
    private int doCountFcsRent(SkillRunContext skillRunContext) {
        return doCountByCreateTime(skillRunContext, "tdm_house_rental_info");
    }
    /**
     * 统计房产税基础税源信息
     * @param skillRunContext
     * @return
     */
    private int doCountFcsBasic(SkillRunContext skillRunContext) {
        return doCountByCreateTime(skillRunContext, "tdm_fcs_basic_info");
    }

    /**
     * 按时间统计表单数据量
     * @param skillRunContext
     * @param meta
     * @return
     */
    private int doCountByCreateTime(SkillRunContext skillRunContext, String meta) {
        Date startTime = skillRunContext.getStartTime();
        Date endTime = skillRunContext.getEndTime();
        QFilter createTimeFilter = new QFilter("createtime", ">=", startTime).and(new QFilter("createtime", "<=", endTime));
        // No fields are selected because only the row count is used. Every matching row is still
        // returned in order to be counted.
        DynamicObjectCollection result = QueryServiceHelper.query(meta, "", new QFilter[]{createTimeFilter});
        // A null collection and an empty collection both count as 0.
        if (CollectionUtils.isEmpty(result)) {
            return 0;
        }
        return result.size();
    }
}
