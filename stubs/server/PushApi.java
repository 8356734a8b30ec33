/*
 * The school server stand-in's path for push: the device token of a logged-in user.
 */
import com.google.gson.JsonObject;

import java.util.Map;

public class PushApi {

	final Store s;

	PushApi(Store store) {
		this.s = store;
	}

	void register(Map<String, SchoolServer.Handler> routes) {
		routes.put("/saveDeviceTokens", this::saveDeviceTokens);
	}

	/** Keeps the token that push messages for this user go to. */
	JsonObject saveDeviceTokens(SchoolServer.Request r) {
		JsonObject user = s.get("users", r.get("userId"));
		String token = r.get("deviceTokens");
		if (user == null) {
			return Store.result(-109, "请先登录");
		}
		if (token == null || token.isEmpty()) {
			return Store.result(-1, "设备标识为空");
		}
		user.addProperty("deviceTokens", token);
		return Store.ok();
	}
}
