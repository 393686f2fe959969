/*
 * Checks the list plugin for base-init bills: newest-first sort, default status filter, a
 * hyperlink that opens a guide form, and the packaged submit, unsubmit and audit operations. setUp
 * resets the store, saves a root org with parameter bdaudittype "2", and registers display names
 * for the three sub-bill entities that the error messages quote. init() saves one init bill
 * together with its tax-main, org-mapping and parameter-apply sub-bills. operate() wires a fresh
 * ListView into the plugin and calls beforeDoOperation the way the host list does. The submit
 * tests then read the sub-bill statuses back through statuses().
 */
package kd.taxc.bdtaxr.formplugin.init;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.taxc.bdtaxr.HostData;

class AbstractBaseInitConfigListPluginTest {

    private static final String INIT = "tam_base_init";
    /**
     * JUnit creates a new test instance per method by default, so every test gets its own plugin.
     */
    private final AbstractBaseInitConfigListPlugin plugIn = new AbstractBaseInitConfigListPlugin();
    /**
     * Reassigned by every operate() call, so the assertions read the notifications of the latest
     * operation.
     */
    private ListView view;
    private Long root;

    @BeforeEach
    void setUp() {
        HostData.reset();
        root = (Long) HostData.save("bos_org", "number", "root").getPkValue();
        // "2" is the packaged mode that the submit tests rely on;
        // separateApprovalRefusesPackagedOperations switches the root org to "1".
        SystemParamServiceHelper.setAppParameter("tctb", "bdaudittype", root, "2");
        // Registered display names such as 组织映射 reappear inside the plugin's error messages.
        for (String[] meta : new String[][]{{"tctb_tax_main", "纳税主体"}, {"tctb_org_mapping", "组织映射"}, {"tctb_taxparam_apply", "参数申请"}}) {
            EntityMetadataCache.register((MainEntityType) new MainEntityType(meta[0]).setDisplayName(meta[1]));
        }
    }

    private static DynamicObject org(long id) {
        DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
        org.set("id", id);
        // The number "ORG" + id, for example ORG1, is what the messages quote as the org.
        org.set("number", "ORG" + id);
        return org;
    }

    /** An init bill of the org with its three sub-bills in the given statuses. */
    private static DynamicObject init(long orgId, String taxMain, String mapping, String param) {
        HostData.save("tctb_tax_main", "org", orgId, "billstatus", taxMain);
        // The mapping number "M" + orgId, for example M2, is quoted when the mapping is refused.
        HostData.save("tctb_org_mapping", "org", orgId, "status", mapping, "number", "M" + orgId);
        HostData.save("tctb_taxparam_apply", "org", orgId, "billstatus", param);
        // Marks the tax-main task complete, leaving the other task flags to each test.
        return HostData.save(INIT, "org", org(orgId), "billno", "INIT" + orgId, "istaxmaincomplete", "1");
    }

