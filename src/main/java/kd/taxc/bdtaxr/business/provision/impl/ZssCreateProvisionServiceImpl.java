package kd.taxc.bdtaxr.business.provision.impl;

/**
 * 增值税计提底稿生成计提单，同通用计提
 */
public class ZssCreateProvisionServiceImpl extends GeneralCreateProvisionServiceImpl {
}
