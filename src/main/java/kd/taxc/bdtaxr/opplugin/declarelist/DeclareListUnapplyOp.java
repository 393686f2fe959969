/*
 * Cancels the declaration of selected tcvat_nsrxx returns. Every selected return is loaded and
 * checked in order: it must be audited, not archived, carry no deferral and an allowed pay status,
 * be declared, use manual declare type "0", and have no voucher-generated pay record. A return
 * that fails adds one line to a message. If any message exists the whole batch is rejected and
 * nothing is saved. Otherwise the passing returns are reset, the deferral service and save run,
 * and the code then writes qysds logs, sends MQ events, and updates matching VAT prepay bills.
 */
package kd.taxc.bdtaxr.opplugin.declarelist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.constant.DeclareConstant;
import kd.taxc.bdtaxr.common.constant.TemplateTypeConstant;
import kd.taxc.bdtaxr.common.enums.TemplateEnum;
import kd.taxc.bdtaxr.common.mq.DeclareMQEvent;
import kd.taxc.bdtaxr.common.mq.DeclareMQSender;
import kd.taxc.bdtaxr.common.mq.DeclareMQType;
import kd.taxc.bdtaxr.common.util.OperatorDialogUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * 申报列表的取消申报操作
 *
 */
public class DeclareListUnapplyOp extends AbstractOperationServicePlugIn {

