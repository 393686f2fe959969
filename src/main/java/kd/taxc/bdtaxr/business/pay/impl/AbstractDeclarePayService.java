package kd.taxc.bdtaxr.business.pay.impl;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 按申报表生成缴款记录：各税种给出申报表的子单据分录、是否更新子单据分录与分录的税种
 */
public abstract class AbstractDeclarePayService {

    /** 申报表 id -> 其子单据分录 */
    public abstract Map<Long, List<DynamicObject>> getSubEntryMap(List<DynamicObject> nsrxxList, String groupField);

    /** 是否需要更新子单据单据体 */
    public abstract boolean needUpdateSubEntry();

    /** 分录的缴款税种 */
    public abstract String getTaxType(DynamicObject nsrxx, DynamicObject subEntry);
}
