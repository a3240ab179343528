// Stand-in for the game server, which can't be had: answers the client's requests from its own in-memory state.
package standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import org.json.*;

public class GameServer {
	static final Map<Integer, GameServer> running = new HashMap<>();
	/** Seconds of a battle round; tests may shorten it. */
	public static int battleTime = 60;
	static final int RECOVER = 200, MAX_ENERGY = 100;
	static final int[] ROOMS = {100, 500, 1000, 5000};
	// item kinds: name (also the image), then require_energy, ex, speed, cost, type, animate
	static final String[] KIND = {"vangnho", "vangto", "dato", "kc", "tnt", "goiqua", "chuot", "chuotkc"};
	static final int[][] KV = {{1, 2, 3, 50, 0, 0}, {3, 8, 1, 500, 0, 0}, {2, 1, 1, 20, 0, 0}, {2, 10, 3, 600, 1, 0},
			{0, 0, 3, 0, 0, 0}, {1, 5, 2, 0, 1, 0}, {1, 3, 3, 100, 0, 1}, {2, 12, 3, 800, 1, 1}};
	static final String BATTLE_KINDS = "000112234566", EVENT_KINDS = "0001555246";
	// _id, name_vi, name_en, bg, reward amount, reward item id, reward type
	static final Object[][] WORLDS = {{"w1", "Mo vang", "Gold mine", "bg_aicap", 500, 1, 0},
			{"w2", "Day bien", "Sea bed", "bg_bien", 1000, 3, 1}, {"w3", "Hang sau", "Deep cave", "bg_hang", 2000, 4, 1}};
	// world, _id, stagereward, target, time, item kinds
	static final Object[][] STAGES = {{"w1", "w1s1", 100, 300, 60, "0000112"}, {"w1", "w1s2", 150, 500, 60, "00011224"},
			{"w1", "w1s3", 200, 800, 55, "000112234"}, {"w2", "w2s1", 200, 600, 60, "00666124"},
			{"w2", "w2s2", 300, 900, 55, "006671234"}, {"w3", "w3s1", 400, 1000, 55, "0011223345"},
			{"w3", "w3s2", 500, 1500, 50, "01122333457"}};
	// itemid, levelrequire, itemprice, description_en, description_vi
	static final Object[][] SHOP = {{1, 0, 100, "Strength: pull faster", "Suc manh: keo nhanh hon"},
			{2, 1, 200, "Steal what the opponent pulls", "Cuop vat doi thu dang keo"},
			{3, 2, 300, "Bomb: blow up what a hook carries", "Bom: pha vat dang keo"},
			{4, 3, 500, "Blind the opponent for 10 s", "Lam mu doi thu 10 giay"}};
	// providerid, name, type, gold, command, description_vi, description_en, _id, numer_prefix
	static final Object[][] CHARGING = {{1, "Card 10000", 1, 100, "", "The cao 10000", "Card 10000", "c1", ""},
			{1, "Card 50000", 1, 600, "", "The cao 50000", "Card 50000", "c2", ""},
			{1, "SMS 5000", 0, 40, "GM NAP", "Nap 5000 qua SMS", "Top up 5000 by SMS", "s1", "8576"},
			{1, "SMS 15000", 0, 150, "GM NAP", "Nap 15000 qua SMS", "Top up 15000 by SMS", "s2", "8776"}};
	// _id, title_vi, title_en, content_vi, content_en, days ago, isHot
	static final Object[][] NEWS = {
			{"n1", "Su kien san qua", "Gift hunt event", "Keo goi qua de nhan thanh tich.", "Pull gifts to win achievements.", 1, true},
			{"n2", "Cua hang moi", "New shop items", "Bom va lam mu da co trong cua hang.", "Bombs and blinds are in the shop.", 6, false}};
	// _id, name_vi, name_en, description_vi, description_en, image; all but the first are won in the event
	static final String[][] ACHS = {{"a1", "Tho moi", "Newcomer", "Tao tai khoan", "Created an account", "characters1.png"},
			{"a2", "Thu qua", "Gift hunter", "Nhan qua su kien", "Got an event gift", "characters2.png"},
			{"a3", "Vua qua", "Gift king", "Nhan hai qua su kien", "Got two event gifts", "characters3.png"}};
	// the running event: _id, name_vi, name_en; it ends a week after the server starts
	static final String[] EVENT = {"ev1", "San qua", "Gift hunt"};

