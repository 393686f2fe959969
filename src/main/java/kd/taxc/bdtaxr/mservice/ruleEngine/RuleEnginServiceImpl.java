/*
 * Turns each accounting rule setting in a RuleEngineDto into result rows of the entity type named
 * by the DTO, with one row per rule, or one per mapped id when grouping by mapping field is
 * enabled. For each rule, getRuleEnginData builds query filters from the data-source mapping, the
 * related organizations, the configured time range and the rule's condition JSON. queryAccountList
 * then picks an entity-specific way to fetch rows. calcAmount sums the fetched amounts and applies
 * sign, tax-rate conversion and exchange rate through getLvtYzAmount. The organization relations
 * and account table can come precomputed in the DTO's context map; otherwise they are built per
 * call.
 */
package kd.taxc.bdtaxr.mservice.ruleEngine;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.RuleEnginEntityTypeEnum;
import kd.taxc.bdtaxr.common.dto.RuleEngineDto;
import kd.taxc.bdtaxr.common.dto.RuleTimeFilterDto;
import kd.taxc.bdtaxr.common.enums.DataDirection;
import kd.taxc.bdtaxr.common.enums.DataType;
import kd.taxc.bdtaxr.common.enums.RuleConfigEnum;
import kd.taxc.bdtaxr.common.enums.YearProfitRuleTypeEnum;
import kd.taxc.bdtaxr.common.helper.ExrateConvertHelper;
import kd.taxc.bdtaxr.common.helper.TaxcCustomSourceDataServiceHelper;
import kd.taxc.bdtaxr.common.service.RuleFilterConditionService;
import kd.taxc.bdtaxr.common.taxdeclare.draft.fi.GetGLBalanceCommonUtil;
import kd.taxc.bdtaxr.common.taxdeclare.engine.EngineCalcFilterService;
import kd.taxc.bdtaxr.common.tctb.helper.TaxOrgTakeRelationServiceHelper;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.FilterBuilderUtils;
import kd.taxc.bdtaxr.common.util.RuleConfigUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.vo.BdAccountVO;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.GlBalanceService;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.RuleEnginService;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.RuleFilterService;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.TdmBalanceFilterService;
import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class RuleEnginServiceImpl implements RuleEnginService {
	private static Log logger = LogFactory.getLog(RuleEnginServiceImpl.class);
	/**
	 * Entity name used in two ways: it identifies the profit-statement sub-table in the year-start
	 * check, and it replaces tdm_finance_main as the entity name when condition JSON is turned
	 * into a filter.
	 */
	private final static String TDM_FINANCE_LRB = "tdm_finance_lrb";
	private RuleFilterService ruleFilterService;
	private GlBalanceService glBalanceService;
	private TdmBalanceFilterService tdmBalanceFilterService;
	/**
	 * Constant -1 that getLvtYzAmount multiplies by whenever the data direction is not the
	 * positive code.
	 */
	private BigDecimal reverse;

	/**
	 * Each instance looks up its three collaborator services once, at construction, and reuses
	 * them for every rule it processes.
	 */
	public RuleEnginServiceImpl() {
		this.ruleFilterService = ServiceFactory.getService(RuleFilterService.class);
		this.glBalanceService = ServiceFactory.getService(GlBalanceService.class);
		this.tdmBalanceFilterService = ServiceFactory.getService(TdmBalanceFilterService.class);
		this.reverse = new BigDecimal(-1);
	}

	/**
	 * Property keys on the result row that hold the mapping type and the mapping id; they are
	 * written only when grouping by mapping field is enabled.
	 */
	private static final String MAPPING_TYPE = "mappingtype";
	private static final String MAPPING_ID = "mappingid";

	/**
	 * Builds the result rows for every rule setting in ruleEngineDto.getRuleSetAccounting(), in
	 * rule order, and returns them as a List of DynamicObject. A rule either yields a zero row
	 * without any query, or is filtered, queried and summed through calcAmount.
	 */
	@Override
	public Object getRuleEnginData(RuleEngineDto ruleEngineDto) {
		long start = System.currentTimeMillis();
		Date startdate = ruleEngineDto.getStartdate();
		Date enddate = ruleEngineDto.getEnddate();
		String entityType = ruleEngineDto.getEntityType();
		Long taxorgid = ruleEngineDto.getTaxorgid();
		List<DynamicObject> list = new ArrayList<DynamicObject>();
		Map<String, List<Long>> orgRelationMap;
		// Values that a caller has already computed and placed in the context map are reused.
		// Otherwise the relations and accounts are built for this single tax organization over the
		// start to end period.
		if (ruleEngineDto.getCxtMap().get("orgRelationMap") != null) {
			orgRelationMap = (Map<String, List<Long>>) ruleEngineDto.getCxtMap().get("orgRelationMap");
		} else {
			orgRelationMap = TaxOrgTakeRelationServiceHelper.getOrgRelationMapByTaxOrgs(Collections.singletonList(taxorgid), startdate, enddate);
		}
		Map<String, BdAccountVO> fiBdAccounts;
		if (ruleEngineDto.getCxtMap().get("fiBdAccounts") != null) {
			fiBdAccounts = (Map<String, BdAccountVO>) ruleEngineDto.getCxtMap().get("fiBdAccounts");
		} else {
			fiBdAccounts = GetGLBalanceCommonUtil.create(taxorgid);
		}
		MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityType);
		// Collects the distinct exratejson strings, keeping the first on duplicates, so each rate
		// is computed only once. For example, three rules that share two distinct strings cause
		// two calcExrate calls.
		Map<String, BigDecimal> exrateMap = ruleEngineDto.getRuleSetAccounting().stream().filter(a -> a.containsProperty("exratejson")).map(a -> a.getString("exratejson")).collect(Collectors.toMap(k -> k, v -> BigDecimal.ZERO, (m, n) -> m));
		for (Map.Entry<String, BigDecimal> entry : exrateMap.entrySet()) {
			BigDecimal exrate = ExrateConvertHelper.calcExrate(entry.getKey(), startdate, enddate);
			entry.setValue(exrate);
		}
		Map<String, Map<String, List<QFilter>>> ruleFilterMap = ruleEngineDto.getRuleFilterMap();
		// Both filter lists start out with the same filters. Only filterList is handed to the
		// time-filter step; filterListZjtx is used only by the asset-difference query, which adds
		// its own period bounds.
		for (DynamicObject rulesetting : ruleEngineDto.getRuleSetAccounting()) {
			List<QFilter> filterList = new ArrayList<>();
			// Starts as the tax organization alone and is replaced by the related organizations
			// when the table configures an organization field.
			List<Long> orgList = Collections.singletonList(taxorgid);
			List<QFilter> filterListZjtx = new ArrayList<QFilter>();
			DynamicObject table = rulesetting.getDynamicObject("table");
			DynamicObject amountfield = rulesetting.getDynamicObject("amountfield");
			String entryName = table.getString("name");
			String conditionjson = rulesetting.getString("conditionjson");
			String advancedconf = rulesetting.getString("advancedconfjson");
			String amountField = amountfield.getString("fieldname");
			String fieldsubname = amountfield.getString("fieldsubname");
			String datadirection = rulesetting.getString("datadirection");
			String datatype = rulesetting.getString("datatype");
			BigDecimal taxRate = null;
			// For any other data type taxRate stays null, so getAmount applies only the direction
			// sign.
			if (DataType.JSFLQS.getCode().equals(datatype) || DataType.CYSLDSQS.getCode().equals(datatype)) {
				// 价税分离去税,残疾人按数量去税 的 增值税率
				taxRate = rulesetting.getBigDecimal("vatrate");
			}

			String itemNumber = this.getNumber(rulesetting);

			//年初取利润表本年累计数的上期期末数时，金额直接置零
			boolean isLrbBnljSqqmsYearStart = (entityType.equals("tccit_yj_profits_accdet") || entityType.equals("tccit_yj_profits_acc_sjjt") )&& TDM_FINANCE_LRB.equalsIgnoreCase(fieldsubname) &&
					"bqje".equals(amountField) && StringUtil.equals(RuleConfigEnum.SQQMS.getRuleConfigCode(), advancedconf) &&
					DateUtils.getMonthOfDate(startdate) == 1;
			if (isLrbBnljSqqmsYearStart) {
				DynamicObject object = createDynamicObject(dataEntityType, ruleEngineDto, rulesetting, table, amountfield, itemNumber);
				object.set("fetchamount", BigDecimal.ZERO);
				object.set("amount", BigDecimal.ZERO);
				list.add(object);
				filterList.clear();
				continue;
			}


			// The mapping result supplies three things used below: the mapping field key, a ready
			// filter, and the per-organization list of mapped ids under "mappingList".
			Map<String, Object> dataSourceMapping = EngineCalcFilterService.getMappingResult(
					ruleEngineDto.getTaxCategoryId(), table.getLong("id"), orgList, startdate, enddate);
			String mappingFieldKey = (String) dataSourceMapping.get("fieldkey");
			QFilter mappingQfilter = EngineCalcFilterService.getMappingQfilter(dataSourceMapping);
			if (mappingQfilter != null) {
				filterList.add(mappingQfilter);
				filterListZjtx.add(mappingQfilter);
			}

			Map<String, String> fieldMap = RuleConfigUtils.get(table.getLong("id"));
			String org = fieldMap.get("orgstate");
			if (null != org) {
				String entityKey = entryName;
				String orgFieldName = org;
				// 组织字段可以是子单据下的字段
				if (org.contains(".")) {
					String[] split = org.split("\\.");
					entityKey = split[0];
					orgFieldName = split[1];
				}
				orgList = EngineCalcFilterService.getOrgListByRelation(orgRelationMap, orgList, entryName, entityKey, orgFieldName);
				filterList.add(new QFilter(org, QCP.in, orgList));
				filterListZjtx.add(new QFilter(org, QCP.in, orgList));

			}
			// The DTO receives filterList, and its start and end dates are read back after
			// setRuleConfigTimeFilter as the adjusted range that queryAccountList calls
			// newStartdate and newEnddate.
			RuleTimeFilterDto ruleTimeFilterDto = new RuleTimeFilterDto(advancedconf, startdate, enddate, filterList, fieldsubname, fieldMap, entryName);
			ruleFilterService.setRuleConfigTimeFilter(ruleTimeFilterDto);

			//这类数据的查询条件在查询子表时单独处理
			boolean needConditionjson =Arrays.asList(new String[]{"tccit_fdctdyw_accdetail","tccit_fdc_acc_sjjt"}).contains(entityType) && "tcvat_nsrxx".equals(entryName) && "tcret_ccxws_zb_hb".equals(fieldsubname);
			if (StringUtils.isNotBlank(conditionjson) && !needConditionjson) {
				if ((entryName.equals("gl_voucher") || entryName.equals("gl_balance")) && conditionjson.contains("assgrp")) {
					conditionjson = RuleFilterConditionService.queryAssgrp(conditionjson);
				}
				// A null result from parseQFilter adds no filter, so the rule is then queried
				// without any condition.
				QFilter qFilters = FilterBuilderUtils.buildFilter(conditionjson, "tdm_finance_main".equalsIgnoreCase(entryName) ? TDM_FINANCE_LRB : entryName);
				qFilters = GetGLBalanceCommonUtil.parseQFilter(taxorgid, entryName, qFilters, fiBdAccounts);
				if (qFilters != null) {
					filterList.add(qFilters);
					filterListZjtx.add(qFilters);
				}
			}
			String selectField = amountField;
			String selectFieldwithid;
			// When the amount lives on a sub-entity, it is read through the dotted path and the
			// sub-entity id is aliased as id. For example, sub-entity "entry" and field "amt" give
			// "entry.amt" and "entry.id as id,entry.amt".
			if (!StringUtil.equals(entryName, fieldsubname)) {
				//查询子表时只取主表字段
				if(needConditionjson){
					selectField = amountField;
					selectFieldwithid = "id," + amountField;
				}else{
					selectField = fieldsubname + "." + amountField;
					selectFieldwithid = fieldsubname + ".id as id," + fieldsubname + "." + amountField;
				}
			} else {
				selectFieldwithid = "id," + amountField;
			}

			// The datasource entry with a non-zero accessmap tells which sub-entity holds the
			// mapping field. The mapping field is appended to the select list under its own key,
			// so rows can be grouped by getLong(mappingFieldKey) below.
			if(ruleEngineDto.getEnableGroupByMappingField() && EmptyCheckUtils.isNotEmpty(mappingFieldKey)) {
				QFilter  idQ= new QFilter("id",QCP.equals,table.getPkValue());
				QFilter accessmapQ= new QFilter("entryentity.accessmap",QCP.not_equals,0L);

				DynamicObject dynamicObject = QueryServiceHelper.queryOne("tctb_custom_datasource", "entryentity.fieldsubname,entryentity.fieldname,entryentity.accessmap",new QFilter[]{idQ, accessmapQ});
				if (!StringUtil.equals(entryName, dynamicObject.getString("entryentity.fieldsubname"))) {
					selectFieldwithid += "," + dynamicObject.getString("entryentity.fieldsubname")+ "." + mappingFieldKey + " as " + mappingFieldKey;
				} else {
					selectFieldwithid += "," + mappingFieldKey;
				}
			}
			//自定义数据源配置是否为期初余额
			boolean isBeginOrEnd = glBalanceService.financeBeginEnd(fieldsubname, advancedconf);
			// 处理后的查询字段
			ruleTimeFilterDto.setSelectFieldwithid(selectFieldwithid);
			ruleTimeFilterDto.setAmountField(amountField);
			Map<String, List<QFilter>> filterMap = ruleFilterMap.get(entryName);
			DynamicObjectCollection accountingList = queryAccountList(isBeginOrEnd, filterMap, fieldMap, filterList,
					startdate, enddate, ruleTimeFilterDto.getStartdate(), ruleTimeFilterDto.getEnddate(), 
					fieldsubname, entryName, selectFieldwithid, amountField,  orgList, conditionjson, table, itemNumber, advancedconf, filterListZjtx);

			//不是期初期末时，再判断是否按新余额表的期初期末取数
			if (!isBeginOrEnd) {
				isBeginOrEnd = glBalanceService.tdmBalanceNew(fieldsubname, advancedconf);

			}
			// For these two entities the fetched rows carry the amount under the bare field name
			// rather than the dotted sub-entity path.
			String field = "tdm_finance_main".equals(entryName) || "tpo_declare_main_tsd".equals(entryName) ? amountField : selectField;
			Boolean absolute = rulesetting.getBoolean("absolute");
			//汇率
			BigDecimal exrate = BigDecimal.ZERO;
			// A rate of zero is the default and means no conversion, because calcAmount multiplies
			// only by a positive rate.
			if (rulesetting.containsProperty("exratejson")) {
				exrate = exrateMap.getOrDefault(rulesetting.getString("exratejson"), BigDecimal.ZERO);
			}
			// Rows are grouped by mapped id, and one result row is made for each mapped id listed
			// for the tax organization. An id with no rows passes null, which calcAmount sums to
			// zero. With no mapped ids, a single row covers every fetched record.
			if(ruleEngineDto.getEnableGroupByMappingField() && EmptyCheckUtils.isNotEmpty(mappingFieldKey)){
				Map<Long, List<DynamicObject>> accountingMap = accountingList.stream().collect(Collectors.groupingBy(d -> d.getLong(mappingFieldKey)));
				Map<Long, List<Long>> mappingIdMap = (Map<Long, List<Long>>) dataSourceMapping.get("mappingList");
				List<Long> mappingIds = mappingIdMap.get(ruleEngineDto.getTaxorgid());
				if (EmptyCheckUtils.isNotEmpty(mappingIds)){
					for (Long mappingId : mappingIds) {
						List<DynamicObject> value = accountingMap.get(mappingId);
						DynamicObject object = createDynamicObject(dataEntityType, ruleEngineDto, rulesetting, table, amountfield, itemNumber);
						// 映射字段ID
						if (EmptyCheckUtils.isNotEmpty(dataSourceMapping.get("business"))){
							// Overrides the defaults "bos_org" and the tax organization id that
							// createDynamicObject writes when grouping is enabled.
							object.set(MAPPING_TYPE, dataSourceMapping.get("business"));
							object.set(MAPPING_ID, mappingId);
						}
						calcAmount(list, datadirection, datatype, taxRate, object, isBeginOrEnd, selectField, value, field, absolute, exrate);
					}
				}else{
					DynamicObject object = createDynamicObject(dataEntityType, ruleEngineDto, rulesetting, table, amountfield, itemNumber);
					calcAmount(list, datadirection, datatype, taxRate, object, isBeginOrEnd, selectField, accountingList, field, absolute, exrate);
				}

			}else{
				DynamicObject object = createDynamicObject(dataEntityType, ruleEngineDto, rulesetting, table, amountfield, itemNumber);
				calcAmount(list, datadirection, datatype, taxRate, object, isBeginOrEnd, selectField, accountingList, field, absolute, exrate);
			}

			
		}
		logger.info("结束执行getRuleEnginData,entityType={}，耗时：{}", ruleEngineDto.getEntityType(), System.currentTimeMillis() - start);
		return list;
	}

	/**
	 * Sums the rows, derives the final amount and appends the finished row to the list. Without a
	 * balance setting, absolute applies per row: values -5 and 3 sum to 8 with absolute and to -2
	 * without. With a balance setting it applies to the total, so -5 and 3 give 2.
	 */
	private void calcAmount(List<DynamicObject> list, String datadirection, String datatype, BigDecimal taxRate, DynamicObject object, boolean isBeginOrEnd, String selectField, List<DynamicObject> accountingList, String field, Boolean absolute, BigDecimal exrate) {
		BigDecimal detailTotalAmount = BigDecimal.ZERO;
		if (EmptyCheckUtils.isNotEmpty(accountingList)) {
			for (DynamicObject dynamicObject : accountingList) {
				if (isBeginOrEnd) {
					// The balance path reads the dotted selectField directly as a BigDecimal.
					detailTotalAmount = detailTotalAmount.add(dynamicObject.getBigDecimal(selectField));
				} else {
					// 根据配置的字段获取对应的金额值
					Object value = dynamicObject.get(field);
					if (value == null) {
						continue;
					}
					// A "null" or empty string adds zero here and adds zero again below, since
					// toBigDecimal returns zero when it cannot parse the text.
					if (value instanceof String && (value.equals("null") || EmptyCheckUtils.isEmpty(value))) {
						detailTotalAmount = detailTotalAmount.add(BigDecimal.ZERO);
					}
					detailTotalAmount = detailTotalAmount.add(absolute ? toBigDecimal(value.toString()).abs() : toBigDecimal(value.toString()));
				}
			}
		}
		// 期初/期末余额绝对值
		detailTotalAmount = isBeginOrEnd ? (absolute ? detailTotalAmount.setScale(10, BigDecimal.ROUND_HALF_UP).abs() : detailTotalAmount.setScale(10, BigDecimal.ROUND_HALF_UP)) : detailTotalAmount.setScale(10, BigDecimal.ROUND_HALF_UP);
		// fetchamount keeps the raw total, rounded to 10 decimals, before any sign or tax
		// conversion.
		object.set("fetchamount", detailTotalAmount);
		BigDecimal amount = getAmount(detailTotalAmount, datadirection, datatype, taxRate);
		//汇率转换
		if (object.containsProperty("exrate")) {
			object.set("exrate", exrate);
			if (BigDecimal.ZERO.compareTo(exrate) < 0) {
				amount = amount.multiply(exrate).setScale(10, BigDecimal.ROUND_HALF_UP);
			}
		}
		object.set("amount", amount);
		list.add(object);
	}

	/**
	 * Fills the fields common to all result rows from the DTO and the rule, then sets entrytype
	 * and itemnumber according to the engine entity type. For the five incentive detail types,
	 * itemnumber is the id of the rule's parent. Any unlisted type gets only datatype instead.
	 */
	private DynamicObject createDynamicObject(MainEntityType dataEntityType, RuleEngineDto ruleEngineDto, DynamicObject rulesetting, DynamicObject table, DynamicObject amountfield, String itemNumber) {
		DynamicObject object = new DynamicObject(dataEntityType);
		object.set("taxaccountserialno", ruleEngineDto.getTaxaccountserialno());
		object.set("org", ruleEngineDto.getOrgId());
		object.set("taxorg", ruleEngineDto.getTaxorgid());
		object.set("skssqq", ruleEngineDto.getStartdate());
		object.set("skssqz", ruleEngineDto.getEnddate());
		object.set("bizname", rulesetting.get("bizname"));
		object.set("table", table.getLong("id"));
		object.set("amountfield", amountfield.getLong("id"));
		object.set("datadirection", rulesetting.get("datadirection"));
		// Stored as text even though the rule setting holds a boolean.
		object.set("absolute", rulesetting.getString("absolute"));
		object.set("filtercondition", getFiltercondition(object, rulesetting));
		object.set("ruleid", rulesetting.getParent());
		if (ruleEngineDto.getEnableGroupByMappingField()) {
			object.set(MAPPING_TYPE, "bos_org");
			object.set(MAPPING_ID, ruleEngineDto.getTaxorgid());
		}
		String ruleEnginEntityType = ruleEngineDto.getRuleEnginEntityType();
		if (RuleEnginEntityTypeEnum.YEAR_ACC_ENGINE.getEntityType().equals(ruleEnginEntityType)) {
			// Uses the entry type from the enum when the entity type is known to it, and otherwise
			// the rule's projecttype.
			YearProfitRuleTypeEnum profitRuleTypeEnum = YearProfitRuleTypeEnum.get(ruleEngineDto.getEntityType());
			object.set("entrytype", profitRuleTypeEnum != null ? profitRuleTypeEnum.getEntryType() : rulesetting.getString("projecttype"));
			object.set("itemnumber", itemNumber);
		} else if (RuleEnginEntityTypeEnum.TCCIT_YJ_PROFITS_ACCDET.getEntityType().equals(ruleEnginEntityType)) {
			object.set("entrytype", "profits");
			object.set("itemnumber", itemNumber);
		} else if (RuleEnginEntityTypeEnum.TCCIT_YJ_ASSETS_ACCDET.getEntityType().equals(ruleEnginEntityType)) {
			object.set("entrytype", "yjassets");
			object.set("itemnumber", itemNumber);
		} else if (RuleEnginEntityTypeEnum.TCCIT_YJ_OTHER_ACCDET.getEntityType().equals(ruleEnginEntityType)) {
			object.set("entrytype", "yjother");
			object.set("itemnumber", itemNumber);
		} else if (RuleEnginEntityTypeEnum.TCCIT_TECHTRANS_ACCDETAIL.getEntityType().equals(ruleEnginEntityType)) {
			object.set("entrytype", "incredpresent");
			object.set("itemnumber", ((DynamicObject)rulesetting.getParent()).get("id"));
		} else if (RuleEnginEntityTypeEnum.TCCIT_INCRED_ACCDETAIL.getEntityType().equals(ruleEnginEntityType)) {
			object.set("entrytype", "incredincome");
			object.set("itemnumber", ((DynamicObject)rulesetting.getParent()).get("id"));
		} else if (RuleEnginEntityTypeEnum.TCCIT_TREDUCED_ACCDETAIL.getEntityType().equals(ruleEnginEntityType)) {
			object.set("entrytype", "treducedincome");
			object.set("itemnumber", ((DynamicObject)rulesetting.getParent()).get("id"));
		} else if (RuleEnginEntityTypeEnum.TCCIT_ADD_DEDUCTION_DETAIL.getEntityType().equals(ruleEnginEntityType)) {
			object.set("entrytype", "adddeduction");
			object.set("itemnumber", ((DynamicObject)rulesetting.getParent()).get("id"));
		} else if (RuleEnginEntityTypeEnum.TCCIT_NONTAX_ACCDETAIL.getEntityType().equals(ruleEnginEntityType)) {
			object.set("entrytype", "nontaxincome");
			object.set("itemnumber", ((DynamicObject)rulesetting.getParent()).get("id"));
		} else {
			object.set("datatype", rulesetting.getString("datatype"));
		}
		return object;
	}

	/**
	 * 按字段的最大长度截取过滤条件
	 */
	private String getFiltercondition(DynamicObject object, DynamicObject rulesetting) {
		// A maximum length of zero yields an empty string. Otherwise spaces are removed, and text
		// at or over the limit is cut to maxLenth minus 10 characters plus "...". For example, a
		// limit of 255 and 300 characters gives 245 characters plus "...", 248 in all.
		DynamicProperty property = (DynamicProperty) object.getDynamicObjectType().getProperty("filtercondition");
		int maxLenth = ((TextAreaProp) property).getMaxLenth();
		if (maxLenth == 0) {
			return "";
		}
		String filtercondition = rulesetting.getString("filtercondition").replaceAll(" ", "");
		boolean lessMaxLenth = filtercondition.length() < maxLenth;
		return lessMaxLenth ? filtercondition : filtercondition.substring(0, maxLenth - 10) + "...";
	}

	/**
	 * Returns the number of the first reference found on the parent, checking standingbooks, then
	 * item, then itemchoicename. Any exception, for example a missing parent or reference, yields
	 * an empty string, and addRightsIncomeFilter then adds nothing.
	 */
	private String getNumber(DynamicObject rulesetting) {
		String itemNumber = "";

		try {
			DynamicObject parent = (DynamicObject) rulesetting.getParent();
			DataEntityPropertyCollection properties = parent.getDynamicObjectType().getProperties();
			if (properties.containsKey("standingbooks")) {
				itemNumber = parent.getDynamicObject("standingbooks").getString("number");
			} else if (properties.containsKey("item")) {
				itemNumber = parent.getDynamicObject("item").getString("number");
			} else if (properties.containsKey("itemchoicename")) {
				itemNumber = parent.getDynamicObject("itemchoicename").getString("number");
			}
		} catch (Exception e) {
		}

		return itemNumber;
	}

	/**
	 * 取反换算，返回amount
	 *
	 * @param taxrate           不为空的前提是取价税合计时
	 */
	@Override
	public BigDecimal getAmount(BigDecimal detailTotalamount, String datadirection, String datatype, BigDecimal taxrate) {
		// Passes a null yzTaxRate, so the education-surcharge branch of getLvtYzAmount is never
		// taken from here.
		return getLvtYzAmount(detailTotalamount, datadirection, datatype, taxrate, null);
	}

	/**
	 * 取反换算，返回amount，兼容教育附加的计算。
	 *
	 * @param taxrate           不为空的前提是取价税合计时
	 * @param yzTaxRate         教育附加的时候不为空
	 */
	@Override
	public BigDecimal getLvtYzAmount(BigDecimal detailTotalamount, String datadirection, String datatype, BigDecimal taxrate, BigDecimal yzTaxRate) {
		// Applies the sign first and then the conversion. For example, with a positive direction,
		// 113 and rate 0.13: price-tax separation gives 113/1.13 = 100. Tax-amount reverse gives
		// 113/0.13*1.13 = 982.3076923077. Surcharge removal with yzTaxRate 0.03 gives 113 -
		// 100*0.03 = 110. A null direction counts as reverse.
		BigDecimal amount;
		if (DataDirection.POSITIVE.getCode().equals(datadirection)) {
			amount = detailTotalamount;
		} else {
			// 取反
			amount = detailTotalamount.multiply(reverse);
		}
		// 换算
		if (taxrate != null) {
			if (DataType.JSFLQS.getCode().equals(datatype)) {
				// 价税合并不含税
				amount = amount.divide(BigDecimal.ONE.add(taxrate), 10, RoundingMode.HALF_UP);
			} else if (DataType.CYSLDSQS.getCode().equals(datatype)) {
				// 残疾人按数量去税
				// 数量
				if (taxrate.compareTo(BigDecimal.ZERO) != 0) {
					// A zero rate leaves the amount unchanged, which avoids division by zero.
					amount = amount.divide(taxrate, 10, RoundingMode.HALF_UP);
				}
			} else if (DataType.SEHSHSJ.getCode().equals(datatype)) {
				if (!taxrate.equals(BigDecimal.ZERO)) {
					// 数额反算含税金额
					amount = amount.divide(taxrate, 10, RoundingMode.HALF_UP).multiply(BigDecimal.ONE.add(taxrate));
				}
			} else if (yzTaxRate != null) {
				// 教育附加去税
				if ("yjjsflqs".equals(datatype)) {
					amount = amount.subtract(amount.divide(BigDecimal.ONE.add(taxrate), 10, RoundingMode.HALF_UP).multiply(yzTaxRate));
				}
			}
		}
		return amount;
	}

	/**
	 * Reads the datasource's field configuration and takes the first entry flagged as the
	 * organization field and the first flagged as the date field. It then returns, as strings, the
	 * ids of the records whose organization is in the list and whose date lies from the first day
	 * of the start to the last day of the end. It returns an empty list when nothing matches.
	 */
	private List<String> getSbbIds(List<Long> orgIds, Date startDate, Date endDate, DynamicObject table, String entryName) {
		List<String> sbbIds = new ArrayList<>();
		QFilter tableid = new QFilter("id", QCP.equals, table.getLong("id"));
		QFilter[] filters = {tableid};
		DynamicObjectCollection collection = QueryServiceHelper.query("tctb_custom_datasource", "name,subname,ischild,entryentity.id,entryentity.fieldname,entryentity.orgstate,entryentity.datastate,entryentity.yearstate,entryentity.monthstate", filters);
		DynamicObject orgstate = collection.stream().filter(s -> "true".equals(s.getString("entryentity.orgstate"))).findFirst().orElseGet(() -> new DynamicObject());
		DynamicObject datastate = collection.stream().filter(s -> "true".equals(s.getString("entryentity.datastate"))).findFirst().orElseGet(() -> new DynamicObject());
		QFilter orgFilter = new QFilter(orgstate.getString("entryentity.fieldname"), QCP.in, orgIds);
		QFilter skssqqFilter = new QFilter(datastate.getString("entryentity.fieldname"), QCP.large_than_or_equals, DateUtils.getDayFirst(startDate));
		QFilter skssqzFilter = new QFilter(datastate.getString("entryentity.fieldname"), QCP.less_than_or_equals, DateUtils.getDayLast(endDate));
		DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(entryName, "id", new QFilter[]{orgFilter, skssqqFilter, skssqzFilter});
		if (CollectionUtils.isNotEmpty(dynamicObjects)) {
			sbbIds = dynamicObjects.stream().map(s -> s.getString("id")).collect(Collectors.toList());
		}
		return sbbIds;
	}

	/**
	 * 权利性收益：按项目编码追加对应的过滤条件
	 */
	private void addRightsIncomeFilter(List<QFilter> filterList, String itemNumber, Map<String, List<QFilter>> filterMap) {
		// Appends to the caller's list, so the added filters stay in filterList for the query that
		// follows.
		if (StringUtils.isNotBlank(itemNumber) && filterMap.get(itemNumber) != null) {
			filterList.addAll(filterMap.get(itemNumber));
		}
	}

	/**
	 * The branches are checked in a fixed order: balance path, asset differences, finance main,
	 * new balance table, land-tax child table, rights-income map, GL balance, and finally the
	 * plain query. A DTO filter map for the entry therefore takes precedence over the GL-balance
	 * period rewrite.
	 */
	private DynamicObjectCollection queryAccountList(Boolean isBeginOrEnd, Map<String, List<QFilter>> filterMap,
			Map<String, String> fieldMap, List<QFilter> filterList, Date startdate, Date enddate, Date newStartdate, Date newEnddate,
			String fieldsubname,String entryName, String selectFieldwithid, String amountField,
			List<Long> orgIds, String conditionjson, DynamicObject table, String itemNumber, String advancedconf, List<QFilter> filterListZjtx) {
		long start = System.currentTimeMillis();
		DynamicObjectCollection accountingList = new DynamicObjectCollection();
		if (isBeginOrEnd) {
			// Uses the rule's original dates rather than the adjusted range.
			RuleTimeFilterDto ruleTimeFilterDto = new RuleTimeFilterDto(advancedconf, startdate, enddate, filterList, fieldsubname, fieldMap, entryName,selectFieldwithid,amountField);
			//期初期末根据会计核算取数
			accountingList = glBalanceService.queryAccountingList(ruleTimeFilterDto);
		} else if ("tccit_tax_acce_diff".equals(entryName)) {
			//按资产编号分组，每组取会计期间最新的一条
			filterListZjtx.add(new QFilter("accountingperiod", QCP.large_than_or_equals, DateUtils.getDayFirst(newStartdate)));
			filterListZjtx.add(new QFilter("accountingperiod", QCP.less_than_or_equals, DateUtils.getDayLast(newEnddate)));
			DynamicObjectCollection queryTemp = QueryServiceHelper.query(entryName, amountField + ",id,assetsnumber,accountingperiod", filterListZjtx.toArray(new QFilter[0]));
			Map<String, List<DynamicObject>> collect = queryTemp.stream().collect(Collectors.groupingBy(a -> a.getString("assetsnumber")));
			for (Map.Entry<String, List<DynamicObject>> stringListEntry : collect.entrySet()) {
				DynamicObject dynamicObject = stringListEntry.getValue().stream().reduce((a, b) -> a.getDate("accountingperiod").before(b.getDate("accountingperiod")) ? b : a).get();
				accountingList.add(dynamicObject);
			}
		}else if ("tdm_finance_main".equals(entryName)) {
			// Ignores filterList and filters the sub-table only by the report ids from getSbbIds
			// and by the condition built against the sub-entity.
			List<String> sbbids = getSbbIds(orgIds, newStartdate, newEnddate, table, entryName);
			QFilter filter = new QFilter("sbbid", QCP.in, sbbids);
			if (StringUtils.isNotBlank(conditionjson) && StringUtils.isNotBlank(fieldsubname)) {
				QFilter q = FilterBuilderUtils.buildFilter(conditionjson, fieldsubname);
				if (q != null) {
					filter = filter.and(q);
				}
			}
			accountingList = QueryServiceHelper.query(fieldsubname, selectFieldwithid, new QFilter[]{filter});
		}else if ("tdm_balance_new".equals(entryName)){
			List<QFilter> qFilters = tdmBalanceFilterService.buildBalanceNewFilter(newStartdate, newEnddate, filterList, selectFieldwithid, null);
			accountingList = QueryServiceHelper.query(entryName,selectFieldwithid,qFilters.toArray(new QFilter[]{}));
		}else if ("tcvat_nsrxx".equals(entryName) && "tcret_ccxws_zb_hb".equals(fieldsubname)) {
			// Main-record ids are found with filterList, and child rows are then fetched by sbbid.
			// If no main record matches, the result stays empty.
			DynamicObjectCollection mainIds = QueryServiceHelper.query(entryName, "id", filterList.toArray(new QFilter[0]));
			List<String> ids = mainIds.stream().map(e->e.getString("id")).collect(Collectors.toList());
			if(ids.size()>0){
				QFilter filter = new QFilter("sbbid",QCP.in, ids);
				if(StringUtils.isNotBlank(conditionjson)){
					QFilter qFilters = FilterBuilderUtils.buildFilter(conditionjson, "tcret_ccxws_zb_hb");
					filter.and(qFilters);
				}
				accountingList = QueryServiceHelper.query(fieldsubname, selectFieldwithid, new QFilter[]{filter});
			}
		} else if (filterMap != null) {
			addRightsIncomeFilter(filterList, itemNumber, filterMap);
			accountingList = QueryServiceHelper.query(entryName, selectFieldwithid, filterList.toArray(new QFilter[0]));
		}
		//余额表本期数：期间开始日期条件改为按会计期间查询
		else if ("gl_balance".equals(entryName) && !isBeginOrEnd) {
			// Replaces period begin-date bounds with period id lists. A "begindate >= X" filter
			// becomes "period in" the periods whose begindate is at or after X, and a "<= Y"
			// filter becomes "period in" the periods whose enddate is at or before Y. The QFilter
			// objects are changed in place.
			for (QFilter qFilter : filterList) {
				if ("period.begindate".equals(qFilter.getProperty()) && QCP.large_than_or_equals.equals(qFilter.getCP())) {
					qFilter.__setProperty("period");
					qFilter.__setCP(QCP.in);
					qFilter.__setValue(glBalanceService.getBdPeriod(new QFilter("begindate", QCP.large_than_or_equals, qFilter.getValue())));
				}
				if ("period.begindate".equals(qFilter.getProperty()) && QCP.less_than_or_equals.equals(qFilter.getCP())) {
					qFilter.__setProperty("period");
					qFilter.__setCP(QCP.in);
					qFilter.__setValue(glBalanceService.getBdPeriod(new QFilter("enddate", QCP.less_than_or_equals, qFilter.getValue())));
				}
			}
			accountingList = QueryServiceHelper.query(entryName, selectFieldwithid, filterList.toArray(new QFilter[0]));
		} else {
			// Sums the declared value of the chosen cell over every organization and returns a
			// single synthetic row holding the sum under "value". The early return skips the
			// timing log.
			if ("tpo_declare_main_tsd".equals(entryName)) {
				// 按单元格编码汇总各组织的申报数据
				Long tableId = table.getLong("id");
				QFilter filter = StringUtil.isNotBlank(conditionjson) ? FilterBuilderUtils.buildFilter(conditionjson, entryName) : null;
				String selectKey = getCellNumber(tableId, filter);


				String accesslogic = null;
				Long categoryId = null;
				BigDecimal reduce = orgIds.stream().map(orgId -> TaxcCustomSourceDataServiceHelper.queryBizDataRetSum(
						orgId,
						newStartdate,
						DateUtils.trunc(newEnddate),
						tableId, selectKey, entryName, conditionjson, accesslogic, categoryId)).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add);
				accountingList = new DynamicObjectCollection();
				DynamicObject object = BusinessDataServiceHelper.newDynamicObject("tpo_declare_detail_tsd");
				object.set("value", reduce);
				accountingList.add(object);
				return accountingList;
			}
			accountingList = QueryServiceHelper.query(entryName, selectFieldwithid, filterList.toArray(new QFilter[0]));
		}
		logger.info("结束执行queryAccountList,entryName={}，耗时：{}", entryName, System.currentTimeMillis() - start);
		return accountingList;

	}

	/**
	 * With no filter the key is "value". Otherwise leaf filters on entryentity.row.X and
	 * entryentity.column.X become lookups on X, using "in" for collections; a later match
	 * overrides an earlier one. If both are found the key is "rowNumber#colNumber", for example
	 * "10#2", with "null" for a member that is not found; if only one is found the key is empty.
	 */
	private String getCellNumber(Long tableId, QFilter customFilter) {
		if (customFilter == null) return "value";

		QFilter rowFilter = null;
		QFilter colFilter = null;
		QFilter[] recombine = customFilter.recombine();
		for (QFilter filter : recombine) {
			String property = filter.getProperty();
			String[] split;
			if (property.startsWith("entryentity.") && (split = property.split("\\.")).length == 3) {
				String prop = split[1];
				if ("row".equals(prop)) {
					rowFilter = (filter.getValue() instanceof Collection ?
							new QFilter(split[2], QCP.in, filter.getValue()) : new QFilter(split[2], QCP.equals, filter.getValue()));
				} else if ("column".equals(prop)) {
					colFilter = (filter.getValue() instanceof Collection ?
							new QFilter(split[2], QCP.in, filter.getValue()) : new QFilter(split[2], QCP.equals, filter.getValue()));
				}
			}
		}
		if (rowFilter != null && colFilter != null) {
			String rowNumber = null;
			String colNumber = null;
			String parentNumber = getParentNumber(tableId);
			if (StringUtil.isNotBlank(parentNumber)) {
				// Restricts the column member to the report's parent group when the datasource's
				// report type maps to one.
				colFilter.and(new QFilter("parent.number", QCP.equals, parentNumber));
			}
			DynamicObject rowObj = QueryServiceHelper.queryOne("tpo_row_member", "number", new QFilter[]{rowFilter});
			DynamicObject colObj = QueryServiceHelper.queryOne("tpo_col_member", "number", new QFilter[]{colFilter});
			if (rowObj != null) {
				rowNumber = rowObj.getString("number");
			}
			if (colObj != null) {
				colNumber = colObj.getString("number");
			}
			return String.format("%s#%s", rowNumber, colNumber);
		}
		return "";
	}

	/**
	 * Only the two listed report types map to a parent number; every other case returns an empty
	 * string.
	 */
	public String getParentNumber(Long tableId) {
		DynamicObject object = QueryServiceHelper.queryOne("tctb_custom_datasource", "entityname,bblx.number", new QFilter[]{new QFilter("id", QCP.equals, tableId)});
		String parentNumber = "";
		if ("tpo_declare_main_tsd".equals(object.getString("entityname"))) {
			String bblx = object.getString("bblx.number");
			if ("rdesd_yhmx".equals(bblx)) {
				parentNumber = "yhmxb";
			}
			if ("rdesd_gxqyyhmx".equals(bblx)) {
				parentNumber = "gxqyyhmxb";
			}
		}
		return parentNumber;
	}


	/**
	 * Text that cannot be parsed, such as "abc", "" or "null", counts as zero instead of throwing.
	 */
	private BigDecimal toBigDecimal(String str) {
		try {
			return new BigDecimal(str);
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}
}
