/*
 * Carries one declaration request between callers and the declaration services as a mutable bean.
 * It holds the form id, organisation, type, period, template and filled cells.
 * DeclareServiceHelper.resetBySbbId reads only getId. TaxBureauServiceHelper.saveData also reads
 * templateType, and takes versiontype and causedesc from extendParams. No field has a default, so
 * every getter returns null until its setter runs.
 */
package kd.taxc.bdtaxr.common.declare.model.request;

import java.util.Map;
import kd.bos.entity.MainEntityType;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaModel;

/**
 * 申报请求：组织、申报类型、所属期、模板、申报表 id 与填报数据（单元格 实体#行#字段 -> 值）
 */
public class DeclareRequestModel {
    /**
     * Id of the declaration header, used as the sbbid value that links data rows, risk items and
     * history rows to the form.
     */
    private Long id;
    private Long orgId;
    private String templateType;
    /**
     * The period start and end are kept as strings; the helpers here take the stored dates from
     * the header instead.
     */
    private String skssqq;
    private String skssqz;
    private Long templateId;
    private String operation;
    private String customEvent;
    /**
     * Values are strings, so a numeric cell must be parsed by whoever reads it.
     */
    private Map<String, String> data;
    private Map<String, Object> businessMap;
    /**
     * Free-form extras; TaxBureauServiceHelper reads versiontype and causedesc from this map.
     */
    private Map<String, Object> extendParams;
    private FormulaModel formulas;
    private Map<String, MainEntityType> metaDataMap;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public String getSkssqq() {
        return skssqq;
    }

    public void setSkssqq(String skssqq) {
        this.skssqq = skssqq;
    }

    public String getSkssqz() {
        return skssqz;
    }

    public void setSkssqz(String skssqz) {
        this.skssqz = skssqz;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getCustomEvent() {
        return customEvent;
    }

    public void setCustomEvent(String customEvent) {
        this.customEvent = customEvent;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, Object> getBusinessMap() {
        return businessMap;
    }

    public void setBusinessMap(Map<String, Object> businessMap) {
        this.businessMap = businessMap;
    }

    public Map<String, Object> getExtendParams() {
        return extendParams;
    }

    public void setExtendParams(Map<String, Object> extendParams) {
        this.extendParams = extendParams;
    }

    public FormulaModel getFormulas() {
        return formulas;
    }

    public void setFormulas(FormulaModel formulas) {
        this.formulas = formulas;
    }

    public Map<String, MainEntityType> getMetaDataMap() {
        return metaDataMap;
    }

    public void setMetaDataMap(Map<String, MainEntityType> metaDataMap) {
        this.metaDataMap = metaDataMap;
    }
}
