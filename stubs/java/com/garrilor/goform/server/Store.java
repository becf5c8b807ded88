package com.garrilor.goform.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import static com.garrilor.goform.server.GoFormServer.toInt;

/**
 * Part of the stand-in for the GoForm server (see GoFormServer): the data, seeded from stubs/data and
 * kept in memory, and one method per API path. Callers hold its lock.
 */
final class Store {

	private final File seedDir;
	private final File dataDir;
	private final Map<Integer, JSONObject> tables = new LinkedHashMap<>();
	private final Map<Integer, JSONObject> processes = new LinkedHashMap<>();
	/** Sync records: {tree, ver, operType, node (the whole node after the change)}. */
	private final List<JSONObject> log = new ArrayList<>();
	private final JSONObject addresses, questions, properties, hot;
	private final JSONArray keywords;
	private long version = 1;

	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	private final Map<String, String> verifyCodes = new LinkedHashMap<>();
	private final List<JSONObject> favorites = new ArrayList<>();
	/** owner -> table id -> {tableid, table_name, table_answer, update_time} */
	private final Map<String, Map<Integer, JSONObject>> answers = new LinkedHashMap<>();
	private final List<JSONObject> comments = new ArrayList<>();
	private final Set<String> praises = new HashSet<>();
	private final SecureRandom random = new SecureRandom();
	private int nextUid = 10001, nextReplyId = 1, nextFile = 1;

	static final class Named {
		final File file;
		final String name;

		Named(File file, String name) {
			this.file = file;
			this.name = name;
		}
	}

	Store(File seedDir, File dataDir) throws IOException {
		this.seedDir = seedDir;
		this.dataDir = dataDir;
		JSONObject root = JSON.parseObject("{\"id\":1,\"parentId\":0,\"name\":\"全部\",\"nodeType\":0,\"area\":\"\",\"ver\":1}");
		List<JSONObject> base = new ArrayList<>();
		base.add(root);
		for (JSONObject city : GoFormServer.objects(GoFormServer.readJsonArray(seed("cities.json")))) {
			JSONObject n = new JSONObject();
			n.put("id", city.getIntValue("id"));
			n.put("parentId", 1);
			n.put("name", city.getString("name"));
			n.put("nodeType", 0);
			n.put("area", city.getString("name"));
			n.put("ver", 1);
			base.add(n);
		}
		for (String tree : new String[] {"table", "process"}) {
			List<JSONObject> nodes = new ArrayList<>();
			for (JSONObject n : base) {
				nodes.add((JSONObject) n.clone());
			}
			nodes.addAll(GoFormServer.objects(GoFormServer.readJsonArray(seed("table".equals(tree) ? "tables.json" : "processes.json"))));
			for (JSONObject n : nodes) {
				tree(tree).put(n.getIntValue("id"), n);
				logChange(tree, 1, "Add", n);
			}
		}
		for (JSONObject c : GoFormServer.objects(GoFormServer.readJsonArray(seed("changes.json")))) {
			applyChange(c.getString("tree"), c.getLongValue("ver"), c.getString("operType"), c.getJSONObject("node"));
		}
		addresses = GoFormServer.readJsonObject(seed("addresses.json"));
		questions = GoFormServer.readJsonObject(seed("questions.json"));
		properties = GoFormServer.readJsonObject(seed("properties.json"));
		hot = GoFormServer.readJsonObject(seed("hot.json"));
		keywords = GoFormServer.readJsonArray(seed("keywords.json"));
	}

	private File seed(String name) {
		return new File(seedDir, name);
	}

	private Map<Integer, JSONObject> tree(String tree) {
		return "table".equals(tree) ? tables : processes;
	}

	private void applyChange(String tree, long ver, String op, JSONObject node) {
		Map<Integer, JSONObject> map = tree(tree);
		int id = node.getIntValue("id");
		JSONObject n;
		if ("Add".equals(op)) {
			n = (JSONObject) node.clone();
			map.put(id, n);
		} else if ("Update".equals(op)) {
			n = map.get(id);
			n.putAll(node);
		} else {
			n = map.remove(id);
		}
		n.put("ver", ver);
		logChange(tree, ver, op, n);
		version = Math.max(version, ver);
	}

