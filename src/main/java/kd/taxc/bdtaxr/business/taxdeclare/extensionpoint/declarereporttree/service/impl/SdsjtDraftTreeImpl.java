/*
 * Builds the tab tree for an income-tax draft page. loadTree reads the tax system and draft number
 * from the request, then createLightTreeNode takes the tabs saved with that draft or, on
 * recalculation or when none are saved, picks them from the draft tab enum, an app parameter and
 * the enabled fetch items. It then orders the tab records into tree nodes, which loadTree returns
 * under treeData, sometimes with a selected tab number.
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttree.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttree.service.DeclareReportTreeService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.enums.SdsjtDraftTabEnum;
import kd.taxc.bdtaxr.common.util.param.SystemParamUtil;
import kd.taxc.bdtaxr.common.util.tree.TreeUtils;

import org.apache.commons.lang3.ObjectUtils;

public class SdsjtDraftTreeImpl implements DeclareReportTreeService {
	@Override
	public Map<String, Object> loadTree(DeclareRequestModel requestModel, String selectNode, String sourceFrom) {
		// The defaults apply when the business map is absent or lacks taxsystem; billno is read
		// only when taxsystem is present, so otherwise the draft number stays empty.
		String taxsystem = "1";
		String draftNumber = "";
		if(requestModel.getBusinessMap() != null && requestModel.getBusinessMap().get("taxsystem") != null){
			taxsystem = (String) requestModel.getBusinessMap().get("taxsystem");
			draftNumber = (String) requestModel.getBusinessMap().get("billno");
		}
		List<TreeNode> lightTreeNode = createLightTreeNode(requestModel.getOrgId().toString(), taxsystem,requestModel.getCustomEvent(),draftNumber);
		Map<String, Object> data = new HashMap<>();
		data.put("treeData", lightTreeNode);
		// The localized label is matched case-insensitively against node texts in the returned
		// list; on a match it becomes that node's type (its tab number), otherwise the label text
		// itself is selected.
		String selectNumber = ResManager.loadKDString("暂差永差管理", "SdsjtDraftTreeImpl_0", "taxc-bdtaxr");
        for(TreeNode treenode :lightTreeNode){
			if(treenode.getText().equalsIgnoreCase(selectNumber)){
				selectNumber = treenode.getType();
				break;
			}
		}
		// Only whether selectNode is non-empty matters; its value is never used as the selection.
		if (StringUtils.isNotEmpty(selectNode)) {
			data.put("selected", selectNumber);
		}
		return data;
	}
	//获取Tab页的内容
    public List<TreeNode> createLightTreeNode(String orgid,String taxationsys,String customEvent,String draftNumber) {
		// When no draft matches the number, tabs stays null and the enum-based branch below runs.
		DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("itp_draft_query_list","id",new QFilter[]{new QFilter("billno","=",draftNumber)});
		DynamicObject[] tabs = null;
		if(dynamicObject != null){
			long id = dynamicObject.getLong("id");
			tabs = BusinessDataServiceHelper.load(
				"itp_draft_tab",
				"id,tab,taxationsys",
				new QFilter[] { new QFilter("taxationsys", "=", Long.valueOf(taxationsys)).and("draftid", "=", id)}
			);
		}
		Set<Long> tabIds = null;
		// Saved tabs are reused unless the event is recalc, in which case the tab choice is
		// rebuilt as for a new draft.
		if(!"recalc".equalsIgnoreCase(customEvent) && tabs != null && tabs.length != 0){
			//重算草稿手动选择的，不需要按照原来草稿的数据来
			tabIds =  new HashSet<>(12);
			if (ObjectUtils.isNotEmpty(tabs)) {
				for (DynamicObject tab : tabs) {
					if (ObjectUtils.isNotEmpty(tab.getLong("tab.id"))) {
						tabIds.add(tab.getLong("tab.id"));
					}
				}
			}
		}else{
			SdsjtDraftTabEnum[] tabEnums = SdsjtDraftTabEnum.values();
			List<String> tabShareNumbers = new ArrayList<>(12);
			List<String> itemprivateNumbers = new ArrayList<>(12);
			for (SdsjtDraftTabEnum tabEnum : tabEnums) {
				// Non-shared tabs are tracked by fetch item number and need an enabled item;
				// shared tabs go in directly by tab number.
				if (!tabEnum.isShare()) {
					itemprivateNumbers.add(tabEnum.getItemNumber());
				} else {
					Object wqrIsShow = SystemParamUtil.getAppParameter("itp", "xsdysdswqrdg",Long.parseLong(orgid));
					// Shared tab DGYE0010 is left out only when parameter xsdysdswqrdg is set and
					// reads false; the parameter is fetched again for every shared tab.
					if(!(ObjectUtils.isNotEmpty(wqrIsShow) && "false".equalsIgnoreCase(wqrIsShow.toString()) && "DGYE0010".equalsIgnoreCase(tabEnum.getTabNumber()))){
						tabShareNumbers.add(tabEnum.getTabNumber());
					}
				}
			}
			//已启用的非共享取数项对应的页签
			DynamicObject[] items = BusinessDataServiceHelper.load("itp_fetchitem", "number",
					new QFilter[] { new QFilter("number", "in", itemprivateNumbers).and("enable", "=", "1") });
			List<String> enableNumbers = Arrays.stream(items).map(o -> o.getString("number"))
					.collect(Collectors.toList());
			// Non-shared tabs are added only for tax system 1; with taxationsys 2, for example,
			// the list holds shared tab numbers alone.
			if (enableNumbers != null && "1".equalsIgnoreCase(taxationsys)) {
				for (SdsjtDraftTabEnum tabEnum : tabEnums) {
					if (enableNumbers.contains(tabEnum.getItemNumber())) {
						tabShareNumbers.add(tabEnum.getTabNumber());
					}
				}
			}
			DynamicObject[] tabNodes = BusinessDataServiceHelper.load("tpo_provision_tab",
					"id,number,name,taxationsys,parent",
					new QFilter[] { new QFilter("number", "in", tabShareNumbers)}, "number asc");
			tabIds = Arrays.stream(tabNodes).map(o -> o.getLong("id")).collect(Collectors.toSet());
		}

		// Both branches end with ids, so records are reloaded by id and sorted by number, giving
		// one path for ordering.
		DynamicObject[] tabNodes = BusinessDataServiceHelper.load("tpo_provision_tab",
				"id,number,name,taxationsys,parent",
				new QFilter[] { new QFilter("id", "in", tabIds)}, "number asc");
		List<DynamicObject> tabNodeList = new ArrayList<>(12);
    	if(ObjectUtils.isNotEmpty(tabNodes)){
			List<String> sdsjtDraftTabEnumListByIsShare = SdsjtDraftTabEnum.getSdsjtDraftTabEnumListByIsShare(true);
			Map<String,Object> sdsjtDraftTabEnumMap = new HashMap<>(12);
			// Shared tabs come first in the enum list's order; the break keeps only the first
			// record per shared number, so a duplicate is dropped.
			for(int i = 0 ;i < sdsjtDraftTabEnumListByIsShare.size() ;i++){
				for(DynamicObject object :tabNodes){
					if(object.getString("number").equals(sdsjtDraftTabEnumListByIsShare.get(i))){
						tabNodeList.add(object);
						break;
					}
				}
			}
			//不在共享页签列表中的页签追加在后面
			for(DynamicObject object :tabNodes){
				if(!sdsjtDraftTabEnumListByIsShare.contains(object.getString("number"))){
					tabNodeList.add(object);
				}
			}
		}

    	List<TreeNode> nodeList = new ArrayList<>(16);
		//构造树节点
		for(int i= 0;i<tabNodeList.size();i++){
			TreeNode leftRoot = new TreeNode();
			// Each node carries the record id, the name as text, the number as type and the parent
			// id, which buildWithChildren uses to nest the nodes.
			String id = tabNodeList.get(i).getString("id");
			String name = tabNodeList.get(i).getString("name");
			String number = tabNodeList.get(i).getString("number");
			String parentid = tabNodeList.get(i).getString("parent.id");
			leftRoot.setId(id);
			leftRoot.setText(name);
			leftRoot.setType(number);
			leftRoot.setParentid(parentid);
			nodeList.add(leftRoot);
		}
		return TreeUtils.buildWithChildren(nodeList);
	}



}
