/*
 * One contract for turning the accrual working rows of one listing type into provision bills.
 */
package kd.taxc.bdtaxr.business.provision;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.enums.AccrualListEnum;

/**
 * 由计提底稿生成计提单
 */
public interface ICreateProvisionService {

    void createProvision(AccrualListEnum accrualListEnum, List<DynamicObject> dataEntities);
}
