/*
 * Checks the upgrade that splits the finance statement category cwbb of taxable listings by
 * period. Three listings are saved, the service runs, and each category is reloaded. A January to
 * December cwbb becomes cwbbnd, an April to June one becomes cwbbfnd, and a zzs listing keeps its
 * category.
 */
package kd.taxc.bdtaxr.mservice.upgradeservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.HostData;
import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

class FinanceTaxableListUpgradeServiceTest {

    @Test
    void splitsFinanceStatementsIntoAnnualAndNonAnnual() {
        HostData.reset();
        DynamicObject annual = HostData.save("bdtaxr_taxable_listing", "sbbcategory", "cwbb", "skssqq", "2024-01-01", "skssqz", "2024-12-31");
        DynamicObject quarter = HostData.save("bdtaxr_taxable_listing", "sbbcategory", "cwbb", "skssqq", "2024-04-01", "skssqz", "2024-06-30");
        DynamicObject vat = HostData.save("bdtaxr_taxable_listing", "sbbcategory", "zzs", "skssqq", "2024-01-01", "skssqz", "2024-12-31");
        IUpgradeService service = (IUpgradeService) ServiceFactory.getService("FinanceTaxableListUpgradeService");

        assertTrue(service.beforeExecuteSqlWithResult("1", "1", "taxc", "x.sql").isSuccess());

        assertEquals("cwbbnd", category(annual));
        assertEquals("cwbbfnd", category(quarter));
        assertEquals("zzs", category(vat));
    }

    /**
     * Loads the stored row again by primary key, because the saved objects the test holds are
     * copies and do not see the service's change.
     */
    private static String category(DynamicObject row) {
        return BusinessDataServiceHelper.loadSingle(row.getPkValue(), "bdtaxr_taxable_listing").getString("sbbcategory");
    }
}
