/*
 * Checks the rule engine service. getRuleEnginData reads amounts for tax org 1 over a period from
 * each configured source table and returns one row per accounting setting. getAmount and
 * getLvtYzAmount convert single amounts. setUp registers the target entity and builds an unsaved
 * rule whose item number is A001. source() saves a data source with its org and date fields
 * flagged, and setting() appends an accounting setting to the rule. dto() passes the rule's
 * settings and the period to the service, and run() defaults to April–June 2024.
 */
package kd.taxc.bdtaxr.mservice.ruleEngine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.HostData;
import kd.taxc.bdtaxr.common.dto.RuleEngineDto;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.RuleEnginService;
import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

class RuleEnginServiceImplTest {

    private static final String ENTITY = "tccit_yj_profits_accdet";
    private final RuleEnginService service = ServiceFactory.getService(RuleEnginService.class);
    /**
     * Never saved; its setting entries reach the service through dto().
     */
    private DynamicObject rule;

    @BeforeEach
    void setUp() {
        HostData.reset();
        MainEntityType type = new MainEntityType(ENTITY);
        // The filter condition is a text area of length 20. The first test expects the stored text
        // with spaces removed and cut off with an ellipsis.
        type.addProperty(new TextAreaProp("filtercondition", "过滤条件", 20)).addProperty(new DynamicProperty("exrate", BigDecimal.class, "汇率"));
        EntityMetadataCache.register(type);
        rule = BusinessDataServiceHelper.newDynamicObject("tccit_rule");
        rule.set("item", HostData.save("tccit_item", "number", "A001"));
    }

    @Test
    void sumsSourceRowsOfTheOrgAndItsRelatedOrgsInThePeriod() {
        DynamicObject table = source("ar_invoice", "org", "bizdate");
        // Org 2 is taken by tax org 1 from 2024-01-01, so its invoices count too.
        HostData.save("tctb_org_take_relation", "taxorg", 1L, "org", 2L, "startdate", "2024-01-01");
        // Rate 2 for the table and currencies named in the setting's exratejson.
        HostData.save("bd_exrate", "exratetable", 1L, "orgcur", 2L, "cur", 3L, "excval", new BigDecimal("2"), "effectdate", "2024-01-01");
        // Passing rows: 100 (org 1, C) and 50 (org 2, B). Their total of 150 becomes the fetch
        // amount, and 150 × direction −1 × rate 2 = −300.
        invoice(1L, "2024-04-10", "C", "100");
        invoice(2L, "2024-06-30", "B", "50");
        invoice(1L, "2024-05-01", "A", "7");     // fails the condition
        invoice(1L, "2024-07-01", "C", "9");     // after the period
        invoice(3L, "2024-05-01", "C", "11");    // another org
        DynamicObject setting = setting(table, "amount", "ar_invoice", null, "-1");
        // With the bracketed pair matching either status, rows C and B pass and row A fails,
        // giving 150.
        setting.set("conditionjson", "[{\"leftBracket\":\"(\",\"fieldNumber\":\"status\",\"conditonNumber\":\"=\",\"value\":[\"C\"],\"logic\":\"1\"},"
                + "{\"fieldNumber\":\"status\",\"conditonNumber\":\"=\",\"value\":[\"B\"],\"rightBracket\":\")\",\"logic\":\"0\"},"
                + "{\"fieldNumber\":\"amount\",\"conditonNumber\":\">\",\"value\":[\"0\"]}]");
        setting.set("filtercondition", "单据状态 等于 已审核 或者 单据状态 等于 已提交");
        setting.set("exratejson", "{\"exratetable\":1,\"orgcur\":2,\"cur\":3}");

        DynamicObject row = run().get(0);

        assertEquals(0, new BigDecimal("150").compareTo(row.getBigDecimal("fetchamount")));
        assertEquals(0, new BigDecimal("-300").compareTo(row.getBigDecimal("amount")));
        assertEquals(0, new BigDecimal("2").compareTo(row.getBigDecimal("exrate")));
        assertEquals("单据状态等于已审核或...", row.getString("filtercondition"));
        assertEquals("profits", row.getString("entrytype"));
        assertEquals("A001", row.getString("itemnumber"));
        assertEquals(table.getLong("id"), row.getLong("table"));
    }

