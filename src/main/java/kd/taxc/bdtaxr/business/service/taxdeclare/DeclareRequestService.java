package kd.taxc.bdtaxr.business.service.taxdeclare;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

/**
 * 申报请求的组装
 */
public interface DeclareRequestService {

    /** 由 JSON 组装请求：模板 id、模板实体的元数据、同组织同类型同所属期已有申报表的 id */
    DeclareRequestModel build(String declareRequestJson);
}
