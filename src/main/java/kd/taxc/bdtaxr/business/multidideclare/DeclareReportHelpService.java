/*
 * Reads base data as it stood at the declaration's period end, by querying the version table
 * instead of the master table.
 */
package kd.taxc.bdtaxr.business.multidideclare;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

/**
 * 申报表按版本取基础资料
 */
public class DeclareReportHelpService {

    /**
     * 基础资料在申报所属期止的版本：版本表（表名_his）中 masterid 为基础资料 id、生效期间含所属期止的行，其 masterid 作为 id
     */
    public static DynamicObjectCollection getVersionBaseData(DeclareRequestModel requestModel, String tableName, String selectFields, QFilter[] filters) {
        QFilter[] versionFilters = new QFilter[filters.length + 2];
        for (int i = 0; i < filters.length; i++) {
            QFilter filter = filters[i];
            // Filters on id are retargeted to masterid, because version rows point to their master
            // through that field; other filters pass through unchanged.
            versionFilters[i] = filter != null && "id".equals(filter.getProperty()) ? new QFilter("masterid", filter.getCP(), filter.getValue()) : filter;
        }
        versionFilters[filters.length] = new QFilter("startdate", QCP.less_than_or_equals, requestModel.getSkssqz());
        // A version with no end date counts as still in force.
        versionFilters[filters.length + 1] = new QFilter("enddate", QCP.large_than_or_equals, requestModel.getSkssqz()).or(new QFilter("enddate", QCP.is_null, null));
        // Only a leading id column is aliased, so 'id,name' becomes 'masterid as id,name', while
        // 'idx' is left alone.
        return QueryServiceHelper.query(tableName + "_his", selectFields.replaceFirst("^id(?=,|$)", "masterid as id"), versionFilters);
    }
}