	public static class Msg {
		public String id, from, content;
		public long time = System.currentTimeMillis();
		public boolean read;
	}

	public static class User {
		public final String id, pw;
		public boolean active;
		public int avatar, money, ex, win, loss, draw, energy = MAX_ENERGY, eventPoint, room = -1;
		public final Map<Integer, Integer> bought = new TreeMap<>();
		public List<Integer> using = new ArrayList<>();
		public final Set<String> friends = new LinkedHashSet<>(), sent = new LinkedHashSet<>(), recv = new LinkedHashSet<>(),
				achievements = new LinkedHashSet<>();
		public final List<Msg> inbox = new ArrayList<>();
		Conn conn;
		Battle battle;
		String challenger;
		int challengeRoom;

		User(String id, String pw, boolean active, int avatar, int money, int ex) {
			this.id = id; this.pw = pw; this.active = active; this.avatar = avatar; this.money = money; this.ex = ex;
		}
	}

	static class Battle {
		final User m, s;
		final int room;
		int round;
		String kinds;
		boolean started, ended, rewarded;
		User left;
		int[] score = new int[2];
		final Set<User> ready = new HashSet<>(), cont = new HashSet<>();

		Battle(User m, User s, int room) { this.m = m; this.s = s; this.room = room; }
		User other(User u) { return u == m ? s : m; }
	}

	public final Map<String, User> users = new LinkedHashMap<>();
	/** Every request text received, in order. */
	public final List<String> received = new java.util.concurrent.CopyOnWriteArrayList<>();
	final ServerSocket ss;
	final List<Conn> conns = new ArrayList<>();
	final long eventEnd = System.currentTimeMillis() + 7 * 86400000L;
	int nextMsg;

