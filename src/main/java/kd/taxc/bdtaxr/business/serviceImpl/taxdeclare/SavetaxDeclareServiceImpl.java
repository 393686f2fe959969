/*
 * Persists a declaration. The header is loaded or created under the given id and saved, then every
 * data row of the template entities is deleted and rebuilt from the flat cell map. Cells named
 * entity#row#field are grouped into one row per entity and row number, and decimal-looking text
 * goes into decimal fields as BigDecimal. Risk items are likewise replaced as a whole, after which
 * the header's risk flag is updated.
 */
package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.business.service.taxdeclare.SavetaxDeclareService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public class SavetaxDeclareServiceImpl implements SavetaxDeclareService {

    @Override
    public void saveTaxDeclare(String id, String templateFileId, Map<String, String> showData, List<Map<String, Object>> dataRows,
                               DeclareRequestModel requestModel, DeclareResponseModel responseModel, Map<String, String> data) {
        // The id must be numeric; a non-number fails before anything is written.
        Long sbbid = Long.valueOf(id);
        DynamicObject declare = BusinessDataServiceHelper.loadSingle(sbbid, "tcvat_nsrxx");
        // Defaults apply only on first save. An existing header keeps its statuses, period and
        // creation time, and only the template and modify time change.
        if (declare == null) {
            declare = BusinessDataServiceHelper.newDynamicObject("tcvat_nsrxx");
            // The org is set as a reference object that carries only its id.
            DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
            org.set("id", requestModel.getOrgId());
            declare.set("id", sbbid);
            declare.set("org", org);
            declare.set("type", requestModel.getTemplateType());
            declare.set("skssqq", toDate(requestModel.getSkssqq()));
            declare.set("skssqz", toDate(requestModel.getSkssqz()));
            declare.set("billno", requestModel.getTemplateType().toUpperCase() + sbbid);
            declare.set("billstatus", "A");
            declare.set("declarestatus", "editing");
            declare.set("paystatus", "unpaid");
            declare.set("createtime", new Date());
        }
        declare.set("templateid", requestModel.getTemplateId());
        declare.set("modifytime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{declare});

        // The map is copied so the caller's data is not changed, and showData wins on shared keys.
        Map<String, String> cells = new HashMap<>(data);
        if (showData != null) {
            cells.putAll(showData);
        }
        Map<String, DynamicObject> rows = new LinkedHashMap<>();
        QFilter[] sbbFilter = {new QFilter("sbbid", QCP.equals, sbbid)};
        // All rows of every template entity for this declaration are removed first, so cells
        // missing from the map are dropped rather than kept.
        for (String entity : requestModel.getMetaDataMap().keySet()) {
            DeleteServiceHelper.delete(entity, sbbFilter);
        }
        cells.forEach((cell, value) -> {
            String[] parts = cell.split("#");
            // Keys not in entity#digits#field form, or naming an entity outside the template, are
            // skipped; for example, 'a#1', or 'x#1#f' when x is not in the template.
            if (parts.length != 3 || !requestModel.getMetaDataMap().containsKey(parts[0]) || !parts[1].matches("\\d+")) {
                return;
            }
            // The key is entity plus row number, so fields of the same row share one object. The
            // row number is parsed as Integer, so a number beyond int range fails.
            DynamicObject row = rows.computeIfAbsent(parts[0] + "#" + parts[1], k -> {
                DynamicObject r = BusinessDataServiceHelper.newDynamicObject(parts[0]);
                r.set("sbbid", sbbid);
                r.set("rowno", Integer.valueOf(parts[1]));
                return r;
            });
            IDataEntityProperty property = row.getDataEntityType().getProperty(parts[2]);
            // Only declared BigDecimal fields convert, so '100.5' becomes 100.5, while text such
            // as '1,000', or any value for an unknown field, is set as the raw string.
            boolean decimal = property != null && property.getPropertyType() == BigDecimal.class && value != null && value.trim().matches("-?\\d+(\\.\\d+)?");
            row.set(parts[2], decimal ? new BigDecimal(value.trim()) : value);
        });
        SaveServiceHelper.save(rows.values().toArray(new DynamicObject[0]));
    }

    @Override
    public void saveRiskItem(String id, List<Map<String, String>> riskItems, String templateType, int source) {
        Long sbbid = Long.valueOf(id);
        // Old risk rows are deleted before saving, so a call with an empty list clears them and
        // sets the flag to 0.
        DeleteServiceHelper.delete("bdtaxr_declare_risk", new QFilter[]{new QFilter("sbbid", QCP.equals, sbbid)});
        List<DynamicObject> risks = new ArrayList<>();
        for (Map<String, String> item : riskItems) {
            DynamicObject risk = BusinessDataServiceHelper.newDynamicObject("bdtaxr_declare_risk");
            risk.set("sbbid", sbbid);
            risk.set("type", templateType);
            risk.set("source", source);
            // Item keys are set after the fixed fields, so an item carrying sbbid, type or source
            // overrides them.
            item.forEach(risk::set);
            risks.add(risk);
        }
        SaveServiceHelper.save(risks.toArray(new DynamicObject[0]));
        // The header must already exist here, because the load result is used directly.
        DynamicObject declare = BusinessDataServiceHelper.loadSingle(sbbid, "tcvat_nsrxx");
        declare.set("riskstatus", riskItems.isEmpty() ? "0" : "1");
        SaveServiceHelper.save(new DynamicObject[]{declare});
    }

    private static Date toDate(String text) {
        try {
            return text == null ? null : new SimpleDateFormat(DateUtils.YYYY_MM_DD).parse(text);
        } catch (ParseException e) {
            // Unparseable text is rethrown unchecked, with the text as the message.
            throw new IllegalArgumentException(text, e);
        }
    }
}
