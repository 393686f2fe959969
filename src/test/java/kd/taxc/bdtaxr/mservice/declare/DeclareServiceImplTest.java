/*
 * Checks DeclareService through the dispatch helper. generateSbb evaluates a template's formulas
 * over the posted data, stores the declaration, its data rows and risk rows, and answers the
 * computed data. queryData reads the saved values back, and resetBySbbId clears them. template()
 * sets up a ccxws template with one calculation formula (formulatype "1") and one risk check
 * ("2"). generateYhs() sets up a yhs template whose formulas are saved before the formulas they
 * read.
 */
package kd.taxc.bdtaxr.mservice.declare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.HostData;

public class DeclareServiceImplTest {

    /**
     * Data keys take the form entity#row#field; for example tcret_ccxws_zb_hb#1#ybtse is field
     * ybtse of row 1.
     */
    static final String ZB = "tcret_ccxws_zb_hb";

    /** A ccxws template with one data entity, a calculation formula and a risk formula. */
    public static void template() {
        MainEntityType type = new MainEntityType(ZB);
        for (String field : new String[]{"ybse", "jmse", "ybtse"}) {
            type.addProperty(new DynamicProperty(field, BigDecimal.class, field));
        }
        EntityMetadataCache.register(type);
        DynamicObject template = HostData.save("bdtaxr_template", "type", "ccxws", "entities", ZB);
        // ybtse = ybse - jmse.
        HostData.save("bdtaxr_formula", "template", template.getPkValue(), "type", "ccxws", "formulatype", "1",
                "formulakey", ZB + "#1#ybtse", "formula", ZB + "#1#ybse - " + ZB + "#1#jmse");
        // The risk check fails when ybtse is negative and stores the message given here.
        HostData.save("bdtaxr_formula", "template", template.getPkValue(), "type", "ccxws", "formulatype", "2",
                "formulakey", ZB + "#1#ybtse", "formulaname", "应补退税额", "formula", ZB + "#1#ybtse >= 0", "message", "应补退税额不能为负");
    }

    private static Map<String, Object> call(String method, String json) {
        String answer = DispatchServiceHelper.invokeBizService("taxc", "bdtaxr", "DeclareService", method, json);
        // A null answer stays null, which is how resetBySbbId reports.
        return answer == null ? null : SerializationUtils.fromJsonString(answer, Map.class);
    }

    public static Map<String, Object> generate(String jmse) {
        // ybse is fixed at 100 and only jmse varies. sm is not a registered property, yet
        // queryData returns it.
        return call("generateSbb", "{\"orgId\":1,\"templateType\":\"ccxws\",\"skssqq\":\"2024-01-01\",\"skssqz\":\"2024-03-31\","
                + "\"data\":{\"" + ZB + "#1#ybse\":\"100\",\"" + ZB + "#1#jmse\":\"" + jmse + "\",\"" + ZB + "#1#sm\":\"房产税\"}}");
    }

    static final String MX = "tcret_yhs_mx#";

    /** A yhs template whose calculation formulas are stored before the ones they read. */
    private static Map<String, Object> generateYhs(String data) {
        MainEntityType type = new MainEntityType("tcret_yhs_mx");
        for (String field : new String[]{"jsyj", "sysl", "ynse", "jmse", "ybtse", "tzje"}) {
            type.addProperty(new DynamicProperty(field, BigDecimal.class, field));
        }
        EntityMetadataCache.register(type);
        // The template is saved once per test, so a second call within the same test reuses it.
        if (!QueryServiceHelper.exists("bdtaxr_template", new QFilter[]{new QFilter("type", "=", "yhs")})) {
            Object template = HostData.save("bdtaxr_template", "type", "yhs", "entities", "tcret_yhs_mx").getPkValue();
            // Traced with YHS_DATA: ynse = 1000000 × 0.0003 = 300, jmse = 300 × jmbl 0.5 = 150,
            // and ybtse = 300 − 150 = 150, even though ybtse's formula is stored first. Row 2's
            // tzje formula names an unknown parameter and yields no value.
            String[][] formulas = {{"1", "1#ybtse", MX + "1#ynse - " + MX + "1#jmse"}, {"1", "1#ynse", MX + "1#jsyj * " + MX + "1#sysl"},
                    {"1", "1#jmse", MX + "1#ynse * jmbl"}, {"1", "2#tzje", "nosuchparam"}, {"2", "1#ybtse", MX + "1#ybtse > 0"}};
            for (String[] f : formulas) {
                HostData.save("bdtaxr_formula", "template", template, "type", "yhs", "formulatype", f[0], "formulakey", MX + f[1], "formula", f[2]);
            }
        }
        return call("generateSbb", "{\"orgId\":9,\"templateType\":\"yhs\",\"skssqq\":\"2024-01-01\",\"skssqz\":\"2024-03-31\","
                + "\"extendParams\":{\"jmbl\":0.5},\"data\":" + data + "}");
    }