	private void logChange(String tree, long ver, String op, JSONObject node) {
		JSONObject e = new JSONObject();
		e.put("tree", tree);
		e.put("ver", ver);
		e.put("operType", op);
		e.put("node", node.clone());
		log.add(e);
	}

	// ---------------------------------------------------------------- replies

	private static JSONObject reply(int code, String message, Object data) {
		JSONObject o = new JSONObject(true);
		o.put("code", code);
		o.put("message", message);
		o.put("data", data == null ? "" : data);
		return o;
	}

	private static JSONObject ok(Object data) {
		return reply(0, "成功", data);
	}

	private static JSONObject fail(String message) {
		return reply(1, message, null);
	}

	/** The "data" object of the reqdata field. */
	private static JSONObject req(Map<String, String> p) {
		String s = p.get("reqdata");
		JSONObject o = s == null || s.isEmpty() ? null : JSON.parseObject(s);
		JSONObject d = o == null ? null : o.getJSONObject("data");
		return d == null ? new JSONObject() : d;
	}

	/** Returns null for an unknown path. */
	JSONObject api(String path, Map<String, String> p, Map<String, GoFormServer.Upload> files, String base) throws IOException {
		JSONObject d = req(p);
		switch (path) {
		case "goform/derivation/version": {
			JSONObject v = new JSONObject();
			v.put("derivationVer", String.valueOf(version));
			return ok(v);
		}
		case "goform/derivation/syncDerivation":
			return sync("table", p, base);
		case "goform/processinfo/syncProcessInfo":
			return sync("process", p, base);
		case "goform/derivation/children": {
			JSONArray a = new JSONArray();
			for (JSONObject n : tables.values()) {
				if (n.getIntValue("parentId") == toInt(p.get("id"))) {
					a.add(tableRecord(n, base));
				}
			}
			return ok(a);
		}
		case "goform/derivation/getHomepage":
			return ok(hotList("tables", p.get("area"), base));
		case "goform/homepageprocessinfo/getHomepageProcessInfo": {
			JSONObject hp = d.getJSONObject("homepageprocess");
			return ok(hotList("processes", hp == null ? null : hp.getString("area"), base));
		}
		case "goform/derivation/path":
		case "goform/derivation/shareOriginFile": {
			JSONObject t = table(toInt(p.get("id")));
			if (t == null) {
				return fail("表格不存在");
			}
			return ok(path.endsWith("path") ? base + "files/" + t.getIntValue("id") + ".pdf"
					: base + "goform/derivation/shareFile?id=" + t.getIntValue("id"));
		}
		case "goform/sample/getTableInfo":
			return tableInfo(d.getIntValue("tableid"), base);
		case "goform/sample/getSampleTable": {
			JSONObject t = table(d.getIntValue("tableid"));
			return t == null ? fail("表格不存在") : ok(base + "files/" + t.getIntValue("id") + "_s.pdf");
		}
		case "goform/processinfo/getProcessInfoDetailAddAddressGroup": {
			JSONObject pr = d.getJSONObject("process");
			return processDetail(pr == null ? 0 : pr.getIntValue("pid"), base);
		}
		case "goform/addressinfo/getAddressByGroupIDInfo": {
			JSONArray halls = addresses.getJSONArray(String.valueOf(toInt(p.get("address_group_id"))));
			return halls == null ? fail("没有该地址分组") : ok(halls);
		}
		case "goform/propertiesinfo/getByMkey": {
			String key = p.get("mkey");
			if (key == null || !properties.containsKey(key)) {
				return fail("没有该配置项");
			}
			JSONObject kv = new JSONObject();
			kv.put("mkey", key);
			kv.put("mvalue", properties.getString(key));
			return ok(kv);
		}
		case "goform/search/getKeywords":
			return ok(keywords);
		case "goform/table/getQuestion": {
			JSONObject q = questions.getJSONObject(String.valueOf(d.getIntValue("tableid")));
			if (q != null) {
				describe(q.getJSONArray("table_content"));
			}
			return q == null ? fail("该表格暂不支持填写") : ok(q);
		}
		case "goform/questiondb/getCountByID": {
			JSONObject q = d.getJSONObject("question");
			return ok(q != null && questions.containsKey(String.valueOf(q.getIntValue("tableid"))));
		}
		case "goform/answerdb/getCountByID": {
			// the client reads data true as "nothing saved yet"
			JSONObject a = d.getJSONObject("answer");
			return ok(a == null || saved(a.getString("owner"), a.getIntValue("tableid")) == null);
		}
		case "goform/answerdb/getAnswerById": {
			JSONObject a = d.getJSONObject("answer");
			JSONObject s = a == null ? null : saved(a.getString("owner"), a.getIntValue("tableid"));
			return ok(s == null ? new JSONArray() : s.getJSONArray("table_answer"));
		}
		case "goform/table/saveAnswer":
			return saveAnswer(d);
		case "goform/table/getFilledForms": {
			List<JSONObject> list = new ArrayList<>();
			Map<Integer, JSONObject> mine = answers.get(d.getString("owner"));
			if (mine != null) {
				for (JSONObject s : mine.values()) {
					JSONObject h = new JSONObject(true);
					h.put("tableid", s.get("tableid"));
					h.put("table_name", s.get("table_name"));
					h.put("update_time", s.get("update_time"));
					list.add(h);
				}
			}
			list.sort(Comparator.comparingLong((JSONObject h) -> h.getLongValue("update_time")).reversed());
			return ok(new JSONArray(new ArrayList<Object>(list)));
		}
		case "goform/table/exportPdf": {
			File f = exportPdf(d.getIntValue("tableid"), d.getString("owner"));
			return f == null ? fail("没有已保存的填写内容") : ok(base + relative(f));
		}
		case "goform/table/mailNotifyV2":
			return mail(d);
		case "goform/favorite/toAdd":
		case "goform/favorite/del":
			return favorite(d, path.endsWith("toAdd"));
		case "goform/favorite/delList": {
			JSONArray list = d.getJSONArray("favorites");
			int removed = 0;
			for (int i = 0; list != null && i < list.size(); i++) {
				removed += removeFavorite(list.getJSONObject(i));
			}
			return removed == 0 ? fail("没有可删除的收藏") : ok(removed);
		}
		case "goform/favorite/getFavoriteInfoByOwnerAndType": {
			JSONArray a = new JSONArray();
			for (JSONObject f : favorites) {
				if (f.getString("owner").equals(d.getString("owner")) && f.getString("type").equals(d.getString("type"))) {
					a.add(f);
				}
			}
			return ok(a);
		}
		case "goform/publicuser/getValidateNo": {
			String mobile = d.getString("mobile");
			if (mobile == null || !mobile.matches("\\d{11,}")) {
				return fail("请输入正确的手机号");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			verifyCodes.put(mobile, code);
			return reply(0, "验证码: " + code, null);
		}
		case "goform/publicuser/toAdd":
			return register(d);
		case "goform/publicuser/ajaxLogin": {
			JSONObject u = d.getJSONObject("user");
			JSONObject user = u == null ? null : findUser(u.getString("userName"));
			if (user == null || user.getString("passwd") == null || !user.getString("passwd").equalsIgnoreCase(u.getString("passwd"))) {
				return fail("用户名或密码错误");
			}
			return ok(user);
		}
		case "goform/publicuser/getAllPropertyUser": {
			JSONObject user = findUser(d.getString("username"));
			return user == null ? fail("用户不存在") : ok(user);
		}
		case "goform/publicuser/toUpdate1":
			return updateUser(d.getJSONObject("user"));
		case "goform/publicuser/fileUpload":
			return upload(p, files.get("file"), base);
		case "goform/thirdpart/login":
			return thirdPartLogin(p.get("type"), p.get("openid"));
		case "goformbbs/bbs/reply":
			return addComment(p, files.get("file"));
		case "goformbbs/bbs/praise": {
			JSONObject c = comment(toInt(d.getString("reply_id")));
			if (c == null) {
				return fail("评论不存在");
			}
			if (!praises.add(c.getIntValue("reply_id") + "|" + d.getString("uuid"))) {
				return fail("已经赞过了");
			}
			c.put("praise_count", c.getIntValue("praise_count") + 1);
			return ok(c.getIntValue("praise_count"));
		}
		case "goformbbs/bbs/countAllReply": {
			JSONObject r = ok(null);
			r.put("count", topic(d).size());
			return r;
		}
		case "goformbbs/bbs/getAllReply": {
			List<JSONObject> all = topic(d);
			int size = Math.max(1, toInt(d.getString("pageSize")));
			int from = Math.max(0, toInt(d.getString("start")) - 1) * size;
			JSONArray a = new JSONArray();
			for (int i = from; i < Math.min(all.size(), from + size); i++) {
				a.add(commentView(all.get(i), d.getString("uuid"), true));
			}
			JSONObject r = ok(a);
			r.put("count", all.size());
			return r;
		}
		case "goformbbs/bbs/getHeatReply": {
			List<JSONObject> all = topic(d);
			all.removeIf(c -> c.getIntValue("praise_count") == 0);
			all.sort(Comparator.comparingInt((JSONObject c) -> c.getIntValue("praise_count")).reversed());
			JSONArray a = new JSONArray();
			for (JSONObject c : all.subList(0, Math.min(3, all.size()))) {
				a.add(commentView(c, d.getString("uuid"), true));
			}
			JSONObject r = ok(a);
			r.put("count", a.size());
			return r;
		}
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- trees

	private JSONObject table(int id) {
		JSONObject t = tables.get(id);
		return t != null && t.getIntValue("nodeType") != 0 ? t : null;
	}

	private JSONObject tableRecord(JSONObject n, String base) {
		JSONObject r = (JSONObject) n.clone();
		if (r.getIntValue("nodeType") != 0) {
			r.put("url", base + "files/" + r.getIntValue("id") + ".pdf");
		}
		return r;
	}

	private JSONObject processRecord(JSONObject n) {
		JSONObject r = (JSONObject) n.clone();
		r.remove("steps");
		return r;
	}

	private JSONObject sync(String tree, Map<String, String> p, String base) {
		long cur;
		try {
			cur = Long.parseLong(p.get("curver").trim());
		} catch (Exception e) {
			cur = 0;
		}
		List<JSONObject> changed = new ArrayList<>();
		for (JSONObject e : log) {
			if (e.getString("tree").equals(tree) && e.getLongValue("ver") > cur) {
				changed.add(e);
			}
		}
		// stable: by version, then id (the log keeps the order of changes to one node)
		changed.sort(Comparator.comparingLong((JSONObject e) -> e.getLongValue("ver"))
				.thenComparingInt(e -> e.getJSONObject("node").getIntValue("id")));
		int size = Math.max(1, toInt(p.get("pagesize")));
		int page = Math.max(1, toInt(p.get("pagenum")));
		JSONArray a = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(changed.size(), page * size); i++) {
			JSONObject e = changed.get(i);
			JSONObject r = "table".equals(tree) ? tableRecord(e.getJSONObject("node"), base) : processRecord(e.getJSONObject("node"));
			r.put("operType", e.getString("operType"));
			r.put("ver", e.getLongValue("ver"));
			a.add(r);
		}
		JSONObject data = new JSONObject(true);
		data.put("totalPages", (changed.size() + size - 1) / size);
		data.put("pageNum", page);
		data.put("pageSize", size);
		data.put("data", a);
		return ok(data);
	}

	private JSONArray hotList(String kind, String area, String base) {
		JSONArray ids = hot.getJSONObject(kind).getJSONArray(area == null || area.isEmpty() ? "北京" : area);
		JSONArray a = new JSONArray();
		for (int i = 0; ids != null && i < ids.size(); i++) {
			if ("tables".equals(kind)) {
				JSONObject t = table(ids.getIntValue(i));
				if (t != null) {
					a.add(tableRecord(t, base));
				}
			} else if (processes.containsKey(ids.getIntValue(i))) {
				a.add(processRecord(processes.get(ids.getIntValue(i))));
			}
		}
		return a;
	}

	/** The step items of a process that link a table. */
	private static List<Integer> linkedTables(JSONObject process) {
		List<Integer> ids = new ArrayList<>();
		for (JSONObject step : GoFormServer.objects(process.getJSONArray("steps"))) {
			for (JSONObject item : GoFormServer.objects(step.getJSONArray("list"))) {
				int id = item.getIntValue("derivationid");
				if (id > 0 && !ids.contains(id)) {
					ids.add(id);
				}
			}
		}
		return ids;
	}

	/** A question without a description is shown by its name (the app's rows show the description). */
	private static void describe(JSONArray questions) {
		for (JSONObject q : GoFormServer.objects(questions)) {
			q.putIfAbsent("description", q.getString("form_name"));
			describe(q.getJSONArray("childs"));
		}
	}

	private JSONObject tableInfo(int id, String base) throws IOException {
		JSONObject t = table(id);
		if (t == null) {
			return fail("表格不存在");
		}
		JSONArray procs = new JSONArray();
		for (JSONObject pr : processes.values()) {
			if (linkedTables(pr).contains(id)) {
				procs.add(String.valueOf(pr.getIntValue("id")));
			}
		}
		JSONObject sample = new JSONObject(true);
		sample.put("fileName", t.getString("sampleName"));
		sample.put("tips", t.getString("tips"));
		JSONObject info = new JSONObject(true);
		info.put("canFilled", questions.containsKey(String.valueOf(id)));
		info.put("process", procs);
		info.put("url", base + "files/" + id + "_s.pdf");
		info.put("md5", GoFormServer.md5(Files.readAllBytes(new File(seed("files"), id + "_s.pdf").toPath())));
		info.put("sample", sample);
		return ok(info);
	}

	private JSONObject processDetail(int pid, String base) {
		JSONObject pr = processes.get(pid);
		if (pr == null || pr.getIntValue("nodeType") == 0) {
			return fail("流程不存在");
		}
		List<JSONObject> steps = GoFormServer.objects(pr.getJSONArray("steps"));
		steps.sort(Comparator.comparingInt((JSONObject s) -> s.getIntValue("step_order")));
		JSONArray derivations = new JSONArray();
		for (int id : linkedTables(pr)) {
			JSONObject t = table(id);
			if (t != null) {
				derivations.add(tableRecord(t, base));
			}
		}
		JSONObject d = new JSONObject(true);
		d.put("pid", pid);
		d.put("pname", pr.getString("name"));
		d.put("steps", new JSONArray(new ArrayList<Object>(steps)));
		d.put("derivations", derivations);
		return ok(d);
	}

	// ---------------------------------------------------------------- files

	/** A served file under files/ (seed PDFs), upload/ or export/ (data dir). */
	File staticFile(String rel) {
		if (rel.contains("..")) {
			return null;
		}
		File f = rel.startsWith("files/") ? new File(seedDir, rel) : new File(dataDir, rel);
		return f.isFile() ? f : null;
	}

	private String relative(File f) {
		return dataDir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
	}

	/** Owner ids are free text (device ids): keep file names plain. */
	private static String safe(String s) {
		String t = s == null ? "" : s.replaceAll("[^A-Za-z0-9_-]", "");
		return t.isEmpty() || !t.equals(s) ? "h" + GoFormServer.md5(String.valueOf(s).getBytes(StandardCharsets.UTF_8)).substring(0, 12) : t;
	}

	private File newFile(String dir, String name) {
		File d = new File(dataDir, dir);
		d.mkdirs();
		return new File(d, name);
	}

	private static String extension(String fileName) {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		return dot < 0 ? ".jpg" : fileName.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
	}

	Named blankPdf(int id) {
		JSONObject t = table(id);
		File f = t == null ? null : new File(seed("files"), id + ".pdf");
		return f == null || !f.isFile() ? null : new Named(f, t.getString("fileName"));
	}

	Named filledPdf(int id, String owner) throws IOException {
		File f = exportPdf(id, owner);
		return f == null ? null : new Named(f, table(id).getString("fileName"));
	}

	// ---------------------------------------------------------------- answers

	private JSONObject saved(String owner, int tableId) {
		Map<Integer, JSONObject> mine = answers.get(owner);
		return mine == null ? null : mine.get(tableId);
	}

	private JSONObject saveAnswer(JSONObject d) {
		String owner = d.getString("owner");
		int id = d.getIntValue("tableid");
		if (owner == null || owner.isEmpty() || table(id) == null) {
			return fail("保存失败：表格或用户不存在");
		}
		JSONObject s = new JSONObject(true);
		s.put("tableid", id);
		s.put("table_name", d.getString("table_name") != null ? d.getString("table_name") : table(id).getString("name"));
		s.put("table_answer", d.getJSONArray("table_answer") != null ? d.getJSONArray("table_answer") : new JSONArray());
		s.put("update_time", System.currentTimeMillis());
		answers.computeIfAbsent(owner, k -> new LinkedHashMap<>()).put(id, s);
		return ok(null);
	}

	/** Writes the owner's saved answers of the table as a PDF; null when there are none. */
	private File exportPdf(int tableId, String owner) throws IOException {
		JSONObject s = saved(owner, tableId);
		JSONObject t = table(tableId);
		if (s == null || t == null) {
			return null;
		}
		Map<String, String> values = new LinkedHashMap<>();
		for (JSONObject a : GoFormServer.objects(s.getJSONArray("table_answer"))) {
			values.put(a.getString("form_index"), a.getString("form_value"));
		}
		List<String> lines = new ArrayList<>();
		lines.add(t.getString("name") + " (" + tableId + ")");
		lines.add("Saved: " + format("yyyy-MM-dd HH:mm", s.getLongValue("update_time")));
		lines.add("");
		JSONObject q = questions.getJSONObject(String.valueOf(tableId));
		if (q != null) {
			for (JSONObject page : GoFormServer.objects(q.getJSONArray("table_content"))) {
				render(page, values, "", 0, lines);
			}
		} else {
			for (Map.Entry<String, String> e : values.entrySet()) {
				lines.add(e.getKey() + ": " + e.getValue());
			}
		}
		File f = newFile("export/" + safe(owner), tableId + ".pdf");
		Files.write(f.toPath(), MiniPdf.write(lines));
		return f;
	}

	/** One line per answered question, "name: value", in the question set's order. */
	private static void render(JSONObject q, Map<String, String> values, String indent, int parentType, List<String> lines) {
		int type = q.getIntValue("local_type");
		String name = q.getString("form_name");
		String v = values.get(q.getString("form_index"));
		boolean option = type == 0 && (parentType == 10000 || parentType == 10001);
		if (option && !"0".equals(v)) {
			return; // an option not chosen: its sub-questions are not asked
		}
		List<JSONObject> childs = GoFormServer.objects(q.getJSONArray("childs"));
		if (option) {
			lines.add(indent + "[x] " + name);
		} else if (type == -1 || type == 0 || type >= 10000 && type <= 10002) {
			lines.add(indent + name + (type == 10000 || type == 10001 ? ":" : ""));
		} else if (v != null && !v.isEmpty()) {
			if (type == 1006) {
				JSONArray opts = q.getJSONArray("option_array");
				int i = toInt(v);
				v = opts != null && i < opts.size() ? opts.getJSONObject(i).getString("option_name") : v;
			} else if (type == 1003 || type == 1004) {
				try {
					v = format(type == 1003 ? "yyyy-MM-dd" : "yyyy-MM", Long.parseLong(v));
				} catch (NumberFormatException e) {
					// not a date: keep the text
				}
			}
			for (String part : (name + ": " + v).split("\r?\n")) {
				lines.add(indent + part);
			}
		}
		for (JSONObject c : childs) {
			render(c, values, indent + "    ", type, lines);
		}
	}

	private static String format(String pattern, long millis) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return f.format(new Date(millis));
	}

	private JSONObject mail(JSONObject d) throws IOException {
		String to = d.getString("destAddress");
		int type = d.getIntValue("type");
		if (to == null || !to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return fail("邮箱地址不正确");
		}
		File attach = null;
		if (type == 2) {
			Named n = blankPdf(d.getIntValue("tableid"));
			if (n == null) {
				return fail("表格不存在");
			}
			attach = n.file;
		} else if (type == 3) {
			attach = exportPdf(d.getIntValue("tableid"), d.getString("owner"));
			if (attach == null) {
				return fail("没有已保存的填写内容");
			}
		}
		JSONObject m = new JSONObject(true);
		m.put("to", to);
		m.put("type", type);
		m.put("tableid", d.getIntValue("tableid"));
		m.put("owner", d.getString("owner"));
		m.put("content", d.getString("content"));
		m.put("attachment", attach == null ? null : attach.getAbsolutePath());
		m.put("time", System.currentTimeMillis());
		File f = newFile("outbox", "mail-" + (nextFile++) + ".json");
		Files.write(f.toPath(), m.toJSONString().getBytes(StandardCharsets.UTF_8));
		return reply(0, "邮件已加入发送队列", f.getName());
	}

	// ---------------------------------------------------------------- favourites

	private JSONObject favorite(JSONObject d, boolean add) {
		String owner = d.getString("owner");
		if (owner == null || owner.isEmpty()) {
			return fail("请先登录");
		}
		if (!add) {
			return removeFavorite(d) == 0 ? fail("没有该收藏") : ok(null);
		}
		if (table(d.getIntValue("dataid")) == null) {
			return fail("表格不存在");
		}
		removeFavorite(d);
		JSONObject f = new JSONObject(true);
		f.put("dataid", d.getIntValue("dataid"));
		f.put("owner", owner);
		f.put("type", d.getString("type") == null ? "table" : d.getString("type"));
		f.put("name", d.getString("name"));
		favorites.add(f);
		return ok(null);
	}

	private int removeFavorite(JSONObject d) {
		int n = 0;
		for (Iterator<JSONObject> it = favorites.iterator(); it.hasNext();) {
			JSONObject f = it.next();
			if (f.getString("owner").equals(d.getString("owner")) && f.getIntValue("dataid") == d.getIntValue("dataid")
					&& f.getString("type").equals(d.getString("type") == null ? "table" : d.getString("type"))) {
				it.remove();
				n++;
			}
		}
		return n;
	}

	// ---------------------------------------------------------------- users

	private JSONObject findUser(String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		for (JSONObject u : users.values()) {
			if (name.equals(u.getString("userName")) || name.equals(u.getString("mobile"))) {
				return u;
			}
		}
		return null;
	}

	private JSONObject newUser() {
		JSONObject u = new JSONObject(true);
		u.put("uuid", String.valueOf(nextUid++));
		users.put(u.getString("uuid"), u);
		return u;
	}

	private JSONObject register(JSONObject d) {
		JSONObject u = d.getJSONObject("user");
		String mobile = u == null ? null : u.getString("mobile");
		if (mobile == null || u.getString("passwd") == null) {
			return fail("请输入手机号和密码");
		}
		String code = verifyCodes.get(mobile);
		if (code == null || !code.equals(d.getString("code"))) {
			return fail("验证码错误");
		}
		String name = u.getString("userName") == null ? mobile : u.getString("userName");
		if (findUser(mobile) != null || findUser(name) != null) {
			return fail("该手机号已注册");
		}
		verifyCodes.remove(mobile);
		JSONObject user = newUser();
		user.put("userName", name);
		user.put("mobile", mobile);
		user.put("passwd", u.getString("passwd"));
		return ok(user);
	}

	private JSONObject updateUser(JSONObject u) {
		JSONObject user = u == null ? null : users.get(u.getString("uuid"));
		if (user == null) {
			return fail("用户不存在");
		}
		String mobile = u.getString("mobile");
		JSONObject other = findUser(mobile);
		if (other != null && other != user) {
			return fail("该手机号已被使用");
		}
		for (Map.Entry<String, Object> e : u.entrySet()) {
			if (!e.getKey().equals("uuid") && e.getValue() != null) {
				user.put(e.getKey(), String.valueOf(e.getValue()));
			}
		}
		return ok(user);
	}

	private JSONObject thirdPartLogin(String type, String openid) {
		if (type == null || type.isEmpty() || openid == null || openid.isEmpty()) {
			return reply(1, "第三方登录失败", new JSONObject()); // the client parses data even then
		}
		for (JSONObject u : users.values()) {
			if (type.equals(u.getString("type")) && openid.equals(u.getString("openid"))) {
				return ok(u);
			}
		}
		JSONObject user = newUser();
		user.put("type", type);
		user.put("openid", openid);
		user.put("userName", type + "_" + openid);
		return ok(user);
	}

	private JSONObject upload(Map<String, String> p, GoFormServer.Upload file, String base) throws IOException {
		String key = p.get("nametype") != null ? p.get("nametype") : p.get("mtype");
		if (file == null || file.bytes.length == 0 || key == null || key.isEmpty()) {
			return fail("上传失败：没有文件");
		}
		File f = newFile("upload/" + safe(p.get("owner")), safe(key) + "-" + (nextFile++) + extension(file.fileName));
		Files.write(f.toPath(), file.bytes);
		JSONObject user = users.get(p.get("owner"));
		if (user != null) {
			user.put(key, relative(f));
		}
		return ok(base + relative(f));
	}

	// ---------------------------------------------------------------- comments

	private JSONObject comment(int id) {
		for (JSONObject c : comments) {
			if (c.getIntValue("reply_id") == id) {
				return c;
			}
		}
		return null;
	}

	/** The topic's comments, newest first. */
	private List<JSONObject> topic(JSONObject d) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject c : comments) {
			if (c.getString("topic_id").equals(String.valueOf(toInt(d.getString("topic_id"))))
					&& c.getString("type").equals(d.getString("type"))) {
				list.add(0, c);
			}
		}
		return list;
	}

	private JSONObject commentView(JSONObject c, String viewer, boolean withParent) {
		JSONObject v = (JSONObject) c.clone();
		JSONObject author = users.get(c.getString("uuid"));
		v.put("username", author == null ? c.getString("uuid")
				: author.getString("mobile") != null ? author.getString("mobile") : author.getString("userName"));
		v.put("nickname", author == null ? "" : author.getString("nickname"));
		v.put("headerUrl", author == null ? "" : author.getString("headerUrl"));
		v.put("praised", praises.contains(c.getIntValue("reply_id") + "|" + viewer) ? 1 : 0);
		JSONObject parent = comment(c.getIntValue("parent_reply_id"));
		JSONArray children = new JSONArray();
		if (withParent && parent != null) {
			children.add(commentView(parent, viewer, false));
		}
		v.put("children", children);
		return v;
	}

	private JSONObject addComment(Map<String, String> p, GoFormServer.Upload file) throws IOException {
		String content = p.get("reply_content") == null ? "" : p.get("reply_content").trim();
		int topic = toInt(p.get("topic_id"));
		String type = p.get("type");
		if (topic == 0 || !("0".equals(type) || "1".equals(type))) {
			return fail("评论对象不存在");
		}
		if (content.isEmpty() && (file == null || file.bytes.length == 0)) {
			return fail("评论内容不能为空");
		}
		JSONObject parent = null;
		if (p.get("parent_reply_id") != null) {
			parent = comment(toInt(p.get("parent_reply_id")));
			if (parent == null) {
				return fail("回复的评论不存在");
			}
		}
		JSONObject c = new JSONObject(true);
		c.put("reply_id", nextReplyId++);
		c.put("topic_id", String.valueOf(topic));
		c.put("type", type);
		c.put("uuid", p.get("uuid") == null ? "" : p.get("uuid"));
		c.put("reply_content", content);
		c.put("reply_time", System.currentTimeMillis());
		c.put("praise_count", 0);
		c.put("report_count", 0);
		c.put("be_reply_count", 0);
		c.put("parent_reply_id", parent == null ? 0 : parent.getIntValue("reply_id"));
		c.put("img_file", "");
		c.put("img_thum_file", "");
		if (file != null && file.bytes.length > 0) {
			File img = newFile("upload/comment", c.getIntValue("reply_id") + extension(file.fileName));
			Files.write(img.toPath(), file.bytes);
			c.put("img_file", relative(img));
			c.put("img_thum_file", relative(thumbnail(img, file.bytes)));
		}
		if (parent != null) {
			parent.put("be_reply_count", parent.getIntValue("be_reply_count") + 1);
		}
		comments.add(c);
		return ok(c.getIntValue("reply_id"));
	}

	/** A copy at most 200 px wide or high; the image itself when it can't be decoded. */
	private File thumbnail(File img, byte[] bytes) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(bytes));
			if (src == null) {
				return img;
			}
			double k = Math.min(1.0, 200.0 / Math.max(src.getWidth(), src.getHeight()));
			int w = Math.max(1, (int) (src.getWidth() * k)), h = Math.max(1, (int) (src.getHeight() * k));
			BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			dst.getGraphics().drawImage(src.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
			File t = new File(img.getParentFile(), "thumb-" + img.getName().replaceAll("\\.[^.]*$", "") + ".jpg");
			ImageIO.write(dst, "jpg", t);
			return t;
		} catch (Exception | LinkageError e) {
			return img;
		}
	}
}
