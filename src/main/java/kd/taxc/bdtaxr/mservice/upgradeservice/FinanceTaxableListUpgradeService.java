/*
 * Splits taxable-listing rows whose sbbcategory is "cwbb" into "cwbbnd" or "cwbbfnd", depending on
 * whether their period runs from January to December. The rows are found by a filtered id-only
 * load, reloaded in full by id, updated in memory and saved together. The result is always marked
 * successful, and any exception from a load or save propagates out.
 */
package kd.taxc.bdtaxr.mservice.upgradeservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 将应税清单中财务报表类别拆分为年度、非年度的升级服务
 */
public class FinanceTaxableListUpgradeService implements IUpgradeService {
    /**
     * These are the two replacement categories, "cwbbnd" for full-year periods and "cwbbfnd" for
     * every other period.
     */
    private static String CWBB_ND = "cwbbnd";
    private static String CWBB_FND = "cwbbfnd";

    private static Log LOGGER = LogFactory.getLog(FinanceTaxableListUpgradeService.class);
    /**
     * The result is an instance field, so every call on the same object returns that same result.
     */
    UpgradeResult result = new UpgradeResult();

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        QFilter f1 = new QFilter("sbbcategory", "=", "cwbb");
        DynamicObject[] cwbbRows = BusinessDataServiceHelper.load("bdtaxr_taxable_listing", "id", new QFilter[]{f1});
        List<Long> ids = new ArrayList<>();
        Arrays.stream(cwbbRows).forEach(o -> {
            ids.add(o.getLong("id"));
        });
        // Reloads the matched rows by id with the whole entity type, so each row carries all its
        // properties when saved.
        DynamicObject[] collection = BusinessDataServiceHelper.load(ids.toArray(), MetadataServiceHelper.getDataEntityType("bdtaxr_taxable_listing"));
        //执行升级
        LOGGER.info("执行升级开始");
        if(!ObjectUtils.isEmpty(collection)){
            for(DynamicObject row : collection){
                LOGGER.info("数据升级中" + row);
                Date skssqq = row.getDate("skssqq");
                Date skssqz = row.getDate("skssqz");
                Calendar instance = Calendar.getInstance();
                instance.setTime(skssqq);
                // Calendar.MONTH is zero-based, so 1 is added to compare against January as 1 and
                // December as 12.
                int startMonth = instance.get(Calendar.MONTH) + 1;
                instance.setTime(skssqz);
                int endMonth = instance.get(Calendar.MONTH) + 1;
                // Only months are compared, so a period from January of one year to December of
                // another also counts as yearly.
                if(startMonth == 1 && endMonth == 12){
                    row.set("sbbcategory",CWBB_ND);
                }else {
                    row.set("sbbcategory",CWBB_FND);
                }
            }
        }
        // Saves every reloaded row in one call, even when nothing matched.
        SaveServiceHelper.save(collection);
        result.setSuccess(true);
        return result;
    }
}
