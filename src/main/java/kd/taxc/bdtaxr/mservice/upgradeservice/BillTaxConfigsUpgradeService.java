/*
 * Converts stored bill tax filter conditions from the old serialized FilterCondition JSON, picked
 * out by a LIKE on its leading "_Type_" key, into a JSON list of BillTaxFilterVo rows plus a
 * regenerated text description. update() reads matching rows from the configs, product, party and
 * element tables. For each row, updateFilterJson parses the old condition, resolves every row's
 * field against the bill's metadata filter fields and the where-fields table, and maps the compare
 * type to an operator entry. It fills the parameter array that a batch UPDATE then writes back.
 * beforeExecuteSqlWithResult wraps the run and reports either success or the stack text.
 */
package kd.taxc.bdtaxr.mservice.upgradeservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.bdtaxr.common.util.db.DBUtils;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;
import kd.taxc.bdtaxr.common.vo.BillTaxFilterVo;

public class BillTaxConfigsUpgradeService implements IUpgradeService {

    /**
     * Used as both the log and the error info when update() returns without throwing.
     */
    private final static String BILLTAXCONFIGS_DATA_UPGRADE_SUCCESS = "BilltaxConfigs Data Upgrade SUCCESS!";

    /**
     * Carries its own single quotes so it can be appended directly as the SQL LIKE literal. It
     * matches JSON text that begins with {"_Type_": and so never selects a row whose JSON was
     * cleared to an empty string.
     */
    private final static String OLD_JSON = "'{\"_Type_\":%'";

    /**
     * Localized word compared against the end of the description in getFilterDesc; getAndCn plays
     * the same part for the other logic word.
     */
    private String getOrCn() {
        return ResManager.loadKDString("或者", "BillTaxConfigsUpgradeService_0", "taxc-bdtaxr-mservice");
    }

    private String getAndCn() {
        return ResManager.loadKDString("并且", "BillTaxConfigsUpgradeService_1", "taxc-bdtaxr-mservice");
    }