    private static ListSelectedRowCollection rows(DynamicObject... bills) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (DynamicObject bill : bills) {
            // A selected row carries only the bill's primary key.
            rows.add(new ListSelectedRow(bill.getPkValue()));
        }
        return rows;
    }

    /** The host's list view calls beforeDoOperation with the view's selection and the operation's rows. */
    private BeforeDoOperationEventArgs operate(String key, ListSelectedRowCollection selected, ListSelectedRowCollection operated) {
        // The view's selection and the operation's rows are passed separately.
        // aFailedSubmitUndoesTheEarlierSteps selects two bills but operates on one, and the error
        // there names the second bill's parameter apply.
        view = new ListView(INIT, selected);
        plugIn.setView(view);
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new AbstractOperate(key), operated);
        plugIn.beforeDoOperation(args);
        return args;
    }

    private static List<String> statuses(String entity, String field) {
        // A null filter loads every row of the entity, so each check covers all sub-bills in the
        // store.
        return Arrays.stream(BusinessDataServiceHelper.load(entity, field, null)).map(r -> r.getString(field)).toList();
    }

    @Test
    void ordersByNewestDefaultsTheStatusFilterAndOpensTheGuide() {
        SetFilterEvent filter = new SetFilterEvent();
        plugIn.setFilter(filter);
        assertEquals("createtime desc", filter.getOrderBy());
        FilterColumn status = new FilterColumn("billstatus");
        plugIn.filterContainerInit(new FilterContainerInitArgs(List.of(new FilterColumn("org"), status)));
        assertArrayEquals(new Object[]{"A", "B"}, status.getDefaultValues());

        DynamicObject bill = init(7L, "A", "A", "A");
        // An empty selection; the click event carries its own row.
        plugIn.setView(view = new ListView(INIT, rows()));
        HyperLinkClickArgs click = new HyperLinkClickArgs(new HyperLinkClickEvent(new BillList(INIT, new ListSelectedRow(bill.getPkValue()))));
        plugIn.billListHyperLinkClick(click);
        // The click is cancelled and the guide form is shown in its place, opened with the org id
        // and bill id as custom parameters.
        assertTrue(click.isCancel());
        FormShowParameter guide = view.getShownForms().get(0);
        assertEquals("tam_base_init_guide", guide.getFormId());
        assertEquals(Map.of("org", 7L, "id", bill.getPkValue()), guide.getCustomParams());
        assertEquals(ShowType.MainNewTabPage, guide.getOpenStyle().getShowType());
    }

    @Test
    void packagedSubmitChecksTasksAndSubBillsThenSubmitsThem() {
        DynamicObject unfinished = init(1L, "A", "A", "A");
        // With the org-mapping task flagged "0", submit is refused and the message names that task
        // for org ORG1.
        unfinished.set("isorgmappingcomplete", "0");
        SaveServiceHelper.save(new DynamicObject[]{unfinished});
        assertTrue(operate("submit", rows(unfinished), rows(unfinished)).isCancel());
        assertEquals("税务组织【ORG1】-初始化配置任务【税务组织映射关系】未完成，请完成后提交单据。\r\n", view.getErrorNotifications().get(0));

        // statuses() reads every row, so the store is rebuilt before each case to hold only that
        // case's bills.
        HostData.reset();
        setUp();
        // The mapping is already in status "B", so submit is refused because only "A" rows may be
        // submitted.
        DynamicObject submitted = init(2L, "A", "B", "A");
        assertTrue(operate("submit", rows(submitted), rows(submitted)).isCancel());
        assertEquals("税务组织【ORG2】-组织映射【M2】非暂存状态，只有暂存的数据才允许提交。", view.getErrorNotifications().get(0));

        HostData.reset();
        setUp();
        DynamicObject ready = init(3L, "A", "A", "A");
        // All three sub-bills are in "A" and all tasks are complete, so the operation goes on and
        // each sub-bill moves from A to B.
        assertFalse(operate("submit", rows(ready), rows(ready)).isCancel());
        assertEquals(List.of("B"), statuses("tctb_tax_main", "billstatus"));
        assertEquals(List.of("B"), statuses("tctb_org_mapping", "status"));
        assertEquals(List.of("B"), statuses("tctb_taxparam_apply", "billstatus"));
    }

    @Test
    void aFailedSubmitUndoesTheEarlierSteps() {
        DynamicObject ready = init(4L, "A", "A", "A");
        // Its parameter apply is in status "C", which makes the packaged submit fail part way.
        DynamicObject other = init(5L, "A", "A", "C");

        BeforeDoOperationEventArgs args = operate("submit", rows(ready, other), rows(ready));

        assertTrue(args.isCancel());
        // Tax main and org mapping of both bills are still "A", so the steps already done were
        // undone after the parameter-apply step failed.
        assertTrue(view.getErrorNotifications().get(0).startsWith("参数申请data "));
        assertEquals(List.of("A", "A"), statuses("tctb_tax_main", "billstatus"));
        assertEquals(List.of("A", "A"), statuses("tctb_org_mapping", "status"));
    }

    @Test
    void separateApprovalRefusesPackagedOperations() {
        DynamicObject bill = init(6L, "A", "A", "A");
        // Switched to "1" after the bill exists, so only the approval mode differs from the
        // passing case.
        SystemParamServiceHelper.setAppParameter("tctb", "bdaudittype", root, "1");
        for (String key : new String[]{"submit", "unsubmit", "audit"}) {
            assertTrue(operate(key, rows(bill), rows(bill)).isCancel());
            assertTrue(view.getErrorNotifications().get(0).startsWith("参数“基础资料审批方式”值为“单独审批”"));
        }
        // None of the refused operations changed a sub-bill.
        assertEquals(List.of("A"), statuses("tctb_tax_main", "billstatus"));
    }
}
