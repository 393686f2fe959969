/*
 * Maps a declaration type id to the class name of the handler that builds the left-hand tree of
 * the report detail page, and creates that handler by name on request.
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttree;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttree.service.DeclareReportTreeService;

/**
 * @Description 申报表详情页面,获取左侧树节点数据
 */
public class DeclareReportTreeFactory {
    /**
     * Filled once in the static block and only read afterwards; the values are plain strings, so a
     * mistyped class name is not caught by the compiler.
     */
    private static Map<String, String> handlerMap = new HashMap<>();

    static {
    	handlerMap.put("qysdsnb", "kd.taxc.tccit.business.declare.declarereportextentionpointserviceimpl.QysdsDeclareReportTreeImpl");
    	// Both sdsjt keys share one implementation class.
    	handlerMap.put("sdsjt_bd", "kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttree.service.impl.SdsjtDraftTreeImpl");
    	handlerMap.put("sdsjt_jt", "kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttree.service.impl.SdsjtDraftTreeImpl");
    	handlerMap.put("gljydg", "kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttree.service.impl.GlsbdgDeclareReportTreeImpl");
        handlerMap.put("gljysb", "kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttree.service.impl.IctmDraftTreeImpl");
   }
    
    public static DeclareReportTreeService createHandler(String typeId) {
        String className = handlerMap.get(typeId);
        if (className == null) {
            // Unknown or null ids give null rather than an error, so callers must check before
            // use.
            return null;
        }
        return (DeclareReportTreeService) TypesContainer.createInstance(className);
    }
}
