package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportworkflow.service;

/**
 * 申报表详情页提交申报的工作流，由各申报类型实现
 */
public interface DeclareReportWorkFlowService {
}
