/*
 * Resolves display values for declaration cells whose formulas mark them as multi-value (types 3
 * and 4), base-data references (type 5) or sensitive (type 7), and writes the results back into
 * the caller's showData map. Both batch entry points make two passes. The first walks a
 * cell-to-formula map, splitting multi-value text on commas, masking or restoring sensitive text
 * and collecting base-data ids. The second queries the referenced tables by id and stores each
 * display text under cellId + "_text". queryBaseData builds its own cell map and expands dynamic
 * rows, while queryBaseDataMulti takes a ready map and groups cells by formula.
 */
package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.business.multidideclare.DeclareReportHelpService;
import kd.taxc.bdtaxr.business.service.taxdeclare.BaseDataService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.refactor.formula.db.QueryFormulaService;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.refactor.template.TemplateShowUtils;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

/**
 * 获取基础资料值
 *
 */
public class BaseDataServiceImpl implements BaseDataService {
    private static Log LOGGER = LogFactory.getLog(BaseDataServiceImpl.class);
    /**
     * Works on showData in place. The lookup maps are keyed by table&cellId, and each cell id
     * appears once in the loop, so every base-data cell gets its own query carrying a single id.
     */
    @Override
    public void queryBaseData(Map<String, String> showData, List<DynamicRowModel> dynamicRowList, DeclareRequestModel declareModel) {

        long start = System.currentTimeMillis();
        // 基础资料pk集合，key：表名&cellId，value：pk集合
        Map<String, List<String>> pkListMap = new HashMap<>();
        // 基础资料单元格集合，key：表名&cellId+pk，value：对应的单元格cellId集合
        Map<String, List<String>> basePkCellListMap = new HashMap<>();
        // 基础资料表查询字段集合，key：表名&cellId，value：查询字段集合
        Map<String, List<String>> baseSelectFieldMap = new HashMap<>();
        // 基础资料单元格显示表达式集合，key：cellId，value：显示表达式
        Map<String, String> displayPopMap = new HashMap<>();
        String templateType = declareModel.getTemplateType();

        List<FormulaVo> formulas = null;
        // Formulas attached to the request take priority. The formula table is queried for this
        // template type with "3" only when those formulas are absent or empty.
        if(declareModel.getFormulas() != null){
            formulas = declareModel.getFormulas().getDbCellFormulasCopy();
        }
        if(CollectionUtils.isEmpty(formulas)) {
            formulas = QueryFormulaService.queryDBFormulaListByType(templateType, "3",declareModel.getTemplateId().toString());
        }
        // Keys here are concrete cell ids, with each dynamic-row formula repeated once for every
        // stored row.
        Map<String, FormulaVo> cellTypeMap = exchangeFormulas(dynamicRowList,formulas);
        for (Map.Entry<String, FormulaVo> entry : cellTypeMap.entrySet()) {
            String key = entry.getKey();
            String text = showData.get(key);
            // Blank or whitespace-only cells are skipped, so they get no derived entries and no
            // _text value.
            if (StringUtils.isEmpty(StringUtils.trimToEmpty(text))) {
                continue;
            }
            FormulaVo formulaVo = cellTypeMap.get(key);
            String celltype = formulaVo.getCellType();
            // For a multi-value cell, text "a,b" under key K adds the entries Ka=a and Kb=b, and
            // the original K entry stays as it was.
            switch (celltype) {
                case "2":
                case "3":
                case "4":
                    String[] strs = text.split(",");
                    for(String s : strs){
                        showData.put(key + s, s);
                    }
                    continue;
            }

            if("5".equals(celltype)){
                dealWithBaseData(showData, pkListMap, basePkCellListMap, baseSelectFieldMap, displayPopMap, key, text, formulaVo);
                continue;
            }
            // Sensitive values are masked only for the read operation; for any other operation the
            // stored text stays in showData.
            if("7".equals(celltype)){
                dealWithSensitive(showData, declareModel, key, text);
                continue;
            }
        }
        // The second pass takes the table name from the part before '&'. A non-numeric id, a
        // failed query, or a returned id with no indexed cell throws and is caught below. Only
        // that table&cell key is then skipped, and its _text keeps the value copied earlier from
        // jsmsextval.
        for (Map.Entry<String, List<String>> entry : pkListMap.entrySet()) {
            try {
                QFilter qFilter = new QFilter("id", "in", entry.getValue().stream().map(s -> Long.parseLong(s)).collect(Collectors.toList()));
                List<String> fieldList = baseSelectFieldMap.get(entry.getKey());
                DynamicObjectCollection resultCollection = QueryServiceHelper.query(entry.getKey().split("&")[0], String.join(",", fieldList), new QFilter[]{qFilter});
                if (resultCollection != null) {
                    for (DynamicObject result : resultCollection) {
                        String valIndex = entry.getKey() + result.getString("id");
                        List<String> cellList = basePkCellListMap.get(valIndex);
                        // Cells were indexed by their text without thousands separators, so an id
                        // stored as "1,001.00" is only found under the ".00" variant.
                        if(cellList == null) {
                            cellList = basePkCellListMap.get(valIndex + ".00");
                        }
                        // Each matched cell renders the fetched row through the display expression
                        // stored for it in displayPopMap.
                        for (String key : cellList) {
                            String display = displayPopMap.get(key);
                            showData.put(key + "_text", TemplateShowUtils.getDisplayText(display, result));
                        }
                    }
                }
            } catch (Exception e) {
                LOGGER.error("基础资料查询错误：{} --- {}", entry.getKey(), entry.getValue());
                LOGGER.error(e.getMessage());
            }
        }
        LOGGER.info("logflag TaxDeclarePlugin.queryBaseData cost:{}ms", System.currentTimeMillis() - start);
    }

