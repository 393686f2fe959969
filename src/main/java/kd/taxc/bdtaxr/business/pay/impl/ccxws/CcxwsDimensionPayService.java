package kd.taxc.bdtaxr.business.pay.impl.ccxws;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 财产和行为税缴款记录的维度明细
 */
public interface CcxwsDimensionPayService {

    /** 按申报表的税源汇总生成缴款记录的分录 */
    void generateEntryEntity(DynamicObject payRecord, DynamicObjectCollection entryentity, long sbbid);
}
