/*
 * Removes the pay records tied to cancelled declarations.
 */
package kd.taxc.bdtaxr.mservice.applypay;

import java.util.List;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 缓缴申请与缴款记录（服务名 DeferPayApplyService）
 */
public class DeclarePayServiceImpl {

    /** 取消申报：删除这些申报表未缴款（缴款状态不是 1 已缴款）的缴款记录 */
    public void cancelDeclare(List<Long> sbbIds) {
        // Both filters must hold, so a record whose paystatus is "1" is kept even when its sbbid
        // is listed.
        DeleteServiceHelper.delete("bdtaxr_pay_record", new QFilter[]{new QFilter("sbbid", QCP.in, sbbIds), new QFilter("paystatus", QCP.not_equals, "1")});
    }
}
