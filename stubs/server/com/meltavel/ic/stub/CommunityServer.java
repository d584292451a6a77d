// Stand-in for the community web service the app talks to (/zhsq-ws/services/<method>, images under /community-ws/).
package com.meltavel.ic.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Seeded from stubs/server/community.json on every start: residents (by phone number) with their
 * rooms and authorizations, rooms (community, room number, address, devices, comDevices, visitor
 * photos) and each community's notices. Answers are an XML body whose return element holds
 * {"status":{...},"data":{...}}.
 */
public class CommunityServer {

	private static final String SERVICES = "/zhsq-ws/services/";
	private static final String IMAGES = "/community-ws/";

	private final HttpServer server;
	private final JSONObject residents;
	private final JSONObject rooms;
	private final JSONObject notices;
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, String> doorPasswords = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();

	private CommunityServer(int port) throws IOException {
		String seed = new String(Files.readAllBytes(new File("stubs/server/community.json").toPath()), StandardCharsets.UTF_8);
		JSONObject state = JSON.parseObject(seed, Feature.OrderedField);
		residents = state.getJSONObject("residents");
		rooms = state.getJSONObject("rooms");
		notices = state.getJSONObject("notices");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(SERVICES, this::service);
		server.createContext(IMAGES, this::image);
	}

