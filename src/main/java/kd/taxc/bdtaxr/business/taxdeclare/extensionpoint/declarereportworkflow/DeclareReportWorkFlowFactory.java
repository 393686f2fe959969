/*
 * Maps a declaration type id to the class name of the workflow handler used when a report is
 * submitted from the detail page, and creates a handler by name for a given id. The map is filled
 * once in the static block, and each call builds a new instance through TypesContainer.
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportworkflow;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportworkflow.service.DeclareReportWorkFlowService;

/**
 * @Description 申报表详情页提交申报工作流实现工厂
 */
public class DeclareReportWorkFlowFactory {
	
	/**
	 * Keys are matched exactly and case-sensitively by HashMap, so USA_CIT and usa_cit are
	 * different ids.
	 */
	private static Map<String, String> handlerMap = new HashMap<>();

    static {
    	// Several ids share one implementation: both sdsjt keys, both jtysbbd keys, and
    	// Overseas_VAT, Overseas_CIT and USA_CIT each point to a common class, so a change there
    	// affects every mapped type.
    	handlerMap.put("sdsjt_bd", "kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportworkflow.service.impl.SdsjtDeclareWorkFlowImpl");
        handlerMap.put("sdsjt_jt", "kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportworkflow.service.impl.SdsjtDeclareWorkFlowImpl");
        handlerMap.put("jtysbbd_bd", "kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportworkflow.service.impl.AccrualDeclareThanDeclareWorkFlowImpl");
        handlerMap.put("jtysbbd_jt", "kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportworkflow.service.impl.AccrualDeclareThanDeclareWorkFlowImpl");
        handlerMap.put("rdesd_yhmx", "kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportworkflow.service.impl.DiscountsInfoDeclareWorkFlowImpl");
        handlerMap.put("tcvat_taxrefund", "kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportworkflow.service.impl.TaxRefundDeclareWorkFlowImpl");
        handlerMap.put("totf_cjrjybzj", "kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportworkflow.service.impl.CjrjybzjDeclareWorkFlowImpl");
        handlerMap.put("Overseas_VAT", "kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportworkflow.service.impl.GtcpDeclareWorkFlowImpl");
        handlerMap.put("Overseas_CIT", "kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportworkflow.service.impl.GtcpDeclareWorkFlowImpl");
        handlerMap.put("ncpdg", "kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportworkflow.service.impl.TcvatNcpDraftWorkFlowImpl");
        handlerMap.put("jzjt_tsjsdg", "kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportworkflow.service.impl.TcvatJzjtTsjsDraftWorkFlowImpl");
        handlerMap.put("jzjt_tssqb", "kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportworkflow.service.impl.TcvatJzjtTssqbWorkFlowImpl");
        handlerMap.put("VAT_RTA", "kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportworkflow.service.impl.VatRtaWorkFlowImpl");
        handlerMap.put("hnte_fzzhz", "kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportworkflow.service.impl.GxFzzDeclareWorkFlowImpl");
        handlerMap.put("rdesd_gxqyyhmx", "kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportworkflow.service.impl.GxYhmxDeclareWorkFlowImpl");
        handlerMap.put("USA_CIT", "kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportworkflow.service.impl.GtcpDeclareWorkFlowImpl");
        
        // The three _RTA ids all go to one class separate from their base ids, so a base id and
        // its _RTA variant get different handlers.
        handlerMap.put("Overseas_VAT_RTA", "kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportworkflow.service.impl.GtcpJtAndDeclareRtaWorkFlowImpl");
        handlerMap.put("Overseas_CIT_RTA", "kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportworkflow.service.impl.GtcpJtAndDeclareRtaWorkFlowImpl");
        handlerMap.put("USA_CIT_RTA", "kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportworkflow.service.impl.GtcpJtAndDeclareRtaWorkFlowImpl");
		
        handlerMap.put("dkdj", "kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportworkflow.service.impl.TcnfepDkdjDeclareWorkFlowImpl");
        
        handlerMap.put("kjqysds", "kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportworkflow.service.impl.TcnfepKjsdsDeclareWorkFlowImpl");

        // gljydg is also a key in the tree factory, where it names a different class; the two maps
        // are independent.
        handlerMap.put("gljydg", "kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportworkflow.service.impl.GlsbdgDeclareWorkFlowImpl");
    }
    
    public static DeclareReportWorkFlowService createHandler(String typeId) {
        String className = handlerMap.get(typeId);
        // Unknown or null ids give null rather than an error, so callers must check before
        // submitting.
        if (className == null) {
            return null;
        }
        // The cast throws ClassCastException if a named class does not implement
        // DeclareReportWorkFlowService.
        return (DeclareReportWorkFlowService)TypesContainer.createInstance(className);
    }
}
