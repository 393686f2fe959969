/*
 * Turns request JSON into a model ready for the declaration services. It fills in the template id,
 * the metadata of each template entity in the order the helper returns them, and the id of an
 * existing declaration for the same org, type and exact period.
 */
package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.business.service.taxdeclare.DeclareRequestService;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

public class DeclareRequestServiceImpl implements DeclareRequestService {

    @Override
    public DeclareRequestModel build(String declareRequestJson) {
        DeclareRequestModel requestModel = SerializationUtils.fromJsonString(declareRequestJson, DeclareRequestModel.class);
        // The template must exist, because a null result fails on getLong.
        DynamicObject template = DeclareServiceHelper.queryTemplate(requestModel.getTemplateType());
        requestModel.setTemplateId(template.getLong("id"));
        // A linked map keeps the entity order, which later deletes, loads and saves iterate in.
        Map<String, MainEntityType> metaDataMap = new LinkedHashMap<>();
        for (String entity : DeclareServiceHelper.getTemplateEntities(requestModel.getTemplateType())) {
            metaDataMap.put(entity, EntityMetadataCache.getDataEntityType(entity));
        }
        requestModel.setMetaDataMap(metaDataMap);
        // The match is on the exact period start and end, so an overlapping but different period
        // counts as new. In that case the id stays unset, and the data refresh reads that as a new
        // declaration.
        DynamicObject declare = QueryServiceHelper.queryOne("tcvat_nsrxx", "id", new QFilter[]{new QFilter("org", QCP.equals, requestModel.getOrgId()),
                new QFilter("type", QCP.equals, requestModel.getTemplateType()), new QFilter("skssqq", QCP.equals, requestModel.getSkssqq()),
                new QFilter("skssqz", QCP.equals, requestModel.getSkssqz())});
        if (declare != null) {
            requestModel.setId(declare.getLong("id"));
        }
        return requestModel;
    }
}
