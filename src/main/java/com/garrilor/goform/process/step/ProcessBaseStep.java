/*
 * Reads a step's shared fields from an org.json object and leaves each element of "list" to the
 * subclass through parseListItem. A subclass picks the item type T. It must be able to rebuild an
 * item from the JSON that fastjson writes for it in toJSON.
 */
package com.garrilor.goform.process.step;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One step of a process: id, type (0 normal, 1 materials, 2 addresses), title, content, its place
 * in the order ("step_order") and the items of "list", each parsed by the subclass. toJSON writes
 * the same keys back, so a step survives the trip through the process detail cache.
 */
public abstract class ProcessBaseStep<T> implements Serializable {
	/**
	 * Fixed, so serialized steps stay readable as long as the fields do not change.
	 */
	private static final long serialVersionUID = -8312794460365170625L;

	protected int id;
	protected int type;
	protected String title;
	protected String content;
	protected int stepOrder;
	protected ArrayList<T> list;

	public ProcessBaseStep() {
	}

	/**
	 * Entries of "list" that are not objects are skipped; without "list" the list stays null.
	 */
	public ProcessBaseStep(JSONObject obj) {
		// The opt getters never throw: missing keys fall back to defaults.
		id = obj.optInt("id");
		type = obj.optInt("type");
		title = obj.optString("title");
		content = obj.optString("content");
		stepOrder = obj.optInt("step_order");
		JSONArray array = obj.optJSONArray("list");
		if (array != null) {
			list = new ArrayList<T>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					// parseListItem runs inside this constructor, before the subclass's field
					// initializers, so it must not rely on the subclass's own fields.
					list.add(parseListItem(item));
				}
			}
		}
	}

	public abstract T parseListItem(JSONObject obj);

	/**
	 * Items are written through fastjson, whose keys are their getter names, the same keys their
	 * JSON constructors read.
	 */
	public JSONObject toJSON() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", id);
			obj.put("type", type);
			obj.put("title", title);
			obj.put("content", content);
			obj.put("step_order", stepOrder);
			if (list != null) {
				JSONArray array = new JSONArray();
				for (T item : list) {
					// Each item becomes a string through fastjson and is parsed back into an
					// org.json object, joining the two JSON libraries.
					array.put(new JSONObject(JSON.toJSONString(item)));
				}
				obj.put("list", array);
			}
		} catch (JSONException e) {
			// A failing put is only printed, and the object is still returned with whatever keys
			// were written before the failure.
			e.printStackTrace();
		}
		return obj;
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getStepOrder() {
		return stepOrder;
	}

	public ArrayList<T> getList() {
		return list;
	}
}
