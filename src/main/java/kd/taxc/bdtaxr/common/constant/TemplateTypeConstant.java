/*
 * Builds a lookup from declaration template type to the localized tax name, read through the
 * resource manager with a key and project.
 */
package kd.taxc.bdtaxr.common.constant;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * 申报表类型常量
 */
public class TemplateTypeConstant {

    /** 申报表类型 -> 税种名称 */
    public static Map<String, String> getNsrtypemap() {
        // A new map is built on each call, so a caller may change its copy without affecting
        // others. Several types share one resource key and so one name.
        Map<String, String> map = new HashMap<>();
        map.put("zzsybnsr", ResManager.loadKDString("增值税", "TemplateTypeConstant_0", "taxc-bdtaxr-common"));
        map.put("zzsxgmnsr", ResManager.loadKDString("增值税", "TemplateTypeConstant_0", "taxc-bdtaxr-common"));
        map.put("zzsyjskb", ResManager.loadKDString("增值税", "TemplateTypeConstant_0", "taxc-bdtaxr-common"));
        map.put("qysdsjb", ResManager.loadKDString("企业所得税", "TemplateTypeConstant_1", "taxc-bdtaxr-common"));
        map.put("qysdsnb", ResManager.loadKDString("企业所得税", "TemplateTypeConstant_1", "taxc-bdtaxr-common"));
        map.put("fjsf", ResManager.loadKDString("附加税费", "TemplateTypeConstant_2", "taxc-bdtaxr-common"));
        map.put("yhs", ResManager.loadKDString("印花税", "TemplateTypeConstant_3", "taxc-bdtaxr-common"));
        map.put("fcs", ResManager.loadKDString("房产税", "TemplateTypeConstant_4", "taxc-bdtaxr-common"));
        map.put("ccxws", ResManager.loadKDString("财产和行为税", "TemplateTypeConstant_5", "taxc-bdtaxr-common"));
        return map;
    }
}
