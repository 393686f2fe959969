/*
 * Builds the data view of a declaration as a flat map of entity#row#field cells. A refresh starts
 * from the saved rows (or from nothing for a new declaration), overlays the request cells, runs
 * the calculation formulas until they settle, then formats decimals by field type. A query only
 * loads the saved rows. Both group the cells into one dynamic-row block per entity.
 */
package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.business.formula.impl.FormulaServiceImpl;
import kd.taxc.bdtaxr.business.service.taxdeclare.TaxDeclareDataService;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.refactor.formula.db.QueryFormulaService;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

public class TaxDeclareDataServiceImpl implements TaxDeclareDataService {

    @Override
    public DeclareResponseModel refreshData(DeclareRequestModel requestModel, Map<String, EntityField> typeMap) {
        DeclareResponseModel responseModel = new DeclareResponseModel();
        // A new declaration gets a freshly generated id, so the response carries an id in both
        // cases.
        responseModel.setId(requestModel.getId() != null ? requestModel.getId() : ID.genLongId());
        Map<String, String> data = requestModel.getId() == null ? new HashMap<>() : loadData(requestModel.getId(), requestModel.getMetaDataMap().keySet());
        // Request cells overwrite saved cells that have the same key.
        if (requestModel.getData() != null) {
            data.putAll(requestModel.getData());
        }
        if (requestModel.getExtendParams() != null) {
            // Extend params become the formula parameters through the response's param map.
            responseModel.getParamMap().putAll(requestModel.getExtendParams());
        }
        // Formulas of type '1' for this template are the ones recomputed here.
        List<FormulaVo> formulas = QueryFormulaService.queryDBFormulaListByType(requestModel.getTemplateType(), "1", String.valueOf(requestModel.getTemplateId()));
        // 公式可引用其他公式的结果：重算到值不再变化，空结果不留值
        boolean changed = true;
        // At most formulas.size()+1 passes run. That is enough for a chain where each formula
        // depends on the previous one, and it bounds a cycle; for example, with 3 formulas a chain
        // settles within 4 passes.
        for (int pass = 0; changed && pass <= formulas.size(); pass++) {
            changed = false;
            for (FormulaVo formula : formulas) {
                Object value = FormulaServiceImpl.calculate(formula.getFormula(), data, responseModel.getParamMap());
                String text = value == null ? null : String.valueOf(value);
                // Compares the new text with the previous value returned by put or remove, so a
                // pass with no difference leaves changed false. A null result deletes the cell.
                changed |= !Objects.equals(text, text == null ? data.remove(formula.getFormulaKey()) : data.put(formula.getFormulaKey(), text));
            }
        }
        // The type lookup drops the row number, so cell t#3#amount uses the field entry t#amount.
        data.replaceAll((cell, value) -> show(value, typeMap.get(cell.replaceFirst("#\\d+#", "#"))));
        responseModel.setData(data);
        responseModel.setDynRowList(getDynRowList(data));
        return responseModel;
    }

    @Override
    public DeclareResponseModel queryData(DeclareRequestModel requestModel) {
        // The header must exist, and its type picks which entities to read.
        DynamicObject declare = BusinessDataServiceHelper.loadSingle(requestModel.getId(), "tcvat_nsrxx");
        DeclareResponseModel responseModel = new DeclareResponseModel();
        responseModel.setId(requestModel.getId());
        responseModel.setData(loadData(requestModel.getId(), DeclareServiceHelper.getTemplateEntities(declare.getString("type"))));
        responseModel.setDynRowList(getDynRowList(responseModel.getData()));
        return responseModel;
    }

    /** 数据行的字段按 实体#行号#字段 成为单元格 */
    private static Map<String, String> loadData(Long sbbid, Collection<String> entities) {
        Map<String, String> data = new HashMap<>();
        for (String entity : entities) {
            for (DynamicObject row : BusinessDataServiceHelper.load(entity, "", new QFilter[]{new QFilter("sbbid", QCP.equals, sbbid)})) {
                row.getDataEntityType().getProperties().forEach(p -> {
                    String field = p.getName();
                    // The id, sbbid and rowno fields and null values are left out, so only data
                    // fields become cells.
                    if (!"id".equals(field) && !"sbbid".equals(field) && !"rowno".equals(field) && row.get(field) != null) {
                        // Two rows with the same rowno write the same keys, and the later one
                        // wins.
                        data.put(entity + "#" + row.getInt("rowno") + "#" + field, row.getString(field));
                    }
                });
            }
        }
        return data;
    }

    /** 金额字段至少显示两位小数，不丢位 */
    private static String show(String value, EntityField field) {
        if (field != null && "BigDecimal".equals(field.getFieldType()) && value != null && value.trim().matches("-?\\d+(\\.\\d+)?")) {
            // Stripping and then rescaling keeps the real digits and pads to two places, so 12.5
            // shows 12.50, 3.14159 stays 3.14159 and 100 becomes 100.00.
            BigDecimal decimal = new BigDecimal(value.trim()).stripTrailingZeros();
            return decimal.setScale(Math.max(2, decimal.scale())).toPlainString();
        }
        return value;
    }

    /** 每个实体一组动态行，从其最小行号起 */
    private static List<DynamicRowModel> getDynRowList(Map<String, String> data) {
        // Tree maps sort entities by name and rows by number, so the blocks and their rows come
        // out in order.
        Map<String, TreeMap<Integer, Map<String, String>>> entities = new TreeMap<>();
        data.forEach((cell, value) -> {
            String[] parts = cell.split("#");
            if (parts.length == 3 && parts[1].matches("\\d+")) {
                entities.computeIfAbsent(parts[0], k -> new TreeMap<>()).computeIfAbsent(Integer.valueOf(parts[1]), k -> new HashMap<>()).put(parts[2], value);
            }
        });
        List<DynamicRowModel> dynRowList = new ArrayList<>();
        entities.forEach((entity, rows) -> {
            DynamicRowModel dynamicRowModel = new DynamicRowModel();
            // Row numbers between the first and last that hold no cells are absent, so rows 1 and
            // 3 give a list of two and the list index need not match the row offset.
            dynamicRowModel.setDynRowNo(entity + "#" + rows.firstKey());
            dynamicRowModel.setStartRow(rows.firstKey());
            dynamicRowModel.setRowList(new ArrayList<>(rows.values()));
            dynRowList.add(dynamicRowModel);
        });
        return dynRowList;
    }
}
