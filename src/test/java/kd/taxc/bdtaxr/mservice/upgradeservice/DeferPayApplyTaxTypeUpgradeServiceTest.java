/*
 * Checks the upgrade that fills the tax type of pay records from the declarations they point to.
 * The first run happens before the declaration tables exist and only reports that there is nothing
 * to upgrade. After the tables and five records are created, a second run sets each FTAXTYPE.
 */
package kd.taxc.bdtaxr.mservice.upgradeservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.bdtaxr.HostData;
import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

class DeferPayApplyTaxTypeUpgradeServiceTest {

    private final IUpgradeService service = (IUpgradeService) ServiceFactory.getService("DeferPayApplyTaxTypeUpgradeService");

    @Test
    void setsTaxTypesOfPayRecordsFromTheirDeclarations() {
        HostData.reset();
        UpgradeResult absent = service.beforeExecuteSqlWithResult("1", "1", "taxc", "x.sql");
        assertEquals("无需升级缓缴申请数据", absent.getLog());

        HostData.sql("taxc",
                "create table t_tctb_declare_main (fid bigint, fnsrtype varchar(50))",
                "create table t_tctb_declare_entry (fentryid bigint, fid bigint, ftaxtype varchar(10))",
                "insert into t_tctb_declare_main values (1, 'qysdsjb'), (2, 'zzsybnsr'), (3, 'fjsf')",
                "insert into t_tctb_declare_entry values (21, 2, '1'), (22, 2, '2')",
                "insert into t_bdtaxr_pay_record (fid, fsbbid, fsbbentryid) values (101, 1, 0), (102, 2, 0), (103, 2, 21), (104, 2, 22), (105, 3, 0)");

        UpgradeResult result = service.beforeExecuteSqlWithResult("1", "1", "taxc", "x.sql");

        assertTrue(result.isSuccess());
        assertEquals("缓缴申请数据升级成功", result.getLog());
        Map<Object, Object> types = new HashMap<>();
        HostData.rows("select fid, ftaxtype from t_bdtaxr_pay_record").forEach(r -> types.put(r.get("FID"), r.get("FTAXTYPE")));
        // Traced from the data: qysdsjb gives qysds and fjsf keeps fjsf. A zzsybnsr record with
        // entry 0 or with entry 21 of type 1 gives zzs, while entry 22 of type 2 gives fjsf.
        assertEquals(Map.of(101L, "qysds", 102L, "zzs", 103L, "zzs", 104L, "fjsf", 105L, "fjsf"), types);
    }
}
