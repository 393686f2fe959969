/*
 * Resolves a declaration type to its template and resets a declaration form to editing. A template
 * row in bdtaxr_template holds comma-separated entity names, and rows in those entities belong to
 * a form through sbbid. resetBySbbId loads the header from tcvat_nsrxx, asks getTemplateEntities
 * for the names, deletes the matching rows and risk items, then saves the header with reset
 * statuses. queryData passes the request straight to TaxDeclareDataServiceImpl.
 */
package kd.taxc.bdtaxr.common.declare.helper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.business.serviceImpl.taxdeclare.TaxDeclareDataServiceImpl;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;

/**
 * 申报表：模板、查询与重置。申报表头是 tcvat_nsrxx，数据是模板各实体中 sbbid 为申报表 id 的行
 */
public class DeclareServiceHelper {

    /**
     * A new service instance is created on every call; nothing is cached here.
     */
    public static DeclareResponseModel queryData(DeclareRequestModel requestModel) {
        return new TaxDeclareDataServiceImpl().queryData(requestModel);
    }

    /** 删除申报表的数据行与风险项，回到编辑状态 */
    public static void resetBySbbId(DeclareRequestModel requestModel) {
        // The header's own type field chooses which template entities are cleared, not the
        // request's templateType.
        DynamicObject declare = BusinessDataServiceHelper.loadSingle(requestModel.getId(), "tcvat_nsrxx");
        // One filter array serves every delete, so the rows keyed by this declaration id go from
        // each template entity and from bdtaxr_declare_risk.
        QFilter[] sbbFilter = {new QFilter("sbbid", QCP.equals, requestModel.getId())};
        for (String entity : getTemplateEntities(declare.getString("type"))) {
            DeleteServiceHelper.delete(entity, sbbFilter);
        }
        DeleteServiceHelper.delete("bdtaxr_declare_risk", sbbFilter);
        // Statuses change only after all deletes have run, and the header is saved once at the
        // end; if a delete throws, the method exits before the save and the header keeps its old
        // statuses.
        declare.set("billstatus", "A");
        declare.set("declarestatus", "editing");
        declare.set("riskstatus", "0");
        SaveServiceHelper.save(new DynamicObject[]{declare});
    }

    /** 申报类型的模板（bdtaxr_template：type，entities 为逗号分隔的实体） */
    public static DynamicObject queryTemplate(String templateType) {
        // Only id and entities are selected, so the returned object carries just those two fields.
        DynamicObject template = QueryServiceHelper.queryOne("bdtaxr_template", "id,entities", new QFilter[]{new QFilter("type", QCP.equals, templateType)});
        // A missing template raises an error instead of giving an empty list, so resetBySbbId
        // stops before deleting anything.
        if (template == null) {
            throw new IllegalArgumentException(String.format(ResManager.loadKDString("申报类型%s没有模板", "DeclareServiceHelper_0", "taxc-bdtaxr-common"), templateType));
        }
        return template;
    }

    public static List<String> getTemplateEntities(String templateType) {
        // split keeps spaces and drops trailing empty pieces, so "a,b," gives [a, b] and "a, b"
        // gives "a" and " b"; Arrays.asList makes the list fixed-size.
        return Arrays.asList(queryTemplate(templateType).getString("entities").split(","));
    }
}
