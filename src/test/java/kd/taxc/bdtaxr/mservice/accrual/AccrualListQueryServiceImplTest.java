/*
 * Checks the accrual list service: it rebuilds the list from declaration rows (tcvat_nsrxx) for a
 * date, a set of orgs and optional types, then queries it. The service answers rebuilds as JSON
 * with a success flag. setUp saves four declarations through declare(), each with billstatus "C".
 * text() turns result rows into sorted "org/type/status" strings.
 */
package kd.taxc.bdtaxr.mservice.accrual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.taxc.bdtaxr.HostData;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.mservice.api.accrual.AccrualListQueryService;
import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

class AccrualListQueryServiceImplTest {

    private final AccrualListQueryService service = ServiceFactory.getService(AccrualListQueryService.class);
    /**
     * 15 May falls in the May month and in the April–June quarter, but not in April.
     */
    private final Date may = DataStore.toDate("2024-05-15");

    @BeforeEach
    void setUp() {
        HostData.reset();
        declare(1L, "zzsybnsr", "2024-05-01", "2024-05-31", "declared");
        declare(1L, "qysdsjb", "2024-04-01", "2024-06-30", "editing");
        declare(2L, "zzsybnsr", "2024-05-01", "2024-05-31", "editing");
        // Org 1's April declaration, whose period does not hold 15 May.
        declare(1L, "zzsybnsr", "2024-04-01", "2024-04-30", "declared");
    }

    private static void declare(Long org, String type, String start, String end, String status) {
        HostData.save("tcvat_nsrxx", "org", org, "type", type, "skssqq", start, "skssqz", end, "declarestatus", status, "billstatus", "C");
    }

    private static List<String> text(List<Map<String, Object>> rows) {
        // Sorting keeps the comparison independent of the order the query returns.
        return rows.stream().map(r -> r.get("org") + "/" + r.get("sbbcategory") + "/" + r.get("declarestatus")).sorted().collect(Collectors.toList());
    }

    @Test
    void rebuildsAndQueriesTheListOfThePeriodHoldingTheDate() {
        // Rebuilds for org 1 only, with null types, and answers success.
        Map<?, ?> answer = SerializationUtils.fromJsonString(service.updateToDBByCondition(may, List.of(1L), null), Map.class);
        assertEquals(Boolean.TRUE, answer.get("success"));

        // Org 2 is queried but not rebuilt, and the April row's period misses the date, so only
        // org 1's two rows come back.
        assertEquals(List.of("1/qysdsjb/editing", "1/zzsybnsr/declared"), text(service.query(List.of(1L, 2L), List.of("zzsybnsr", "qysdsjb"), may)));
        assertEquals(List.of("1/qysdsjb/editing"), text(service.queryTaxableList(List.of(Map.of("org", 1L, "sbbcategory", "qysdsjb")), may)));
        // 1 July lies outside the April–June quarter, so nothing matches.
        assertTrue(service.query(List.of(1L), List.of("qysdsjb"), DataStore.toDate("2024-07-01")).isEmpty());

        // Rebuilding only zzsybnsr for org 1 keeps the qysdsjb row and adds no duplicate, so the
        // count stays 2.
        service.updateToDBByCondition(may, List.of(1L), List.of("zzsybnsr"));
        assertEquals(2, service.query(List.of(1L), List.of("zzsybnsr", "qysdsjb"), may).size());
    }

    @Test
    void answersAFailureAsJsonAndRebuildsForToday() {
        // With all arguments null, the answer reports success false and carries a message.
        Map<?, ?> answer = SerializationUtils.fromJsonString(service.updateToDBByCondition(null, null, null), Map.class);
        assertEquals(Boolean.FALSE, answer.get("success"));
        assertNotNull(answer.get("message"));

        String today = DateUtils.format(new Date());
        // The setUp rows all have 2024 periods, so for the current date only this org-3 row is
        // expected after the no-argument rebuild.
        declare(3L, "fjsf", today, today, "editing");
        service.updateAccrualListToDB();
        assertEquals(List.of("3/fjsf/editing"), text(service.query(List.of(1L, 2L, 3L), List.of("fjsf", "zzsybnsr"), new Date())));
        // The org-3 row's period is today's date, so it does not hold 15 May.
        assertTrue(service.query(List.of(3L), List.of("fjsf"), may).isEmpty());
    }
}
