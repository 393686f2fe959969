/*
 * Checks two pay services against rows stored through HostData, which is reset before each test so
 * stored rows never carry over. The first test maps fee names on a declaration's entries to fee
 * codes. The second stores main and summary rows for declaration 9. It then reads the pay entries
 * FcsCztdsysDimensionPayService generates for each tax type. Each entry is flattened to
 * item/project/amount/org/dimension.
 */
package kd.taxc.bdtaxr.business.pay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.HostData;
import kd.taxc.bdtaxr.business.pay.impl.QtsfDeclarePayService;
import kd.taxc.bdtaxr.business.pay.impl.ccxws.FcsCztdsysDimensionPayService;

class DeclarePayServiceTest {

    @BeforeEach
    void setUp() {
        HostData.reset();
    }

    @Test
    void otherFeesAnswerEntryRowsPerDeclarationAndFeeCodes() {
        DynamicObject fee = BusinessDataServiceHelper.newDynamicObject("totf_tysb_declare_main");
        // Entries are added in this order, so row 0 is the named fee and row 1 the unlisted one.
        fee.getDynamicObjectCollection("entryentity").addNew().set("zspm", "工会经费");
        fee.getDynamicObjectCollection("entryentity").addNew().set("zspm", "其他");
        SaveServiceHelper.save(new DynamicObject[]{fee});
        QtsfDeclarePayService service = new QtsfDeclarePayService();

        // getSubEntryMap groups entry rows by declaration id, and this declaration's rows are read
        // back by its id.
        List<DynamicObject> rows = service.getSubEntryMap(List.of(fee), "id").get(fee.getLong("id"));

        assertEquals("ghjf", service.getTaxType(fee, rows.get(0)));
        // A name with no known code gives null rather than a default code.
        assertNull(service.getTaxType(fee, rows.get(1)));
        List<String> codes = List.of("地方水利建设基金", "城镇垃圾处理费", "工会筹备金", "堤围防护费").stream().map(name -> {
            // An unsaved entry with only zspm set is enough to get a code back.
            DynamicObject entry = new DynamicObject();
            entry.set("zspm", name);
            return service.getTaxType(fee, entry);
        }).collect(Collectors.toList());
        assertEquals(List.of("sljsjj", "ljclf", "ghcbj", "dwfhf"), codes);
    }

    private static void sum(String entity, long sbbid, boolean xgm, String number, String payable, String relief) {
        // Each summary row links to one basic-info row with account org 31 and accorg 32; the
        // expected entries show price and land rows report 31 while hire rows report 32.
        DynamicObject source = HostData.save("tdm_fcs_basic_info", "accountorg", 31L, "accorg", 32L, "bizdimensionname", "项目A");
        HostData.save(entity, "sbbid", sbbid, "isxgm", xgm, "number", number, "name", "厂房" + number, "leasecontractno", "HT-" + number,
                "currentpayable", new BigDecimal(payable), "currentjmamount", new BigDecimal(relief), "sourceid", source);
    }

    @Test
    void propertyAndLandTaxEntriesArePayableLessReliefsPerSummaryRow() {
        // Main rows name the tax type and item for declaration 9 over the same period that the pay
        // record below uses.
        for (String[] item : new String[][]{{"房产税", "从价计征"}, {"房产税", "从租计征"}, {"城镇土地使用税", "一级土地"}}) {
            HostData.save("tcret_ccxws_zb_hb", "sbbid", 9L, "taxtype", item[0], "sm", item[1], "startdate", "2024-01-01", "enddate", "2024-03-31");
        }
        sum("tcret_pbt_fcs_price_sum", 9L, false, "P1", "100", "20");
        // The second P1 row is an xgm row with zero payable and relief 10, so P1's expected amount
        // is 100-20-10=70.
        sum("tcret_pbt_fcs_price_sum", 9L, true, "P1", "0", "10");
        // Hire rows show the lease contract number, HT-R1, as project number rather than the row
        // number.
        sum("tcret_pbt_fcs_hire_sum", 9L, false, "R1", "50", "0");
        // Land tax gives 30-5=25.
        sum("tcret_pbt_tds_sum", 9L, false, "T1", "30", "5");
        FcsCztdsysDimensionPayService service = new FcsCztdsysDimensionPayService();

        // fcs collects both property-tax items and cztdsys only the land item, with one entry per
        // summary number.
        assertEquals(List.of("从价计征/P1/70/31/项目A", "从租计征/HT-R1/50/32/项目A"), entries(service, "fcs"));
        assertEquals(List.of("一级土地/T1/25/31/项目A"), entries(service, "cztdsys"));
    }

    private static List<String> entries(FcsCztdsysDimensionPayService service, String taxtype) {
        DynamicObject payRecord = BusinessDataServiceHelper.newDynamicObject("bdtaxr_pay_record");
        payRecord.set("taxtype", taxtype);
        // Start and end match the main rows saved above.
        payRecord.set("skssqq", DataStore.toDate("2024-01-01"));
        payRecord.set("skssqz", DataStore.toDate("2024-03-31"));
        DynamicObjectCollection entries = payRecord.getDynamicObjectCollection("entryentity");
        service.generateEntryEntity(payRecord, entries, 9L);
        // Flattened and sorted so assertions do not depend on generation order; stripTrailingZeros
        // makes an amount of 70.00 read as 70.
        return entries.stream().map(e -> e.getString("taxitem") + "/" + e.getString("projectnumber") + "/" + e.getBigDecimal("yjjemx").stripTrailingZeros().toPlainString()
                + "/" + e.getString("accorg") + "/" + e.getString("bizdimensionname")).sorted().collect(Collectors.toList());
    }
}
