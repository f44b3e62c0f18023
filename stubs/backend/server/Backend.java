// Stand-in for the app's servers, for tests and the start command: app-server.example (port 80),
// api.example and demo.example (port 443) and api2.example:8340, these over TLS (stubs/backend/demo.p12),
// all on 127.0.0.1. Starting data comes from stubs/backend/data.json; everything else is kept in memory.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.image.BufferedImage;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class Backend {
	private static final String KEY = "xzg.backend";
	private static final List<String> OPEN = Arrays.asList("user/signIn", "payment/receive", "sms/forgetPwdCaptchas", "user/resetPws");

	private static class Fail extends RuntimeException {
		Fail(String msg) { super(msg); }
	}

	public static synchronized void start() {
		synchronized (System.getProperties()) {
			if (System.getProperty(KEY + ".on") != null) return;
			try {
				state();
				System.setProperty("java.awt.headless", "true");
				ExecutorService pool = Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "backend");
					t.setDaemon(true);
					return t;
				});
				HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
				web.createContext("/", x -> serve(x, 'i'));
				HttpsServer api2 = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8340), 0);
				api2.createContext("/", x -> serve(x, '2'));
				HttpsServer demo = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
				KeyStore ks = KeyStore.getInstance("PKCS12");
				try (FileInputStream in = new FileInputStream("stubs/backend/demo.p12")) { ks.load(in, "changeit".toCharArray()); }
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, "changeit".toCharArray());
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(kmf.getKeyManagers(), null, null);
				demo.setHttpsConfigurator(new HttpsConfigurator(ssl));
				api2.setHttpsConfigurator(new HttpsConfigurator(ssl));
				demo.createContext("/", x -> serve(x, host(x).equals("api.example") ? 'a' : 'd'));
				for (HttpServer s : new HttpServer[] { web, api2, demo }) {
					s.setExecutor(pool);
					s.start();
				}
				System.setProperty(KEY + ".on", "true");
			} catch (Exception e) {
				throw new RuntimeException("backend stand-in could not start", e);
			}
		}
	}

	// One JVM-wide state of JDK types only, since this class may be loaded by several class loaders.
	private static Map<String, Object> state() {
		synchronized (System.getProperties()) {
			Map<String, Object> st = (Map<String, Object>) System.getProperties().get(KEY);
			if (st == null) {
				st = new HashMap<String, Object>();
				load(st);
				System.getProperties().put(KEY, st);
			}
			return st;
		}
	}

	private static void load(Map<String, Object> st) {
		try {
			Map<String, Object> d = (Map<String, Object>) jdk(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8)));
			st.put("data", d);
			st.put("acc", new HashMap<String, Object>((Map<String, Object>) d.get("account")));
			for (String k : new String[] { "receipts", "withdrawals", "cards", "suggestions" }) st.put(k, new ArrayList<Object>());
			for (String k : new String[] { "codes", "sms", "upload" }) st.put(k, new HashMap<String, Object>());
			st.put("tokens", new HashSet<String>());
			st.put("seq", new int[] { 1 });
		} catch (Exception e) {
			throw new RuntimeException("stubs/backend/data.json", e);
		}
	}

	private static Object jdk(Object o) {
		if (o instanceof JSONObject) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Iterator<String> it = ((JSONObject) o).keys(); it.hasNext();) {
				String k = it.next();
				m.put(k, jdk(((JSONObject) o).opt(k)));
			}
			return m;
		}
		if (o instanceof JSONArray) {
			List<Object> l = new ArrayList<Object>();
			for (int i = 0; i < ((JSONArray) o).length(); i++) l.add(jdk(((JSONArray) o).opt(i)));
			return l;
		}
		return o;
	}

	// ---- for tests ----

	public static void reset() {
		Map<String, Object> st = state();
		synchronized (st) {
			st.clear();
			load(st);
		}
	}

	/** Signs in the data file's account as user/signIn does: {userId, accessToken}. */
	public static String[] login() {
		Map<String, Object> st = state();
		synchronized (st) {
			return new String[] { (String) acc(st).get("id"), token(st) };
		}
	}

	/** The last text "sent" by SMS to this mobile (a code or a payment link). */
	public static String sms(String mobile) { return (String) get("sms", mobile); }

	/** The last code made for this mobile. */
	public static String code(String mobile) { return (String) get("codes", mobile); }

	/** Receipts, oldest first: id, time, source, way, mcc, amount, remarks, mobileNumber. */
	public static List<Map<String, Object>> receipts() { return (List<Map<String, Object>>) copy("receipts"); }

	/** Withdrawals: time, transferWay, amount. */
	public static List<Map<String, Object>> withdrawals() { return (List<Map<String, Object>>) copy("withdrawals"); }

	public static List<String> suggestions() { return (List<String>) copy("suggestions"); }

	/** The last real-name upload: text fields as String, file parts as byte[], by part name. */
	public static Map<String, Object> upload() {
		Map<String, Object> st = state();
		synchronized (st) {
			return new HashMap<String, Object>((Map<String, Object>) st.get("upload"));
		}
	}

	public static String balance() {
		Map<String, Object> st = state();
		synchronized (st) {
			return money(balance(st));
		}
	}

	public static void setAuthStatus(String status) { put("acc", "authStatus", status); }

	public static void setAndroidVer(String ver) { put("version", "androidVer", ver); }

	private static Object get(String map, String key) {
		Map<String, Object> st = state();
		synchronized (st) {
			return ((Map<String, Object>) st.get(map)).get(key);
		}
	}

	private static void put(String map, String key, Object v) {
		Map<String, Object> st = state();
		synchronized (st) {
			((Map<String, Object>) (map.equals("acc") ? st : data(st)).get(map)).put(key, v);
		}
	}

	private static List<?> copy(String list) {
		Map<String, Object> st = state();
		synchronized (st) {
			List<Object> l = new ArrayList<Object>();
			for (Object o : (List<Object>) st.get(list)) l.add(o instanceof Map ? new LinkedHashMap<String, Object>((Map<String, Object>) o) : o);
			return l;
		}
	}

	// ---- HTTP ----

	private static String host(HttpExchange x) {
		String h = x.getRequestHeaders().getFirst("Host");
		return h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase();
	}

	private static void serve(HttpExchange x, char kind) {
		try {
			byte[] body = x.getRequestBody().readAllBytes();
			String path = x.getRequestURI().getPath();
			if (kind == 'i') {
				reply(x, "image/png", png(path));
				return;
			}
			Map<String, Object> st = state();
			if (kind == 'd' && path.startsWith("/pay/")) {
				Map<String, Object> r;
				synchronized (st) {
					r = find(list(st, "receipts"), "id", path.substring(5));
				}
				String html = r == null ? "<p>订单不存在</p>" : "<h3>" + r.get("way") + "</h3><p>金额：" + r.get("amount") + "元</p><p>" + r.get("remarks") + "</p>";
				reply(x, "text/html;charset=UTF-8", ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, Object> p = new HashMap<String, Object>();
			form(x.getRequestURI().getRawQuery(), p);
			String ctype = x.getRequestHeaders().getFirst("Content-Type");
			if (ctype != null && ctype.startsWith("multipart/form-data")) multipart(ctype, body, p);
			else form(new String(body, StandardCharsets.UTF_8), p);
			String name = path.replaceFirst("^/+(restful/)?", "");
			StringBuilder sb = new StringBuilder();
			synchronized (st) {
				Map<String, Object> out = new LinkedHashMap<String, Object>();
				try {
					Object v = kind == '2' ? api2(st, name, p) : api(st, name, p);
					out.put(kind == '2' ? "msgcode" : "isSuccess", kind == '2' ? "1" : "true");
					if (kind == '2') out.put("msg", "成功");
					out.put(kind == '2' ? "data" : "returnValue", v);
				} catch (Fail f) {
					out.put(kind == '2' ? "msgcode" : "isSuccess", kind == '2' ? "0" : "false");
					out.put(kind == '2' ? "msg" : "errorReason", f.getMessage());
				}
				System.out.println("[backend] " + host(x) + path + " " + out.get(kind == '2' ? "msgcode" : "isSuccess"));
				// non-ASCII escaped, so the reply reads the same whatever charset the client assumes
				for (char c : new JSONObject(out).toString().toCharArray()) sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
			}
			reply(x, "application/json;charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			x.close();
		}
	}

	private static void reply(HttpExchange x, String type, byte[] out) throws java.io.IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(200, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	// raw key=value pairs joined by &, not percent-encoded
	private static void form(String s, Map<String, Object> p) {
		if (s == null) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(kv.substring(0, i), java.net.URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static void multipart(String ctype, byte[] body, Map<String, Object> p) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ctype);
		if (!bm.find()) return;
		byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] d = new byte[body.length + 2];
		d[0] = '\r';
		d[1] = '\n';
		System.arraycopy(body, 0, d, 2, body.length);
		Pattern name = Pattern.compile("[;\\s]name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
		for (int i = indexOf(d, delim, 0); i >= 0;) {
			int h = i + delim.length;
			if (h + 1 >= d.length || (d[h] == '-' && d[h + 1] == '-')) break;
			int he = indexOf(d, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), h), next = he < 0 ? -1 : indexOf(d, delim, he + 4);
			if (next < 0) break;
			String headers = new String(d, h, he - h, StandardCharsets.UTF_8);
			Matcher n = name.matcher(headers);
			if (n.find()) {
				byte[] content = Arrays.copyOfRange(d, he + 4, next);
				p.put(n.group(1), file.matcher(headers).find() ? content : new String(content, StandardCharsets.UTF_8));
			}
			i = next;
		}
	}

	private static int indexOf(byte[] a, byte[] k, int from) {
		outer: for (int i = from; i <= a.length - k.length; i++) {
			for (int j = 0; j < k.length; j++) if (a[i + j] != k[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] png(String path) throws java.io.IOException {
		BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		int rgb = path.hashCode() & 0xffffff | 0x404040;
		for (int y = 0; y < 20; y++) for (int x = 0; x < 40; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(img, "png", o);
		return o.toByteArray();
	}

	// ---- the calls ----

	private static Map<String, Object> acc(Map<String, Object> st) { return (Map<String, Object>) st.get("acc"); }

	private static Map<String, Object> data(Map<String, Object> st) { return (Map<String, Object>) st.get("data"); }

	private static List<Map<String, Object>> list(Map<String, Object> st, String k) { return (List<Map<String, Object>>) st.get(k); }

	private static Map<String, Object> find(List<Map<String, Object>> l, String k, String v) {
		for (Map<String, Object> m : l) if (String.valueOf(m.get(k)).equals(v)) return m;
		return null;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return m;
	}

	private static String s(Map<String, Object> p, String k) {
		Object v = p.get(k);
		return v instanceof String ? ((String) v).trim() : "";
	}

	private static String need(Map<String, Object> p, String k, String msg) {
		if (s(p, k).isEmpty()) throw new Fail(msg);
		return s(p, k);
	}

	private static String token(Map<String, Object> st) {
		String t = UUID.randomUUID().toString().replace("-", "");
		((Set<String>) st.get("tokens")).add(t);
		return t;
	}

	private static String seq(Map<String, Object> st) { return String.valueOf(((int[]) st.get("seq"))[0]++); }

	private static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

	private static BigDecimal amount(Map<String, Object> p) {
		try {
			BigDecimal a = new BigDecimal(s(p, "amount"));
			if (a.signum() > 0 && a.scale() <= 2) return a;
		} catch (NumberFormatException e) {
		}
		throw new Fail("请输入正确的金额");
	}

	private static String money(BigDecimal a) { return a.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

	private static BigDecimal sum(List<Map<String, Object>> l, String day) {
		BigDecimal t = BigDecimal.ZERO;
		for (Map<String, Object> m : l) if (((String) m.get("time")).startsWith(day)) t = t.add(new BigDecimal((String) m.get("amount")));
		return t;
	}

	private static BigDecimal balance(Map<String, Object> st) { return sum(list(st, "receipts"), "").subtract(sum(list(st, "withdrawals"), "")); }

	private static Map<String, Object> bank(Map<String, Object> st, String id) { return find((List<Map<String, Object>>) data(st).get("banks"), "id", id); }

	private static void send(Map<String, Object> st, String mobile, String text) {
		((Map<String, Object>) st.get("sms")).put(mobile, text);
		System.out.println("[backend] SMS to " + mobile + ": " + text);
	}

	private static Map<String, Object> card(Map<String, Object> st, Map<String, Object> p, boolean isNew) {
		Map<String, Object> c = isNew ? new LinkedHashMap<String, Object>() : find(list(st, "cards"), "id", s(p, "id"));
		if (c == null) throw new Fail("银行卡不存在");
		String name = need(p, "name", "持卡人姓名不能为空"), bankName = need(p, "bankName", "银行名称不能为空");
		String num = need(p, "cardNumber", "卡号不能为空");
		if (!num.matches("\\d{12,19}")) throw new Fail("卡号格式不正确");
		Map<String, Object> same = find(list(st, "cards"), "cardNumber", num);
		if (same != null && same != c) throw new Fail("该卡号已添加");
		if (isNew) {
			c.put("id", seq(st));
			list(st, "cards").add(c);
		}
		c.put("name", name);
		c.put("bankName", bankName);
		c.put("cardNumber", num);
		return c;
	}

	private static void checkCode(Map<String, Object> st, Map<String, Object> p) {
		String mobile = s(p, "mobile"), pwd = s(p, "passWord");
		Map<String, Object> codes = (Map<String, Object>) st.get("codes");
		if (!mobile.equals(acc(st).get("mobile")) || !s(p, "captchas").equals(codes.get(mobile))) throw new Fail("验证码错误");
		if (pwd.length() < 6) throw new Fail("密码不能少于6位");
		acc(st).put("password", pwd);
		codes.remove(mobile);
	}

	private static String makeCode(Map<String, Object> st, String mobile) {
		String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
		((Map<String, Object>) st.get("codes")).put(mobile, code);
		send(st, mobile, "【商户收款】您的验证码是" + code + "，5分钟内有效，请勿泄露。");
		return "验证码已发送";
	}

	private static Object api(Map<String, Object> st, String name, Map<String, Object> p) {
		Map<String, Object> a = acc(st), d = data(st);
		if (!OPEN.contains(name) && !(a.get("id").equals(s(p, "userId")) && ((Set<String>) st.get("tokens")).contains(s(p, "accessToken"))))
			throw new Fail("请先登录");
		List<Map<String, Object>> receipts = list(st, "receipts"), cards = list(st, "cards");
		Map<String, Object> cashBank = bank(st, (String) a.get("cashBankId"));
		switch (name) {
		case "user/signIn": {
			String account = s(p, "account");
			if (!(account.equals(a.get("account")) || account.equals(a.get("mobile"))) || !s(p, "signPassword").equals(a.get("password")))
				throw new Fail("用户名或密码错误");
			Map<String, Object> v = map("accessToken", token(st), "userId", a.get("id"), "account", a.get("account"));
			v.putAll((Map<String, Object>) d.get("version"));
			return v;
		}
		case "account/homePageData": {
			List<String> imgs = new ArrayList<String>();
			for (Object ad : (List<Object>) d.get("ads")) imgs.add("http://app-server.example/ad/" + ad + ".png");
			return map("notice", d.get("notice"), "noticeUrl", d.get("noticeUrl"), "dayAmount", money(sum(receipts, LocalDate.now().toString())),
					"hisAmount", money(sum(receipts, "")), "imgUrls", imgs);
		}
		case "payment/receive": {
			if (!a.get("id").equals(s(p, "user.id"))) throw new Fail("用户不存在");
			String src = s(p, "source"), mobile = s(p, "mobileNumber");
			String way = src.equals("B") ? "店主代付" : src.equals("W") ? "扫码付款" : src.equals("S") ? "短信付款" : null;
			if (way == null) throw new Fail("收款方式不正确");
			String mcc = need(p, "mcc", "请选择商品类别"), amount = money(amount(p));
			if (src.equals("S") && !mobile.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
			String id = seq(st), payUrl = "https://demo.example/pay/" + id;
			receipts.add(map("id", id, "time", now(), "source", src, "way", way, "mcc", mcc, "amount", amount, "remarks", s(p, "remarks"), "mobileNumber", mobile));
			if (src.equals("S")) send(st, mobile, "【商户收款】" + a.get("realName") + "向您收款" + amount + "元，请点击 " + payUrl + " 付款。");
			return map("payUrl", payUrl);
		}
		case "account/cashAccount":
			return map("balance", money(balance(st)), "realName", a.get("realName"), "AccountNumber", a.get("cashAccountNumber"),
					"bankName", cashBank == null ? "" : cashBank.get("bankName"));
		case "account/withdraw": {
			String way = s(p, "transferWay");
			if (!way.equals("1") && !way.equals("2")) throw new Fail("请选择提现方式");
			BigDecimal amt = amount(p);
			if (amt.compareTo(balance(st)) > 0) throw new Fail("余额不足");
			list(st, "withdrawals").add(map("time", now(), "transferWay", way, "amount", money(amt)));
			return "提现申请已提交";
		}
		case "bankCard/cardList":
			return cards;
		case "bankCard/register":
			return card(st, p, true);
		case "bankCard/modify":
			return card(st, p, false);
		case "bankCard/del":
			if (!cards.remove(find(cards, "id", s(p, "id")))) throw new Fail("银行卡不存在");
			return "删除成功";
		case "bankCard/bank-cardList": {
			Map<String, Object> b = bank(st, s(p, "bankId"));
			if (b == null) throw new Fail("银行不存在");
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : cards) if (b.get("bankName").equals(c.get("bankName"))) l.add(c);
			return l;
		}
		case "account/userInfo":
			return map("phone", a.get("mobile"), "realName", a.get("realName"));
		case "account/cashBankCard":
			if (cashBank == null) throw new Fail("尚未绑定提现银行卡，请先实名认证");
			return map("logo", "logo/" + cashBank.get("id") + ".png", "realName", a.get("realName"), "bankName", cashBank.get("bankName"),
					"AccountNumber", a.get("cashAccountNumber"));
		case "sms/forgetPwdCaptchas":
			if (!s(p, "mobile").equals(a.get("mobile"))) throw new Fail("该手机号未注册");
			return makeCode(st, s(p, "mobile"));
		case "sms/modifyPwdCaptchas":
			if (!s(p, "mobile").equals(a.get("mobile"))) throw new Fail("手机号与当前账户不符");
			return makeCode(st, s(p, "mobile"));
		case "user/resetPws":
		case "account/modifyPws":
			checkCode(st, p);
			return "密码修改成功";
		case "auth/approve":
			return map("authStatus", a.get("authStatus"));
		case "account/cashBank": {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> b : (List<Map<String, Object>>) d.get("banks")) l.add(map("id", b.get("id"), "bankName", b.get("bankName")));
			return l;
		}
		case "account/tradeList": {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : receipts) l.add(0, map("time", r.get("time"), "way", r.get("way"), "amount", r.get("amount"), "remarks", r.get("remarks")));
			return l;
		}
		case "account/suggest":
			((List<Object>) st.get("suggestions")).add(need(p, "content", "反馈内容不能为空"));
			return "感谢您的反馈";
		case "auth/realNameApprove": {
			need(p, "realName", "真实姓名不能为空");
			need(p, "idNumber", "身份证号不能为空");
			if (bank(st, s(p, "bankId")) == null) throw new Fail("请选择开户银行");
			need(p, "accountNumber", "银行卡号不能为空");
			String[][] files = { { "bankCardPhoto", "请上传银行卡照片" }, { "idCardPhoto", "请上传身份证照片" }, { "personPhoto", "请上传手持身份证照片" } };
			for (String[] f : files) if (!(p.get(f[0]) instanceof byte[]) || ((byte[]) p.get(f[0])).length == 0) throw new Fail(f[1]);
			st.put("upload", new HashMap<String, Object>(p));
			a.put("authStatus", "20");
			a.put("cashBankId", s(p, "bankId"));
			a.put("cashAccountNumber", s(p, "accountNumber"));
			return "实名认证资料已提交，请耐心等待审核";
		}
		}
		throw new Fail("接口不存在");
	}

	private static Object api2(Map<String, Object> st, String name, Map<String, Object> p) {
		List<Map<String, Object>> banks = (List<Map<String, Object>>) data(st).get("banks"), l = new ArrayList<Map<String, Object>>();
		switch (name) {
		case "Interface_01/Banks.ashx":
			for (Map<String, Object> b : banks) l.add(map("id", b.get("id"), "bankName", b.get("bankName"), "phone", b.get("phone")));
			return l;
		case "Interface_01/CheckBankName.ashx":
			String code = s(p, "code").length() > 6 ? s(p, "code").substring(0, 6) : s(p, "code");
			for (Map<String, Object> b : banks)
				if (((List<Object>) b.get("prefixes")).contains(code)) return map("bankName", b.get("bankName"));
			throw new Fail("未找到该卡所属银行");
		case "Interface_01/SendMess.ashx":
		case "Interface/NewsList.ashx": {
			Map<String, Object> b = bank(st, s(p, name.startsWith("Interface/") ? "bid" : "id"));
			if (b == null) throw new Fail("银行不存在");
			if (name.startsWith("Interface_01/")) return b.get("sms");
			int page;
			try {
				page = Integer.parseInt(s(p, "index"));
			} catch (NumberFormatException e) {
				throw new Fail("页码不正确");
			}
			List<Map<String, Object>> news = (List<Map<String, Object>>) b.get("news");
			for (int i = Math.max(page - 1, 0) * 10; page > 0 && i < Math.min(page * 10, news.size()); i++) l.add(news.get(i));
			return l;
		}
		}
		throw new Fail("接口不存在");
	}
}