    @Test
    void sumsAnAmountFieldOfAChildEntity() {
        DynamicObject table = source("ar_invoice", "org", "bizdate");
        // The header amount is 0; only the two entry amounts, 30 and −5, are read.
        DynamicObject invoice = invoice(1L, "2024-05-01", "C", "0");
        invoice.getDynamicObjectCollection("entry").addNew().set("amount", new BigDecimal("30"));
        invoice.getDynamicObjectCollection("entry").addNew().set("amount", new BigDecimal("-5"));
        SaveServiceHelper.save(new DynamicObject[]{invoice});
        DynamicObject setting = setting(table, "amount", "entry", null, "1");
        // Absolute values per row give 30 + 5 = 35. Taking the absolute of the sum would give 25.
        setting.set("absolute", true);

        assertEquals(0, new BigDecimal("35").compareTo(run().get(0).getBigDecimal("amount")));
    }

    @Test
    void readsGlBalancesByAccountingPeriod() {
        // Balances are dated by their period's begin date, so March and June lie around an
        // April–June window.
        DynamicObject table = source("gl_balance", "org", "period.begindate");
        DynamicObject march = period("2024-03-01", "2024-03-31");
        DynamicObject april = period("2024-04-01", "2024-04-30");
        DynamicObject june = period("2024-06-01", "2024-06-30");
        balance(march, "1", "5");
        balance(april, "10", "100");
        balance(june, "20", "200");
        // A plain sum over the window: April 100 + June 200 = 300, with March excluded.
        setting(table, "debitlocal", "gl_balance", null, "1");
        // qcye takes the opening balance of the first month in the window, April's 10.
        setting(table, "beginlocal", "gl_balance", "qcye", "1");
        // sqqms reads the month before the window, here March's debit 5.
        setting(table, "debitlocal", "gl_balance", "sqqms", "1");

        List<DynamicObject> rows = run();

        assertEquals(0, new BigDecimal("300").compareTo(rows.get(0).getBigDecimal("amount")));
        assertEquals(0, new BigDecimal("10").compareTo(rows.get(1).getBigDecimal("amount")));
        assertEquals(0, new BigDecimal("5").compareTo(rows.get(2).getBigDecimal("amount")));
    }

    @Test
    void takesTheOpeningBalanceOfTheFirstMonthAndTheClosingOfTheLastFromTdmBalances() {
        DynamicObject table = source("tdm_balance_new", "org", "period.begindate");
        for (String[] month : new String[][]{{"2024-04-01", "2024-04-30", "300", "310"}, {"2024-05-01", "2024-05-31", "310", "400"}, {"2024-06-01", "2024-06-30", "400", "350"}}) {
            HostData.save("tdm_balance_new", "org", 1L, "period", period(month[0], month[1]), "beginlocal", new BigDecimal(month[2]), "endlocal", new BigDecimal(month[3]));
        }
        // Opening balance of April, the first month: 300; closing balance of June, the last month:
        // 350.
        setting(table, "beginlocal", "tdm_balance_new", "qcye", "1");
        setting(table, "endlocal", "tdm_balance_new", "qmye", "1");

        List<DynamicObject> rows = run();

        assertEquals(0, new BigDecimal("300").compareTo(rows.get(0).getBigDecimal("amount")));
        assertEquals(0, new BigDecimal("350").compareTo(rows.get(1).getBigDecimal("amount")));
    }

    @Test
    void convertsByTheRateLatestInForceAtThePeriodEnd() {
        DynamicObject table = source("ar_invoice", "org", "bizdate");
        // The 7.3 rate starts after the 30 June period end, so 7.2 applies: |−125| × 7.2 = 900.
        for (String[] rate : new String[][]{{"7.1", "2023-01-01"}, {"7.2", "2024-01-01"}, {"7.3", "2024-07-01"}}) {
            HostData.save("bd_exrate", "exratetable", 1L, "orgcur", 2L, "cur", 3L, "excval", new BigDecimal(rate[0]), "effectdate", rate[1]);
        }
        invoice(1L, "2024-05-01", "C", "-125");
        DynamicObject setting = setting(table, "amount", "ar_invoice", null, "1");
        setting.set("absolute", true);
        setting.set("exratejson", "{\"exratetable\":1,\"orgcur\":2,\"cur\":3}");

        assertEquals(0, new BigDecimal("900").compareTo(run().get(0).getBigDecimal("amount")));
    }

