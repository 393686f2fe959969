/*
 * Resolves a service name to an implementation class name through a static lookup table, then
 * obtains the instance for that class name from TypesContainer. The table is filled once when the
 * class loads and can be extended or overridden at runtime through setServiceMap. Callers look
 * services up either by a name string or by a Class, whose simple name is used as the key, so both
 * paths share the same table and the same failure on unknown names.
 */
package kd.taxc.bdtaxr.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

/**
 * 服务调用配置类
 */
public class ServiceFactory {

    /**
     * Maps a service key to a fully qualified implementation class name; shared by every lookup
     * and by setServiceMap, and never cleared.
     */
    private static Map<String, String> serviceMap = new HashMap<>();

    static {
        // Keys need not match the implementation's simple name: "RuleCalculateService" resolves to
        // RuleCalService, and "DeferPayApplyService" to DeclarePayServiceImpl.
        serviceMap.put("TemplateService", "kd.taxc.bdtaxr.business.template.impl.TemplateServiceImpl");
        serviceMap.put("FormulaService", "kd.taxc.bdtaxr.business.formula.impl.FormulaServiceImpl");
        serviceMap.put("DynamicRowMSService", "kd.taxc.bdtaxr.business.template.impl.DynamicRowMSServiceImpl");
        serviceMap.put("SharingSchemeAutoSharService", "kd.taxc.bdtaxr.business.serviceImpl.sharingscheme.SharingSchemeAutoSharServiceImpl");
        serviceMap.put("TaxableListService", "kd.taxc.bdtaxr.business.serviceImpl.taxdeclare.TaxableListServiceImpl");
        serviceMap.put("AccrualListQueryService", "kd.taxc.bdtaxr.mservice.accrual.AccrualListQueryServiceImpl");
        serviceMap.put("DeclareService", "kd.taxc.bdtaxr.mservice.declare.DeclareServiceImpl");
        serviceMap.put("RuleCalculateService", "kd.taxc.bdtaxr.mservice.rulecalculate.RuleCalService");
        serviceMap.put("BillTaxService", "kd.taxc.bdtaxr.mservice.taxrule.BillTaxServiceImpl");
        serviceMap.put("BillTaxLineService", "kd.taxc.bdtaxr.mservice.taxrule.BillTaxLineServiceImpl");
        serviceMap.put("BillTaxLogService", "kd.taxc.bdtaxr.mservice.taxlog.BillTaxLogServiceImpl");
        serviceMap.put("DeferPayApplyService", "kd.taxc.bdtaxr.mservice.applypay.DeclarePayServiceImpl");
        serviceMap.put("RuleFilterService", "kd.taxc.bdtaxr.mservice.ruleEngine.RuleFilterServiceImpl");
        serviceMap.put("GlBalanceService", "kd.taxc.bdtaxr.mservice.ruleEngine.GlBalanceServiceImpl");
        serviceMap.put("DefaultAdvanceConfService", "kd.taxc.bdtaxr.mservice.ruleEngine.DefaultAdvanceConfServiceImpl");
        serviceMap.put("TdmBalanceFilterService", "kd.taxc.bdtaxr.mservice.ruleEngine.TdmBalanceFilterServiceImpl");
        serviceMap.put("RuleEnginService", "kd.taxc.bdtaxr.mservice.ruleEngine.RuleEnginServiceImpl");
        serviceMap.put("AssertAcceDepreEnginService","kd.taxc.bdtaxr.mservice.ruleEngine.AssertAcceDepreEnginServiceImpl");
        serviceMap.put("BillTaxConfigsUpgradeService", "kd.taxc.bdtaxr.mservice.upgradeservice.BillTaxConfigsUpgradeService");
        serviceMap.put("DeferPayApplyUpgradeService", "kd.taxc.bdtaxr.mservice.upgradeservice.DeferPayApplyUpgradeService");
        serviceMap.put("DeferPayApplyTaxTypeUpgradeService", "kd.taxc.bdtaxr.mservice.upgradeservice.DeferPayApplyTaxTypeUpgradeService");
        serviceMap.put("DeclareStepsStatusService", "kd.taxc.bdtaxr.common.service.DeclareStepsStatusService");
        serviceMap.put("PayRecordUpgradeService", "kd.taxc.bdtaxr.formplugin.upgradeservice.PayRecordUpgradeService");
        serviceMap.put("PayRecordPaynoUpgradeService", "kd.taxc.bdtaxr.formplugin.upgradeservice.PayRecordPaynoUpgradeService");
        serviceMap.put("PayRecordDeferUpgradePlugin", "kd.taxc.bdtaxr.formplugin.upgradeservice.PayRecordDeferUpgradePlugin");
        serviceMap.put("PayRecordSbbnoUpgradeService", "kd.taxc.bdtaxr.formplugin.upgradeservice.PayRecordSbbnoUpgradeService");
        serviceMap.put("PayRecordPayDateUpgradeService", "kd.taxc.bdtaxr.formplugin.upgradeservice.PayRecordPayDateUpgradeService");
        serviceMap.put("TaxBureauDeclareService", "kd.taxc.bdtaxr.mservice.declare.TaxBureauDeclareServiceImpl");
        serviceMap.put("PayRecordDetailUpgradeService", "kd.taxc.bdtaxr.formplugin.upgradeservice.PayRecordDetailUpgradeService");
        serviceMap.put("DeclareMainUpgradeService", "kd.taxc.bdtaxr.formplugin.upgradeservice.DeclareMainUpgradeService");
        serviceMap.put("ArchiveService", "kd.taxc.bdtaxr.business.archive.impl.ArchiveServiceImpl");
        serviceMap.put("MultiDeclarePayApplyService", "kd.taxc.bdtaxr.mservice.applypay.MultiDeclarePayServiceImpl");
        serviceMap.put("NsrxxRemarkUpgradeService", "kd.taxc.bdtaxr.formplugin.upgradeservice.NsrxxRemarkUpgradeService");
        serviceMap.put("CustomSourceMService", "kd.taxc.bdtaxr.mservice.customsource.CustomSourceMServiceImpl");
        serviceMap.put("TaxcCombineMService", "kd.taxc.bdtaxr.mservice.combine.TaxcCombineMServiceImpl");
        serviceMap.put("DeclareReportJsxmFormulaInsertService", "kd.taxc.bdtaxr.formplugin.upgradeservice.DeclareReportJsxmFormulaInsertService");
        serviceMap.put("FinanceTaxableListUpgradeService", "kd.taxc.bdtaxr.mservice.upgradeservice.FinanceTaxableListUpgradeService");
    }

