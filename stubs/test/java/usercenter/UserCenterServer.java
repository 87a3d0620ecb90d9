// Stand-in for the game's user-center server, HTTP on loopback: it keeps accounts, binds them to
// hardware ids and answers the requests that the client makes, computed from the accounts it holds.
package usercenter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves HTTP on a free loopback port: handle merges query-string and form-body fields into one
 * map, and answer, under the object's lock, picks the reply by path. A user/getLoginInfo call must
 * come first, since it gives each new fromid a userId counting up from 100001 and binds the fromid
 * to the request's hw. Before that, getAutoLoginInfo and getHwUsers answer status 404. A sign is
 * the MD5 hex of "userId:hw", and debinding and the server list require it back. Unknown paths get
 * HTTP 404 with no body; refusals come as HTTP 200 with a JSON status field.
 */
public class UserCenterServer {

	private final HttpServer server;
	private final String serverList;
	/** userId of each fromid (elexId). */
	private final Map<String, String> userIds = new HashMap<String, String>();
	/** The fromids bound to each hw. */
	private final Map<String, Set<String>> bound = new HashMap<String, Set<String>>();
	private final Map<String, String[]> pushInfo = new HashMap<String, String[]>();
	/** Header "p" of the last request. */
	public volatile String lastPackageKey;

	public UserCenterServer(String serverList) throws IOException {
		this.serverList = serverList;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Sets the push message of a channel, as an operator would. */
	public synchronized void setPushInfo(String channel, String title, String content) {
		pushInfo.put(channel, new String[] {title, content});
	}

	private void handle(HttpExchange exchange) throws IOException {
		lastPackageKey = exchange.getRequestHeaders().getFirst("p");
		Map<String, String> q = parse(exchange.getRequestURI().getRawQuery());
		q.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String reply;
		try {
			reply = answer(exchange.getRequestURI().getPath().replaceAll("^/+", ""), q);
		} catch (Exception e) {
			throw new IOException(e);
		}
		byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized String answer(String path, Map<String, String> q) throws Exception {
		String hw = q.get("hw");
		Set<String> accounts = bound.computeIfAbsent(hw == null ? "" : hw, k -> new LinkedHashSet<String>());
		if (path.equals("user/getLoginInfo")) {
			String fromId = q.get("fromid");
			if (isEmpty(fromId) || isEmpty(q.get("fromSessionId"))) {
				return new JSONObject().put("status", 400).toString();
			}
			boolean isNew = !userIds.containsKey(fromId);
			if (isNew) {
				userIds.put(fromId, String.valueOf(100001 + userIds.size()));
			}
			accounts.add(fromId);
			return login(fromId, hw).put("isNew", isNew ? 1 : 0).toString();
		} else if (path.equals("user/getAutoLoginInfo")) {
			if (accounts.isEmpty()) {
				return new JSONObject().put("status", 404).toString();
			}
			String fromId = accounts.contains(q.get("fromid")) ? q.get("fromid") : accounts.iterator().next();
			return login(fromId, hw).put("isNew", 0).toString();
		} else if (path.equals("user/getHwUsers")) {
			if (accounts.isEmpty()) {
				return new JSONObject().put("status", 404).toString();
			}
			JSONArray data = new JSONArray();
			for (String fromId : accounts) {
				data.put(new JSONObject().put("elexId", fromId).put("userId", userIds.get(fromId)).put("sign", sign(userIds.get(fromId), hw)));
			}
			return new JSONObject().put("data", data).toString();
		} else if (path.equals("user/debind337account")) {
			String fromId = q.get("fromid");
			if (!accounts.contains(fromId) || !userIds.get(fromId).equals(q.get("userid")) || !sign(q.get("userid"), hw).equals(q.get("sign"))) {
				return new JSONObject().put("status", 403).toString();
			}
			accounts.remove(fromId);
			return new JSONObject().put("status", 200).toString();
		} else if (path.equals("user/getServerList")) {
			String userId = q.get("userId");
			if (!userIds.containsValue(userId) || !sign(userId, hw).equals(q.get("sign"))) {
				return new JSONObject().put("status", 403).toString();
			}
			return serverList;
		} else if (path.equals("user1/getPushInfo")) {
			String[] push = pushInfo.getOrDefault(q.get("channel"), new String[] {"", ""});
			return new JSONObject().put("title", push[0]).put("content", push[1]).toString();
		}
		return null;
	}

	private JSONObject login(String fromId, String hw) throws Exception {
		String userId = userIds.get(fromId);
		return new JSONObject().put("status", 200).put("userId", userId).put("sign", sign(userId, hw)).put("realFromId", fromId).put("notice", "");
	}

	/** The sign of a user on a hw, which the server can check again. */
	private static String sign(String userId, String hw) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest((userId + ":" + hw).getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0 || s.equals("null");
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (query != null && query.length() > 0) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return map;
	}
}