	GameServer(int port) throws IOException {
		ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress("127.0.0.1", port));
		User a = add(new User("alice", "alice123", true, 1, 5000, 450)), b = add(new User("bob", "bob123", true, 2, 3000, 250)),
				c = add(new User("carol", "carol123", true, 3, 800, 50));
		add(new User("inactive", "inactive123", false, 4, 1000, 0));
		a.bought.put(1, 3); a.bought.put(3, 2); a.using.add(1); b.bought.put(2, 1);
		a.friends.add("bob"); b.friends.add("alice");
		c.sent.add("alice"); a.recv.add("carol");
		message(b, a, "Hi alice, a battle later?");
	}

	User add(User u) {
		users.put(u.id, u);
		u.achievements.add("a1");
		return u;
	}

	void message(User from, User to, String content) {
		Msg m = new Msg();
		m.id = "m" + ++nextMsg; m.from = from.id; m.content = content;
		to.inbox.add(0, m);
	}

	public int port() {
		return ss.getLocalPort();
	}

	/** Starts the server on daemon threads, or returns the one this JVM already runs on that port. */
	public static synchronized GameServer start(int port) {
		GameServer g = running.get(port);
		if (g != null) return g;
		try {
			g = new GameServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		running.put(g.port(), g);
		Thread t = new Thread(g::serve, "standin-server");
		t.setDaemon(true);
		t.start();
		return g;
	}

	public static void main(String[] args) throws IOException {
		GameServer g = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("raldafen.server.port", 6011));
		System.out.println("stand-in game server listening on 127.0.0.1:" + g.port());
		g.serve();
	}

	public void stop() {
		synchronized (GameServer.class) {
			running.remove(port(), this);
		}
		try {
			ss.close();
		} catch (IOException e) {
		}
		synchronized (this) {
			for (Conn c : conns) c.close();
		}
	}

	void serve() {
		try {
			while (true) {
				Conn c = new Conn(ss.accept());
				synchronized (this) {
					conns.add(c);
				}
				c.setDaemon(true);
				c.start();
			}
		} catch (IOException e) {
		}
	}

	class Conn extends Thread {
		final Socket s;
		final OutputStream out;
		User user;

		Conn(Socket s) throws IOException {
			this.s = s;
			out = s.getOutputStream();
		}

		public void run() {
			try {
				Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
				StringBuilder buf = new StringBuilder();
				char[] cb = new char[10000];
				for (int n; (n = in.read(cb)) > 0; ) {
					buf.append(cb, 0, n);
					for (int i; (i = buf.indexOf("\r\n\r\n")) >= 0; buf.delete(0, i + 4)) handle(this, buf.substring(0, i));
				}
			} catch (IOException e) {
			}
			closed(this);
		}

		synchronized void send(JSONObject o) {
			StringBuilder b = new StringBuilder();
			for (char ch : (o + "\r\n\r\n").toCharArray()) b.append(ch < 128 ? "" + ch : String.format("\\u%04x", (int) ch));
			try {
				out.write(b.toString().getBytes(StandardCharsets.US_ASCII));
				out.flush();
			} catch (IOException e) {
			}
		}

		void close() {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	static JSONObject j(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static String time(long t) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(t));
	}

	static void send(User u, JSONObject o) {
		if (u != null && u.conn != null) u.conn.send(o);
	}

	static JSONObject experience(User u) throws JSONException {
		return j("win", u.win, "loss", u.loss, "draw", u.draw, "totalEx", u.ex);
	}

	static JSONObject card(User u) throws JSONException {
		return j("userId", u.id, "avatar", u.avatar, "displayName", u.id, "experience", experience(u));
	}

	static JSONObject player(User u) throws JSONException {
		return j("userid", u.id, "displayName", u.id, "money", u.money, "ex", u.ex, "avatar", u.avatar, "itemusing", new JSONArray(u.using));
	}

	JSONArray list(Collection<String> ids, String key) throws JSONException {
		JSONArray a = new JSONArray();
		for (String id : ids) a.put(j(key, card(users.get(id))));
		return a;
	}

	/** Items of the given kinds, each placed in its own cell of a 480x320 field below the hooks. */
	static JSONObject map(String kinds, String bg, Random rnd) throws JSONException {
		JSONArray items = new JSONArray(), pos = new JSONArray();
		List<Integer> cells = new ArrayList<>();
		for (int i = 0; i < 32; i++) cells.add(i);
		Collections.shuffle(cells, rnd);
		for (int i = 0; i < kinds.length(); i++) {
			int k = kinds.charAt(i) - '0', cell = cells.get(i);
			int[] v = KV[k];
			items.put(j("name", KIND[k], "image", KIND[k], "require_energy", v[0], "ex", v[1], "speed", v[2], "cost", v[3], "type", v[4], "animate", v[5]));
			pos.put(j("posX", 30 + cell % 8 * 55 + rnd.nextInt(20), "posY", 20 + cell / 8 * 50 + rnd.nextInt(20)));
		}
		return j("bg", bg, "items", items, "itemspos", pos);
	}

	/** Spends one of the user's items; an item used up leaves the slots too. */
	static void use(User u, int item) {
		Integer n = u.bought.get(item);
		if (n == null) return;
		if (n > 1) u.bought.put(item, n - 1);
		else {
			u.bought.remove(item);
			u.using.removeIf(i -> i == item);
		}
	}

	synchronized void handle(Conn c, String text) {
		received.add(text);
		try {
			JSONObject r = new JSONObject(text);
			String op = r.optString("operation"), uid = r.optString("userid"), lang = r.optString("lang");
			User me = c.user != null ? c.user : users.get(uid), f = users.get(r.optString("friendid"));
			JSONArray data = new JSONArray();
			boolean ok = false;
			switch (op) {
			case "login": {
				User u = users.get(uid);
				int code = u == null || !u.pw.equals(r.optString("password")) ? -1 : !u.active ? -2 : u.conn != null && u.conn != c ? -3 : 0;
				JSONObject o = j("operation", op, "success", code == 0);
				if (code == 0) {
					if (c.user != u) release(c);
					c.user = u;
					u.conn = c;
				} else o.put("code", code);
				// activation goes by a paid SMS, which never arrives here
				if (code == -2) o.put("cmd", "GM KH").put("number", "8576").put("bonus", 1000);
				c.send(o);
				break;
			}
			case "register": {
				String pw = r.optString("password");
				int code = uid.isEmpty() || pw.isEmpty() ? -1 : users.containsKey(uid) ? -4 : 0;
				if (code == 0) add(new User(uid, pw, true, 1, 1000, 0));
				c.send(code == 0 ? j("operation", op, "success", true) : j("operation", op, "success", false, "code", code));
				break;
			}
			case "updateAvatar": {
				int a = r.optInt("avatarid");
				ok = me != null && a >= 1 && a <= 6;
				if (ok) me.avatar = a;
				c.send(ok ? j("operation", op, "success", true, "avatarid", a) : j("operation", op, "success", false, "code", -1));
				break;
			}
			case "userInfoRequest": {
				User u = users.get(uid);
				if (u == null) {
					c.send(j("operation", op, "success", false, "userid", uid));
					break;
				}
				JSONArray buy = new JSONArray();
				for (Map.Entry<Integer, Integer> e : u.bought.entrySet()) buy.put(j("itemId", e.getKey(), "itemExpire", e.getValue()));
				c.send(j("operation", op, "success", true, "userid", uid, "isFriend", c.user != null && c.user.friends.contains(uid),
						"isOnline", u.conn != null, "info", j("avatar", u.avatar, "displayName", u.id, "money", u.money, "providerid", 1,
								"itemsUsing", new JSONArray(u.using), "itemsBuy", buy, "experience", experience(u),
								"energy", j("value", u.energy, "maxVal", MAX_ENERGY))));
				break;
			}
			case "getNewEvent":
				c.send(eventEnd > System.currentTimeMillis() ? j("operation", op, "data",
						j("end_time", time(eventEnd), "name_vi", EVENT[1], "name_en", EVENT[2], "_id", EVENT[0])) : j("operation", op));
				break;
			case "getNewMessage": {
				int n = 0;
				for (Msg m : me.inbox) if (!m.read) n++;
				c.send(j("operation", op, "count", n));
				break;
			}
			case "getNewFriendRequest":
				c.send(j("operation", op, "count", me.recv.size()));
				break;
			case "getHotNewsNumber": {
				int n = 0;
				for (Object[] x : NEWS) if ((Boolean) x[6]) n++;
				c.send(j("operation", op, "count", n));
				break;
			}
			case "getFriendListReq":
				c.send(j("operation", op, "data", list(me.friends, "friendinfo")));
				break;
			case "getSentFriendReqList":
				c.send(j("operation", op, "data", list(me.sent, "friendinfo")));
				break;
			case "getRecvFriendReqList":
				c.send(j("operation", op, "data", list(me.recv, "userinfo")));
				break;
			case "sentFriendRequest":
				ok = f != null && f != me && !me.friends.contains(f.id) && !me.recv.contains(f.id) && me.sent.add(f.id);
				if (ok) f.recv.add(me.id);
				c.send(j("operation", op, "success", ok));
				break;
			case "acceptFriendRequest":
			case "ignoreFriendRequest":
				ok = f != null && me.recv.remove(f.id);
				if (ok) f.sent.remove(me.id);
				if (ok && op.startsWith("accept")) {
					me.friends.add(f.id);
					f.friends.add(me.id);
				}
				c.send(j("operation", op, "success", ok));
				break;
			case "cancelFriendRequest":
				ok = f != null && me.sent.remove(f.id);
				if (ok) f.recv.remove(me.id);
				c.send(j("operation", op, "success", ok));
				break;
			case "unFriendRequest":
				ok = f != null && me.friends.remove(f.id);
				if (ok) f.friends.remove(me.id);
				c.send(j("operation", op, "success", ok));
				break;
			case "sendMessage": {
				User to = users.get(r.optString("to"));
				if (to != null && !r.optString("content").isEmpty()) message(me, to, r.getString("content"));
				break;
			}
			case "readMessage":
				for (User u : users.values()) for (Msg m : u.inbox) if (m.id.equals(r.optString("msgid"))) m.read = true;
				break;
			case "deleteMessage":
				me.inbox.removeIf(m -> m.id.equals(r.optString("msgid")));
				break;
			case "getMessageList": {
				int start = r.optInt("start");
				for (int i = Math.max(start, 0); i < me.inbox.size() && i < start + 5; i++) {
					Msg m = me.inbox.get(i);
					data.put(j("from", m.from, "content", m.content, "time", time(m.time), "read", m.read, "_id", m.id));
				}
				c.send(j("operation", op, "total", me.inbox.size(), "data", data));
				break;
			}
			case "getNewsList":
			case "getNewsContent": {
				int l = lang.equals("vi") ? 0 : 1;
				for (Object[] x : NEWS) {
					if (op.equals("getNewsContent") && x[0].equals(r.optString("newsid"))) {
						c.send(j("operation", op, "content", x[3 + l]));
						return;
					}
					data.put(j("title", x[1 + l], "_id", x[0], "time", time(System.currentTimeMillis() - (Integer) x[5] * 86400000L), "isHot", x[6]));
				}
				c.send(op.equals("getNewsList") ? j("operation", op, "data", data) : j("operation", op, "content", ""));
				break;
			}
			case "getListCharging":
				for (Object[] x : CHARGING)
					if (x[0].equals(r.optInt("providerid", 1)))
						data.put(j("providerid", x[0], "name", x[1], "type", x[2], "gold", x[3], "command", x[4], "description_vi", x[5],
								"description_en", x[6], "_id", x[7], "numer_prefix", x[8]));
				c.send(j("operation", op, "data", data));
				break;
			case "getListShopItem":
				for (Object[] x : SHOP)
					data.put(j("itemid", x[0], "levelrequire", x[1], "itemprice", x[2], "description_en", x[3], "description_vi", x[4], "_id", "item" + x[0]));
				c.send(j("operation", op, "data", data));
				break;
			case "buyItem": {
				// the quantity travels under "expire"
				int item = r.optInt("itemid"), n = r.optInt("expire"), code = -3;
				for (Object[] x : SHOP)
					if (x[0].equals(item) && n > 0) {
						int amount = (Integer) x[2] * n;
						code = me.ex / 100 < (Integer) x[1] ? -2 : me.money < amount ? -1 : 0;
						if (code == 0) {
							me.money -= amount;
							me.bought.merge(item, n, Integer::sum);
							c.send(j("operation", op, "success", true, "itemid", item, "amount", amount));
						}
					}
				if (code != 0) c.send(j("operation", op, "success", false, "code", code));
				break;
			}
			case "cardCharging":
				// billing stays unpaid: no card is ever accepted
				c.send(j("operation", "chargingResponse", "success", false));
				break;
			case "updateItemUsing": {
				JSONArray a = r.optJSONArray("items");
				List<Integer> items = new ArrayList<>();
				ok = a != null;
				for (int i = 0; ok && i < a.length(); i++) {
					items.add(a.getInt(i));
					ok = me.bought.containsKey(a.getInt(i));
				}
				if (ok) me.using = items;
				c.send(j("operation", op, "success", ok));
				break;
			}
			case "getArchiments":
				for (String[] x : ACHS)
					if (me.achievements.contains(x[0]))
						data.put(j("_id", x[0], "name_vi", x[1], "name_en", x[2], "description_vi", x[3], "description_en", x[4], "image", x[5]));
				c.send(j("operation", op, "data", data));
				break;
			case "getRankingInfo": {
				List<User> l = new ArrayList<>(users.values());
				l.removeIf(u -> !u.active);
				boolean byMoney = r.optInt("type") == 1;
				l.sort((x, y) -> byMoney ? y.money - x.money : y.ex - x.ex);
				for (User u : l.subList(0, Math.min(10, l.size())))
					data.put(j("userId", u.id, "displayName", u.id, "money", u.money, "avatar", u.avatar, "experience", experience(u)));
				c.send(j("operation", op, "myrank", l.indexOf(me) + 1, "data", data));
				break;
			}
			case "getMissionWorldList":
				for (Object[] x : WORLDS)
					data.put(j("_id", x[0], "name_vi", x[1], "name_en", x[2], "bg", x[3], "reward", j("amount", x[4], "itemid", x[5], "type", x[6])));
				c.send(j("operation", op, "name_vi", "Nhiem vu", "name_en", "Missions", "data", data));
				break;
			case "getStageList":
				for (Object[] x : STAGES)
					if (x[0].equals(r.optString("wid"))) data.put(j("_id", x[1], "stagereward", x[2], "target", x[3], "time", x[4]));
				c.send(j("operation", op, "data", data));
				break;
			case "getStageItems": {
				JSONObject o = j("operation", op, "items", data, "itemspos", new JSONArray());
				for (Object[] x : STAGES)
					for (Object[] w : WORLDS)
						if (x[1].equals(r.optString("stageid")) && w[0].equals(x[0])) o = map((String) x[5], (String) w[3], new Random(x[1].hashCode())).put("operation", op);
				c.send(o);
				break;
			}
			case "updateEnergyAndEx":
				ok = me.energy + r.optInt("energy") >= 0;
				if (ok) {
					me.energy = Math.min(MAX_ENERGY, me.energy + r.optInt("energy"));
					me.ex += Math.max(0, r.optInt("experience"));
				}
				c.send(j("operation", op, "money", RECOVER, "success", ok));
				break;
			case "resetEnergy":
				ok = me.money >= RECOVER;
				if (ok) {
					me.money -= RECOVER;
					me.energy = MAX_ENERGY;
				}
				c.send(j("operation", op, "success", ok));
				break;
			case "syncEnergy":
				me.energy = Math.min(MAX_ENERGY, me.energy + Math.max(0, r.optInt("energy")));
				break;
			case "userUsedItemOffline":
				use(me, r.optInt("itemid"));
				break;
			case "getEventMap":
				c.send(map(EVENT_KINDS, "bg_aicap", new Random()).put("operation", op).put("time", 60).put("point", me.eventPoint));
				break;
			case "updateEventPoint":
				me.eventPoint += Math.max(0, r.optInt("point"));
				break;
			case "requestArchiment": {
				String image = "";
				for (int i = 1; i < ACHS.length && image.isEmpty(); i++) if (me.achievements.add(ACHS[i][0])) image = ACHS[i][5];
				c.send(j("operation", op, "image", image));
				break;
			}
			case "getBattleRoomList":
				c.send(j("operation", op, "rooms", new JSONArray(ROOMS)));
				break;
			case "joinRoomRequest": {
				int room = r.optInt("roomid"), start = Math.max(0, r.optInt("start"));
				leave(me);
				me.room = room >= 0 && room < ROOMS.length ? room : -1;
				List<User> l = new ArrayList<>();
				for (User u : users.values()) if (u != me && u.room == me.room && me.room >= 0 && u.conn != null && u.battle == null) l.add(u);
				for (User u : l.subList(Math.min(start, l.size()), Math.min(start + 10, l.size()))) data.put(player(u));
				c.send(j("operation", op, "count", l.size(), "data", data));
				break;
			}
			case "leftRoomRequest":
				me.room = -1;
				break;
			case "battleRequest": {
				int room = r.optInt("roomid", -1);
				ok = f != null && f != me && f.conn != null && f.battle == null && me.battle == null && room >= 0 && room < ROOMS.length
						&& f.room == room && me.money >= ROOMS[room] && f.money >= ROOMS[room];
				if (ok) {
					f.challenger = me.id;
					f.challengeRoom = room;
					send(f, j("operation", op, "msgreq", player(me)));
				}
				c.send(j("operation", "battleResponse", "success", ok));
				break;
			}
			case "confirmBattleRequest":
				if (f != null && f.id.equals(me.challenger) && f.conn != null && f.battle == null && me.battle == null) {
					Battle b = new Battle(f, me, me.challengeRoom);
					f.battle = me.battle = b;
					me.challenger = null;
					round(b, "initBattleRequest");
				} else c.send(j("operation", "confirmBattleResponse", "success", false));
				break;
			case "ignoreBattleRequest":
				if (f != null && f.id.equals(me.challenger)) {
					me.challenger = null;
					send(f, j("operation", op, "friendid", me.id));
				}
				break;
			case "initGameDone": {
				Battle b = me.battle;
				if (b != null && b.ready.add(me) && b.ready.size() == 2 && !b.started) {
					b.started = true;
					send(b.m, j("operation", "battleStarted"));
					send(b.s, j("operation", "battleStarted"));
					timer(b, b.round);
				}
				break;
			}
			case "catchItem":
			case "pullItemDone":
			case "pullHook":
			case "stoleItem":
			case "userUsedItem":
			case "invisibleItem": {
				Battle b = me.battle;
				if (b == null) break;
				int side = me == b.m ? 0 : 1, item = r.optInt("itemid", -1);
				if (op.equals("pullItemDone")) b.score[side] += r.optInt("cost");
				if (op.equals("catchItem") && item >= 0 && item < b.kinds.length() && KIND[b.kinds.charAt(item) - '0'].equals("tnt")) b.score[side] -= 100;
				if (op.equals("userUsedItem")) use(me, item);
				send(b.other(me), r);
				break;
			}
			case "battleScore": {
				User m = users.get(r.optString("masterid"));
				Battle b = m == null ? null : m.battle;
				if (b != null && b.ended && !b.rewarded) reward(b, r.optInt("masterscore"), r.optInt("slavescore"));
				break;
			}
			case "requestContinueBattle": {
				Battle b = me.battle;
				User o = b == null ? null : b.other(me);
				ok = b != null && b.rewarded && o.battle == b && o.conn != null && me.money >= ROOMS[b.room] && o.money >= ROOMS[b.room];
				if (!ok) c.send(j("operation", op, "success", false));
				else if (b.cont.add(me) && b.cont.size() == 2) round(b, "initBattleContinueRequest");
				break;
			}
			case "exitBattle":
				leave(me);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Starts a new round of a battle: a fresh map, sent to both players. */
	void round(Battle b, String op) throws JSONException {
		b.round++;
		b.started = b.ended = b.rewarded = false;
		b.left = null;
		b.score = new int[2];
		b.ready.clear();
		b.cont.clear();
		b.kinds = BATTLE_KINDS;
		JSONObject o = map(b.kinds, b.room % 2 == 0 ? "bg_aicap" : "bg_bien", new Random()).put("operation", op).put("time", battleTime)
				.put("master", player(b.m)).put("slave", player(b.s)).put("room", b.room);
		send(b.m, o);
		send(b.s, o);
	}

	/** Ends the round when its time is up; rewards from the server's own tally if the master sends no score. */
	void timer(Battle b, int round) {
		Thread t = new Thread(() -> {
			try {
				Thread.sleep(battleTime * 1000L);
				synchronized (this) {
					if (b.round != round || b.ended) return;
					b.ended = true;
					send(b.m, j("operation", "battleEnd"));
					send(b.s, j("operation", "battleEnd"));
				}
				Thread.sleep(5000);
				synchronized (this) {
					if (b.round == round && !b.rewarded) reward(b, b.score[0], b.score[1]);
				}
			} catch (Exception e) {
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** The winner takes the room's bet from the loser; a player who left a running round loses it. */
	void reward(Battle b, int ms, int ss) throws JSONException {
		b.rewarded = true;
		User w = b.left == b.m ? b.s : b.left == b.s ? b.m : ms > ss ? b.m : ss > ms ? b.s : null;
		for (User u : new User[] {b.m, b.s}) {
			int money = w == null ? 0 : w == u ? ROOMS[b.room] : -ROOMS[b.room], ex = w == null ? 15 : w == u ? 30 : 5;
			u.money = Math.max(0, u.money + money);
			u.ex += ex;
			if (w == null) u.draw++;
			else if (w == u) u.win++;
			else u.loss++;
			JSONObject o = j("operation", "battleEndReward", "userid", u.id, "money", money, "ex", ex);
			send(u, w == null ? o.put("draw", true) : o.put("win", w.id));
		}
	}

	/** Takes a user out of its battle; a partner waiting to continue is told. */
	void leave(User u) throws JSONException {
		Battle b = u.battle;
		if (b == null) return;
		u.battle = null;
		if (b.started && !b.ended) b.left = u;
		if (b.cont.contains(b.other(u))) send(b.other(u), j("operation", "requestContinueBattle", "success", false));
		b.cont.clear();
	}

	synchronized void release(Conn c) {
		User u = c.user;
		if (u == null) return;
		try {
			leave(u);
		} catch (JSONException e) {
		}
		u.room = -1;
		u.challenger = null;
		if (u.conn == c) u.conn = null;
		c.user = null;
	}

	synchronized void closed(Conn c) {
		release(c);
		conns.remove(c);
		c.close();
	}
}
