/*
 * Runs the bill tax configuration upgrade over condition rows in four config tables of the taxc
 * database, then checks the rewritten condition texts and JSON. It registers entity metadata for
 * ar_finarbill and fills t_bdtaxr_where_fields and its _l table, so field ids and names exist. It
 * then stores old FilterCondition JSON, fetches the service by name and runs it. Rows whose JSON
 * has a compare type or field the service cannot map must come back unchanged, and so must a row
 * holding an empty list.
 */
package kd.taxc.bdtaxr.mservice.upgradeservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.service.upgrade.IUpgradeService;
import kd.taxc.bdtaxr.HostData;
import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

class BillTaxConfigsUpgradeServiceTest {

    /**
     * An old-style filter of two rows inside one pair of brackets: billstatus compared with C, and
     * customer.number compared with C001, whose base data id is 1001.
     */
    private static final String OLD = "{\"_Type_\":\"FilterCondition\",\"FilterRow\":["
            + "{\"_Type_\":\"SimpleFilterRow\",\"LeftBracket\":\"(\",\"FieldName\":\"billstatus\",\"CompareType\":\"67\",\"Value\":[{\"Value\":\"C\"}],\"Logic\":\"1\"},"
            + "{\"_Type_\":\"SimpleFilterRow\",\"FieldName\":\"customer.number\",\"CompareType\":\"83\",\"Value\":[{\"Value\":\"C001\"}],"
            + "\"BaseDataIds\":[{\"Value\":\"1001\"}],\"RightBracket\":\")\",\"Logic\":\"0\"}]}";

    @Test
    void rewritesOldConditionsOfTheFourTables() {
        HostData.reset();
        // The combo items and captions registered here feed the condition text: value C is shown
        // as its item caption 已审核.
        MainEntityType bill = new MainEntityType("ar_finarbill");
        bill.addProperty(new ComboProp("billstatus", "单据状态", new ValueMapItem("A", "暂存"), new ValueMapItem("C", "已审核")))
                .addProperty(new BasedataProp("customer", "客户编码"));
        EntityMetadataCache.register(bill);
        // The where-field ids 7 and 8 become the field ids in the new JSON. The name 客户 stored for
        // id 7 is the one the text shows for customer, while billstatus is shown with its property
        // caption.
        HostData.sql("taxc",
                "insert into t_bdtaxr_where_fields values (7, 'ar_finarbill', 'customer', 'customer'), (8, 'ar_finarbill', 'billstatus', 'billstatus')",
                "insert into t_bdtaxr_where_fields_l values ('7', 7, 'zh_CN', '客户'), ('8', 8, 'zh_CN', '状态')",
                "insert into t_bdtaxr_billtax_configs values (1, 'ar_finarbill', '" + OLD + "', 'old')",
                "insert into t_bdtaxr_billtax_element values (2, 1, 'ar_finarbill', '" + OLD + "', 'old')",
                "insert into t_bdtaxr_billtax_party values (3, 1, 'ar_finarbill', '[]', 'kept')",
                // a compare type and a field that have no counterpart any more: those conditions stay as they were
                "insert into t_bdtaxr_billtax_product values (4, 1, 'ar_finarbill', '" + OLD.replace("\"67\"", "\"59\"") + "', 'old')",
                "insert into t_bdtaxr_billtax_party values (5, 1, 'ar_finarbill', '" + OLD.replace("billstatus", "gone") + "', 'old')");
        IUpgradeService service = (IUpgradeService) ServiceFactory.getService("BillTaxConfigsUpgradeService");

        assertTrue(service.beforeExecuteSqlWithResult("1", "1", "taxc", "x.sql").isSuccess());

        Map<String, Object> config = HostData.rows("select * from t_bdtaxr_billtax_configs").get(0);
        // The first row's Logic value joins it to the next row with 或者. The customer row shows its
        // Value text C001, though the JSON below keeps the base data id.
        assertEquals("(单据状态 等于 已审核 或者 客户 不等于 C001) ", config.get("FCALLCONDITION"));
        List<Map<String, Object>> rows = SerializationUtils.fromJsonString((String) config.get("FCALLCONDITIONJSON"), List.class);
        assertEquals("billstatus", rows.get(0).get("fieldNumber"));
        assertEquals(List.of("C"), rows.get(0).get("value"));
        assertEquals(8, rows.get(0).get("field"));
        assertEquals("String", rows.get(0).get("fieldType"));
        assertEquals("customer", rows.get(1).get("fieldNumber"));
        // customer.number collapses to the customer field and takes the BaseDataIds value 1001,
        // not the shown number C001.
        assertEquals(List.of("1001"), rows.get(1).get("value"));
        assertEquals(1044116964349676544L, rows.get(1).get("conditon"));
        // The element table is rewritten from the same JSON, so it ends up with the same text as
        // the configs table.
        assertEquals(config.get("FCALLCONDITION"), HostData.rows("select * from t_bdtaxr_billtax_element").get(0).get("FELEMENTCONDITION"));
        // Row 3 holds an empty list, so its condition text is left as it was.
        assertEquals("kept", HostData.rows("select * from t_bdtaxr_billtax_party where fentryid = 3").get(0).get("FPARTYCONDITION"));
        assertEquals(OLD.replace("\"67\"", "\"59\""), HostData.rows("select * from t_bdtaxr_billtax_product").get(0).get("FPRODUCTCONDITIONJSON"));
        assertEquals(OLD.replace("billstatus", "gone"), HostData.rows("select * from t_bdtaxr_billtax_party where fentryid = 5").get(0).get("FPARTYCONDITIONJSON"));
    }
}