    /**
     * 脱敏处理
     * @param showData
     * @param declareModel
     * @param key
     * @param text
     */
    private void dealWithSensitive(Map<String, String> showData, DeclareRequestModel declareModel, String key, String text) {
        // Masks the value only on "read"; for every other operation the raw text is left in
        // showData.
        String operation = declareModel.getOperation();
        if("read".equals(operation)){
            showData.put(key, StringUtil.dealWithSensitive(text));
        }
    }

    /**
     * 脱敏处理
     * @param showData
     * @param DBData
     * @param operation
     * @param key
     * @param text
     */
    private void dealWithSensitive(Map<String, String> showData, Map<String, String> DBData, String operation, String key, String text) {
        // On "read" the value is masked. On "edit" the DBData value replaces it, which puts null
        // when DBData has no such key. Any other operation leaves the value unchanged.
        if("read".equals(operation)){
            showData.put(key, StringUtil.dealWithSensitive(text));
        }
        if("edit".equals(operation)){
            showData.put(key, DBData.get(key));
        }
    }

    /**
     * Registers one type-5 cell for the batched lookup. The first entry of the parsed formula
     * gives the table name (key) and the display expression (value); a formula that parses to
     * nothing is ignored. Example: table T, cell C1 and text "1,001.00" give baseId "T&C1", index
     * key "T&C11001.00" and pk "1001".
     */
    private void dealWithBaseData(Map<String, String> showData, Map<String, List<String>> pkListMap, Map<String, List<String>> basePkCellListMap, Map<String, List<String>> baseSelectFieldMap, Map<String, String> displayPopMap, String key, String text, FormulaVo formulaVo) {
        Map<String, String> itemMap = TemplateShowUtils.parseCellType(formulaVo.getFormulaName());
        if (!itemMap.isEmpty()) {
            Map.Entry<String, String> cellTypeEntry = itemMap.entrySet().iterator().next();
            String baseId = cellTypeEntry.getKey() + "&" +key;
            String basetext = cellTypeEntry.getValue();
            // Built from the text without thousands separators but with any decimals, which is
            // why the lookup also tries the ".00" suffix.
            String valIndex = baseId + text.replace(",", "");
            if (text.contains(".")) {
                text = text.split("\\.")[0];
            }
            if (text.contains(",")) {
                text = text.replace(",", "");
            }
            List<String> cellList = basePkCellListMap.getOrDefault(baseId, new ArrayList<>());
            // Seeds the display text from the cell's jsmsextval entry. This value remains if the
            // lookup finds no row or fails.
            showData.put(key+"_text",showData.get(key+"jsmsextval"));
            cellList.add(key);
            basePkCellListMap.put(valIndex, cellList);
            List<String> pkList = pkListMap.getOrDefault(baseId, new ArrayList<>());

            if (!pkList.contains(text)) {
                pkList.add(text);
            }
            // The field list is derived from the same display expression each time, so overwriting
            // the entry for this baseId is harmless.
            List<String> selectFieldList = TemplateShowUtils.parseBaseDataFieldList(basetext);
            baseSelectFieldMap.put(baseId, selectFieldList);
            pkListMap.put(baseId, pkList);
            displayPopMap.put(key, basetext);
        }
    }