	public static CommunityServer start(int port) {
		try {
			CommunityServer s = new CommunityServer(port);
			s.server.start();
			System.out.println("[community] listening on " + s.url());
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
	}

	/** The stored resident (userName, password, rooms, authorizations), or null. */
	public synchronized JSONObject resident(String phone) {
		return residents.getJSONObject(phone);
	}

	/** The authorizations the resident has given, as stored. */
	public synchronized JSONArray authorizations(String phone) {
		JSONObject resident = residents.getJSONObject(phone);
		return resident == null ? null : resident.getJSONArray("authorizations");
	}

	/** The verification code last sent by "SMS" to that number, or null. */
	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/** The door password last issued to that resident, or null. */
	public synchronized String lastDoorPassword(String phone) {
		return doorPasswords.get(phone);
	}

	private void service(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestURI().getPath().substring(SERVICES.length());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String json = param(exchange.getRequestURI().getRawQuery());
		if (json == null) {
			json = param(body);
		}
		JSONObject request = json == null ? null : JSON.parseObject(json);
		JSONObject data = request == null ? null : request.getJSONObject("data");
		JSONObject session = request == null ? null : request.getJSONObject("session");
		JSONObject answer;
		synchronized (this) {
			answer = call(method, data == null ? new JSONObject() : data, session);
		}
		JSONObject status = answer.getJSONObject("status");
		System.out.println("[community] " + exchange.getRequestMethod() + " " + method + " -> "
				+ (status.getIntValue("succeed") == 1 ? "ok" : status.getString("errorDesc")));
		// Non-ASCII characters go out as \\uXXXX escapes, so the body is plain ASCII whatever charset a reader assumes.
		String text = JSON.toJSONString(answer, SerializerFeature.BrowserCompatible);
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><ns:resp xmlns:ns=\"http://ws.zhsq/\"><return>"
				+ text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				+ "</return></ns:resp></soap:Body></soap:Envelope>";
		send(exchange, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static String param(String form) {
		if (form == null) {
			return null;
		}
		for (String pair : form.split("&")) {
			if (pair.startsWith("json=")) {
				return URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private JSONObject call(String method, JSONObject data, JSONObject session) {
		String phone = data.getString("phoneNumber");
		switch (method) {
		case "person/verification":
			if (phone == null || !phone.matches("1\\d{10}")) {
				return fail("手机号格式不正确");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			System.out.println("[community] SMS to " + phone + ": 验证码 " + code);
			return ok(new JSONObject().fluentPut("code", code));
		case "person/register":
			if (phone == null || !codeMatches(phone, data.getString("code"))) {
				return fail("验证码错误");
			}
			if (residents.containsKey(phone)) {
				return fail("该手机号已注册");
			}
			codes.remove(phone);
			residents.put(phone, new JSONObject().fluentPut("userName", data.getString("userName"))
					.fluentPut("password", data.getString("password")).fluentPut("rooms", new JSONArray())
					.fluentPut("authorizations", new JSONArray()));
			return ok(new JSONObject());
		case "person/login":
			JSONObject resident = phone == null ? null : residents.getJSONObject(phone);
			if (resident == null || !resident.getString("password").equals(data.getString("password"))) {
				return fail("用户名或密码错误");
			}
			String token = String.format("%016x%016x", random.nextLong(), random.nextLong());
			tokens.put(phone, token);
			JSONArray roomInfo = new JSONArray();
			for (Object roomId : resident.getJSONArray("rooms")) {
				JSONObject room = rooms.getJSONObject((String) roomId);
				roomInfo.add(new JSONObject().fluentPut("roomId", roomId)
						.fluentPut("roomAddress", room.getString("roomAddress"))
						.fluentPut("devices", room.getJSONArray("devices"))
						.fluentPut("comDevices", room.getJSONArray("comDevices")));
			}
			JSONObject newSession = new JSONObject().fluentPut("phoneNumber", phone).fluentPut("token", token);
			return ok(new JSONObject().fluentPut("userName", resident.getString("userName"))
					.fluentPut("session", newSession).fluentPut("roomInfo", roomInfo));
		case "person/recoverPW":
			if (phone == null || !codeMatches(phone, data.getString("code"))) {
				return fail("验证码错误");
			}
			if (!residents.containsKey(phone)) {
				return fail("该手机号未注册");
			}
			codes.remove(phone);
			residents.getJSONObject(phone).put("password", data.getString("password"));
			return ok(new JSONObject());
		}
		// Every other method needs the session of the resident's latest login.
		String user = session == null ? null : session.getString("phoneNumber");
		if (user == null || session.getString("token") == null || !session.getString("token").equals(tokens.get(user))) {
			return fail("用户令牌失败");
		}
		JSONObject me = residents.getJSONObject(user);
		switch (method) {
		case "person/changePassword":
			if (!me.getString("password").equals(data.getString("oldPassword"))) {
				return fail("原密码错误");
			}
			me.put("password", data.getString("newPassword"));
			return ok(new JSONObject());
		case "person/authorizationList":
			// One row per authorized person; its authorizationList names the rooms it covers.
			Map<String, JSONObject> rows = new LinkedHashMap<String, JSONObject>();
			for (Object o : me.getJSONArray("authorizations")) {
				JSONObject a = (JSONObject) o;
				JSONObject row = rows.get(a.getString("phoneNumber"));
				if (row == null) {
					row = new JSONObject().fluentPut("authorizationList", new JSONArray());
					rows.put(a.getString("phoneNumber"), row);
				}
				row.fluentPut("userName", a.getString("userName")).fluentPut("phoneNumber", a.getString("phoneNumber"))
						.fluentPut("relationship", a.getString("relationship"));
				row.getJSONArray("authorizationList").add(rooms.getJSONObject(a.getString("roomId")).getString("roomAddress"));
			}
			return ok(new JSONObject().fluentPut("authorizationList", new JSONArray(new ArrayList<Object>(rows.values()))));
		case "person/authorization":
			JSONObject authorization = data.getJSONObject("authorization");
			if (authorization == null || !me.getJSONArray("rooms").contains(authorization.getString("roomId"))) {
				return fail("无权授权该房间");
			}
			// A person authorized again for the same room replaces the earlier authorization.
			JSONArray given = me.getJSONArray("authorizations");
			given.removeIf(o -> ((JSONObject) o).getString("roomId").equals(authorization.getString("roomId"))
					&& ((JSONObject) o).getString("phoneNumber").equals(authorization.getString("phoneNumber")));
			given.add(authorization);
			return ok(new JSONObject());
		case "device/visitorPhotos":
			if (!me.getJSONArray("rooms").contains(data.getString("roomId"))) {
				return fail("无权查看该房间");
			}
			JSONArray photos = rooms.getJSONObject(data.getString("roomId")).getJSONArray("visitorPhotos");
			return ok(new JSONObject().fluentPut("visitorPhotos", photos));
		case "device/applyPassword":
			JSONArray apply = data.getJSONArray("applyDevices");
			if (apply == null || apply.isEmpty()) {
				return fail("请选择要申请的大门");
			}
			for (Object deviceId : apply) {
				if (!ownsDevice(me, (String) deviceId)) {
					return fail("无权申请该设备");
				}
			}
			String password = String.format("%06d", random.nextInt(1000000));
			doorPasswords.put(user, password);
			return ok(new JSONObject().fluentPut("password", password));
		case "notice/notice":
			if (!me.getJSONArray("rooms").contains(data.getString("roomId"))) {
				return fail("无权查看该房间");
			}
			String community = rooms.getJSONObject(data.getString("roomId")).getString("communityId");
			JSONArray list = notices.getJSONArray(community);
			return ok(new JSONObject().fluentPut("noticeList", list == null ? new JSONArray() : list));
		case "P2PTalk/P2PTalk":
			if (!me.getJSONArray("rooms").contains(data.getString("roomId"))) {
				return fail("无权查看该房间");
			}
			String own = rooms.getJSONObject(data.getString("roomId")).getString("communityId");
			JSONArray households = new JSONArray();
			for (String number : residents.keySet()) {
				for (Object roomId : residents.getJSONObject(number).getJSONArray("rooms")) {
					JSONObject room = rooms.getJSONObject((String) roomId);
					if (own.equals(room.getString("communityId")) && room.getString("roomNumber").equals(data.getString("roomNumber"))
							&& !households.contains(number)) {
						households.add(number);
					}
				}
			}
			return ok(new JSONObject().fluentPut("householdIds", households));
		default:
			return fail("未知的方法");
		}
	}

	private boolean codeMatches(String phone, String code) {
		return code != null && code.equals(codes.get(phone));
	}

	private boolean ownsDevice(JSONObject resident, String deviceId) {
		for (Object roomId : resident.getJSONArray("rooms")) {
			JSONObject room = rooms.getJSONObject((String) roomId);
			for (String kind : new String[] { "devices", "comDevices" }) {
				for (Object device : room.getJSONArray(kind)) {
					if (((JSONObject) device).getString("deviceId").equals(deviceId)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static JSONObject ok(JSONObject data) {
		return answer(1, 0, "", data);
	}

	private static JSONObject fail(String desc) {
		return answer(0, 1, desc, new JSONObject());
	}

	private static JSONObject answer(int succeed, int errorCode, String errorDesc, JSONObject data) {
		JSONObject status = new JSONObject().fluentPut("succeed", succeed).fluentPut("errorCode", errorCode)
				.fluentPut("errorDesc", errorDesc);
		return new JSONObject().fluentPut("status", status).fluentPut("data", data);
	}

	/** Visitor photos: a solid-colour PNG for every thumbUrl (160x120) and realUrl (640x480) of a room. */
	private void image(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(IMAGES.length());
		int width = 0;
		synchronized (this) {
			for (String roomId : rooms.keySet()) {
				for (Object o : rooms.getJSONObject(roomId).getJSONArray("visitorPhotos")) {
					JSONObject photo = (JSONObject) o;
					if (path.equals(photo.getString("thumbUrl"))) {
						width = 160;
					} else if (path.equals(photo.getString("realUrl"))) {
						width = 640;
					}
				}
			}
		}
		System.out.println("[community] GET image " + path + (width == 0 ? " -> 404" : ""));
		if (width == 0) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		System.setProperty("java.awt.headless", "true");
		BufferedImage picture = new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.replace("_s", "").hashCode() & 0xff) / 255f, 0.5f, 0.8f);
		for (int y = 0; y < picture.getHeight(); y++) {
			for (int x = 0; x < width; x++) {
				picture.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", png);
		send(exchange, 200, "image/png", png.toByteArray());
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
