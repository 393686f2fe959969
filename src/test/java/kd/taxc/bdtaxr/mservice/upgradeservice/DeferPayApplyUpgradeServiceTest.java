/*
 * Checks the upgrade that creates pay records from declarations and takes each deadline from the
 * tax calendar. The declaration, entry, tax-main and calendar-entry tables live in the taxc
 * database and the admin division table lives in sys. The calendars themselves are saved as
 * tpo_tax_calendar objects. The service runs twice to show that records are not added again. A
 * declaration whose org address cannot be read as a division then makes the step fail.
 */
package kd.taxc.bdtaxr.mservice.upgradeservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.HostData;
import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

class DeferPayApplyUpgradeServiceTest {

    @Test
    void addsPayRecordsWithCalendarDeadlinesOnce() {
        HostData.reset();
        HostData.sql("taxc",
                "create table t_tctb_declare_main (fid bigint, fbqybtse decimal(10,2), fpayer bigint, fpaydate timestamp, fskssqz timestamp,"
                        + " forgid bigint, fnsrtype varchar(50), ftaxlimit varchar(10), fpaystatus varchar(10), fdeclarestatus varchar(10))",
                "create table t_tctb_declare_entry (fentryid bigint, fid bigint, fbqdybtse decimal(10,2))",
                "create table t_tctb_tax_main (forgid bigint, fregisteraddress varchar(20))",
                "create table t_tpo_tax_calendar_entry (fid bigint, fcity bigint, fprovinces bigint)",
                // a paid VAT declaration of org 1 (address 11 has its own calendar) with two entry rows
                "insert into t_tctb_declare_main values (1, 300, 9, '2024-04-10 00:00:00', '2024-03-31 00:00:00', 1, 'zzsybnsr', 'month', 'paid', 'declared')",
                "insert into t_tctb_declare_entry values (11, 1, 100), (12, 1, 200)",
                // a declared, unpaid income tax declaration of org 2, whose address 22 falls back to province 20
                "insert into t_tctb_declare_main values (2, 50, 0, null, '2024-03-31 00:00:00', 2, 'qysdsjb', 'season', 'unpaid', 'declared')",
                "insert into t_tctb_tax_main values (1, '11'), (2, '22')",
                "insert into t_tpo_tax_calendar_entry values (1, 11, 10), (2, 0, 20)");
        // Division 22 has parent 20, which is how org 2's address reaches the calendar entry of
        // province 20 with city 0.
        HostData.sql("sys", "create table t_bd_admindivision (fid bigint, fparentid bigint)", "insert into t_bd_admindivision values (22, 20)");
        // The calendar for city 11 of province 10, whose April value makes 2024-04-15 the deadline
        // for declaration 1.
        calendar(11L, 10L, "1", "2", "4月15日");
        calendar(0L, 20L, "2", "1", "4月18日");
        IUpgradeService service = (IUpgradeService) ServiceFactory.getService("DeferPayApplyUpgradeService");

        assertTrue(service.beforeExecuteSqlWithResult("1", "1", "taxc", "x.sql").isSuccess());
        // The second run must not add records: the assertion below still expects exactly three.
        service.beforeExecuteSqlWithResult("1", "1", "taxc", "x.sql");

        List<String> records = HostData.rows("select fsbbid, fsbbentryid, fyjje, fsjje, fsyqjje, fpaystatus, fdeadline from t_bdtaxr_pay_record").stream()
                .map(DeferPayApplyUpgradeServiceTest::text).sorted().collect(Collectors.toList());
        // Declaration 1 is paid, so each of its entries, 100 and 200, is fully paid with 0 left
        // and status 1. Declaration 2 has no entries, so it gets one record with entry 0: 50 due,
        // 0 paid, 50 left and status 2.
        assertEquals(List.of("1/11/100/100/0/1/2024-04-15", "1/12/200/200/0/1/2024-04-15", "2/0/50/0/50/2/2024-04-18"), records);

        // an org whose registered address is not a division id fails the step
        HostData.sql("taxc", "insert into t_tctb_declare_main values (3, 10, 0, null, '2024-03-31 00:00:00', 3, 'qysdsjb', 'season', 'unpaid', 'declared')",
                "insert into t_tctb_tax_main values (3, 'abc')");
        assertFalse(service.beforeExecuteSqlWithResult("1", "1", "taxc", "x.sql").isSuccess());
    }

    /**
     * Saves one 2024 calendar with a single entry row. Only the april column is set, so only April
     * deadlines can be found.
     */
    private static void calendar(Long city, Long province, String taxtype, String methods, String april) {
        DynamicObject cal = BusinessDataServiceHelper.newDynamicObject("tpo_tax_calendar");
        cal.set("year", "2024");
        DynamicObject entry = cal.getDynamicObjectCollection("entryentity").addNew();
        entry.set("city", city);
        entry.set("provinces", province);
        entry.set("taxtype", taxtype);
        entry.set("methods", methods);
        entry.set("april", april);
        SaveServiceHelper.save(new DynamicObject[]{cal});
    }

    /**
     * Turns a record into sbbid/entry/due/paid/left/status/date for comparing as text.
     * stripTrailingZeros alone would print 100.00 as 1E+2, so toPlainString gives 100. The first
     * ten characters of the timestamp text keep only the date.
     */
    private static String text(Map<String, Object> r) {
        return r.get("FSBBID") + "/" + r.get("FSBBENTRYID") + "/" + ((java.math.BigDecimal) r.get("FYJJE")).stripTrailingZeros().toPlainString()
                + "/" + ((java.math.BigDecimal) r.get("FSJJE")).stripTrailingZeros().toPlainString()
                + "/" + ((java.math.BigDecimal) r.get("FSYQJJE")).stripTrailingZeros().toPlainString()
                + "/" + r.get("FPAYSTATUS") + "/" + ((Timestamp) r.get("FDEADLINE")).toString().substring(0, 10);
    }
}
