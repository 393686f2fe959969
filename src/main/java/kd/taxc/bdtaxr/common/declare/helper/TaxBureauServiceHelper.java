/*
 * Writes one history row for a declaration into an entity the caller names. Organisation and tax
 * period come from the saved header, while the type, id, version type and reason come from the
 * request.
 */
package kd.taxc.bdtaxr.common.declare.helper;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

/**
 * 申报表历史
 */
public class TaxBureauServiceHelper {

    /** 保存一行历史：组织、类型、所属期、申报表 id、版本类型、原因与申报数据 JSON */
    public static void saveData(DynamicObject declare, String entity, DeclareRequestModel requestModel, String declareData) {
        // extendParams must be non-null here, because versiontype and causedesc are read from it;
        // a key that is absent stores null.
        Map<String, Object> extendParams = requestModel.getExtendParams();
        DynamicObject history = BusinessDataServiceHelper.newDynamicObject(entity);
        history.set("org", declare.get("org"));
        history.set("type", requestModel.getTemplateType());
        // The period is taken from the header's dates, not from the request's skssqq and skssqz
        // strings.
        history.set("skssqq", declare.getDate("skssqq"));
        history.set("skssqz", declare.getDate("skssqz"));
        history.set("sbbid", requestModel.getId());
        history.set("versiontype", extendParams.get("versiontype"));
        history.set("causedesc", extendParams.get("causedesc"));
        history.set("declaredata", declareData);
        // createtime is the server clock at save time.
        history.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{history});
    }
}
