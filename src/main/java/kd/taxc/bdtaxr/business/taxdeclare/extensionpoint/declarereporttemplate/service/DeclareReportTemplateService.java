/*
 * Declares a hook for adjusting a declaration report's template before it is shown, either from
 * cell data with dynamic rows or from a calculation request and response with field types. Both
 * default methods hand back the template they were given, so an implementer overrides only the one
 * it needs.
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttemplate.service;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.vo.TemplateVo;

/**
 * @Description 申报表详情页点击单元格,影响单元格为公式的处理类
 */
public interface DeclareReportTemplateService {
	
	/**
	 * 通过申报表单元数据处理模板数据
	 * @param template
	 * @param data
	 * @return
	 */
	default TemplateVo parseTemplateByData(TemplateVo template, Map<String,String> data, List<DynamicRowModel> dynRowList) {
		// Returning the same instance means callers see no change unless an override edits or
		// replaces the template.
		return template;
	}
	
	/**
	 * 通过申报类型处理模板数据
	 * @param template
	 * @param requestModel
	 * @param responseModel
	 * @return
	 */
	default TemplateVo parseTemplateByCalResponse(TemplateVo template, DeclareRequestModel requestModel, 
														DeclareResponseModel responseModel, Map<String,EntityField> typeMap) {
		return template;
	}
}
