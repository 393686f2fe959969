/*
 * Checks that the skill handler counts, for a date window, tax-source rows of four tdm entities,
 * ccxws declarations, and risks. It returns one number/value item per statistic.
 */
package kd.taxc.bdtaxr.mservice.fi.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunContext;
import kd.taxc.bdtaxr.HostData;

class TcretSkillHandlerTest {

    @Test
    void countsTaxSourcesDeclarationsAndRisksOfTheWindow() {
        HostData.reset();
        // The window ends 2024-05-31. The row at 05-31 00:00:00 is expected to count and the one
        // at 06-01 00:00:01 not, giving 3 tax sources.
        HostData.save("tdm_fcs_basic_info", "createtime", "2024-05-01 10:00:00");
        HostData.save("tdm_tds_basic_info", "createtime", "2024-05-31 00:00:00");
        HostData.save("tdm_qishui_dj", "createtime", "2024-05-20 08:00:00");
        HostData.save("tdm_car_tax_fund_info", "createtime", "2024-06-01 00:00:01");
        // Declaration and risk rows differing in type, risk status or tax, against which the
        // expected counts are 2 and 2.
        HostData.save("tcvat_nsrxx", "type", "ccxws", "riskstatus", "1", "createtime", "2024-05-02 00:00:00");
        HostData.save("tcvat_nsrxx", "type", "ccxws", "riskstatus", "0", "createtime", "2024-05-03 00:00:00");
        HostData.save("tcvat_nsrxx", "type", "zzsybnsr", "riskstatus", "1", "createtime", "2024-05-03 00:00:00");
        HostData.save("tctrc_risk_result", "tax", "ccxws", "createtime", "2024-05-10 00:00:00");
        HostData.save("tctrc_risk_result", "tax", "zzs", "createtime", "2024-05-10 00:00:00");

        List<Map<String, String>> items = new TcretSkillHandler().getSkillData(
                new SkillRunContext(DataStore.toDate("2024-05-01"), DataStore.toDate("2024-05-31")));

        // Values are strings keyed by item number.
        assertEquals(Map.of("scsysj", "3", "scsbb", "2", "sbfx", "2"), items.stream().collect(Collectors.toMap(i -> i.get("number"), i -> i.get("value"))));
    }
}
