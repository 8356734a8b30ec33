/*
 * The school server stand-in's state: tables of JSON records seeded from seed.json and kept in
 * memory, the open sessions and the SMS codes sent.
 */
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class Store {

	/** table name -> id -> record; the id is the record's "<table's id key>" */
	final Map<String, Map<String, JsonObject>> tables = new LinkedHashMap<String, Map<String, JsonObject>>();
	final Map<String, String> idKeys = new HashMap<String, String>();
	/** userId -> open sessionId */
	final Map<String, String> sessions = new HashMap<String, String>();
	/** userId -> the device (clientId, null when the login names none) that holds the session */
	final Map<String, String> devices = new HashMap<String, String>();
	/** phone -> last SMS code sent */
	final Map<String, String> codes = new HashMap<String, String>();
	final JsonObject settings;
	private int nextId = 1000;

	Store(String seedJson) {
		JsonObject seed = JsonParser.parseString(seedJson).getAsJsonObject();
		settings = seed.getAsJsonObject("settings");
		JsonObject keys = seed.getAsJsonObject("idKeys");
		for (String table : keys.keySet()) {
			String key = keys.get(table).getAsString();
			idKeys.put(table, key);
			Map<String, JsonObject> rows = new LinkedHashMap<String, JsonObject>();
			tables.put(table, rows);
			JsonArray arr = seed.has(table) ? seed.getAsJsonArray(table) : new JsonArray();
			for (JsonElement e : arr) {
				rows.put(e.getAsJsonObject().get(key).getAsString(), e.getAsJsonObject());
			}
		}
	}

	static JsonObject result(int code, String info) {
		JsonObject o = new JsonObject();
		o.addProperty("resultCode", code);
		o.addProperty("resultInfo", info);
		return o;
	}

	static JsonObject ok() {
		return result(100, "成功");
	}

	Map<String, JsonObject> table(String name) {
		return tables.get(name);
	}

	JsonObject get(String table, String id) {
		return id == null ? null : tables.get(table).get(id);
	}

	/** Adds a record under a new id and returns it. */
	JsonObject insert(String table, JsonObject record) {
		String id = String.valueOf(nextId++);
		record.addProperty(idKeys.get(table), id);
		tables.get(table).put(id, record);
		return record;
	}

	/** Records of a table whose field equals the value, in stored order. */
	List<JsonObject> where(String table, String field, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : tables.get(table).values()) {
			if (value != null && value.equals(str(o, field))) {
				out.add(o);
			}
		}
		return out;
	}

	JsonObject first(String table, String field, String value) {
		List<JsonObject> l = where(table, field, value);
		return l.isEmpty() ? null : l.get(0);
	}

	JsonObject userByPhone(String phone) {
		return first("users", "phone", phone);
	}

	/** The user's session for a login from a device: the open one if that device holds it, else a new one that ends it. */
	String openSession(String userId, String clientId) {
		if (!sessions.containsKey(userId) || !Objects.equals(clientId, devices.get(userId))) {
			sessions.put(userId, UUID.randomUUID().toString().replace("-", ""));
			devices.put(userId, clientId);
		}
		return sessions.get(userId);
	}

	/** Whether the code is the one last sent to the phone; a right one is used up. */
	boolean useCode(String phone, String code) {
		if (code == null || !code.equals(codes.get(phone))) {
			return false;
		}
		codes.remove(phone);
		return true;
	}

	static String str(JsonObject o, String field) {
		JsonElement e = o == null ? null : o.get(field);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static String str(JsonObject o, String field, String def) {
		String s = str(o, field);
		return s == null ? def : s;
	}

	/** Copies the named fields (those present) from one record to another. */
	static JsonObject copy(JsonObject from, JsonObject to, String... fields) {
		for (String f : fields) {
			if (from != null && from.has(f)) {
				to.add(f, from.get(f));
			}
		}
		return to;
	}

	static JsonArray array(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		for (JsonObject o : list) {
			a.add(o);
		}
		return a;
	}

	/** A success answer carrying the records under the key. */
	static JsonObject list(String key, List<JsonObject> rows) {
		JsonObject o = ok();
		o.add(key, array(rows));
		return o;
	}

	/** One page of a list: pageNo from 1, pageSize rows. */
	static <T> List<T> page(List<T> all, int pageNo, int pageSize) {
		int from = Math.max(0, (pageNo - 1) * pageSize);
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + pageSize));
	}
}
