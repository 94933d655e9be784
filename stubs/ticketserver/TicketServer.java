// Stands in for the app's ticket server (and the payment gateway, see Gateway): in memory, seeded from seed.json.
package ticketserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import ticketserver.Model.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TicketServer {
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss");
	static final String API = "/com/yxd/pris/openapi/";
	static final String PAYMENT = "/com/yxd/pris/html5/payment/";
	static final String TRADE_PATH = "/gateway/merchant/trade";
	static final String PAGES = "/html5/android/"; // 应用里WebView打开的网页
	static final String COOKIE = "JSESSIONID";
	// 需要登录的接口
	static final Set<String> SESSION_ONLY = Set.of("passwordChange", "detailPersonalData", "modifyPersonalData",
			"queryTCommonguest", "newTCommonguest", "modifyTCommonguest", "addOrder", "queryOrderByNo", "orderCancel",
			"orderDetail", "orderquery", "queryTQuestion", "detailTQuestion", "newTQuestion", "toUpmp");
	// 占座的订单状态：未支付、出票成功、已支付待出票
	static final Set<String> HOLDS_SEATS = Set.of("001001", "001003", "001007");
	static final Pattern PASSENGER = Pattern.compile("passengers\\[(\\d+)\\]\\.(\\w+)");

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Random random = new Random();
	private final Seed seed;
	private final Map<String, Station> stations = new LinkedHashMap<>();
	private final Map<String, Member> members = new LinkedHashMap<>();
	private final List<Order> orders = new ArrayList<>();
	private final Map<String, String> sessions = new HashMap<>(); // 会话id -> memId
	private HttpServer http;
	private long clockOffset;
	// 会员和常用乘客共用nextMemId编号：常用乘客的id不与会员的id相同
	private int nextMemId, nextQuestionId, nextOrderId = 1000, orderSeq;

	/** 一次请求：参数、会话和当前会员 */
	static class Call {
		final HttpExchange ex;
		final Map<String, String> p;
		String sid;
		Member me;

		Call(HttpExchange ex, Map<String, String> p) {
			this.ex = ex;
			this.p = p;
		}

		String get(String key) {
			String v = p.get(key);
			return v == null ? "" : v.trim();
		}
	}

	private TicketServer() {
		try (InputStream in = TicketServer.class.getResourceAsStream("seed.json")) {
			if (in == null) {
				throw new IllegalStateException("ticketserver/seed.json not on the class path");
			}
			seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (City c : seed.cities) {
			for (Station s : c.stations) {
				stations.put(s.code, s);
			}
		}
		for (Member m : seed.members) {
			members.put(m.memId, m);
			nextMemId = Math.max(nextMemId, Integer.parseInt(m.memId));
			for (Guest g : m.guests) {
				nextMemId = Math.max(nextMemId, Integer.parseInt(g.id));
			}
			for (Question q : m.questions) {
				nextQuestionId = Math.max(nextQuestionId, Integer.parseInt(q.id));
			}
		}
	}

	public static TicketServer start(int port) {
		TicketServer server = new TicketServer();
		try {
			server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.http.createContext("/", server::handle);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
		start(port);
		System.out.println("Ticket server stand-in listening on http://127.0.0.1:" + port);
	}

	public synchronized void advanceClock(long millis) {
		clockOffset += millis;
	}

	public synchronized void setVersionCode(String versionCode) {
		seed.version.put("versionCode", versionCode);
	}

	private LocalDateTime now() {
		return LocalDateTime.now().plus(Duration.ofMillis(clockOffset));
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			// 原始请求行里的路径：URI会把"//com/..."里的com当成主机名
			String path = ex.getRequestURI().toString().split("\\?", 2)[0].replaceAll("/{2,}", "/");
			Map<String, String> p = params(ex);
			if (path.startsWith(PAGES)) {
				String html = page(path.substring(PAGES.length()));
				send(ex, html == null ? 404 : 200, "text/html;charset=UTF-8", html == null ? "" : html);
				return;
			}
			if (TRADE_PATH.equals(path)) {
				send(ex, 200, "text/plain;charset=UTF-8", Gateway.trade(p, seed.merchantKey));
				return;
			}
			Map<String, Object> values;
			synchronized (this) {
				voidExpired();
				Call c = new Call(ex, p);
				c.sid = cookie(ex);
				String memId = c.sid == null ? null : sessions.get(c.sid);
				c.me = memId == null ? null : members.get(memId);
				values = dispatch(path, c);
			}
			if (values == null) {
				send(ex, 404, "application/json;charset=UTF-8", gson.toJson(Map.of("values", Map.of("result", "no such action"))));
			} else {
				send(ex, 200, "application/json;charset=UTF-8", gson.toJson(Map.of("values", values)));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e));
		}
	}

	/** 投诉建议、查询车站、订票指南三张网页，底部按钮经myInterfaceName回到应用 */
	private String page(String name) {
		String title, body;
		switch (name) {
		case "tsjy/tsjy.jsp":
			title = "投诉建议";
			body = "<p>投诉与建议请在“我的咨询”中提交，或拨打客服电话。</p>";
			break;
		case "czcx/czcx.jsp":
			title = "查询车站";
			StringBuilder rows = new StringBuilder("<table><tr><th>车站</th><th>编码</th><th>城市</th></tr>");
			for (City c : seed.cities) {
				for (Station st : c.stations) {
					rows.append("<tr><td>").append(st.name).append("</td><td>").append(st.code)
							.append("</td><td>").append(c.name).append("</td></tr>");
				}
			}
			body = rows.append("</table>").toString();
			break;
		case "zxbz/zxbz.jsp":
			title = "订票指南";
			body = "<ol><li>在车票预订中选出发地、目的地和日期，查询车次。</li>"
					+ "<li>选车次，填写乘车人，提交订单。</li><li>在支付时限内用银联支付。</li></ol>";
			break;
		default:
			return null;
		}
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "<p>"
				+ "<button onclick=\"myInterfaceName.tofirstPage()\">首页</button>"
				+ "<button onclick=\"myInterfaceName.toticket()\">车票预订</button>"
				+ "<button onclick=\"myInterfaceName.toOrder()\">我的订单</button>"
				+ "<button onclick=\"myInterfaceName.toperson()\">个人中心</button></p></body></html>";
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		return p;
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static String cookie(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String part : header.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && COOKIE.equals(kv[0])) {
					return kv[1];
				}
			}
		}
		return null;
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** 登录会话：没有会话就新建，并发出cookie */
	private void logIn(Call c, Member m) {
		if (c.sid == null || !sessions.containsKey(c.sid)) {
			c.sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			c.ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + c.sid + "; Path=/; HttpOnly");
		}
		sessions.put(c.sid, m.memId);
		c.me = m;
	}

	private Map<String, Object> dispatch(String path, Call c) {
		String name;
		if (path.startsWith(API) && path.endsWith(".action")) {
			name = path.substring(API.length(), path.length() - ".action".length());
		} else if (path.equals(PAYMENT + "toUpmp.action")) {
			name = "toUpmp";
		} else if (path.equals(PAYMENT + "upmpNotify.action")) {
			return upmpNotify(c);
		} else {
			return null;
		}
		switch (name) {
			case "queryVersion": return new LinkedHashMap<>(seed.version);
			case "personLogin": return personLogin(c);
			case "checkUserName": return checkUserName(c);
			case "registerPersonal": return registerPersonal(c);
			case "findPassword": return findPassword(c);
			case "queryPreDate": return queryPreDate(c);
			case "cityQueryAll": return cityQueryAll();
			case "queryStartStation": return queryStartStation(c);
			case "depotQueryByName": return depotQueryByName(c);
			case "cityQueryById": return cityQueryById(c);
			case "queryAllTicket": return queryAllTicket(c);
			case "queryTicketByBcbh": return queryTicketByBcbh(c);
			default: break;
		}
		if (!SESSION_ONLY.contains(name)) {
			return null;
		}
		if (c.me == null) {
			Map<String, Object> v = m("result", "onLogin");
			if ("addOrder".equals(name)) {
				v.put("orderInfo", m()); // 客户端先读orderInfo再读result
			}
			return v;
		}
		switch (name) {
			case "passwordChange": return passwordChange(c);
			case "detailPersonalData": return m("member", memberJson(c.me));
			case "modifyPersonalData": return modifyPersonalData(c);
			case "queryTCommonguest": return m("resultList", c.me.guests);
			case "newTCommonguest": return newTCommonguest(c);
			case "modifyTCommonguest": return modifyTCommonguest(c);
			case "addOrder": return addOrder(c);
			case "queryOrderByNo": return queryOrderByNo(c);
			case "orderCancel": return orderCancel(c);
			case "orderDetail": return orderDetail(c);
			case "orderquery": return orderquery(c);
			case "queryTQuestion": return queryTQuestion(c);
			case "detailTQuestion": return detailTQuestion(c);
			case "newTQuestion": return newTQuestion(c);
			default: return toUpmp(c);
		}
	}

	// ---- 会员 ----

	private Member byName(String userName) {
		for (Member m : members.values()) {
			if (m.userName.equals(userName)) {
				return m;
			}
		}
		return null;
	}

	private Map<String, Object> personLogin(Call c) {
		String name = c.get("username"), password = c.get("password");
		if (name.isEmpty() || password.isEmpty()) {
			return m("result", m("code", "6", "msg", "用户名和密码不能为空"));
		}
		Member m = byName(name);
		if (m == null) {
			return m("result", m("code", "2", "msg", "用户名不存在"));
		}
		if (!m.password.equals(password)) {
			return m("result", m("code", "3", "msg", "密码错误"));
		}
		logIn(c, m);
		return m("result", m("code", "1", "msg", "登录成功"));
	}

	private Map<String, Object> checkUserName(Call c) {
		String name = c.get("register_userName");
		return m("result", !name.isEmpty() && byName(name) == null ? "true" : "false");
	}

	private Map<String, Object> registerPersonal(Call c) {
		String name = c.get("member.userName"), password = c.get("member.password"), again = c.get("passwordTwo");
		if (!name.matches("[a-zA-Z0-9_]{6,15}")) {
			return m("result", m("code", "2", "msg", "用户名必须为6~15位数字、字母或下划线组成！"));
		}
		if (byName(name) != null) {
			return m("result", m("code", "3", "msg", "该用户名已注册！"));
		}
		if (password.isEmpty() || again.isEmpty()) {
			return m("result", m("code", "4", "msg", "密码不能为空！"));
		}
		if (!password.equals(again)) {
			return m("result", m("code", "5", "msg", "两次输入密码不相同！"));
		}
		Member m = new Member();
		m.memId = String.valueOf(++nextMemId);
		m.userName = name;
		m.password = password;
		members.put(m.memId, m);
		logIn(c, m);
		return m("result", m("code", "1", "msg", "注册成功"));
	}

	private Map<String, Object> findPassword(Call c) {
		Member m = byName(c.get("username"));
		if (m == null) {
			return m("message", "用户名不存在！");
		}
		if (m.phone == null || !m.phone.equals(c.get("phone"))) {
			return m("message", "手机号码与注册时不一致！");
		}
		return m("message", "success"); // 新密码以短信发出（替身不发短信）
	}

	private Map<String, Object> passwordChange(Call c) {
		if (!c.me.password.equals(c.get("oldPassword"))) {
			return m("result", "旧密码错误，请重新输入！");
		}
		if (c.get("newPassword").isEmpty()) {
			return m("result", "新密码不能为空！");
		}
		c.me.password = c.get("newPassword");
		return m("result", "密码修改成功！");
	}

	private static Map<String, Object> memberJson(Member m) {
		return m("memId", m.memId, "userName", m.userName, "trueName", s(m.trueName), "pid", s(m.pid),
				"phone", s(m.phone), "email", s(m.email), "address", s(m.address), "postcode", s(m.postcode));
	}

	private Map<String, Object> modifyPersonalData(Call c) {
		if (!c.me.memId.equals(c.get("member.memId"))) {
			return m("result", "会员信息不符，修改失败！");
		}
		if (!c.me.userName.equals(c.get("member.userName"))) {
			return m("result", "用户名不能修改！");
		}
		if (c.get("member.trueName").isEmpty() || c.get("member.pid").isEmpty() || c.get("member.phone").isEmpty()) {
			return m("result", "真实姓名、身份证号和手机号码不能为空！");
		}
		c.me.trueName = c.get("member.trueName");
		c.me.pid = c.get("member.pid");
		c.me.phone = c.get("member.phone");
		c.me.email = c.get("member.email");
		c.me.address = c.get("member.address");
		c.me.postcode = c.get("member.postcode");
		return m("result", "修改成功");
	}

	private Map<String, Object> newTCommonguest(Call c) {
		String name = c.get("cgName"), pid = c.get("cgPid");
		if (name.isEmpty() || pid.isEmpty()) {
			return m("result", "姓名和身份证号不能为空！");
		}
		for (Guest g : c.me.guests) {
			if (g.pid.equals(pid)) {
				return m("result", "该乘客已存在！");
			}
		}
		Guest g = new Guest();
		g.id = String.valueOf(++nextMemId);
		g.name = name;
		g.pid = pid;
		g.phone = c.get("cgPhone");
		g.email = c.get("cgEmail");
		c.me.guests.add(g);
		return m("result", "success");
	}

	private Map<String, Object> modifyTCommonguest(Call c) {
		Guest g = null;
		for (Guest x : c.me.guests) {
			if (x.id.equals(c.get("tcommonguest.cgId"))) {
				g = x;
			}
		}
		if (g == null) {
			return m("result", "常用乘客不存在！");
		}
		if ("0".equals(c.get("tcommonguest.isValid"))) {
			c.me.guests.remove(g);
			return m("result", "success");
		}
		if (c.get("tcommonguest.cgName").isEmpty() || c.get("tcommonguest.cgPid").isEmpty()) {
			return m("result", "姓名和身份证号不能为空！");
		}
		g.name = c.get("tcommonguest.cgName");
		g.pid = c.get("tcommonguest.cgPid");
		g.phone = c.get("tcommonguest.cgPhone");
		g.email = c.get("tcommonguest.cgEmail");
		return m("result", "success");
	}

	// ---- 车站与班次 ----

	private Map<String, Object> queryPreDate(Call c) {
		Station s = stations.get(c.get("startDepotCode"));
		return m("preDate", String.valueOf(s == null ? 0 : s.preDays), "serverDate", now().format(DATE_TIME));
	}

	private Map<String, Object> cityQueryAll() {
		List<Object> list = new ArrayList<>();
		for (City c : seed.cities) {
			list.add(m("fname", c.name, "list", nameCodes(c.stations)));
		}
		return m("list", list);
	}

	private static List<Object> nameCodes(List<Station> list) {
		List<Object> out = new ArrayList<>();
		for (Station s : list) {
			out.add(m("name", s.name, "code", s.code));
		}
		return out;
	}

	/** 有班次出发的车站 */
	private List<Station> departureStations() {
		List<Station> out = new ArrayList<>();
		for (Station s : stations.values()) {
			for (Route r : seed.routes) {
				if (r.scdbm.equals(s.code)) {
					out.add(s);
					break;
				}
			}
		}
		return out;
	}

	private Map<String, Object> queryStartStation(Call c) {
		String listCode = c.get("listCode");
		List<Object> list = new ArrayList<>();
		if (listCode.isEmpty()) {
			Map<String, List<Station>> groups = new TreeMap<>();
			for (Station s : departureStations()) {
				groups.computeIfAbsent(s.zjm.substring(0, 1).toUpperCase(), k -> new ArrayList<>()).add(s);
			}
			groups.forEach((letter, group) -> list.add(m("fname", letter, "list", nameCodes(group))));
		} else {
			for (Station s : departureStations()) {
				if (s.zjm.substring(0, 1).equalsIgnoreCase(listCode)) {
					list.add(m("name", s.name, "code", s.code, "zjm", listCode));
				}
			}
		}
		return m("list", list);
	}

	private Map<String, Object> depotQueryByName(Call c) {
		String input = c.get("InputStr").toLowerCase();
		List<Object> list = new ArrayList<>();
		Set<String> seen = new TreeSet<>();
		for (Route r : seed.routes) {
			Station a = stations.get(r.ddzbm);
			if (r.scdbm.equals(c.get("startCode")) && seen.add(a.code)
					&& (a.name.toLowerCase().contains(input) || a.zjm.toLowerCase().contains(input))) {
				list.add(m("depotName", a.name, "depotCode", a.code));
			}
		}
		return m("resultList", list);
	}

	private Map<String, Object> cityQueryById(Call c) {
		for (City city : seed.cities) {
			if (city.code.equals(c.get("cityId"))) {
				return m("resultList", nameCodes(city.stations));
			}
		}
		return m("resultList", List.of());
	}

	private Route route(String bcbh) {
		for (Route r : seed.routes) {
			if (r.bcbh.equals(bcbh)) {
				return r;
			}
		}
		return null;
	}

	private static LocalDateTime departure(String fcrq, String fcsk) {
		try {
			return LocalDateTime.of(LocalDate.parse(fcrq, DATE), LocalTime.parse(fcsk));
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** 0 可订，1 已过订票时限，2 已发车 */
	private String stopFlag(LocalDateTime departure) {
		LocalDateTime now = now();
		if (!departure.isAfter(now)) {
			return "2";
		}
		return departure.minusMinutes(seed.bookMinutes).isAfter(now) ? "0" : "1";
	}

	/** 不在预售期内时返回原因 */
	private String outsideSale(Station s, LocalDate day) {
		LocalDate today = now().toLocalDate(), end = today.plusDays(s.preDays);
		if (day.isBefore(today) || day.isAfter(end)) {
			return s.name + "可售日期为" + today.format(DATE) + "至" + end.format(DATE) + "，所选日期" + day.format(DATE) + "不在预售期内";
		}
		return null;
	}

	private List<Order> tripOrders(Route r, String fcrq, String fcsk) {
		List<Order> out = new ArrayList<>();
		for (Order o : orders) {
			if (o.bcbh.equals(r.bcbh) && o.fcrq.equals(fcrq) && o.fcsk.equals(fcsk) && HOLDS_SEATS.contains(o.orderState)) {
				out.add(o);
			}
		}
		return out;
	}

	private int remainSeats(Route r, String fcrq, String fcsk) {
		int taken = 0;
		for (Order o : tripOrders(r, fcrq, fcsk)) {
			taken += o.passengers.size();
		}
		return r.seats - taken;
	}

	private Map<String, Object> queryAllTicket(Call c) {
		Station start = stations.get(c.get("startDepotCode"));
		String from = start != null ? start.name : c.get("startName");
		Station end = stations.get(c.get("arrivalDepotCode"));
		String to = end != null ? end.name : c.get("endName");
		List<Route> routes = new ArrayList<>();
		for (Route r : seed.routes) {
			if (r.scdbm.equals(c.get("startDepotCode")) && r.ddzbm.equals(c.get("arrivalDepotCode"))) {
				routes.add(r);
			}
		}
		if (routes.isEmpty()) {
			return m("resultList", List.of(), "msg", red("暂无" + from + "到" + to + "的班次"));
		}
		LocalDate day;
		try {
			day = LocalDate.parse(c.get("beginTime"), DATE);
		} catch (RuntimeException e) {
			return m("resultList", List.of(), "msg", red("出发日期有误，请重新选择"));
		}
		String reason = outsideSale(start, day);
		if (reason != null) {
			return m("resultList", List.of(), "msg", red(reason));
		}
		String fcrq = day.format(DATE);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Route r : routes) {
			for (String fcsk : r.times) {
				list.add(tripModel(r, fcrq, fcsk));
			}
		}
		list.sort(Comparator.comparing(t -> (String) t.get("leaveTime")));
		return m("resultList", list, "msg", "");
	}

	private Map<String, Object> tripModel(Route r, String fcrq, String fcsk) {
		Station s = stations.get(r.scdbm), a = stations.get(r.ddzbm);
		return m("startDepotName", s.name, "arrivalDepotName", a.name, "firstDepotName", s.name, "endDepotName", a.name,
				"departDate", fcrq, "leaveTime", fcsk, "busCode", r.bcbh, "startDepotCode", r.scdbm,
				"arrivalDepotCode", r.ddzbm, "busCompanyCode", r.busCompanyCode, "regsName", r.regsName,
				"busCodeType", r.busCodeType, "remainSeats", String.valueOf(remainSeats(r, fcrq, fcsk)),
				"fullPrice", r.fullPrice, "halfPrice", r.halfPrice, "studentPrice", r.studentPrice,
				"stopFlag", stopFlag(departure(fcrq, fcsk)));
	}

	/** 按车次编号、始发站、到达站和发车时刻找线路；找不到返回null */
	private Route trip(String bcbh, String scdbm, String ddzbm, String fcsk) {
		Route r = route(bcbh);
		if (r == null || (!scdbm.isEmpty() && !scdbm.equals(r.scdbm)) || (!ddzbm.isEmpty() && !ddzbm.equals(r.ddzbm))
				|| (!fcsk.isEmpty() && !r.times.contains(fcsk))) {
			return null;
		}
		return r;
	}

	private Map<String, Object> queryTicketByBcbh(Call c) {
		Route r = trip(c.get("bcbh"), c.get("scdbm"), c.get("ddzbm"), c.get("fcsk"));
		if (r == null) {
			return m("result", "该车次不存在");
		}
		return m("result", "success", "isBx", r.isBx, "isBjp", r.isBjp, "isXsp", r.isXsp,
				"busCodeModel", m("fullPrice", r.fullPrice, "halfPrice", r.halfPrice, "studentPrice", r.studentPrice),
				"insMap", "1".equals(r.isBx) ? seed.insurance : List.of());
	}

	// ---- 订单 ----

	/** 超过付款时限仍未支付的订单作废，座位随之释放 */
	private void voidExpired() {
		LocalDateTime now = now();
		for (Order o : orders) {
			if ("001001".equals(o.orderState) && !now.isBefore(payDeadline(o))) {
				o.orderState = "001005";
				o.remark = "订单超时未支付，已作废";
			}
		}
	}

	private LocalDateTime payDeadline(Order o) {
		return o.orderTime.plusMinutes(seed.payMinutes);
	}

	private Order memberOrder(Call c, String key, String value) {
		for (Order o : orders) {
			if (o.memId.equals(c.me.memId) && value.equals("orderNo".equals(key) ? o.orderNo : o.orderId)) {
				return o;
			}
		}
		return null;
	}

	private Map<String, Object> addOrder(Call c) {
		Map<String, Object> v = m("orderInfo", m()); // 失败时也带orderInfo：客户端先读它
		Route r = trip(c.get("busInfoModel.bcbh"), c.get("busInfoModel.scdbm"), c.get("busInfoModel.ddzbm"), c.get("busInfoModel.fcsk"));
		String fcrq = c.get("busInfoModel.fcrq"), fcsk = c.get("busInfoModel.fcsk");
		LocalDateTime departure = departure(fcrq, fcsk);
		if (r == null || departure == null) {
			return put(v, "result", "该车次不存在");
		}
		if (!"0".equals(stopFlag(departure))) {
			return put(v, "result", "overDepartTime");
		}
		String reason = outsideSale(stations.get(r.scdbm), departure.toLocalDate());
		if (reason != null) {
			return put(v, "result", reason);
		}
		Map<Integer, Map<String, String>> rows = new TreeMap<>();
		for (Map.Entry<String, String> e : c.p.entrySet()) {
			Matcher mt = PASSENGER.matcher(e.getKey());
			if (mt.matches()) {
				rows.computeIfAbsent(Integer.parseInt(mt.group(1)), k -> new HashMap<>()).put(mt.group(2), e.getValue().trim());
			}
		}
		if (rows.isEmpty()) {
			return put(v, "result", "请选择乘客！");
		}
		Order o = new Order();
		o.ticketMoney = BigDecimal.ZERO;
		o.insMoney = BigDecimal.ZERO;
		for (Map<String, String> row : rows.values()) {
			Passenger p = new Passenger();
			p.psgName = row.getOrDefault("cname", "");
			p.idCode = row.getOrDefault("idCode", "");
			p.psgBabyFlag = "1".equals(row.get("psgBabyFlg")) ? "1" : "0";
			p.ticketType = row.getOrDefault("ticketType", "0");
			if (p.psgName.isEmpty()) {
				return put(v, "result", "乘客姓名不能为空！");
			}
			switch (p.ticketType) {
				case "0": p.price = r.fullPrice; break;
				case "1": p.price = "1".equals(r.isBjp) ? r.halfPrice : null; break;
				case "2": p.price = "1".equals(r.isXsp) ? r.studentPrice : null; break;
				default: p.price = null;
			}
			if (p.price == null || p.price.isEmpty()) {
				return put(v, "result", "该车次不售" + ("1".equals(p.ticketType) ? "半票" : "2".equals(p.ticketType) ? "学生票" : "此票种") + "！");
			}
			p.insPrice = "0";
			String insPrice = row.getOrDefault("insPrice", ""), insCode = row.getOrDefault("insTypeCode", "");
			if ("1".equals(r.isBx) && !insPrice.isEmpty() && !"0".equals(insPrice)) {
				for (Map<String, String> ins : seed.insurance) {
					if (insCode.isEmpty() ? ins.get("PRDPREM").equals(insPrice) : ins.get("CODE").equals(insCode)) {
						p.insPrice = ins.get("PRDPREM");
					}
				}
				if ("0".equals(p.insPrice)) {
					return put(v, "result", "保险产品不存在！");
				}
			}
			o.ticketMoney = o.ticketMoney.add(new BigDecimal(p.price));
			o.insMoney = o.insMoney.add(new BigDecimal(p.insPrice));
			o.passengers.add(p);
		}
		List<Order> onTrip = tripOrders(r, fcrq, fcsk);
		int remain = remainSeats(r, fcrq, fcsk);
		if (remain < o.passengers.size()) {
			return put(v, "result", "余票不足，该班次仅剩" + Math.max(remain, 0) + "张票！");
		}
		Set<String> taken = new TreeSet<>();
		for (Order x : onTrip) {
			for (Passenger p : x.passengers) {
				taken.add(p.seatCode);
			}
		}
		int seat = 1;
		for (Passenger p : o.passengers) {
			while (taken.contains(String.format("%02d", seat))) {
				seat++;
			}
			p.seatCode = String.format("%02d", seat++);
		}
		LocalDateTime now = now();
		o.orderId = String.valueOf(++nextOrderId);
		o.orderNo = "D" + now.format(STAMP) + String.format("%03d", ++orderSeq % 1000);
		o.memId = c.me.memId;
		o.orderTime = now;
		o.bcbh = r.bcbh;
		o.fcrq = fcrq;
		o.fcsk = fcsk;
		o.startStation = c.get("busInfoModel.scd").isEmpty() ? stations.get(r.scdbm).name : c.get("busInfoModel.scd");
		o.arriveStation = c.get("busInfoModel.ddz").isEmpty() ? stations.get(r.ddzbm).name : c.get("busInfoModel.ddz");
		orders.add(o);
		return m("result", "success", "orderInfo", m("totalMoney", money(o.money()), "orderMap", m("ddh", o.orderNo)));
	}

	private static Map<String, Object> orderJson(Order o) {
		return m("orderId", o.orderId, "orderNo", o.orderNo, "startStation", o.startStation, "arriveStation", o.arriveStation,
				"classCode", o.bcbh, "departTime", o.fcrq + " " + o.fcsk, "orderTime", o.orderTime.format(DATE_TIME),
				"orderMoney", money(o.money()), "orderTicketMoney", money(o.ticketMoney), "orderInsMoney", money(o.insMoney),
				"payState", o.payState, "orderState", o.orderState, "takeTicketNo", o.takeTicketNo, "takfPw", o.takfPw,
				"serviceFee", "0", "remark", o.remark);
	}

	private Map<String, Object> queryOrderByNo(Call c) {
		Order o = memberOrder(c, "orderNo", c.get("orderNo"));
		if (o == null) {
			return m("result", "订单不存在！");
		}
		Order first = null;
		for (Order x : orders) {
			if (x.memId.equals(o.memId)) {
				first = x;
				break;
			}
		}
		long remain = "001001".equals(o.orderState) ? Math.max(0, Duration.between(now(), payDeadline(o)).toMillis()) : 0;
		return m("orderInfoPreviewModel", m("isNewUser", first == o ? "1" : "0", "remainTime", String.valueOf(remain),
				"order", orderJson(o), "orderInfoList", o.passengers));
	}

	private Map<String, Object> orderCancel(Call c) {
		Order o = memberOrder(c, "orderId", c.get("orderId"));
		if (o == null) {
			return m("result", "订单不存在！");
		}
		if (!"001001".equals(o.orderState)) {
			return m("result", "该订单不是未支付订单，不能取消！");
		}
		o.orderState = "001005";
		o.remark = "用户取消订单";
		return m("result", "success");
	}

	private Map<String, Object> orderDetail(Call c) {
		Order o = memberOrder(c, "orderId", c.get("orderId"));
		if (o == null) {
			return m("result", m("msg", "订单不存在！")); // result保持为对象，客户端按对象读取
		}
		return m("result", m("order", orderJson(o), "orderInfoList", o.passengers));
	}

	private Map<String, Object> orderquery(Call c) {
		String from = c.get("startDate"), to = c.get("endDate"), state = c.get("orderState");
		boolean byDepart = "1".equals(c.get("dateType"));
		List<Order> list = new ArrayList<>();
		for (Order o : orders) {
			String day = byDepart ? o.fcrq : o.orderTime.format(DATE);
			if (o.memId.equals(c.me.memId) && (from.isEmpty() || day.compareTo(from) >= 0)
					&& (to.isEmpty() || day.compareTo(to) <= 0) && (state.isEmpty() || state.equals(o.orderState))) {
				list.add(o);
			}
		}
		Comparator<Order> cmp = Comparator.comparing(o -> o.orderTime);
		if ("1".equals(c.get("sortName"))) {
			cmp = Comparator.comparing(Order::money).thenComparing(cmp);
		}
		list.sort("1".equals(c.get("sortOrder")) && !c.get("sortName").isEmpty() ? cmp : cmp.reversed());
		List<Object> out = new ArrayList<>();
		for (Order o : list) {
			out.add(m("ORDER_ID", o.orderId, "ORDERDATE", o.orderTime.format(DATE),
					"ORDERTIME", o.orderTime.format(CLOCK), "ORDER_STATE", o.orderState,
					"START_STATION", o.startStation, "ARRIVE_STATION", o.arriveStation, "ORDER_MONEY", money(o.money()),
					"DEPARTDATE", o.fcrq, "DEPARTTIME", o.fcsk));
		}
		return m("resultList", out);
	}

	private Map<String, Object> toUpmp(Call c) {
		Order o = memberOrder(c, "orderId", c.get("orderId"));
		if (o == null) {
			return m("result", "订单不存在！");
		}
		if (!"001001".equals(o.orderState)) {
			return m("result", "该订单不是未支付订单！");
		}
		// 交易流水号由替身直接生成（真实网关在这里总是拒绝）
		o.tradeNo = now().format(STAMP) + String.format("%07d", random.nextInt(10_000_000));
		return m("result", "success", "tradeNo", o.tradeNo);
	}

	/** 商户后台通知：transStatus "00" 表示已付款 */
	private Map<String, Object> upmpNotify(Call c) {
		Order o = null;
		for (Order x : orders) {
			if (x.orderNo.equals(c.get("orderNumber"))) {
				o = x;
			}
		}
		if (o == null) {
			return m("result", "订单不存在！");
		}
		if (!"00".equals(c.get("transStatus"))) {
			return m("result", "交易未成功，订单状态不变");
		}
		if ("005002".equals(o.payState)) {
			return m("result", "success"); // 重复通知
		}
		o.payState = "005002";
		if ("001001".equals(o.orderState) && now().isBefore(payDeadline(o))) {
			o.orderState = "001003";
			o.takeTicketNo = String.format("%08d", random.nextInt(100_000_000));
			o.takfPw = String.format("%06d", random.nextInt(1_000_000));
			o.remark = "";
		} else {
			o.orderState = "001004";
			o.remark = now().isBefore(payDeadline(o)) ? "订单已取消，购票失败，款项将原路退回" : "订单超时支付，购票失败，款项将原路退回";
		}
		return m("result", "success");
	}

	// ---- 投诉建议 ----

	private Map<String, Object> queryTQuestion(Call c) {
		String theme = c.get("theme");
		List<Question> list = new ArrayList<>();
		for (Question q : c.me.questions) {
			if (q.theme.contains(theme)) {
				list.add(q);
			}
		}
		Comparator<Question> cmp = "0".equals(c.get("sortName")) ? Comparator.comparing((Question q) -> q.theme)
				: Comparator.comparing((Question q) -> q.quetionTime);
		list.sort("1".equals(c.get("sortOrder")) && !c.get("sortName").isEmpty() ? cmp : cmp.reversed());
		List<Object> out = new ArrayList<>();
		for (Question q : list) {
			out.add(m("ID", q.id, "THEME", q.theme, "QUETION_TIME", q.quetionTime, "QUESTION_TYPE", q.questionType));
		}
		return m("resultList", out);
	}

	private Map<String, Object> detailTQuestion(Call c) {
		for (Question q : c.me.questions) {
			if (q.id.equals(c.get("businessId"))) {
				return m("tQuestion", m("theme", q.theme, "questionContent", q.questionContent, "quetionTime", q.quetionTime,
						"questionType", q.questionType, "answerContent", s(q.answerContent), "answerTime", s(q.answerTime)));
			}
		}
		return m("result", "问题不存在！");
	}

	private Map<String, Object> newTQuestion(Call c) {
		if (c.get("tquestion.theme").isEmpty() || c.get("tquestion.questionContent").isEmpty()) {
			return m("result", "主题和内容不能为空！");
		}
		Question q = new Question();
		q.id = String.valueOf(++nextQuestionId);
		q.theme = c.get("tquestion.theme");
		q.questionContent = c.get("tquestion.questionContent");
		q.questionType = c.get("tquestion.questionType").isEmpty() ? "018003" : c.get("tquestion.questionType");
		q.quetionTime = now().format(DATE_TIME);
		q.questionPerson = c.get("tquestion.questionPerson");
		q.phone = c.get("tquestion.phone");
		q.email = c.get("tquestion.email");
		q.answerContent = "";
		q.answerTime = "";
		c.me.questions.add(q);
		return m("result", "success");
	}

	// ---- 小工具 ----

	private static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	private static Map<String, Object> put(Map<String, Object> map, String key, Object value) {
		map.put(key, value);
		return map;
	}

	private static String s(String v) {
		return v == null ? "" : v;
	}

	private static String money(BigDecimal b) {
		return b.signum() == 0 ? "0" : b.stripTrailingZeros().toPlainString();
	}

	private static String red(String text) {
		return "<FONT COLOR='#FF0000'>" + text + "</FONT>";
	}
}