    /**
     * Groups type-5 cells by their normalised formula string, so all cells that share a formula
     * are fetched in one query. The list is created before the checks, so a formula whose cells
     * are all skipped still leaves an entry with an empty id list. A cell is queued only when it
     * has a non-blank id and no non-blank _text yet.
     */
    private void dealWithBaseDataNew(Map<String, String> showData, Map<String, List<Map<String, String>>> pkListMap, FormulaVo formulaVo, Map<String, String> dataBaseMap) {
        String formulaName = formulaVo.getFormulaName();
        String formulaNameStr = StringUtil.formatFormulaStr(formulaName);
        List<Map<String, String>> idList = pkListMap.get(formulaNameStr);
        if(idList==null) {
            idList = new ArrayList<Map<String, String>>(16);
            pkListMap.put(formulaNameStr, idList);
        }
        String formulaKey = formulaVo.getFormulaKey();
        String id = showData.get(formulaKey);
        if (!StringUtil.isNoneBlank(id)) {//id为空
            return;
        }
        String value = showData.get(formulaKey + "_text");
        if (StringUtil.isNoneBlank(value)) {//value不为空
            return;
        }
        Map<String, String> map=new HashMap<String, String>(16);
        map.put("key", formulaKey);
        map.put("id", id);
        idList.add(map);
        dataBaseMap.put(formulaKey,id);
    }
    /**
     * Maps concrete cell ids to formulas and keeps only types 3, 4, 5 and 7. With no dynamic rows,
     * or when the key's first two '#' parts name no dynamic row that has rows, the formula key is
     * used as it stands. Otherwise the middle part runs from the key's own row up to startRow +
     * stored rows - 1. For example, "A#5#3" with startRow 5 and three stored rows yields A#5#3,
     * A#6#3 and A#7#3.
     */
    private Map<String, FormulaVo> exchangeFormulas(List<DynamicRowModel> dynamicRowList, List<FormulaVo> formulas) {
        Map<String, FormulaVo> cellTypeMap = new HashMap<>();

        for(FormulaVo formulaVo : formulas){
            String celltype = formulaVo.getCellType();
            if(!"3".equals(celltype) && !"4".equals(celltype) && !"5".equals(celltype) && !"7".equals(celltype)) {
                continue;
            }
            if(CollectionUtils.isEmpty(dynamicRowList)){
                cellTypeMap.put(formulaVo.getFormulaKey(),formulaVo);
                continue;
            }
            String[] formulakeySplit = formulaVo.getFormulaKey().split("#");
            String dynamicRowNo = formulakeySplit[0]+"#"+formulakeySplit[1];
            DynamicRowModel dynamicRowModel = dynamicRowList.stream().
                    filter(e ->null != e.getDynRowNo() && e.getDynRowNo().equals(dynamicRowNo)).findFirst().orElse(null);
            if(null == dynamicRowModel || dynamicRowModel.getRowList() == null){
                cellTypeMap.put(formulaVo.getFormulaKey(),formulaVo);
                continue;
            }
            int startRow = dynamicRowModel.getStartRow();
            //数据库中数据行
            int dynamicRowSize = dynamicRowModel.getRowList().size();
            for(int i = Integer.parseInt(formulakeySplit[1]); i< dynamicRowSize+startRow ;i++){
                String formulakey=formulakeySplit[0]+"#"+i+"#"+formulakeySplit[2];
                cellTypeMap.put(formulakey,formulaVo);
            }
        }
        return cellTypeMap;
    }