    /**
     * Failure lines are joined with the platform line separator, so several rejected returns show
     * one per line.
     */
    private static final String SEPARATOR = System.getProperty("line.separator");

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        String operateKey = args.getOperationKey();
        if ("cancelapply".equals(operateKey)) {
            StringBuilder message = new StringBuilder();
            DynamicObject[] dataEntities = args.getDataEntities();
            List<Object> pkIds = Arrays.stream(dataEntities).map(DataEntityBase::getPkValue).collect(Collectors.toList());
            // The returns are reloaded with the full main-entity field list, because the checks
            // read fields that the operation's own entities may not carry.
            DynamicObject[] declares = BusinessDataServiceHelper.load("tcvat_nsrxx",
                    DeclareConstant.ENTITY_MAIN_ALL_FIELD_STRING,
                    new QFilter[]{new QFilter("id", "in", pkIds)});
            // When no rows are found, the method returns without touching the operation result.
            if (declares == null || declares.length <= 0) {
                return;
            }
            //权限判断：
            // 1.已审核的申报表才能取消申报；
            // 2.只有申报方式是手工申报的数据可取消申报；
            // 3.只有申报状态是申报成功的数据可取消申报；
            // 4.已经归档的申报表，请在会计电子档案里反归档后再取消申报；
            List<DynamicObject> modifyDynamicObjects = new ArrayList<>(declares.length);
            for (DynamicObject declare : declares) {
                DynamicObject org = declare.getDynamicObject("org");
                String type = declare.getString("type");
                // The type's display name is used only inside the failure messages.
                String typeName = TemplateTypeConstant.getNsrtypemap().get(type);
                String declareType = declare.getString("declaretype");
                String skssqq = DateUtils.format(declare.getDate("skssqq"), DateUtils.YYYYMMDD_CHINESE);
                String skssqz = DateUtils.format(declare.getDate("skssqz"), DateUtils.YYYYMMDD_CHINESE);
                String billStatus = declare.getString("billstatus");
                String archivestatus = declare.getString("archivestatus");

                // The checks form an else-if chain, so each return gets at most one message,
                // namely from the first rule it breaks, and billstatus must be "C".
                if (!"C".equals(billStatus)) {
                    message.append(String.format(ResManager.loadKDString("已审核的申报表才能取消申报: %1$s %2$s 至 %3$s %4$s不符合条件", "DeclareListUnapplyOp_0", "taxc-bdtaxr"),
                                    org.getString("name"), skssqq, skssqz, typeName))
                            .append(SEPARATOR);
                } else if ("filed".equals(archivestatus)) {
                    message.append(String.format(ResManager.loadKDString("此申报表已经归档，请在会计电子档案里反归档后再取消申报: %1$s %2$s 至 %3$s %4$s不符合条件", "DeclareListUnapplyOp_1", "taxc-bdtaxr"),
                                    org.getString("name"), skssqq, skssqz, typeName))
                            .append(SEPARATOR);
                } else {
                    boolean deferpayapply;
                    // For VAT types that have an entry entity, deferral counts as applied if any
                    // entry row has deferpayapply1 set. All other returns read the header field
                    // deferpayapply.
                    if (type.contains("zzs") && declare.containsProperty("entryentity")) {
                        DynamicObjectCollection entryentity = declare.getDynamicObjectCollection("entryentity");
                        deferpayapply = entryentity.stream()
                                .anyMatch(e -> e.getBoolean("deferpayapply1"));
                    } else {
                        deferpayapply = declare.getBoolean("deferpayapply");
                    }
                    // Because && binds tighter than ||, a return is rejected when deferral
                    // applies, or when its pay status is non-blank and not payfailed, unpaid or
                    // nopay. For example, "paid" is rejected, while a blank status with no
                    // deferral passes.
                    if (!"payfailed".equals(declare.getString("paystatus")) &&
                            !"unpaid".equals(declare.getString("paystatus")) &&
                            !"nopay".equals(declare.getString("paystatus"))
                            && !StringUtils.isBlank(declare.getString("paystatus"))
                            || deferpayapply) {
                        message.append(String.format(ResManager.loadKDString("只有缴款状态为未缴款、缴款失败、无需缴款或未申请缓缴的数据可取消申报: %1$s %2$s 至 %3$s %4$s不符合条件", "DeclareListUnapplyOp_2", "taxc-bdtaxr"),
                                        org.getString("name"), skssqq, skssqz, typeName))
                                .append(SEPARATOR);
                    } else if (!"declared".equals(declare.getString("declarestatus"))) {
                        message.append(String.format(ResManager.loadKDString("只有申报状态为申报成功可取消申报: %1$s %2$s 至 %3$s %4$s不符合条件", "DeclareListUnapplyOp_3", "taxc-bdtaxr"),
                                        org.getString("name"), skssqq, skssqz, typeName))
                                .append(SEPARATOR);
                    } else if (!"0".equals(declareType)) {
                        message.append(String.format(ResManager.loadKDString("只有申报方式为手工申报可取消申报: %1$s %2$s 至 %3$s %4$s不符合条件", "DeclareListUnapplyOp_4", "taxc-bdtaxr"),
                                        org.getString("name"), skssqq, skssqz, typeName))
                                .append(SEPARATOR);
                    } else {
                        QFilter voucherFilter = new QFilter("isvoucher", "=", "1");
                        // The pay record's sbbid is compared as the string form of the return's
                        // id, and only records with isvoucher "1" count.
                        QFilter sbbidfilter = new QFilter("sbbid", "=", String.valueOf(declare.getLong("id")));
                        boolean exists = QueryServiceHelper.exists("bdtaxr_pay_record", new QFilter[]{sbbidfilter, voucherFilter});
                        if (exists) {
                            message.append(String.format(ResManager.loadKDString("只有未生成凭证的数据可进行取消申报操作: %1$s %2$s 至 %3$s %4$s不符合条件", "DeclareListUnapplyOp_5", "taxc-bdtaxr"),
                                            org.getString("name"), skssqq, skssqz, typeName))
                                    .append(SEPARATOR);
                        } else {
                            // 报表状态改为”编辑中“， 缴款状态改为"未缴款"，更新修改时间和修改人
                            declare.set("declarestatus", "editing");
                            // Besides the status resets, the modify time and the current user are
                            // stamped, and the declarer and payer ids are reset to 0.
                            declare.set("paystatus", "unpaid");
                            declare.set("modifytime", new Date());
                            declare.set("modifier", RequestContext.get().getUserId());
                            declare.set("declaretype", "");
                            declare.set("paytype", "");
                            declare.set("sbrq", null);
                            declare.set("paydate", null);
                            declare.set("payer", 0L);
                            declare.set("declarer", 0L);
                            // Passing returns are only collected here, and saving waits until
                            // every return has been checked.
                            modifyDynamicObjects.add(declare);
                        }
                    }
                }
            }
            // 如果提示信息不为空，直接返回，将提示信息返回给调用方
            String msg = message.toString();
            // A single rejected return blocks the whole batch, including returns that passed every
            // check.
            if (StringUtils.isNotBlank(msg)) {
                operationResult.setSuccess(false);
                operationResult.setMessage(msg);
                operationResult.setShowMessage(false);
                return;
            }
            if (!CollectionUtils.isEmpty(modifyDynamicObjects)) {
                List<Long> sbbIds = modifyDynamicObjects.stream().map(d -> d.getLong("id")).collect(Collectors.toList());
                // The deferral service is told which returns are being cancelled before the reset
                // returns are saved.
                DispatchServiceHelper.invokeBizService("taxc", "bdtaxr",
                        "DeferPayApplyService", "cancelDeclare", new Object[]{sbbIds});
                SaveServiceHelper.save(modifyDynamicObjects.toArray(new DynamicObject[modifyDynamicObjects.size()]));
                // The cancellation is logged once the batch is saved.
                for (DynamicObject declare : modifyDynamicObjects) {
                    String billno = declare.getString("billno");
                    String nsrtype = declare.getString("type");
                    // Only types starting with "qysds" get an operation log, and trimToEmpty keeps
                    // a null type from throwing.
                    if (StringUtils.trimToEmpty(nsrtype).startsWith("qysds")) {
                        // The log's target page comes from the template enum looked up by the
                        // return's type.
                        OperatorDialogUtils.operateDialog("qysds", TemplateEnum.getEnumByDeclareType(nsrtype).getDeclarePage(),
                                ResManager.loadKDString("取消申报", "DeclareListUnapplyOp_6", "taxc-bdtaxr"),
                                String.format(ResManager.loadKDString("编码为%s的申报表取消申报成功", "DeclareListUnapplyOp_7", "taxc-bdtaxr"), billno));
                    }
                }
                // Each cancelled return sends one taxable-list message carrying its period start
                // and end, type DECLARE and event CANCELAPPLY.
                modifyDynamicObjects.forEach(declare ->
                        DeclareMQSender.sendTaxableListMQ(declare, declare.getDate("skssqq"),
                                declare.getDate("skssqz"),
                                DeclareMQType.DECLARE.name(),
                                DeclareMQEvent.CANCELAPPLY.name()));
                doUpdateZzsPrePayBill(modifyDynamicObjects);
                operationResult.setSuccess(true);
            }
        }

    }

    /**
     * 更新增值税预缴单申报状态
     *
     * @param modifyDynamicObjects
     */
    private void doUpdateZzsPrePayBill(List<DynamicObject> modifyDynamicObjects) {
        // Only returns of type "zzsyjskb" have a prepay bill to update, and the bill is looked up
        // by the same id as the return.
        List<DynamicObject> yjList = modifyDynamicObjects.stream().filter(m -> "zzsyjskb".equals(m.getString("type"))).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(yjList)) {
            // Only the listed fields are loaded, which is enough for the reset below and for the
            // save.
            DynamicObject[] yjObjs = BusinessDataServiceHelper.load("tcvat_prepay_declare_bill", "id,declarer,sbrq,modifier,modifytime,declarestatus", new QFilter[]{new QFilter("id", "in", yjList.stream().map(y -> y.getLong("id")).collect(Collectors.toList()))});
            for (DynamicObject yjObj : yjObjs) {
                yjObj.set("modifytime", new Date());
                yjObj.set("modifier", RequestContext.get().getUserId());
                yjObj.set("sbrq", null);
                yjObj.set("declarer", 0L);
                // Each prepay bill goes back to "editing" with its declarer and declare date
                // cleared, matching the reset applied to the return.
                yjObj.set("declarestatus", "editing");
            }
            SaveServiceHelper.save(yjObjs);
        }
    }
}