    /**
     * Any exception turns into a failed result, and the log and error info then hold the exception
     * and its stack frames, one per line.
     */
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        boolean success = true;
        String log = BILLTAXCONFIGS_DATA_UPGRADE_SUCCESS;
        String info = BILLTAXCONFIGS_DATA_UPGRADE_SUCCESS;
        try {
            update();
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
     * All four SELECTs run before any UPDATE, and each table gets its own batch in the order
     * configs, product, party, element. An exception from any row propagates to
     * beforeExecuteSqlWithResult, so tables later in that order are not updated.
     */
    public void update() {
        StringBuilder configsSql = new StringBuilder();
        configsSql.append("select fid ,fcallconditionjson ,fcallcondition ,fcallbillkey from t_bdtaxr_billtax_configs where fcallconditionjson like ").append(OLD_JSON);
        StringBuilder productSql = new StringBuilder();
        productSql.append("select fentryid ,fproductconditionjson ,fproductcondition ,fproductsourcekey from t_bdtaxr_billtax_product  where fproductconditionjson like ").append(OLD_JSON);
        StringBuilder partySql = new StringBuilder();
        partySql.append("select fentryid ,fpartyconditionjson ,fpartycondition ,fpartysourcekey  from t_bdtaxr_billtax_party  where fpartyconditionjson like ").append(OLD_JSON);
        StringBuilder elementSql = new StringBuilder();
        elementSql.append("select fentryid ,felementconditionjson ,felementcondition ,felementsourcekey from t_bdtaxr_billtax_element where felementconditionjson like ").append(OLD_JSON);

        // The lambdas below read columns by upper-case keys such as FID and FCALLBILLKEY.
        List<Map<String,Object>> configsList = DBUtils.query(configsSql.toString());
        List<Map<String,Object>> productList = DBUtils.query(productSql.toString());
        List<Map<String,Object>> partyList = DBUtils.query(partySql.toString());
        List<Map<String,Object>> elementList = DBUtils.query(elementSql.toString());
        if (!ObjectUtils.isEmpty(configsList)){
            List<Object[]> paramList = new ArrayList<>(configsList.size());
            configsList.stream().forEach(map -> {
                Object pid = map.get("FID");
                // Null or empty columns become "", so the bill key used for the metadata lookup
                // and the values written back are never null.
                String callBill = ObjectUtils.isEmpty(map.get("FCALLBILLKEY")) ? "" : String.valueOf(map.get("FCALLBILLKEY"));
                String callconditionJson = ObjectUtils.isEmpty(map.get("FCALLCONDITIONJSON")) ? "" : String.valueOf(map.get("FCALLCONDITIONJSON"));
                String callcondition = ObjectUtils.isEmpty(map.get("FCALLCONDITION")) ? "" : String.valueOf(map.get("FCALLCONDITION"));
                // Prefilled with the stored JSON and description in the order of the UPDATE
                // placeholders (json, description, id). A row that updateFilterJson declines to
                // convert is therefore rewritten with its own values.
                Object[] param = new Object[]{callconditionJson, callcondition, pid};
                updateFilterJson(callBill, callconditionJson, param);
                paramList.add(param);
            });
            // One batch covers every selected row; each array binds to the three placeholders in
            // order.
            DBUtils.executeBatch("update t_bdtaxr_billtax_configs set fcallconditionjson = ?,fcallcondition = ? where fid = ?", paramList);
        }
        if (!ObjectUtils.isEmpty(productList)){
            List<Object[]> paramList = new ArrayList<>(productList.size());
            productList.stream().forEach(map -> {
                // Entry tables are keyed by fentryid rather than fid; otherwise the steps match
                // the configs block.
                Object pid = map.get("FENTRYID");
                String bill = ObjectUtils.isEmpty(map.get("FPRODUCTSOURCEKEY")) ? "" : String.valueOf(map.get("FPRODUCTSOURCEKEY"));
                String conditionJson = ObjectUtils.isEmpty(map.get("FPRODUCTCONDITIONJSON")) ? "" : String.valueOf(map.get("FPRODUCTCONDITIONJSON"));
                String condition = ObjectUtils.isEmpty(map.get("FPRODUCTCONDITION")) ? "" : String.valueOf(map.get("FPRODUCTCONDITION"));
                Object[] param = new Object[]{conditionJson, condition, pid};
                updateFilterJson(bill, conditionJson, param);
                paramList.add(param);
            });
            DBUtils.executeBatch("update t_bdtaxr_billtax_product set fproductconditionjson = ?,fproductcondition = ? where fentryid = ?", paramList);
        }
        if (!ObjectUtils.isEmpty(partyList)){
            List<Object[]> paramList = new ArrayList<>(partyList.size());
            partyList.stream().forEach(map -> {
                // Same steps as the product block, against the party table and its source key.
                Object pid = map.get("FENTRYID");
                String bill = ObjectUtils.isEmpty(map.get("FPARTYSOURCEKEY")) ? "" : String.valueOf(map.get("FPARTYSOURCEKEY"));
                String conditionJson = ObjectUtils.isEmpty(map.get("FPARTYCONDITIONJSON")) ? "" : String.valueOf(map.get("FPARTYCONDITIONJSON"));
                String condition = ObjectUtils.isEmpty(map.get("FPARTYCONDITION")) ? "" : String.valueOf(map.get("FPARTYCONDITION"));
                Object[] param = new Object[]{conditionJson, condition, pid};
                updateFilterJson(bill, conditionJson, param);
                paramList.add(param);
            });
            DBUtils.executeBatch("update t_bdtaxr_billtax_party set fpartyconditionjson = ?,fpartycondition = ? where fentryid = ?", paramList);
        }
        if (!ObjectUtils.isEmpty(elementList)){
            List<Object[]> paramList = new ArrayList<>(elementList.size());
            elementList.stream().forEach(map -> {
                // Same steps again, for the element table.
                Object pid = map.get("FENTRYID");
                String bill = ObjectUtils.isEmpty(map.get("FELEMENTSOURCEKEY")) ? "" : String.valueOf(map.get("FELEMENTSOURCEKEY"));
                String conditionJson = ObjectUtils.isEmpty(map.get("FELEMENTCONDITIONJSON")) ? "" : String.valueOf(map.get("FELEMENTCONDITIONJSON"));
                String condition = ObjectUtils.isEmpty(map.get("FELEMENTCONDITION")) ? "" : String.valueOf(map.get("FELEMENTCONDITION"));
                Object[] param = new Object[]{conditionJson, condition, pid};
                updateFilterJson(bill, conditionJson, param);
                paramList.add(param);
            });
            DBUtils.executeBatch("update t_bdtaxr_billtax_element set felementconditionjson = ?,felementcondition = ? where fentryid = ?", paramList);
        }
    }

    /**
     * Converts one old-format condition and writes the results into param[0] (JSON) and param[1]
     * (description). When no rows result, the JSON is cleared but the previous description stays
     * in param[1]. A row whose field is no longer a filter field of the bill, or whose compare
     * type has no operator entry, leaves param and so the whole condition as it was.
     */
    private void updateFilterJson(String billNumber, String conditionJson, Object[] param) {
        // These three lookups are rebuilt on every call: metadata filter fields keyed by short
        // field name, where-fields rows keyed by number, and the parsed rows of the old condition.
        Map<String, FilterField> filterFields = getFilterFields(billNumber);
        Map<String, Map<String, Object>> entityFields = getEntityFields(billNumber);
        List<SimpleFilterRow> filterRows = getFilterRows(conditionJson);
        // Every row is checked before any is converted, so one unknown field or compare type
        // leaves the whole condition untouched instead of writing a partial list.
        if (filterRows.stream().anyMatch(row -> !filterFields.containsKey(row.getFieldName()) || !getConditonMap().containsKey(row.getCompareType()))) {
            return;
        }
        List<BillTaxFilterVo> filterVos = new ArrayList<>();
        filterRows.stream().forEach(simpleFilterRow -> {
            FilterField filterField = filterFields.get(simpleFilterRow.getFieldName());
            IDataEntityProperty fieldProperty = filterField.getFieldProp();
            BillTaxFilterVo filterVo = new BillTaxFilterVo();
            filterVo.setLeftBracket(simpleFilterRow.getLeftBracket());
            // The field id comes from the where-fields row whose number equals the filter field's
            // full name, and is 0 when no such row exists.
            filterVo.setField(ObjectUtils.isEmpty(entityFields.get(filterField.getFullFieldName())) ? 0L: Long.valueOf(entityFields.get(filterField.getFullFieldName()).get("FID").toString()));
            filterVo.setFieldNumber(filterField.getFullFieldName());
            filterVo.setFieldCn(filterField.getCaption().getLocaleValue());
            // Several compare-type codes share one operator entry; for example, "67" and "110"
            // both yield the "=" id, number and name.
            Map<String, Object> conditon = getConditonMap().get(simpleFilterRow.getCompareType());
            filterVo.setConditon(Long.valueOf(conditon.get("id").toString()));
            filterVo.setConditonNumber(ObjectUtils.isEmpty(conditon.get("number")) ? "" : String.valueOf(conditon.get("number")));
            filterVo.setConditonCn(ObjectUtils.isEmpty(conditon.get("name")) ? "" : String.valueOf(conditon.get("name")));
            // Only the first value is kept. The raw value also becomes the default display text,
            // which setComboValue may replace.
            List<String> list = getValue(simpleFilterRow.getValue());
            filterVo.setValueCn(list.get(0));
            filterVo.setValue(list);
            // Base data IDs take precedence, so such a row is never treated as a combo even if its
            // property is one.
            if (!ObjectUtils.isEmpty(simpleFilterRow.getBaseDataIds())) {
                setBasedataValue(filterField, simpleFilterRow, filterVo, entityFields);
            } else if (fieldProperty instanceof ComboProp || fieldProperty instanceof BooleanProp) {
                setComboValue(filterField, simpleFilterRow, filterVo);
            }
            filterVo.setRightBracket(simpleFilterRow.getRightBracket());
            filterVo.setLogic(simpleFilterRow.getLogic());
            // The simple class name of the property's value type, for example "String" for a
            // String-typed property.
            filterVo.setFieldType(fieldProperty.getPropertyType().getSimpleName());
            filterVos.add(filterVo);
        });
        // filterVos receives one entry per row, so this is true exactly when the old condition had
        // at least one row.
        if (!ObjectUtils.isEmpty(filterVos)&&!ObjectUtils.isEmpty(filterRows)) {
            param[0] = JsonUtil.toJson(filterVos);
            param[1] = getFilterDesc(filterVos);
        }else {
            param[0] = "";
        }
    }

    /**
     * Keyed by getFieldName, the name an old SimpleFilterRow stores. A later field with the same
     * name replaces an earlier one.
     */
    private Map<String, FilterField> getFilterFields(String entityNumber) {
        Map<String, FilterField> map = new HashMap<>();
        EntityTypeUtil entityTypeUtil = new EntityTypeUtil();
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        List<FilterField> filterFields = entityTypeUtil.getFilterFields(mainType);
        filterFields.forEach(filterField -> {
            map.put(filterField.getFieldName(), filterField);
        });
        return map;
    }

    /**
     * The serializer is given both the FilterCondition and SimpleFilterRow types so it can rebuild
     * the condition and its rows from the parsed map.
     */
    private List<SimpleFilterRow> getFilterRows(String filterJson) {
        Map<String, Object> filterConditionMap = (Map<String, Object>) SerializationUtils.fromJsonString(filterJson, Map.class);
        List<IDataEntityType> dts = new ArrayList<>();
        dts.add(OrmUtils.getDataEntityType(FilterCondition.class));
        dts.add(OrmUtils.getDataEntityType(SimpleFilterRow.class));
        DcJsonSerializer ser = new DcJsonSerializer(dts);
        FilterCondition filterCondition = (FilterCondition)ser.deserializeFromMap(filterConditionMap, null);
        return filterCondition.getFilterRow();
    }
    /**
     * Reads the where-fields configured for one bill together with their zh_CN names, keyed by
     * FNUMBER, and the last row read wins on equal numbers. Single quotes in the bill number are
     * doubled so a'b becomes 'a''b' inside the SQL literal.
     */
    private Map<String,Map<String, Object>> getEntityFields(String entityNumber) {
        StringBuilder sql = new StringBuilder();
        sql.append(" select a.fid,a.fbillnumber,a.fnumber,a.flongnumber,b.fname from t_bdtaxr_where_fields a,t_bdtaxr_where_fields_l b ");
        sql.append(" where a.fid = b.fid and b.flocaleid = 'zh_CN' and a.fbillnumber = ").append("'").append(entityNumber.replace("'", "''")).append("'");
        List<Map<String, Object>> list = DBUtils.query(sql.toString());
        Map<String, Map<String,Object>> map = new HashMap<>();
        if (!ObjectUtils.isEmpty(list)) {
            list.stream().forEach(o -> {
                map.put(String.valueOf(o.get("FNUMBER")), o);
            });
        }
        return map;
    }

    /**
     * A new map is built on each call. Each old compare-type code points to one of six operator
     * entries, each holding an id, an operator symbol and a localized name. Codes absent here make
     * updateFilterJson skip the condition.
     */
    private Map<String, Map<String, Object>> getConditonMap() {
        Map<String, Map<String, Object>> map = new HashMap<>();
        Map<String, Object> equals = new HashMap<>();
        equals.put("id", 1044116180719471616L);
        equals.put("number", "=");
        equals.put("name", ResManager.loadKDString("等于", "BillTaxConfigsUpgradeService_2", "taxc-bdtaxr-mservice"));

        Map<String, Object> not_equals = new HashMap<>();
        not_equals.put("id", 1044116964349676544L);
        not_equals.put("number", "!=");
        not_equals.put("name", ResManager.loadKDString("不等于", "BillTaxConfigsUpgradeService_3", "taxc-bdtaxr-mservice"));

        Map<String, Object> less_than = new HashMap<>();
        less_than.put("id", 1044116448886492160L);
        less_than.put("number", "<");
        less_than.put("name", ResManager.loadKDString("小于", "BillTaxConfigsUpgradeService_4", "taxc-bdtaxr-mservice"));

        Map<String, Object> large_than = new HashMap<>();
        large_than.put("id", 1044116299065953280L);
        large_than.put("number", ">");
        large_than.put("name", ResManager.loadKDString("大于", "BillTaxConfigsUpgradeService_5", "taxc-bdtaxr-mservice"));

        Map<String, Object> less_equals = new HashMap<>();
        less_equals.put("id", 1044116665413241856L);
        less_equals.put("number", "<=");
        less_equals.put("name", ResManager.loadKDString("小于等于", "BillTaxConfigsUpgradeService_6", "taxc-bdtaxr-mservice"));

        Map<String, Object> large_equals = new HashMap<>();
        large_equals.put("id", 1044116561604217856L);
        large_equals.put("number", ">=");
        large_equals.put("name", ResManager.loadKDString("大于等于", "BillTaxConfigsUpgradeService_7", "taxc-bdtaxr-mservice"));

        map.put("67", equals);
        map.put("110", equals);
        map.put("800", equals);
        map.put("105", equals);

        map.put("83", not_equals);
        map.put("114", not_equals);
        map.put("801", not_equals);
        map.put("106", not_equals);

        map.put("36", less_than);

        map.put("19", less_equals);
        map.put("813", less_equals);

        map.put("21", large_than);

        map.put("65", large_equals);
        map.put("812", large_equals);
        return map;
    }
    /**
     * Returns a one-element list: the first value's string form, or "" when there are no values.
     * For example, values 5 and 7 give ["5"]. The non-empty result is an immutable singleton list,
     * so callers must not add to it.
     */
    private List<String> getValue(List<FilterValue> filterValue){
        List<String> value = new ArrayList<>();
        if (!ObjectUtils.isEmpty(filterValue)) {
            value = Collections.singletonList(filterValue.get(0).getValue().toString());
        }else {
            value.add("");
        }
        return value;
    }
    /**
     * Replaces the display text with the name of the combo item whose value equals the first
     * filter value, ignoring case. With no match, the raw value stays.
     */
    private void setComboValue(FilterField filterField, SimpleFilterRow simpleFilterRow, BillTaxFilterVo filterVo) {
        List<String> values = getValue(simpleFilterRow.getValue());
        List<ValueMapItem> list = filterField.getComboItems();
        List<ValueMapItem> valueMapItems = list.stream().filter(valueMapItem -> StringUtils.equalsIgnoreCase(valueMapItem.getValue(), values.get(0))).collect(Collectors.toList());
        if (!ObjectUtils.isEmpty(valueMapItems)) {
            filterVo.setValueCn(valueMapItems.get(0).getName().getLocaleValue());
        }
    }

    /**
     * Stores the first base data id as the value and points the row at the parent field, so full
     * name "customer.number" becomes "customer". That parent's zh_CN name from the where-fields
     * table replaces the caption when a row exists.
     */
    private void setBasedataValue(FilterField filterField, SimpleFilterRow simpleFilterRow, BillTaxFilterVo filterVo, Map<String, Map<String, Object>> entityFields) {
        filterVo.setValue(getValue(simpleFilterRow.getBaseDataIds()));
        String fieldNumber = filterField.getFullFieldName().substring(0, filterField.getFullFieldName().lastIndexOf('.'));
        filterVo.setFieldNumber(fieldNumber);
        filterVo.setFieldCn(ObjectUtils.isEmpty(entityFields.get(fieldNumber)) ? filterVo.getFieldCn() : entityFields.get(fieldNumber).get("FNAME").toString());
    }

    /**
     * Joins each row's text with spaces. A trailing logic word is then cut.
     */
    private String getFilterDesc(List<BillTaxFilterVo> dtos) {
        StringBuilder sb = new StringBuilder();
        // Each entry contributes its toCnString text followed by one space; trim then drops the
        // last space.
        for (BillTaxFilterVo dto : dtos) {
            sb.append(dto.toCnString()).append(' ');
        }
        String desc = sb.toString().trim();
        // At most one trailing word is removed, by subtracting that word's length. The space that
        // preceded it stays in the result.
        if (desc.endsWith(getAndCn()) || desc.endsWith(getOrCn())) {
            desc = desc.substring(0, desc.length() - (desc.endsWith(getAndCn()) ? getAndCn() : getOrCn()).length());
        }
        return desc;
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
