/*
 * Assembles the data item list for one skill run. Subclasses first add their own items through
 * getParamMap1. Two counted items then follow. Each of these is a string map holding a localized
 * name, the count string from the subclass, value type "0" and a fixed number code.
 */
package kd.taxc.bdtaxr.mservice.fi.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunContext;

/**
 * 财务数字员工技能的统计：每项有名称、值、值类型与编码
 */
public abstract class AbstractSkillHandler {

    /** 技能的数据项：参数一，及申报表数、申报风险数各一项 */
    public List<Map<String, String>> getSkillData(SkillRunContext skillRunContext) {
        List<Map<String, String>> data = new ArrayList<>();
        // Subclass items go first, so they come before the two count items in the returned list.
        getParamMap1(data, skillRunContext);
        data.add(item(ResManager.loadKDString("生成申报表", "AbstractSkillHandler_0", "taxc-bdtaxr-mservice"), doCountDeclare(skillRunContext), "scsbb"));
        data.add(item(ResManager.loadKDString("申报风险", "AbstractSkillHandler_1", "taxc-bdtaxr-mservice"), doCountDeclareRisk(skillRunContext), "sbfx"));
        return data;
    }

    /**
     * Each call builds a new map, so items never share state; the value is whatever string the
     * subclass count returned, including null.
     */
    private static Map<String, String> item(String name, String value, String number) {
        Map<String, String> item = new HashMap<>();
        item.put("name", name);
        item.put("value", value);
        // Every item built here gets value type "0"; no path in this class sets another.
        item.put("valueType", "0");
        item.put("number", number);
        return item;
    }

    protected abstract void getParamMap1(List<Map<String, String>> data, SkillRunContext skillRunContext);

    protected abstract String doCountDraft(SkillRunContext skillRunContext);

    protected abstract String doCountDeclare(SkillRunContext skillRunContext);

    protected abstract String doCountDeclareRisk(SkillRunContext skillRunContext);
}
