package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttree.service;

import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

/**
 * 申报表详情页左侧树
 */
public interface DeclareReportTreeService {

    /** 树数据（treeData）与选中节点（selected） */
    Map<String, Object> loadTree(DeclareRequestModel requestModel, String selectNode, String sourceFrom);
}
