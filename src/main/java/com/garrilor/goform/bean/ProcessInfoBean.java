/*
 * Converts a process, made of an id, a name, its ordered steps and its derived tables, to and from
 * JSON. parseJSON reads "pid", "pname", a "steps" array whose items are dispatched by their "type"
 * into one of three step classes and then sorted by step order, and a "derivations" array of
 * TableInfoBean. toString writes the same keys back, with steps through each step's toJSON and
 * tables through fastjson, reparsed into org.json. Both lists stay null when their arrays are
 * absent or empty, and toString handles that.
 */
package com.garrilor.goform.bean;

import com.alibaba.fastjson.JSON;
import com.garrilor.goform.process.step.ProcessBaseStep;
import com.garrilor.goform.process.step.ProcessStepAddress;
import com.garrilor.goform.process.step.ProcessStepMaterial;
import com.garrilor.goform.process.step.ProcessStepNormal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessInfoBean extends BaseInfoBean {
	
	private static final long serialVersionUID = 3377543073169157159L;

	/**
	 * Neither toString nor parseJSON reads or writes this field.
	 */
	private String completedStepId;  // 已完成步骤id
	/**
	 * Sorted ascending by step order when filled by parseJSON; null when the JSON had no steps.
	 */
	private ArrayList<ProcessBaseStep<?>> stepList; // 所有步骤列表
	private ArrayList<TableInfoBean> tableList; // 所有衍生表格列表
	
	public ProcessInfoBean() {
		super();
	}
	/**
	 * Only the base class reads this JSON; steps and tables stay null, unlike parseJSON.
	 */
	public ProcessInfoBean(JSONObject json) {
		super(json);
	}
	
	public String getCompletedStepId() {
		return completedStepId;
	}
	public void setCompletedStepId(String completedStepId) {
		this.completedStepId = completedStepId;
	}
	public ArrayList<ProcessBaseStep<?>> getStepList() {
		return stepList;
	}
	public void setStepList(ArrayList<ProcessBaseStep<?>> stepList) {
		this.stepList = stepList;
	}
	public ArrayList<TableInfoBean> getTableList() {
		return tableList;
	}
	public void setTableList(ArrayList<TableInfoBean> tableList) {
		this.tableList = tableList;
	}
	

	@Override
	public String toString(){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("pid", this.id);
			jsonObj.put("pname", this.name);
			
			JSONArray jsonArr = new JSONArray();
			if(stepList != null) {
				for(ProcessBaseStep<?> node : stepList)
					jsonArr.put(node.toJSON());
			}
			jsonObj.put("steps", jsonArr);
			
			// 衍生表格信息
			JSONArray tableArray = new JSONArray();
			if(tableList != null) {
				for(TableInfoBean table : tableList){
					// fastjson turns the bean into its own JSON tree, and its text is parsed again
					// so that an org.json array can hold it.
					Object tableObject = JSON.toJSON(table);
					JSONObject tab = new JSONObject(tableObject.toString());
					tableArray.put(tab);
				}
			}
			jsonObj.put("derivations", tableArray);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObj.toString();
	}
	
	
	public static ProcessInfoBean parseJSON(JSONObject obj){
		ProcessInfoBean bean = null;
		try {
			if (obj == null)
				return null;
			
			bean = new ProcessInfoBean();
			// optInt gives 0 when "pid" is missing or not a number.
			bean.setId(obj.optInt("pid"));
			bean.setName(obj.optString("pname"));
			
			ArrayList<ProcessBaseStep<?>>list = new ArrayList<ProcessBaseStep<?>>();
			JSONArray steps = obj.optJSONArray("steps");
			if (steps != null && steps.length() > 0) {
				for (int i = 0; i < steps.length(); i++) {
					JSONObject item = steps.getJSONObject(i);
					
					// A missing type reads as 0, so the item becomes a normal step; any type other
					// than 0, 1 or 2 is dropped without notice.
					int stepType = item.optInt("type");
					
					switch (stepType) {
					case 0: // 普通步骤
						list.add(new ProcessStepNormal(item));
						break;
					case 1:
						list.add(new ProcessStepMaterial(item));
						break;
					case 2:
						list.add(new ProcessStepAddress(item));
						break;
					default:
						break;
					}
				}
				
				// 对步骤排序
				Collections.sort(list, new Comparator<ProcessBaseStep>() {
					@Override
					public int compare(ProcessBaseStep lhs, ProcessBaseStep rhs) {
						// Subtraction gives ascending order; e.g. orders 3 and 1 give 2, so the
						// step with order 1 comes first.
						return lhs.getStepOrder() - rhs.getStepOrder();
					}
				});
				
				bean.setStepList(list);
			}
			
			// 衍生表格信息
			ArrayList<TableInfoBean> tableList = new ArrayList<TableInfoBean>();
			JSONArray tableArray = obj.optJSONArray("derivations");
			if (tableArray != null && tableArray.length() > 0) {
				for(int i = 0; i < tableArray.length(); i ++){
					// getJSONObject throws when an element is not an object, which sends control
					// to the catch below.
					TableInfoBean tableBean = new TableInfoBean(tableArray.getJSONObject(i));
					tableList.add(tableBean);
				}
				
				bean.setTableList(tableList);
			}
			
		} catch (JSONException e) {
			// Any malformed step or table entry makes the whole parse return null rather than a
			// partial bean.
			bean = null;
			e.printStackTrace();
		}
		
		return bean;
	}
}
