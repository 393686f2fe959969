package kd.taxc.bdtaxr.business.provision.impl;

/**
 * 所得税计提底稿生成计提单，同通用计提
 */
public class ItpCreateProvisionServiceImpl extends GeneralCreateProvisionServiceImpl {
}