    private static final String YHS_DATA = "{\"" + MX + "1#jsyj\":\"1000000\",\"" + MX + "1#sysl\":\"0.0003\"}";

    @BeforeEach
    void setUp() {
        HostData.reset();
        // Every test starts with the ccxws template in a reset store.
        template();
    }

    @Test
    void generatesChecksAndUpdatesOneDeclaration() {
        Map<String, Object> first = generate("130");
        Object id = first.get("id");
        // 100 − 130 = −30, answered with two decimals; the failed check sets riskstatus "1" and
        // saves the risk message.
        assertEquals("-30.00", ((Map<?, ?>) first.get("data")).get(ZB + "#1#ybtse"));
        DynamicObject declare = BusinessDataServiceHelper.loadSingle(id, "tcvat_nsrxx");
        assertEquals("1", declare.getString("riskstatus"));
        assertEquals("应补退税额不能为负", QueryServiceHelper.queryOne("bdtaxr_declare_risk", "message", null).getString("message"));

        // The same org and period reuse the declaration id. 100 − 20 = 80 clears the risk, and the
        // old data row is replaced rather than added to.
        Map<String, Object> second = generate("20");
        assertEquals(id, second.get("id"));
        assertEquals("80.00", ((Map<?, ?>) second.get("data")).get(ZB + "#1#ybtse"));
        assertEquals("0", BusinessDataServiceHelper.loadSingle(id, "tcvat_nsrxx").getString("riskstatus"));
        assertEquals(0, QueryServiceHelper.query("bdtaxr_declare_risk", "id", null).size());
        assertEquals(1, QueryServiceHelper.query(ZB, "id", null).size());

        declare = BusinessDataServiceHelper.loadSingle(id, "tcvat_nsrxx");
        declare.set("declarestatus", "declared");
        SaveServiceHelper.save(new DynamicObject[]{declare});
        // Once the declaration is declared, generation is refused and the stored ybtse stays 80.
        Map<String, Object> refused = generate("0");
        assertEquals("申报表已审核或已申报，不能重新生成", refused.get("errorMessage"));
        assertEquals(0, new BigDecimal("80").compareTo(QueryServiceHelper.queryOne(ZB, "ybtse", null).getBigDecimal("ybtse")));
    }

    @Test
    void queriesAndResetsTheSavedData() {
        Object id = generate("130").get("id");

        Map<?, ?> data = (Map<?, ?>) call("queryData", "{\"id\":" + id + "}").get("data");
        assertEquals("100.00", data.get(ZB + "#1#ybse"));
        assertEquals("房产税", data.get(ZB + "#1#sm"));

        // Reset deletes the declaration's data rows and risks and returns its status to editing.
        assertNull(call("resetBySbbId", "{\"id\":" + id + "}"));
        assertTrue(QueryServiceHelper.query(ZB, "id", new QFilter[]{new QFilter("sbbid", "=", id)}).isEmpty());
        assertTrue(QueryServiceHelper.query("bdtaxr_declare_risk", "id", null).isEmpty());
        assertEquals("editing", BusinessDataServiceHelper.loadSingle(id, "tcvat_nsrxx").getString("declarestatus"));
    }

    @Test
    void keepsEveryDigitOfARate() {
        // The rate keeps all four decimals. The second call posts no data and still gets 1000000 ×
        // 0.0003 = 300.00 from the values saved by the first call.
        assertEquals("0.0003", ((Map<?, ?>) generateYhs(YHS_DATA).get("data")).get(MX + "1#sysl"));
        assertEquals("300.00", ((Map<?, ?>) generateYhs("{}").get("data")).get(MX + "1#ynse"));
    }

    @Test
    void formulasSeeTheResultsOfTheFormulasTheyRead() {
        Map<String, Object> answer = generateYhs(YHS_DATA);
        assertEquals("150.00", ((Map<?, ?>) answer.get("data")).get(MX + "1#ybtse"));
        assertEquals("0", BusinessDataServiceHelper.loadSingle(answer.get("id"), "tcvat_nsrxx").getString("riskstatus"));
    }

    @Test
    void leavesANullResultWithoutAValue() {
        Map<String, Object> answer = generateYhs(YHS_DATA);
        // A null formula result is left out of the data map and the dynamic rows, and no row 2 is
        // stored.
        assertTrue(!((Map<?, ?>) answer.get("data")).containsKey(MX + "2#tzje"));
        assertTrue(!String.valueOf(answer.get("dynRowList")).contains("tzje"));
        assertNull(QueryServiceHelper.queryOne("tcret_yhs_mx", "tzje", new QFilter[]{new QFilter("rowno", "=", 2)}));
    }
}