    @Test
    void readsFinanceStatementsOfTheOrgsDeclarationsInThePeriod() {
        DynamicObject table = source("tdm_finance_main", "org", "skssqz");
        // Only the statement with skssqz 30 June falls inside the period, so its bqje of 70 is
        // read.
        Object june = HostData.save("tdm_finance_main", "org", 1L, "skssqz", "2024-06-30").getPkValue();
        Object march = HostData.save("tdm_finance_main", "org", 1L, "skssqz", "2024-03-31").getPkValue();
        HostData.save("tdm_finance_lrb", "sbbid", june, "bqje", new BigDecimal("70"));
        HostData.save("tdm_finance_lrb", "sbbid", march, "bqje", new BigDecimal("5"));
        setting(table, "bqje", "tdm_finance_lrb", null, "1");

        assertEquals(0, new BigDecimal("70").compareTo(run().get(0).getBigDecimal("amount")));
    }

    @Test
    void groupsAmountsByTheMappedIdsOfTheTaxOrg() {
        DynamicObject table = source("ar_invoice", "org", "bizdate");
        // Tax org 1 maps to customer ids 501 and 502.
        DynamicObject map = HostData.save("tctb_access_map", "business", "bd_customer");
        map.getDynamicObjectCollection("entryentity").addNew().set("taxorg", 1L);
        map.getDynamicObjectCollection("entryentity").get(0).set("mappingid", 501L);
        map.getDynamicObjectCollection("entryentity").addNew().set("taxorg", 1L);
        map.getDynamicObjectCollection("entryentity").get(1).set("mappingid", 502L);
        SaveServiceHelper.save(new DynamicObject[]{map});
        // Links the source's customer field to the access map.
        DynamicObject customer = table.getDynamicObjectCollection("entryentity").addNew();
        customer.set("fieldname", "customer");
        customer.set("fieldsubname", "ar_invoice");
        customer.set("accessmap", map.getPkValue());
        SaveServiceHelper.save(new DynamicObject[]{table});
        // Customer 501 has 10 and 5; customer 503 has 40 but is not mapped.
        for (long[] row : new long[][]{{501, 10}, {501, 5}, {503, 40}}) {
            HostData.save("ar_invoice", "org", 1L, "bizdate", "2024-05-01", "customer", row[0], "amount", new BigDecimal(row[1]));
        }
        setting(table, "amount", "ar_invoice", null, "1");
        RuleEngineDto dto = dto("2024-04-01", "2024-06-30");
        dto.setEnableGroupByMappingField(true);

        List<DynamicObject> rows = (List<DynamicObject>) service.getRuleEnginData(dto);

        // Customer 501 sums to 15, customer 502 gets a zero row, and customer 503 is absent.
        assertEquals(List.of("bd_customer/501/15", "bd_customer/502/0"), rows.stream().map(r -> r.getString("mappingtype") + "/" + r.getLong("mappingid")
                + "/" + r.getBigDecimal("amount").stripTrailingZeros().toPlainString()).toList());
    }

    @Test
    void zeroesTheLastPeriodEndOfTheProfitStatementAtYearStart() {
        // No statement rows are saved; for a period starting on 1 January, both amounts are
        // expected to be zero.
        DynamicObject table = source("tdm_finance_main", "org", "skssqz");
        setting(table, "bqje", "tdm_finance_lrb", "sqqms", "1");

        DynamicObject row = run("2024-01-01", "2024-03-31").get(0);

        assertEquals(0, BigDecimal.ZERO.compareTo(row.getBigDecimal("fetchamount")));
        assertEquals(0, BigDecimal.ZERO.compareTo(row.getBigDecimal("amount")));
    }

