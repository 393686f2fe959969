/*
 * Gathers the parameters for a rule-engine data fetch into one mutable bean. It holds the target
 * entity types, the tax and accounting organisations, the date range, the tax account serial and
 * category, and the rule settings with their filters and context. The list and map fields start
 * empty so callers can add to them through the getters. The scalar fields stay null until set, and
 * the grouping flag stays false.
 */
package kd.taxc.bdtaxr.common.dto;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 规则引擎取数参数：税务组织、期间、目标实体类型与规则设置
 */
public class RuleEngineDto {
    /**
     * ruleEnginEntityType is a separate field, so the rule entity and the target entity may hold
     * different names.
     */
    private String entityType;
    private String ruleEnginEntityType;
    /**
     * taxorgid and orgId are separate and nothing here keeps them in step;
     * OrgRelationDataServiceHelper.getDefaultAccountingOrgIdByTaxcOrgId is one way to derive an
     * accounting organisation from a tax organisation.
     */
    private Long taxorgid;
    private Long orgId;
    /**
     * Nothing here checks that startdate falls before enddate.
     */
    private Date startdate;
    private Date enddate;
    private String taxaccountserialno;
    private Long taxCategoryId;
    /**
     * The setter replaces the whole list, so later edits to the old list no longer reach this
     * object.
     */
    private List<DynamicObject> ruleSetAccounting = new ArrayList<>();
    /**
     * Two levels of string keys lead to a list of QFilter, so a lookup is get(outer).get(inner),
     * and either level may return null.
     */
    private Map<String, Map<String, List<QFilter>>> ruleFilterMap = new HashMap<>();
    /**
     * Free-form context values passed along with the fetch.
     */
    private Map<String, Object> cxtMap = new HashMap<>();
    /**
     * A primitive boolean, so it defaults to false; its getter is getEnableGroupByMappingField
     * rather than an is-prefixed name.
     */
    private boolean enableGroupByMappingField;


    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getRuleEnginEntityType() {
        return ruleEnginEntityType;
    }

    public void setRuleEnginEntityType(String ruleEnginEntityType) {
        this.ruleEnginEntityType = ruleEnginEntityType;
    }

    public Long getTaxorgid() {
        return taxorgid;
    }

    public void setTaxorgid(Long taxorgid) {
        this.taxorgid = taxorgid;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Date getStartdate() {
        return startdate;
    }

    public void setStartdate(Date startdate) {
        this.startdate = startdate;
    }

    public Date getEnddate() {
        return enddate;
    }

    public void setEnddate(Date enddate) {
        this.enddate = enddate;
    }

    public String getTaxaccountserialno() {
        return taxaccountserialno;
    }

    public void setTaxaccountserialno(String taxaccountserialno) {
        this.taxaccountserialno = taxaccountserialno;
    }

    public Long getTaxCategoryId() {
        return taxCategoryId;
    }

    public void setTaxCategoryId(Long taxCategoryId) {
        this.taxCategoryId = taxCategoryId;
    }

    public List<DynamicObject> getRuleSetAccounting() {
        return ruleSetAccounting;
    }

    public void setRuleSetAccounting(List<DynamicObject> ruleSetAccounting) {
        this.ruleSetAccounting = ruleSetAccounting;
    }

    public Map<String, Map<String, List<QFilter>>> getRuleFilterMap() {
        return ruleFilterMap;
    }

    public void setRuleFilterMap(Map<String, Map<String, List<QFilter>>> ruleFilterMap) {
        this.ruleFilterMap = ruleFilterMap;
    }

    public Map<String, Object> getCxtMap() {
        return cxtMap;
    }

    public void setCxtMap(Map<String, Object> cxtMap) {
        this.cxtMap = cxtMap;
    }

    public boolean getEnableGroupByMappingField() {
        return enableGroupByMappingField;
    }

    public void setEnableGroupByMappingField(boolean enableGroupByMappingField) {
        this.enableGroupByMappingField = enableGroupByMappingField;
    }
}
