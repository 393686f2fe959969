/*
 * Checks the declare-report tree handler for the "sdsjt_bd" type, and checks that both report
 * factories answer null for a type they do not map. setUp resets HostData and seeds provision tabs
 * and fetch items. tree() builds a request for an org and bill number and loads the tree through
 * the handler. text() flattens the returned nodes into one string, so a whole tree shape fits in a
 * single assertion.
 */
package kd.taxc.bdtaxr.business.taxdeclare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.taxc.bdtaxr.HostData;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttree.DeclareReportTreeFactory;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportworkflow.DeclareReportWorkFlowFactory;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

class DeclareReportFactoryTest {

    private DynamicObject summary;
    private DynamicObject loss;

    @BeforeEach
    void setUp() {
        // Resetting first means each test sees only the rows saved below.
        HostData.reset();
        loss = HostData.save("tpo_provision_tab", "number", "DGKS0010", "name", "亏损");
        HostData.save("tpo_provision_tab", "number", "DGZC0010", "name", "资产");
        summary = HostData.save("tpo_provision_tab", "number", "DGHZ0010", "name", "汇总");
        // Saved with summary as its parent, so the expected text shows it nested as 汇总(暂差永差管理).
        HostData.save("tpo_provision_tab", "number", "DGYE0010", "name", "暂差永差管理", "parent", summary);
        // Only QSX-ZC is enabled. The first assertion expects the 资产 tab and leaves out the 亏损
        // tab.
        HostData.save("itp_fetchitem", "number", "QSX-ZC", "enable", "1");
        HostData.save("itp_fetchitem", "number", "QSX-KS", "enable", "0");
    }

    private static Map<String, Object> tree(Long org, String billno) {
        DeclareRequestModel request = new DeclareRequestModel();
        request.setOrgId(org);
        // taxsystem "1" matches the taxationsys 1L on the draft tab saved in the first test.
        request.setBusinessMap(Map.of("taxsystem", "1", "billno", billno));
        // The result map carries the default selection under the key given here, which the first
        // test reads as "selected".
        return DeclareReportTreeFactory.createHandler("sdsjt_bd").loadTree(request, "selected", "list");
    }

    private static String text(List<TreeNode> nodes) {
        // Recursive: each node's children are joined inside parentheses after its text, and
        // siblings are comma separated. A node with null children adds nothing, giving for example
        // "汇总(暂差永差管理),资产".
        return nodes.stream().map(n -> n.getText() + (n.getChildren() == null ? "" : "(" + text(n.getChildren()) + ")")).collect(Collectors.joining(","));
    }

    @Test
    void draftTreeShowsSharedThenEnabledTabsOrTheDraftsOwn() {
        Map<String, Object> data = tree(1L, "D-1");
        assertEquals("汇总(暂差永差管理),资产", text((List<TreeNode>) data.get("treeData")));
        assertEquals("暂差永差管理", data.get("selected"));

        // The parameter is set for org 2 only, so the tree of org 2 loses the nested child while
        // org 1 keeps it.
        SystemParamServiceHelper.setAppParameter("itp", "xsdysdswqrdg", 2L, "false");
        assertEquals("汇总,资产", text((List<TreeNode>) tree(2L, "D-1").get("treeData")));

        // A draft with bill number D-2 and its own tab row; its tree then shows only that tab, 亏损,
        // even though its fetch item is disabled.
        DynamicObject draft = HostData.save("itp_draft_query_list", "billno", "D-2");
        HostData.save("itp_draft_tab", "draftid", draft.getPkValue(), "taxationsys", 1L, "tab", loss);
        assertEquals("亏损", text((List<TreeNode>) tree(1L, "D-2").get("treeData")));
    }

    @Test
    void factoriesAnswerNullForUnmappedTypes() {
        // "zzsybnsr" has no mapping, so both factories return null rather than throwing.
        assertNull(DeclareReportTreeFactory.createHandler("zzsybnsr"));
        assertNull(DeclareReportWorkFlowFactory.createHandler("zzsybnsr"));
    }
}