    /**
     * Uses the same two-pass scheme as queryBaseData, but over a caller-supplied cell map, and
     * returns at once when that map or showData is empty. On "edit", sensitive cells are also
     * restored from DBData. Base-data cells are grouped per formula, so one query serves every
     * cell of that formula.
     */
    @Override
    public void queryBaseDataMulti(Map<String, String> showData, Map<String, String> DBData, List<DynamicRowModel> dynamicRowList, DeclareRequestModel requestModel, Map<String, FormulaVo> cellTypeMap) {

        if(CollectionUtils.isEmpty(showData)||CollectionUtils.isEmpty(cellTypeMap)){
            return;
        }

        long start = System.currentTimeMillis();
        // 基础资料集合，key：基础资料公式，value：单元格cellId与pk集合
        Map<String, List<Map<String, String>>> pkListMap = new HashMap<>();
        // 基础资料单元格集合，key：单元格cellId，value：pk
        Map<String, String> dataBaseMap = new HashMap<>();
        for (Map.Entry<String, FormulaVo> entry : cellTypeMap.entrySet()) {
            String key = entry.getKey();
            String text = showData.get(key);
            if (StringUtils.isEmpty(StringUtils.trimToEmpty(text))) {
                continue;
            }
            FormulaVo formulaVo = cellTypeMap.get(key);
            String celltype = formulaVo.getCellType();
            switch (celltype) {
                case "3":
                case "4":
                    String[] strs = text.split(",");
                    for(String s : strs){
                        showData.put(key + s, s);
                    }
                    continue;
            }

            if("5".equals(celltype)){
                dealWithBaseDataNew(showData, pkListMap, formulaVo, dataBaseMap);
                continue;
            }
            if("7".equals(celltype)){
                dealWithSensitive(showData, DBData, requestModel.getOperation(), key, text);
                continue;
            }
        }
        // Each formula string yields a table (val), a display expression (text) and a version
        // flag. A version containing "true", in any letter case, routes the query through
        // DeclareReportHelpService.getVersionBaseData with the request; otherwise a plain query is
        // used. Ids are parsed as they stand, without the separator and decimal stripping of
        // queryBaseData, and with no try/catch a non-numeric id throws out of the method.
        for (Map.Entry<String, List<Map<String, String>>> entry : pkListMap.entrySet()) {
            Map<String, String> itemMap = TemplateShowUtils.parseCellTypeMap(entry.getKey());
            String tableName=itemMap.get("val");
            String fieldName=itemMap.get("text");
            String version=itemMap.get("version");
            List<String> selectFieldList = TemplateShowUtils.parseBaseDataFieldList(fieldName);
            // 单元格cellId与pk集合
            List<Map<String, String>> items =entry.getValue();
            QFilter qFilter = new QFilter("id", "in", items.stream().map(s -> Long.parseLong(s.get("id"))).collect(Collectors.toList()));
            DynamicObjectCollection resultCollection =version.toLowerCase().contains("true")? DeclareReportHelpService.getVersionBaseData(requestModel,tableName, String.join(",", selectFieldList), new QFilter[]{qFilter}):
            QueryServiceHelper.query(tableName, String.join(",", selectFieldList), new QFilter[]{qFilter});

            // Rows are matched to cells by the id string read back from each row. A cell whose id
            // returned no row therefore gets a null _text.
            Map<String,String>dataBase=new HashMap<>();
            if (resultCollection != null) {
                for (DynamicObject result : resultCollection) {
                    dataBase.put(result.getString("id"),TemplateShowUtils.getDisplayText(fieldName, result));
                }
                for (Map<String, String> map : items) {
                    String cellKey=map.get("key");
                    String id=map.get("id");
                    String value=dataBase.get(id);
                    showData.put(cellKey + "_text", value);
                }
            }

        }

        LOGGER.info("TaxDeclarePlugin.queryBaseData:" + (System.currentTimeMillis() - start));
    }

    /**
     * Resolves one cell directly, without batching. Only type-5 cells with a parsable formula are
     * handled, and the value must be a decimal long or parseLong throws. If several rows came
     * back, the last one would set the text.
     */
    @Override
    public void queryBaseDataById(Map<String, FormulaVo> cellTypeFormulas, String cellId, String value, Map<String, String> showData) {
        //根据id设置单元格显示值
        FormulaVo f = cellTypeFormulas.get(cellId);
        if (f == null || !f.getCellType().equals("5")) return;
        Map<String, String> itemMap = TemplateShowUtils.parseCellType(f.getFormulaName());
        if (itemMap.isEmpty()) return;
        Map.Entry<String, String> cellTypeEntry = itemMap.entrySet().iterator().next();
        String table = cellTypeEntry.getKey();
        String display = cellTypeEntry.getValue();
        List<String> selectFieldList = TemplateShowUtils.parseBaseDataFieldList(cellTypeEntry.getValue());
        QFilter qFilter = new QFilter("id", "=", Long.parseLong(value));
        DynamicObjectCollection resultCollection = QueryServiceHelper.query(table, String.join(",", selectFieldList), new QFilter[]{qFilter});
        if (resultCollection != null) {
            for (DynamicObject result : resultCollection) {
                showData.put(cellId + "_text", TemplateShowUtils.getDisplayText(display, result));
            }
        }
    }
}
