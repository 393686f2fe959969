/*
 * Drives the declaration list plug-ins for submit and audit, rectify and cancel application
 * against in-memory host data. Each test saves tcvat_nsrxx declarations, and the run helper
 * replays the host's calls in order. First it calls initialize with the list entity type, an
 * option and a result whose success ids hold every selected row. Then it calls
 * beginOperationTransaction and afterExecuteOperationTransaction. The tests then check results,
 * stored rows, dispatched service calls, logs and published messages.
 */
package kd.taxc.bdtaxr.opplugin.declarelist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.mq.MessagePublisher;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.HostData;
import kd.taxc.bdtaxr.common.mq.DeclareMQSender;
import kd.taxc.bdtaxr.mservice.declare.DeclareServiceImplTest;

class DeclareListOpTest {

    private static final String LIST = "tcvat_zzs_declare_list";
    /**
     * The result of the latest run, replaced on each call of run.
     */
    private OperationResult result;

    @BeforeEach
    void setUp() {
        HostData.reset();
        // Maps the list form to the declaration bill, so rows saved as tcvat_nsrxx are reached
        // under the list name the plug-ins get.
        DataStore.registerListForm(LIST, "tcvat_nsrxx");
    }

    /** Runs the plug-in as the host runs it on the list: initialized, then its events with the selected rows. */
    private <T extends AbstractOperationServicePlugIn> T run(T plugIn, String operation, OperateOption option, DynamicObject... rows) {
        result = new OperationResult();
        // Every row starts out counted as a success; the plug-in has to take out the rows it
        // refuses, as the first test checks.
        Arrays.stream(rows).forEach(r -> result.getSuccessPkIds().add(r.getPkValue()));
        plugIn.initialize(EntityMetadataCache.getDataEntityType(LIST), option, result);
        plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(operation, rows));
        plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(operation, rows));
        return plugIn;
    }

    /**
     * Saves a declaration of org 7, named 甲公司, for the first quarter of 2024 with the given type
     * and statuses. The org name, period and type show up in refusal messages.
     */
    private static DynamicObject declare(String type, String billstatus, String declarestatus, String paystatus) {
        DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
        org.set("id", 7L);
        org.set("name", "甲公司");
        return HostData.save("tcvat_nsrxx", "org", org, "type", type, "billno", "SBB-" + type, "skssqq", "2024-01-01", "skssqz", "2024-03-31",
                "billstatus", billstatus, "declarestatus", declarestatus, "paystatus", paystatus, "declaretype", "0");
    }

    private static String get(DynamicObject row, String field) {
        return BusinessDataServiceHelper.loadSingle(row.getPkValue(), "tcvat_nsrxx").getString(field);
    }

    @Test
    void submitAndAuditChangeStatusesAndReportFailingRows() {
        DynamicObject saved = declare("zzsybnsr", "A", "editing", "unpaid");
        DynamicObject submitted = declare("fjsf", "B", "editing", "unpaid");

        run(new DeclareListSubmitOp(), "submit", OperateOption.create(), saved, submitted);

        assertEquals("B", get(saved, "billstatus"));
        assertFalse(result.isSuccess());
        // Only the row that is not in status A is refused; the other row is still submitted and
        // stays in the success ids.
        assertEquals("data " + submitted.getPkValue() + " is not in status A", result.getMessage());
        assertEquals(List.of(saved.getPkValue()), result.getSuccessPkIds());

        // Counts the dispatch calls made so far, so the call from audit is found at that index.
        int missed = DispatchServiceHelper.getMissedCalls().size();
        run(new DeclareListSubmitOp(), "audit", OperateOption.create(), saved);
        assertTrue(result.isSuccess());
        assertEquals("C", get(saved, "billstatus"));
        Object[] sync = DispatchServiceHelper.getMissedCalls().get(missed);
        assertEquals("MbksTaxbookSyncService", sync[2]);
        // Element 4 holds the call's arguments; the first argument is the list of audited ids as
        // text.
        assertEquals(List.of(String.valueOf(saved.getPkValue())), ((Object[]) sync[4])[0]);

        // An unsaved row passed to unaudit leaves the saved declaration audited, so only the
        // selected rows are touched.
        run(new DeclareListSubmitOp(), "unaudit", OperateOption.create(), BusinessDataServiceHelper.newDynamicObject("tcvat_nsrxx"));
        assertEquals("C", get(saved, "billstatus"));
    }

    @Test
    void rectifyKeepsTheHistoryAndReopensADeclaredDeclaration() {
        // The template and generate helpers of the declare service test build a declaration with
        // data, whose values the history row must keep.
        DeclareServiceImplTest.template();
        Object id = DeclareServiceImplTest.generate("20").get("id");
        DynamicObject declare = BusinessDataServiceHelper.loadSingle(id, "tcvat_nsrxx");
        declare.set("billstatus", "C");
        declare.set("declarestatus", "declared");
        declare.set("paystatus", "paid");
        declare.set("payer", 3L);
        SaveServiceHelper.save(new DynamicObject[]{declare});
        OperateOption option = OperateOption.create();
        // msgInput carries the rectify cause, which is stored as causedesc in the history row.
        option.setVariableValue("msgInput", "数据有误");

        run(new DeclareListRectifyOp(), "rectify", option, declare);

        DynamicObject history = QueryServiceHelper.queryOne("bdtaxr_history_sbb", "sbbid,causedesc,declaredata", null);
        assertEquals(id, history.getLong("sbbid"));
        assertEquals("数据有误", history.getString("causedesc"));
        assertTrue(history.getString("declaredata").contains("\"tcret_ccxws_zb_hb#1#ybtse\":\"80.00\""));
        // After rectify the declaration is a gzsb version in editing state. It is unpaid, has
        // payer 0 and is back in status B.
        assertEquals("gzsb|editing|unpaid|0|B", String.join("|", get(declare, "versiontype"), get(declare, "declarestatus"),
                get(declare, "paystatus"), get(declare, "payer"), get(declare, "billstatus")));
        String[] log = LogServiceHelper.getLogs().get(LogServiceHelper.getLogs().size() - 1);
        assertEquals("编号CCXWS" + id + "，更正申报操作成功", log[3]);

        // No msgInput is set this time; the run still ends in the refusal message, because the
        // declaration is no longer declared.
        run(new DeclareListRectifyOp(), "rectify", OperateOption.create(), declare);
        assertFalse(result.isSuccess());
        assertEquals("只有“申报成功”的数据，才能更正申报", result.getMessage());
    }

    @Test
    void cancelReopensDeclarationsDropsUnpaidRecordsAndPublishes() {
        // A prepay declaration (zzsyjskb) with two pay records, and a prepay bill stored under the
        // same id.
        DynamicObject prepay = declare("zzsyjskb", "C", "declared", "unpaid");
        HostData.save("bdtaxr_pay_record", "sbbid", prepay.getPkValue(), "paystatus", "2");
        HostData.save("bdtaxr_pay_record", "sbbid", prepay.getPkValue(), "paystatus", "1");
        HostData.save("tcvat_prepay_declare_bill", "id", prepay.getPkValue(), "declarestatus", "declared", "declarer", 5L);
        // Counts the messages already on the queue, so the one from this run is read at that
        // index.
        int published = MessagePublisher.getMessages(DeclareMQSender.TAXABLE_LIST_QUEUE).size();

        run(new DeclareListUnapplyOp(), "cancelapply", OperateOption.create(), prepay);

        assertTrue(result.isSuccess());
        assertEquals("editing|unpaid", get(prepay, "declarestatus") + "|" + get(prepay, "paystatus"));
        // The record with status 2 is removed and the record with status 1 is kept.
        assertEquals(List.of("1"), QueryServiceHelper.query("bdtaxr_pay_record", "paystatus", null).stream().map(r -> r.getString("paystatus")).toList());
        Map<?, ?> message = (Map<?, ?>) MessagePublisher.getMessages(DeclareMQSender.TAXABLE_LIST_QUEUE).get(published);
        assertEquals("CANCELAPPLY", message.get("event"));
        // The prepay bill with the declaration's id goes back to editing as well.
        assertEquals("editing", BusinessDataServiceHelper.loadSingle(prepay.getPkValue(), "tcvat_prepay_declare_bill").getString("declarestatus"));
    }

    @Test
    void cancelRefusesTheWholeBatchWhenARowFailsACheck() {
        DynamicObject unaudited = declare("zzsybnsr", "B", "declared", "unpaid");
        DynamicObject paid = declare("qysdsjb", "C", "declared", "paid");
        DynamicObject ok = declare("fjsf", "C", "declared", "unpaid");

        // The unaudited row and the paid row fail different checks, and each failure gives one
        // line of the message.
        run(new DeclareListUnapplyOp(), "cancelapply", OperateOption.create(), unaudited, paid, ok);

        assertFalse(result.isSuccess());
        String[] lines = result.getMessage().split(System.lineSeparator());
        assertEquals("已审核的申报表才能取消申报: 甲公司 2024年01月01日 至 2024年03月31日 增值税不符合条件", lines[0]);
        assertEquals("只有缴款状态为未缴款、缴款失败、无需缴款或未申请缓缴的数据可取消申报: 甲公司 2024年01月01日 至 2024年03月31日 企业所得税不符合条件", lines[1]);
        // The row that passed its checks is not cancelled either, because the whole batch is
        // refused.
        assertEquals("declared", get(ok, "declarestatus"));
    }
}
