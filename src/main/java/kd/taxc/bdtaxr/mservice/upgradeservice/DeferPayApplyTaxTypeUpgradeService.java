/*
 * Before the upgrade SQL runs, fills the tax type of pay records from their linked declaration
 * headers and entries. This happens only when both declaration tables exist in the taxc route;
 * otherwise the result reports that no upgrade was needed. Any exception becomes a failed result
 * whose log and error info hold the stack text.
 */
package kd.taxc.bdtaxr.mservice.upgradeservice;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.bdtaxr.common.util.db.DBUtils;

public class DeferPayApplyTaxTypeUpgradeService implements IUpgradeService {
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        boolean success = true;
        String log = ResManager.loadKDString("缓缴申请数据升级成功", "DeferPayApplyTaxTypeUpgradeService_0", "taxc-bdtaxr-mservice");
        String info = log;
        try {
            // 申报表主表与分录表都存在时才升级
            boolean exitsSbbTable = DB.exitsTable(DBRoute.of("taxc"), "t_tctb_declare_main");
            boolean exitsSbbEntryTable = DB.exitsTable(DBRoute.of("taxc"), "t_tctb_declare_entry");
            if (exitsSbbTable && exitsSbbEntryTable) {
                updateTaxType();
            } else {
                log = ResManager.loadKDString("无需升级缓缴申请数据", "DeferPayApplyTaxTypeUpgradeService_1", "taxc-bdtaxr-mservice");
                info = log;
            }
        } catch (Exception e) {
            success = false;
            log = getStackTraceMessage(e);
            info = log;
        }
        result.setLog(log);
        result.setSuccess(success);
        result.setEl("");
        result.setErrorInfo(info);
        return result;
    }

    /**
     * Header-based updates match on the fnsrtype prefix. For zzs and fjsf, header-level updates
     * apply only to records without an entry (fsbbentryid = 0), while entry-level updates use the
     * entry's ftaxtype, where '1' gives zzs and '2' gives fjsf. The statements run in this order,
     * so a record matched more than once keeps the last value. For example, a record whose header
     * is qysds but whose entry has ftaxtype '1' ends as zzs.
     */
    private void updateTaxType(){
        String updateQysds = "update t_bdtaxr_pay_record set ftaxtype = 'qysds' where fsbbid in (select fid from t_tctb_declare_main where fnsrtype like 'qysds%')";
        String zzsUpd1 = "update t_bdtaxr_pay_record set ftaxtype = 'zzs' where fsbbentryid = 0 and fsbbid in (select fid from t_tctb_declare_main where fnsrtype like 'zzs%')";
        String zzsUpd2 = "update t_bdtaxr_pay_record set ftaxtype = 'zzs' where fsbbentryid in (select fentryid from t_tctb_declare_entry where ftaxtype = '1')";
        String fjsfUpd1 = "update t_bdtaxr_pay_record set ftaxtype = 'fjsf' where fsbbentryid = 0 and fsbbid in (select fid from t_tctb_declare_main where fnsrtype like 'fjsf%')";
        String fjsfUpd2 = "update t_bdtaxr_pay_record set ftaxtype = 'fjsf' where fsbbentryid in (select fentryid from t_tctb_declare_entry where ftaxtype = '2')";
        DBUtils.execute(updateQysds);
        DBUtils.execute(zzsUpd1);
        DBUtils.execute(zzsUpd2);
        DBUtils.execute(fjsfUpd1);
        DBUtils.execute(fjsfUpd2);
    }

    /**
     * The exception's toString, then each stack frame on its own line; cause exceptions are not
     * appended.
     */
    private String getStackTraceMessage(Exception e) {
        StringBuilder sb = new StringBuilder().append(e).append('\n');
        StackTraceElement[] stackArray = e.getStackTrace();
        for (int i = 0; i < stackArray.length; i++) {
            StackTraceElement element = stackArray[i];
            sb.append(element).append('\n');
        }
        return sb.toString();
    }
}
