/*
 * Drives TaxProvisionService and CreateProvisionValidator against stored drafts. Each test starts
 * from a reset store holding enabled provision items for tax types 3 and 1 only. The service's
 * calls to tctb's createTaxprovision are read back from DispatchServiceHelper's recorded calls,
 * starting at the count taken just before the action, and are keyed by the tax org of their first
 * row. The tests cover a seasonal draft split into head and branch provisions, a dimension read
 * failure that leaves nothing provisioned, and each refusal the validator gives.
 */
package kd.taxc.bdtaxr.business.provision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.HostData;
import kd.taxc.bdtaxr.validator.provision.CreateProvisionValidator;

class TaxProvisionServiceTest {

    @BeforeEach
    void setUp() {
        HostData.reset();
        HostData.save("itp_proviston_item", "taxtype", 3L, "number", "JTSX-QYSDS", "enable", true);
        // Only tax types 3 and 1 have an enabled item, which is why the type 9 and type 5 drafts
        // are refused as not enabled.
        HostData.save("itp_proviston_item", "taxtype", 1L, "number", "JTSX-ZZS", "enable", true);
    }

    /**
     * An unsaved reference row carrying only id and name, used as an org or tax category value.
     */
    private static DynamicObject ref(String entity, long id, String name) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        row.set("id", id);
        row.set("name", name);
        return row;
    }

    /**
     * Every draft belongs to org 10 with total 100 over the same period; status C counts as
     * audited, as the B-status refusal shows.
     */
    private static DynamicObject bill(String entity, long taxtype, String billno, String billstatus) {
        return HostData.save(entity, "taxtype", ref("bd_taxcategory", taxtype, ""), "org", ref("bos_org", 10L, "总公司"), "billno", billno,
                "billstatus", billstatus, "jtynsesum", new BigDecimal("100"), "skssqq", "2024-01-01", "skssqz", "2024-03-31");
    }

    /**
     * Two branch splits of 40 and 60 for orgs 20 and 21; only org 20 is given an accounting-org
     * mapping by the tests.
     */
    private static void branches(String draftnumber) {
        HostData.save("tccit_seasonal_split_sjjt", "draftnumber", draftnumber, "branchorgid", ref("bos_org", 20L, "甲分公司"), "sjybtsdse", new BigDecimal("40"),
                "skssqq", "2024-01-01", "skssqz", "2024-03-31");
        HostData.save("tccit_seasonal_split_sjjt", "draftnumber", draftnumber, "branchorgid", ref("bos_org", 21L, "乙分公司"), "sjybtsdse", new BigDecimal("60"),
                "skssqq", "2024-01-01", "skssqz", "2024-03-31");
    }

    /** The parameter lists that went to tctb's createTaxprovision, by the tax org of their first row. */
    private static Map<Object, List<Map<String, Object>>> provisions(int from) {
        // Calls before index from are skipped; in each call c[3] is the method name, and the first
        // argument in c[4] is the provision rows as a JSON list.
        List<Object[]> calls = DispatchServiceHelper.getMissedCalls();
        // toMap throws if two calls share a first-row tax org, so each org must receive exactly
        // one call.
        return calls.subList(from, calls.size()).stream().filter(c -> "createTaxprovision".equals(c[3]))
                .map(c -> (List<Map<String, Object>>) SerializationUtils.fromJsonString((String) ((Object[]) c[4])[0], List.class))
                .collect(Collectors.toMap(l -> l.get(0).get("taxorg"), l -> l));
    }

    @Test
    void createsProvisionsPerTaxTypeWithBranchesAndDimensions() {
        DynamicObject seasonal = bill("tccit_sjjt_list", 3L, "SJJT-1", "C");
        branches("SJJT-1");
        HostData.save("bastax_taxorg", "org", 20L, "istaxpayer", 1L);
        // Org 21 is not a taxpayer, and no provision is expected for it.
        HostData.save("bastax_taxorg", "org", 21L, "istaxpayer", 0L);
        // Org 20's default accounting org is 30, which its provision row must carry.
        HostData.save("tctb_org_relation", "taxorg", 20L, "accountorg", 30L, "isdefault", true);
        DynamicObject vat = bill("tcvat_jt_draft", 1L, "ZZSJT-1", "C");
        // Moving the VAT draft to org 11 keeps its provision apart from the seasonal head under
        // org 10.
        vat.set("org", ref("bos_org", 11L, "丙公司"));
        DynamicObject entry = vat.getDynamicObjectCollection("entryentity").addNew();
        entry.set("taxitem", "货物");
        entry.set("accorg", ref("bos_org", 31L, ""));
        entry.set("jtynse", new BigDecimal("60"));
        SaveServiceHelper.save(new DynamicObject[]{vat});
        // The share plan for org 11 and category 1 has a rule that provisions by the accountorg
        // dimension, so the VAT provision carries per-entry details.
        DynamicObject plan = HostData.save("tctb_provision_share_plan", "org", 11L, "taxcategory", 1L);
        DynamicObject rule = plan.getDynamicObjectCollection("ruleentity").addNew();
        rule.set("rule", HostData.save("tctb_share_rule", "isdimprovision", true, "provisiondimension", "accountorg"));
        SaveServiceHelper.save(new DynamicObject[]{plan});
        // Counted after all setup saves, so provisions() sees only calls made by the service.
        int from = DispatchServiceHelper.getMissedCalls().size();

        new TaxProvisionService().createTaxprovision(new DynamicObject[]{seasonal, vat});

        // The seasonal draft is marked as having generated its business document.
        assertTrue(BusinessDataServiceHelper.loadSingle(seasonal.getPkValue(), "tccit_sjjt_list").getBoolean("generatebusinessdoc"));
        Map<Object, List<Map<String, Object>>> provisions = provisions(from);
        // Three calls: the head under org 10, the taxpaying branch 20, and the VAT draft under org
        // 11.
        assertEquals(3, provisions.size());
        Map<String, Object> head = provisions.get(10).get(0);
        // The head row carries the draft total 100, account org 0, tax type 3, and the draft's
        // entity and number.
        assertEquals("100|0|3|tccit_sjjt_list|SJJT-1", head.get("total") + "|" + head.get("accountorg") + "|" + head.get("taxtype") + "|" + head.get("entitytype") + "|" + head.get("entitynumber"));
        assertEquals(1, provisions.get(20).size());
        assertEquals(30, provisions.get(20).get(0).get("accountorg"));
        // The branch gets its own split amount, 40, rather than the head total.
        assertEquals(40, provisions.get(20).get(0).get("total"));
        // The entry's item, its accorg 31 and its amount 60 (under key sjjt) form the single
        // detail.
        assertEquals(List.of(Map.of("taxitem", "货物", "accountorg", 31, "sjjt", 60)), provisions.get(11).get(0).get("details"));
    }

    @Test
    void aDimensionDetailThatCannotBeReadStopsTheProvision() {
        DynamicObject vat = bill("tcvat_jt_draft", 1L, "ZZSJT-2", "C");
        // This entry has no accorg, and the rule below names no dimension.
        vat.getDynamicObjectCollection("entryentity").addNew().set("jtynse", new BigDecimal("60"));
        SaveServiceHelper.save(new DynamicObject[]{vat});
        DynamicObject plan = HostData.save("tctb_provision_share_plan", "org", 10L, "taxcategory", 1L);
        // the share rule provisions by dimension but names none
        plan.getDynamicObjectCollection("ruleentity").addNew().set("rule", HostData.save("tctb_share_rule", "isdimprovision", true));
        SaveServiceHelper.save(new DynamicObject[]{plan});
        int from = DispatchServiceHelper.getMissedCalls().size();

        // The failure escapes the service instead of being swallowed.
        assertThrows(RuntimeException.class, () -> new TaxProvisionService().createTaxprovision(new DynamicObject[]{vat}));

        assertTrue(provisions(from).isEmpty());
        // No call was dispatched and the draft stays unmarked, so a failure leaves no partial
        // provision.
        assertFalse(BusinessDataServiceHelper.loadSingle(vat.getPkValue(), "tcvat_jt_draft").getBoolean("generatebusinessdoc"));
    }

    @Test
    void validatorRefusesProvisionedUnauditedDisabledAndUnmappedBranchBills() {
        // Each draft triggers one refusal; valid (B6) must produce no error.
        DynamicObject provisioned = bill("tccit_sjjt_list", 3L, "B1", "C");
        provisioned.set("generatebusinessdoc", true);
        SaveServiceHelper.save(new DynamicObject[]{provisioned});
        DynamicObject unaudited = bill("tccit_sjjt_list", 3L, "B2", "B");
        DynamicObject disabled = bill("tccit_sjjt_list", 9L, "B3", "C");
        DynamicObject landTax = bill("tcret_tdzzs_jt_draft", 5L, "B4", "C");
        DynamicObject seasonal = bill("tccit_sjjt_list", 3L, "B5", "C");
        branches("B5");
        HostData.save("tctb_org_relation", "taxorg", 20L, "accountorg", 30L, "isdefault", true);
        HostData.save("tccit_seasonal_policy", "orgid", 10L, "startdate", "2024-01-01", "enddate", "2024-03-31", "draftpurpose", "sjjt", "declaretype", "220", "levytype", "czzs");
        DynamicObject valid = bill("tcvat_jt_draft", 1L, "B6", "C");
        CreateProvisionValidator validator = new CreateProvisionValidator();
        // All drafts go through in one batch so each error is matched to its draft by primary key.
        validator.initialize("tccit_sjjt_list", java.util.stream.Stream.of(provisioned, unaudited, disabled, landTax, seasonal, valid)
                .map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new));

        validator.validate();

        // toMap throws on a duplicate key, so each refused draft must get exactly one message.
        Map<Object, String> errors = validator.getValidateErrors().stream().collect(Collectors.toMap(ValidationErrorInfo::getPkValue, ValidationErrorInfo::getMessage));
        // B5 is refused for branch 21, which has no accounting-org mapping, while branch 20 maps
        // to 30.
        assertEquals(Map.of(provisioned.getPkValue(), "该底稿已生成计提单", unaudited.getPkValue(), "仅允许已审核的底稿生成计提单",
                disabled.getPkValue(), "计提事项未启用", landTax.getPkValue(), "计提事项未启用", seasonal.getPkValue(), "【乙分公司】计提核算组织不能为空"), errors);
    }
}