    /**
     * Uses only the simple name as the key, so a class named TemplateService in any package
     * resolves to "kd.taxc.bdtaxr.business.template.impl.TemplateServiceImpl".
     */
    public static <T> T getService(Class<T> clazz) {
        // The cast is unchecked, so if the registered class does not implement T, the
        // ClassCastException surfaces where the caller assigns the result, not here.
        return (T) getService(clazz.getSimpleName());
    }

    /**
     * Lookup is exact and case-sensitive; an unknown or null name finds no class name and ends in
     * the exception below.
     */
    public static Object getService(String serviceName) {

        String className = serviceMap.get(serviceName);
        if (className == null) {
            // The localized message has the requested service name substituted for %s, so the
            // failing key shows in the error.
            throw new RuntimeException(String.format(ResManager.loadKDString("%s对应的服务实现未找到", "ServiceFactory_0", "taxc-bdtaxr-mservice", new Object[0]), serviceName));
        }
        // Delegates instantiation and reuse of the implementation to TypesContainer, keyed by the
        // class name string rather than the service name.
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }

    /**
     * HashMap.put replaces any existing entry, so this can redirect an already registered key,
     * such as "TemplateService", to another implementation; later lookups for that key use the new
     * class name.
     */
    public static void setServiceMap(String serviceName, String serviceImpl) {
        serviceMap.put(serviceName, serviceImpl);
    }
}
