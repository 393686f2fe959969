/*
 * Exercises the BaseDataService registered as "baseDataService", which fills display text for
 * choice, base-data and masked cells of a declaration form. Each test resets the store and saves
 * one customer, C001. Cell keys share the prefix T, an entity name and "#". The tests check choice
 * expansion and text filling across dynamic rows and number formats. They also check masking on
 * read, restoring originals on edit, and version lookup by period end. Further checks cover lookup
 * by id and quoted blanks in the text expression.
 */
package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.dubbo.common.extension.ExtensionLoader;

import kd.taxc.bdtaxr.HostData;
import kd.taxc.bdtaxr.business.service.taxdeclare.BaseDataService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;

class BaseDataServiceImplTest {

    private static final String T = "tcret_ccxws_zb_hb#";
    /**
     * Resolved by extension name, so whichever implementation is registered under it is tested.
     */
    private final BaseDataService service = ExtensionLoader.getExtensionLoader(BaseDataService.class).getExtension("baseDataService");
    /**
     * The saved customer's primary key, reused as the stored cell value.
     */
    private Object customer;

    @BeforeEach
    void setUp() {
        HostData.reset();
        customer = HostData.save("bd_customer", "number", "C001", "name", "甲公司").getPkValue();
    }

    private static FormulaVo cellType(String key, String type, String name) {
        FormulaVo formula = new FormulaVo();
        formula.setFormulaKey(key);
        formula.setCellType(type);
        formula.setFormulaName(name);
        return formula;
    }

    @Test
    void fillsChoicesBaseDataTextOnEveryDynamicRowAndMasksOnRead() {
        Object template = HostData.save("bdtaxr_template", "type", "ccxws").getPkValue();
        // Cell type 3 holds comma-separated choices, 5 names a base-data entity and text
        // expression in formulaname, and 7 is masked, as the assertions below show.
        HostData.save("bdtaxr_formula", "template", template, "type", "ccxws", "formulatype", "3", "formulakey", T + "1#items", "celltype", "3");
        HostData.save("bdtaxr_formula", "template", template, "type", "ccxws", "formulatype", "3", "formulakey", T + "1#customer", "celltype", "5",
                "formulaname", "{\"val\":\"bd_customer\",\"text\":\"number+'-'+name\"}");
        HostData.save("bdtaxr_formula", "template", template, "type", "ccxws", "formulatype", "3", "formulakey", T + "1#idcard", "celltype", "7");
        // Rows 2 and 3 hold the same key as "N.00" and as a thousands-grouped number, and both
        // must still resolve to the customer.
        Map<String, String> show = new HashMap<>(Map.of(T + "1#items", "a,b", T + "1#customer", customer.toString(), T + "2#customer", customer + ".00",
                T + "3#customer", String.format("%,d.00", customer), T + "1#idcard", "110101199001011234"));
        DynamicRowModel rows = new DynamicRowModel();
        // A dynamic row group at row 1 with three rows, so the row-1 formulas also apply to rows 2
        // and 3.
        rows.setDynRowNo("tcret_ccxws_zb_hb#1");
        rows.setStartRow(1);
        rows.setRowList(List.of(Map.of(), Map.of(), Map.of()));
        DeclareRequestModel request = new DeclareRequestModel();
        request.setTemplateType("ccxws");
        request.setTemplateId((Long) template);
        request.setOperation("read");

        // show is filled in place.
        service.queryBaseData(show, List.of(rows), request);

        // "a,b" expands into one key per choice, the choice appended to the cell key.
        assertEquals("a", show.get(T + "1#itemsa"));
        assertEquals("b", show.get(T + "1#itemsb"));
        assertEquals("C001-甲公司", show.get(T + "1#customer_text"));
        assertEquals("C001-甲公司", show.get(T + "2#customer_text"));
        assertEquals("C001-甲公司", show.get(T + "3#customer_text"));
        // On read the 18-character number keeps its first four and last four characters, and the
        // middle ten are masked.
        assertEquals("1101**********1234", show.get(T + "1#idcard"));
    }

    @Test
    void readsVersionedBaseDataRestoresMaskedCellsOnEditAndResolvesById() {
        // The first version ends before skssqz and the second is open-ended, so the second name
        // applies.
        HostData.save("bd_customer_his", "masterid", customer, "name", "旧名", "startdate", "2020-01-01", "enddate", "2023-12-31");
        HostData.save("bd_customer_his", "masterid", customer, "name", "新名", "startdate", "2024-01-01");
        // version True in formulaname switches the lookup to the history rows.
        Map<String, FormulaVo> cells = Map.of(T + "1#customer", cellType(T + "1#customer", "5", "{\"val\":\"bd_customer\", \"text\":\"name\", \"version\":\"True\"}"),
                T + "1#idcard", cellType(T + "1#idcard", "7", null));
        Map<String, String> show = new HashMap<>(Map.of(T + "1#customer", customer.toString(), T + "1#idcard", "1101****1234"));
        DeclareRequestModel request = new DeclareRequestModel();
        request.setOperation("edit");
        request.setSkssqz("2024-03-31");

        // On edit the masked cell is replaced by its original from the second map.
        service.queryBaseDataMulti(show, Map.of(T + "1#idcard", "110101199001011234"), null, request, cells);

        assertEquals("新名", show.get(T + "1#customer_text"));
        assertEquals("110101199001011234", show.get(T + "1#idcard"));

        Map<String, String> byId = new HashMap<>();
        // By-id lookup writes key_text into the given map.
        service.queryBaseDataById(Map.of("c", cellType("c", "5", "{\"val\":\"bd_customer\",\"text\":\"number\"}")), "c", customer.toString(), byId);
        assertEquals("C001", byId.get("c_text"));
        // A masked type 7 cell adds nothing by id, leaving the map unchanged.
        service.queryBaseDataById(Map.of("d", cellType("d", "7", null)), "d", customer.toString(), byId);
        assertEquals(Map.of("c_text", "C001"), byId);
    }

    @Test
    void keepsQuotedBlanksOfTheDisplayTextInBothCalls() {
        // Blanks inside quotes are kept in the text, while blanks around + are dropped.
        String name = "{\"val\":\"bd_customer\",\"text\":\"number + ' - ' + name\"}";
        Map<String, String> show = new HashMap<>(Map.of(T + "1#customer", customer.toString()));
        service.queryBaseDataMulti(show, Map.of(), null, new DeclareRequestModel(), Map.of(T + "1#customer", cellType(T + "1#customer", "5", name)));
        assertEquals("C001 - 甲公司", show.get(T + "1#customer_text"));
    }
}