    @Test
    void convertsAmountsByDirectionAndDataType() {
        BigDecimal amount = new BigDecimal("113");
        BigDecimal rate = new BigDecimal("0.13");
        // Direction −1 negates the amount: −113.
        assertEquals(0, new BigDecimal("-113").compareTo(service.getAmount(amount, "-1", null, null)));
        // 113 / (1 + 0.13) = 100.
        assertEquals(0, new BigDecimal("100").compareTo(service.getAmount(amount, "1", "jsflqs", rate)));
        // 113 / 4 = 28.25; a zero rate returns the amount unchanged instead of dividing.
        assertEquals(0, new BigDecimal("28.25").compareTo(service.getAmount(amount, "1", "cysldsqs", new BigDecimal("4"))));
        assertEquals(0, amount.compareTo(service.getAmount(amount, "1", "cysldsqs", BigDecimal.ZERO)));
        // The expected value equals 113 / 0.13 rounded to ten places (869.2307692308) times 1.13.
        assertEquals(0, new BigDecimal("982.230769230804").compareTo(service.getAmount(amount, "1", "sehshsj", rate)));
        assertEquals(0, new BigDecimal("110").compareTo(service.getLvtYzAmount(amount, "1", "yjjsflqs", rate, new BigDecimal("0.03"))));
    }

    /**
     * April–June 2024.
     */
    private List<DynamicObject> run() {
        return run("2024-04-01", "2024-06-30");
    }

    private List<DynamicObject> run(String start, String end) {
        return (List<DynamicObject>) service.getRuleEnginData(dto(start, end));
    }

    private RuleEngineDto dto(String start, String end) {
        RuleEngineDto dto = new RuleEngineDto();
        dto.setEntityType(ENTITY);
        dto.setRuleEnginEntityType(ENTITY);
        dto.setTaxorgid(1L);
        dto.setOrgId(1L);
        dto.setStartdate(DataStore.toDate(start));
        dto.setEnddate(DataStore.toDate(end));
        // The collection itself is passed. The tests read result rows in the order their settings
        // were appended.
        dto.setRuleSetAccounting(rule.getDynamicObjectCollection("entryentity"));
        return dto;
    }

    private DynamicObject setting(DynamicObject table, String field, String fieldsubname, String advancedconf, String direction) {
        DynamicObject amountfield = HostData.save("tctb_custom_field", "fieldname", field, "fieldsubname", fieldsubname);
        DynamicObject setting = rule.getDynamicObjectCollection("entryentity").addNew();
        setting.set("table", table);
        setting.set("amountfield", amountfield);
        // Defaults for every setting: no advanced configuration, signed amounts and no filter
        // text.
        setting.set("advancedconfjson", advancedconf);
        setting.set("datadirection", direction);
        setting.set("absolute", false);
        setting.set("filtercondition", "");
        return setting;
    }

    private static DynamicObject source(String entity, String orgField, String dateField) {
        DynamicObject table = BusinessDataServiceHelper.newDynamicObject("tctb_custom_datasource");
        table.set("name", entity);
        // Entry 0 flags the org field and entry 1 the date field, which the service uses to filter
        // by tax org and period.
        table.getDynamicObjectCollection("entryentity").addNew().set("fieldname", orgField);
        table.getDynamicObjectCollection("entryentity").get(0).set("orgstate", true);
        table.getDynamicObjectCollection("entryentity").addNew().set("fieldname", dateField);
        table.getDynamicObjectCollection("entryentity").get(1).set("datastate", true);
        SaveServiceHelper.save(new DynamicObject[]{table});
        return table;
    }

    private static DynamicObject invoice(Long org, String date, String status, String amount) {
        return HostData.save("ar_invoice", "org", org, "bizdate", date, "status", status, "amount", new BigDecimal(amount));
    }

    private static DynamicObject period(String begin, String end) {
        return HostData.save("bd_period", "begindate", begin, "enddate", end);
    }

    private static void balance(DynamicObject period, String begin, String debit) {
        HostData.save("gl_balance", "org", 1L, "period", period, "beginlocal", new BigDecimal(begin), "debitlocal", new BigDecimal(debit));
    }
}
