/*
 * Stand-in for the app's server, part of BackendStandIn: the in-memory state (clients with ids and
 * secret keys, auth codes, accounts, the vice number pool, packages, orders, records) and the work
 * each endpoint does with what is sent. Nothing here is a fixed answer: every reply is computed
 * from the request and the state it changed before.
 */
package com.zalvafen.echo.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;

final class StandInState {
	/** A refused request: becomes {"error":{"code","memo","message"}}. */
	static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String memo) {
			super(memo);
			this.code = code;
		}
	}

	/** One decoded request: route ("GET /api/..."), its decrypted data, uploaded files and the signed-in client. */
	static final class Req {
		final String route;
		final JsonObject d;
		final JsonElement raw;
		final List<byte[]> files;
		final Client client;

		Req(String route, JsonElement raw, List<byte[]> files, Client client) {
			this.route = route;
			this.raw = raw;
			this.d = raw.isJsonObject() ? raw.getAsJsonObject() : new JsonObject();
			this.files = files;
			this.client = client;
		}
	}

	static final class Client {
		long id;
		String secret, meid, imsi, appId, gtClientId, token, tokenTime;
	}

	static final class Account {
		final String primary;
		String answer, vice, packageId, inviteCode, invitedBy, gtClientId;
		String endDate = "", endDateSms = "";
		int city, minutes, sms, award, status, rules, authen, idType = 1;
		boolean trialUsed;
		JsonArray contacts;
		final Map<String, String> bw = new LinkedHashMap<String, String>();
		final List<JsonObject> messages = new ArrayList<JsonObject>(), feedbacks = new ArrayList<JsonObject>(),
				calls = new ArrayList<JsonObject>(), recharges = new ArrayList<JsonObject>(),
				smsIn = new ArrayList<JsonObject>(), smsOut = new ArrayList<JsonObject>();

		Account(String primary) {
			this.primary = primary;
			this.answer = primary;
			this.city = Integer.parseInt(primary.substring(3, 7)) % CITIES.length;
		}
	}

	static final class Pkg {
		final String id, name, desc;
		final int type, price, minutes, sms, days, called;

		Pkg(String id, String name, String desc, int type, int price, int minutes, int sms, int days, int called) {
			this.id = id;
			this.name = name;
			this.desc = desc;
			this.type = type;
			this.price = price;
			this.minutes = minutes;
			this.sms = sms;
			this.days = days;
			this.called = called;
		}

		JsonObject json() {
			return obj("packageId", id, "packageName", name, "packageDesc", desc, "packageType", type, "price", price,
					"callMinutes", minutes, "smsCounts", sms, "effective", days, "calledPackage", called);
		}
	}

	/** provinceCode, provinceName, cityCode, cityName; the index is the region digit of the pool's numbers. */
	static final String[][] CITIES = { { "110000", "北京", "110100", "北京" }, { "310000", "上海", "310100", "上海" },
			{ "440000", "广东", "440100", "广州" }, { "440000", "广东", "440300", "深圳" }, { "330000", "浙江", "330100", "杭州" },
			{ "330000", "浙江", "330200", "宁波" }, { "510000", "四川", "510100", "成都" }, { "420000", "湖北", "420100", "武汉" } };
	/** One free trial package (so registration can finish without paying) and the paid ones. */
	static final Pkg[] PACKAGES = { new Pkg("T001", "免费试用套餐", "本地通话30分钟、短信20条，7天有效", 0, 0, 30, 20, 7, 0),
			new Pkg("P010", "畅聊套餐", "每月通话100分钟、短信50条", 1, 10, 100, 50, 30, 0),
			new Pkg("P005", "语音套餐", "每月通话60分钟", 2, 5, 60, 0, 30, 0),
			new Pkg("P003", "短信套餐", "每月短信100条", 3, 3, 0, 100, 30, 0),
			new Pkg("P002", "被叫套餐", "副号来电接听不限时", 4, 2, 0, 0, 30, 1) };
	static final String SMS_NUMBER = "1065905710";
	static final String FARE = "套餐外国内通话0.15元/分钟，短信0.10元/条；套餐内时长和短信用完即止";
	/** Real-name fields asked for: name, ID type, ID number, address, front, back, holding front, holding back. */
	static final String SHOW_FLAG = "11101100";
	static final String[] AUTHEN_FIELDS = { "userName", "idType", "idContent", "address" };
	static final String[] AUTHEN_LABELS = { "姓名", "证件类型", "证件号码", "地址" };
	static final String[] AUTHEN_INFO = { "根据规定，使用副号需完成实名登记，请填写本人真实信息并上传证件照片", "您的实名资料已提交，正在审核",
			"您已通过实名认证", "实名认证未通过，请重新提交" };
	static final int AWARD = 10;
	static final long CODE_TTL = 10 * 60 * 1000L;
	static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

	private final SecureRandom random = new SecureRandom();
	private final Map<Long, Client> clients = new HashMap<Long, Client>();
	private final Map<String, String[]> codes = new HashMap<String, String[]>();
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Set<String> taken = new HashSet<String>();
	private final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();
	private final Map<String, Function<Req, JsonElement>> routes = new HashMap<String, Function<Req, JsonElement>>();
	private long nextClientId = 1001;
	private int msgSeq, smsSeq, orderSeq;

	StandInState() {
		routes.put("GET /api/validate/open", this::validateOpen);
		routes.put("POST /api/validate/validatecode", this::validateCode);
		routes.put("GET /api/vicenumber/query1", this::viceInfo);
		routes.put("GET /api/vicenumber/query2", this::viceInfo);
		routes.put("GET /api/vicenumber/query3", this::packageStatus);
		routes.put("GET /api/vicenumber/source", this::source);
		routes.put("POST /api/vicenumber/create", this::create);
		routes.put("POST /api/vicenumber/payvalidate", this::payValidate);
		routes.put("POST /api/vicenumber/updatestatus", this::updateStatus);
		routes.put("GET /api/province", r -> provinces());
		routes.put("GET /api/packages", this::packages);
		routes.put("POST /api/packages", this::order);
		routes.put("POST /api/packages/beforebuy", this::beforeBuy);
		routes.put("GET /api/token", this::token);
		routes.put("GET /api/contacts", r -> {
			Account a = vice(r, "viceNumber");
			if (a.contacts == null) {
				throw new Fail(11, "通讯录未备份");
			}
			return a.contacts;
		});
		routes.put("POST /api/contacts", this::backupContacts);
		routes.put("GET /api/recharge/records", r -> since(vice(r, "viceNumber", "primaryNumber").recharges, "rechargeTime",
				s(r.d, "year")));
		routes.put("GET /api/call/records", r -> since(vice(r, "viceNumber").calls, "beginTime",
				s(r.d, "year") + "-" + (s(r.d, "month").length() == 1 ? "0" : "") + s(r.d, "month")));
		routes.put("GET /api/center/getruleinfo", this::ruleInfo);
		routes.put("POST /api/center/updateBR", r -> {
			Account a = vice(r, "viceNumber");
			a.rules = n(r.d, "ruleCode", a.rules);
			return obj("code", 0, "interceptRules", a.rules);
		});
		routes.put("GET /api/center/getBWlist", r -> {
			JsonArray list = new JsonArray();
			for (Map.Entry<String, String> e : vice(r, "viceNumber").bw.entrySet()) {
				list.add(obj("mobile", e.getKey(), "listType", e.getValue()));
			}
			return list;
		});
		routes.put("POST /api/center/updateBWlist", this::updateLists);
		routes.put("POST /api/center/bindunbind", this::bind);
		routes.put("POST /api/center/delviceinfo", this::cancel);
		routes.put("POST /api/center/call", this::call);
		routes.put("POST /api/center/ctsms", this::sendSms);
		routes.put("GET /api/message", r -> {
			int last = n(r.d, "lastReceiveId", 0);
			JsonArray list = new JsonArray();
			for (JsonObject m : vice(r, "receiveNumber", "viceNumber").messages) {
				if (Integer.parseInt(m.get("id").getAsString()) > last) {
					list.add(m);
				}
			}
			return list;
		});
		routes.put("POST /api/feedback/create", this::feedback);
		routes.put("GET /api/feedback/query", r -> array(account(r, "viceNumber", "primaryNumber").feedbacks));
		routes.put("POST /api/push/clientid", r -> {
			Account a = vice(r, "viceNumber");
			a.gtClientId = r.client.gtClientId = s(r.d, "gtClientId");
			return obj("code", 0);
		});
		routes.put("GET /authen/query", r -> {
			Account a = account(r, "primaryNumber");
			return obj("idType", a.idType, "authenInfo", AUTHEN_INFO[a.authen], "showFlag", SHOW_FLAG);
		});
		routes.put("POST /authen/submit", this::authenSubmit);
		routes.put("GET /api/record/smsin", r -> {
			int max = n(r.d, "maxRecordId", 0);
			JsonArray list = new JsonArray();
			for (JsonObject m : vice(r, "viceNumber").smsIn) {
				if (m.get("recordId").getAsInt() > max) {
					list.add(m);
				}
			}
			return list;
		});
		routes.put("POST /api/record/smsout", this::smsOut);
	}

	boolean knows(String route) {
		return routes.containsKey(route);
	}

	JsonElement dispatch(Req r) {
		return routes.get(r.route).apply(r);
	}

	Client client(String cId) {
		try {
			return cId == null ? null : clients.get(Long.parseLong(cId.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	String lastAuthCode(String phone) {
		String[] c = codes.get(phone);
		return c == null ? null : c[0];
	}

	// ---- registration ----

	JsonObject registerClient(JsonElement info) {
		Client c = new Client();
		c.id = nextClientId++;
		c.secret = hex(16);
		if (info.isJsonObject()) {
			JsonObject o = info.getAsJsonObject();
			c.meid = s(o, "meid");
			c.imsi = s(o, "imsi");
			c.appId = s(o, "appId");
			c.gtClientId = s(o, "gtClientId");
		}
		clients.put(c.id, c);
		String pay = BackendStandIn.baseUrl() + "/pay/";
		return obj("id", c.id, "secretKey", c.secret, "smsNumber", SMS_NUMBER, "sessionUrl", pay + "logon", "payUrl",
				pay + "order", "payUrlEpay", pay + "epay", "backEchoUrl", pay + "notify", "backClientUrl", pay + "return",
				"backEchoUrlEpay", pay + "notify", "backClientUrlEpay", pay + "return", "merchantId", "STANDIN",
				"subMerchantId", "SI" + c.id);
	}

	/** The pay gateway's session logon (user.logon): a fresh session for the pay page, which stays unpaid. */
	JsonObject payLogon(Map<String, String> form) {
		if (!"user.logon".equals(form.get("method"))) {
			throw new Fail(400, "unknown method");
		}
		return obj("sessionId", hex(8));
	}

	/** The pay gateway's page for an order (ord_id, or ORDERSEQ for Epay): its script reports to the app's echopay interface, "0" paid, "1" not. */
	String payPage(Map<String, String> q) {
		JsonObject o = orders.get(q.getOrDefault("ord_id", q.getOrDefault("ORDERSEQ", "")));
		boolean paid = o != null && o.get("paid").getAsBoolean();
		String text = o == null ? "订单不存在" : "订单" + s(o, "orderId") + "，" + s(o, "price") + "元，" + (paid ? "已支付" : "未支付");
		return "<html><body><p>" + text + "</p><script>echopay.callback('" + (paid ? 0 : 1) + "');</script></body></html>";
	}

	private JsonElement validateOpen(Req r) {
		String number = s(r.d, "number", "primaryNumber");
		if (!MOBILE.matcher(number).matches()) {
			throw new Fail(1, "手机号码格式不正确");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(number, new String[] { code, String.valueOf(System.currentTimeMillis()), "" });
		System.out.println("[standin] auth code for " + number + ": " + code);
		return obj("code", 0, "smsNumber", SMS_NUMBER);
	}

	private JsonElement validateCode(Req r) {
		String number = s(r.d, "number");
		String[] issued = codes.get(number);
		if (issued == null || !issued[0].equals(s(r.d, "code")) || !issued[2].isEmpty()
				|| System.currentTimeMillis() - Long.parseLong(issued[1]) > CODE_TTL) {
			return obj("code", 1);
		}
		issued[2] = "used";
		Account a = accounts.computeIfAbsent(number, Account::new);
		a.gtClientId = s(r.d, "gtClientId");
		String vip = s(r.d, "vipCode");
		Account inviter = byInvite(vip);
		int vipValid = vip.isEmpty() || (inviter != null && inviter != a) ? 1 : 0;
		if (inviter != null && inviter != a && a.vice == null) {
			a.invitedBy = vip;
		}
		String[] c = CITIES[a.vice != null ? viceCity(a.vice) : a.city];
		JsonObject o = obj("code", 0, "answerNumber", a.answer, "vipCodeValid", vipValid, "authenStatus", a.authen,
				"canCall", 1, "canSms", 1, "canPay", 2, "provinceCode", Long.parseLong(c[0]), "cityCode",
				Long.parseLong(c[2]), "primaryNumber", a.primary, "provinceName", c[1], "cityName", c[3],
				"operationName", operator(number));
		if (a.vice != null) {
			o.addProperty("viceNumber", a.vice);
			o.addProperty("operType", 1);
		}
		return o;
	}

	private JsonElement viceInfo(Req r) {
		Account a = vice(r, "viceNumber", "number", "primaryNumber");
		JsonObject o = codesOf(a);
		o.addProperty("viceNumber", a.vice);
		o.addProperty("inviteCode", a.inviteCode);
		o.addProperty("openFlag", 1);
		o.addProperty("status", String.valueOf(a.status));
		o.addProperty("interceptRules", a.rules);
		o.addProperty("chargeFlag", 0);
		o.addProperty("canDeleteFlag", 1);
		return o;
	}

	private JsonElement packageStatus(Req r) {
		Account a = vice(r, "number", "viceNumber");
		String[] c = CITIES[viceCity(a.vice)];
		return obj("viceNumber", a.vice, "callMinutes", String.valueOf(a.minutes), "smsCounts", String.valueOf(a.sms),
				"totalAward", String.valueOf(a.award), "serverTime", now(), "endDate", a.endDate, "endDateOfSMS",
				a.endDateSms, "provinceName", c[1], "cityName", c[3], "provinceCode", c[0], "openFlag", 1,
				"chargeFlag", 0, "canDeleteFlag", 1, "authenStatus", a.authen);
	}

	private JsonElement provinces() {
		JsonArray list = new JsonArray();
		for (String[] c : CITIES) {
			list.add(obj("provinceName", c[1], "provinceCode", Long.parseLong(c[0]), "cityName", c[3], "cityCode",
					Long.parseLong(c[2])));
		}
		return list;
	}

	/** Up to 15 free numbers of the asked city (else the asked province, else the caller's home city). */
	private JsonElement source(Req r) {
		int city = -1;
		for (int i = 0; i < CITIES.length && city < 0; i++) {
			city = CITIES[i][2].equals(s(r.d, "cityCode")) ? i : -1;
		}
		for (int i = 0; i < CITIES.length && city < 0; i++) {
			city = CITIES[i][0].equals(s(r.d, "provinceCode")) ? i : -1;
		}
		if (city < 0) {
			Account a = byNumber(s(r.d, "primaryNumber", "clientVersion"));
			city = a == null ? 0 : a.city;
		}
		String[] c = CITIES[city];
		JsonArray list = new JsonArray();
		for (int seq = 1; list.size() < 15 && seq < 1000000; seq++) {
			String number = "1700" + city + String.format("%06d", seq);
			if (!taken.contains(number)) {
				list.add(obj("viceNumber", number, "provinceCode", Long.parseLong(c[0]), "cityCode", Long.parseLong(c[2]),
						"provinceName", c[1], "cityName", c[3]));
			}
		}
		if (list.size() == 0) {
			throw new Fail(3, "该地区暂无可选号码");
		}
		return list;
	}

	/** The free trial alone while the caller may still open with it; otherwise the paid packages. */
	private JsonElement packages(Req r) {
		Account a = byNumber(s(r.d, "primaryNumber", "clientVersion"));
		boolean trial = a != null && a.vice == null && !a.trialUsed;
		JsonArray list = new JsonArray();
		for (Pkg p : PACKAGES) {
			if ((p.price == 0) == trial) {
				list.add(p.json());
			}
		}
		return list;
	}

	private JsonElement create(Req r) {
		Account a = accounts.get(s(r.d, "primaryNumber"));
		String number = s(r.d, "viceNumber");
		if (a == null) {
			throw new Fail(2, "主号未验证，请重新注册");
		}
		if (number.equals(a.vice) && hasOrder(a.primary, s(r.d, "packageId"), true)) {
			JsonObject o = codesOf(a); // opened when its order was paid
			o.addProperty("code", 0);
			o.addProperty("inviteCode", a.inviteCode);
			return o;
		}
		if (a.vice != null) {
			throw new Fail(3, "该主号已开通副号" + a.vice);
		}
		if (viceCity(number) < 0 || taken.contains(number)) {
			throw new Fail(3, "该副号不可用，请重新选号");
		}
		Pkg p = pkg(s(r.d, "packageId"));
		if (p.price > 0 && !hasOrder(a.primary, p.id, true)) {
			throw new Fail(5, hasOrder(a.primary, p.id, false) ? "订单尚未支付" : "请先购买套餐");
		}
		if (p.price == 0 && a.trialUsed) {
			throw new Fail(5, "免费试用套餐已使用过");
		}
		a.trialUsed |= p.price == 0;
		taken.add(number);
		a.vice = number;
		a.packageId = p.id;
		a.minutes = p.minutes;
		a.sms = p.sms;
		a.endDate = a.endDateSms = day(p.days);
		a.inviteCode = number.substring(4);
		String invite = s(r.d, "inviteCode").isEmpty() ? a.invitedBy : s(r.d, "inviteCode");
		Account inviter = byInvite(invite);
		if (inviter != null && inviter != a) {
			inviter.award += AWARD;
			inviter.minutes += AWARD;
			a.award += AWARD;
			a.minutes += AWARD;
			message(inviter, "邀请奖励", "您邀请的" + a.vice + "已开通副号，获赠" + AWARD + "分钟通话时长");
		}
		a.recharges.add(obj("packageType", String.valueOf(p.type), "rechargeDesc", "开通" + p.name, "rechargeMoney",
				String.valueOf(p.price), "rechargeTime", now()));
		message(a, "开通成功", "您的副号" + number + "已开通，套餐：" + p.name + "，有效期至" + a.endDate);
		JsonObject o = codesOf(a);
		o.addProperty("code", 0);
		o.addProperty("inviteCode", a.inviteCode);
		return o;
	}

	private JsonElement payValidate(Req r) {
		Account a = accounts.get(s(r.d, "primaryNumber"));
		String number = s(r.d, "viceNumber");
		if (a == null) {
			throw new Fail(2, "主号未验证，请重新注册");
		}
		if (viceCity(number) < 0 || (taken.contains(number) && !number.equals(a.vice))) {
			throw new Fail(3, "该副号不可用，请重新选号");
		}
		return obj("code", 0);
	}

	// ---- packages, orders, payment (nothing here pays: the billing stand-in answers unpaid) ----

	private JsonElement token(Req r) {
		r.client.token = hex(8);
		r.client.tokenTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		return obj("token", r.client.token, "createTime", r.client.tokenTime);
	}

	private JsonElement order(Req r) {
		Client c = r.client;
		if (c.token == null || !c.token.equals(s(r.d, "token")) || !c.tokenTime.equals(s(r.d, "tokenCreateTime"))) {
			return obj("code", 1);
		}
		c.token = null;
		Pkg p = pkg(s(r.d, "packageid"));
		Account a = vice(r, "vicenumber", "viceNumber");
		return obj("code", 0, "orderId", newOrder("", p, a.primary, a.vice));
	}

	private JsonElement beforeBuy(Req r) {
		Pkg p = pkg(s(r.d, "packageid"));
		Account a = accounts.get(s(r.d, "primarynumber"));
		if (a == null) {
			throw new Fail(2, "主号未验证，请重新注册");
		}
		if (p.price == 0) {
			throw new Fail(4, "免费套餐无需支付");
		}
		String id = newOrder(s(r.d, "ordid"), p, a.primary, s(r.d, "vicenumber"));
		String pay = "partner=\"standin\"&seller_id=\"standin\"&out_trade_no=\"" + id + "\"&subject=\"" + p.name
				+ "\"&body=\"" + p.desc + "\"&total_fee=\"" + p.price + "\"&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\"&_input_charset=\"utf-8\"";
		return obj("orderId", id, "payUrlString", pay, "payUrlSign", BackendStandIn.sha1Hex(pay + r.client.secret));
	}

	private String newOrder(String id, Pkg p, String primary, String vice) {
		String orderId = id.isEmpty() ? "SO" + (++orderSeq) : id;
		orders.put(orderId, obj("orderId", orderId, "packageId", p.id, "primaryNumber", primary, "viceNumber", vice,
				"price", p.price, "paid", false, "time", now()));
		return orderId;
	}

	private boolean hasOrder(String primary, String packageId, boolean paid) {
		for (JsonObject o : orders.values()) {
			if (primary.equals(s(o, "primaryNumber")) && packageId.equals(s(o, "packageId"))
					&& (!paid || o.get("paid").getAsBoolean())) {
				return true;
			}
		}
		return false;
	}

	/** The pay gateway's notice (tests only): the phone's latest open order is paid and opens its number, as create does. */
	void markPaid(String primary) {
		JsonObject open = null;
		for (JsonObject o : orders.values()) {
			open = primary.equals(s(o, "primaryNumber")) && !o.get("paid").getAsBoolean() ? o : open;
		}
		open.addProperty("paid", true);
		create(new Req("", open, null, null));
	}

	private JsonElement ruleInfo(Req r) {
		Account a = byNumber(s(r.d, "viceNumber"));
		JsonObject o = obj("ruleComment", "每成功邀请一位好友开通副号，双方各获赠" + AWARD + "分钟通话时长", "totalTime",
				String.valueOf(a == null ? 0 : a.award), "fareComment", FARE);
		if (a != null && a.inviteCode != null) {
			o.addProperty("inviteMessage", "我在用副号，开通时填写邀请码" + a.inviteCode + "，双方各得" + AWARD + "分钟通话时长");
		}
		return o;
	}

	// ---- account centre ----

	private JsonElement updateStatus(Req r) {
		Account a = vice(r, "vicenumber", "viceNumber");
		a.status = n(r.d, "status", a.status);
		return obj("code", 0, "status", a.status);
	}

	/** operType 1 adds the numbers to list listType (1 black, 2 white; on both = "0"), 2 removes them from it. */
	private JsonElement updateLists(Req r) {
		Account a = vice(r, "viceNumber");
		String type = String.valueOf(n(r.d, "listType", 1));
		String other = "1".equals(type) ? "2" : "1";
		boolean add = n(r.d, "operType", 1) == 1;
		JsonElement list = r.d.get("phoneList");
		for (JsonElement e : list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray()) {
			String mobile = e.isJsonObject() ? s(e.getAsJsonObject(), "mobile") : e.getAsString();
			String cur = a.bw.get(mobile);
			if (mobile.isEmpty()) {
				continue;
			} else if (add) {
				a.bw.put(mobile, cur == null || cur.equals(type) ? type : "0");
			} else if ("0".equals(cur)) {
				a.bw.put(mobile, other);
			} else if (type.equals(cur)) {
				a.bw.remove(mobile);
			}
		}
		return obj("code", 0, "count", a.bw.size());
	}

	private JsonElement bind(Req r) {
		Account a = vice(r, "viceNumber", "primaryNumber");
		String answer = s(r.d, "answerNumber");
		if (n(r.d, "operType", 1) == 1) {
			if (!MOBILE.matcher(answer).matches()) {
				throw new Fail(6, "绑定号码格式不正确");
			}
			a.answer = answer;
		} else {
			a.answer = a.primary;
		}
		message(a, "接听号码变更", "副号" + a.vice + "的来电与短信将转到" + a.answer);
		return obj("code", 0, "answerNumber", a.answer);
	}

	/** Log-off: the vice number goes back to the pool; the main number stays known (its trial stays used). */
	private JsonElement cancel(Req r) {
		Account a = vice(r, "viceNumber", "primaryNumber");
		taken.remove(a.vice);
		orders.values().removeIf(o -> a.primary.equals(s(o, "primaryNumber"))); // a paid order opens once
		Account fresh = new Account(a.primary);
		fresh.trialUsed = a.trialUsed;
		accounts.put(a.primary, fresh);
		return obj("code", 0, "viceNumber", a.vice);
	}

	private JsonElement call(Req r) {
		Account a = vice(r, "viceNumber");
		String to = s(r.d, "calledNumber");
		if (to.isEmpty()) {
			throw new Fail(7, "被叫号码为空");
		}
		if (a.minutes <= 0) {
			throw new Fail(8, "通话时长已用完，请购买套餐");
		}
		a.calls.add(obj("beginTime", now(), "callNumber", to, "callTime", "0", "callType", "1"));
		return obj("code", 0, "callMinutes", a.minutes);
	}

	/** Sends through the server; a message to another vice number held here arrives in its smsin records. */
	private JsonElement sendSms(Req r) {
		Account a = vice(r, "viceNumber");
		String to = s(r.d, "calledNumber");
		String text = s(r.d, "content");
		if ("base64".equals(s(r.d, "codetype"))) {
			text = new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
		}
		if (to.isEmpty() || text.isEmpty()) {
			throw new Fail(7, "收件人或内容为空");
		}
		if (a.sms <= 0) {
			throw new Fail(9, "短信条数已用完，请购买套餐");
		}
		a.sms--;
		a.smsOut.add(obj("viceNumber", a.vice, "recieverNumber", to, "content", text, "sendTime", now()));
		Account b = byNumber(to);
		if (b != null && to.equals(b.vice)) {
			b.smsIn.add(obj("recordId", ++smsSeq, "senderNumber", a.vice, "content", text, "recieveTime",
					String.valueOf(System.currentTimeMillis()), "status", 0));
		}
		return obj("code", 0, "smsCounts", a.sms);
	}

	/** Upload of SMS sent from the phone: the rows (an array, a list field, or one object) are kept as records, each under the vice number it carries. */
	private JsonElement smsOut(Req r) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		JsonElement list = r.raw.isJsonArray() ? r.raw : null;
		for (String k : new String[] { "smsList", "list", "records", "data" }) {
			list = list == null && r.d.has(k) && r.d.get(k).isJsonArray() ? r.d.get(k) : list;
		}
		for (JsonElement e : list == null ? new JsonArray() : list.getAsJsonArray()) {
			if (e.isJsonObject()) {
				rows.add(e.getAsJsonObject());
			}
		}
		if (list == null) {
			rows.add(r.d);
		}
		List<Account> senders = new ArrayList<Account>();
		for (JsonObject row : rows) {
			Account a = byNumber(s(row, "viceNumber"));
			if (a == null || a.vice == null) {
				throw new Fail(2, "副号不存在或已注销");
			}
			senders.add(a);
		}
		for (int i = 0; i < rows.size(); i++) {
			senders.get(i).smsOut.add(rows.get(i));
		}
		return obj("code", 0, "count", rows.size());
	}

	private JsonElement backupContacts(Req r) {
		Account a = vice(r, "viceNumber");
		JsonElement sent = r.d.get("contacts");
		if (sent == null || !sent.isJsonArray()) {
			throw new Fail(12, "通讯录数据格式错误");
		}
		JsonArray kept = new JsonArray();
		for (JsonElement e : sent.getAsJsonArray()) {
			if (e.isJsonObject()) {
				kept.add(e);
			}
		}
		a.contacts = kept;
		return obj("code", 0, "count", kept.size(), "backupTime", now());
	}

	private JsonElement feedback(Req r) {
		Account a = account(r, "viceNumber", "primaryNumber");
		String content = BackendStandIn.pct(s(r.d, "suggestContent")).trim();
		if (content.isEmpty()) {
			throw new Fail(10, "反馈内容不能为空");
		}
		a.feedbacks.add(obj("suggestContent", content, "suggestTime", now(), "emailAddress",
				BackendStandIn.pct(s(r.d, "emailAddress")), "response", "", "responseTime", ""));
		return obj("code", 0, "count", a.feedbacks.size());
	}

	private JsonElement authenSubmit(Req r) {
		Account a = account(r, "primaryNumber");
		for (int i = 0; i < AUTHEN_FIELDS.length; i++) {
			if (SHOW_FLAG.charAt(i) == '1' && s(r.d, AUTHEN_FIELDS[i]).isEmpty()) {
				throw new Fail(13, AUTHEN_LABELS[i] + "不能为空");
			}
		}
		long photos = SHOW_FLAG.substring(4).chars().filter(ch -> ch == '1').count();
		if (r.files.size() < photos) {
			throw new Fail(13, "请上传" + photos + "张证件照片");
		}
		a.authen = 1;
		a.idType = n(r.d, "idType", a.idType);
		message(a, "实名资料已提交", "已收到" + s(r.d, "userName") + "的实名资料（" + r.files.size() + "张照片），正在审核");
		return obj("code", 0, "authenStatus", a.authen);
	}

	// ---- helpers ----

	private Account byNumber(String number) {
		if (number == null || number.isEmpty()) {
			return null;
		}
		Account a = accounts.get(number);
		for (Account x : accounts.values()) {
			a = a == null && number.equals(x.vice) ? x : a;
		}
		for (Account x : accounts.values()) {
			a = a == null && number.equals(x.answer) ? x : a;
		}
		return a;
	}

	private Account byInvite(String code) {
		for (Account x : accounts.values()) {
			if (code != null && !code.isEmpty() && code.equals(x.inviteCode)) {
				return x;
			}
		}
		return null;
	}

	private Account account(Req r, String... keys) {
		Account a = byNumber(s(r.d, keys));
		if (a == null) {
			throw new Fail(2, "账户不存在，请先注册");
		}
		return a;
	}

	/** The account holding a vice number; a package past its end date has no minutes or SMS left. */
	private Account vice(Req r, String... keys) {
		Account a = account(r, keys);
		if (a.vice == null) {
			throw new Fail(2, "副号不存在或已注销");
		}
		if (!a.endDate.isEmpty() && day(0).compareTo(a.endDate) > 0) {
			a.minutes = 0;
			a.sms = 0;
		}
		return a;
	}

	/** A package by id; ids joined with "|" (a voice and an SMS package bought together) make one of their sum. */
	private static Pkg pkg(String id) {
		Pkg sum = null;
		for (String part : id.split("\\|")) {
			Pkg p = null;
			for (Pkg x : PACKAGES) {
				p = x.id.equals(part) ? x : p;
			}
			if (p == null) {
				throw new Fail(4, "套餐不存在");
			}
			sum = sum == null ? p : new Pkg(id, sum.name + "+" + p.name, sum.desc + "；" + p.desc, sum.type,
					sum.price + p.price, sum.minutes + p.minutes, sum.sms + p.sms, Math.max(sum.days, p.days),
					Math.max(sum.called, p.called));
		}
		return sum;
	}

	/** The region index of a pool number (1700 + region digit + 6 digits), or -1. */
	private static int viceCity(String number) {
		return number != null && number.matches("1700\\d{7}") && number.charAt(4) - '0' < CITIES.length
				? number.charAt(4) - '0' : -1;
	}

	/** The dial prefixes of a vice number: calls out, calls in, SMS out, SMS in. */
	private static JsonObject codesOf(Account a) {
		String tail = a.vice.substring(4);
		return obj("callCode", "1259" + tail, "calledCode", "1258" + tail, "msgSendCode", "10657" + tail,
				"msgReceiveCode", "10658" + tail);
	}

	private static String operator(String number) {
		String p = number.substring(0, 3);
		if ("134 135 136 137 138 139 147 150 151 152 157 158 159 172 178 182 183 184 187 188 198".contains(p)) {
			return "中国移动";
		}
		return "130 131 132 145 155 156 166 175 176 185 186".contains(p) ? "中国联通" : "中国电信";
	}

	private void message(Account a, String title, String content) {
		a.messages.add(obj("id", String.valueOf(++msgSeq), "msgTitle", title, "msgType", "1", "sendTime", now(),
				"msgContent", content));
	}

	private static JsonArray since(List<JsonObject> rows, String field, String prefix) {
		JsonArray list = new JsonArray();
		for (JsonObject o : rows) {
			if (s(o, field).startsWith(prefix)) {
				list.add(o);
			}
		}
		return list;
	}

	private static JsonArray array(List<JsonObject> rows) {
		JsonArray list = new JsonArray();
		rows.forEach(list::add);
		return list;
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String day(int fromToday) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
	}

	static String s(JsonObject d, String... keys) {
		for (String k : keys) {
			JsonElement e = d.get(k);
			if (e != null && !e.isJsonNull()) {
				return e.isJsonPrimitive() ? e.getAsString() : e.toString();
			}
		}
		return "";
	}

	static int n(JsonObject d, String key, int def) {
		try {
			return s(d, key).isEmpty() ? def : (int) Double.parseDouble(s(d, key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof Number) {
				o.addProperty((String) kv[i], (Number) v);
			} else if (v instanceof Boolean) {
				o.addProperty((String) kv[i], (Boolean) v);
			} else if (v instanceof JsonElement) {
				o.add((String) kv[i], (JsonElement) v);
			} else {
				o.addProperty((String) kv[i], v == null ? null : String.valueOf(v));
			}
		}
		return o;
	}
}
