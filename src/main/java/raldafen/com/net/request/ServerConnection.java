/*
 * Keeps one client connection to the game server and speaks a JSON message protocol over it. Each
 * request method builds a JSON object with an "operation" key plus its parameters and writes it
 * through the SocketClient. Incoming text goes to handleResponse, which forwards the raw string to
 * Broadcaster under a receiver tag chosen by that operation. The channel is null until connect has
 * run, and ensureConnected opens and registers the socket, so one of them must be called before
 * any request. The thread's run loop, while the socket is connected, ticks once per second to
 * regenerate energy in the shared Progress and to send a keepalive every 15 ticks.
 */
package raldafen.com.net.request;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import raldafen.com.core.GameContext;
import raldafen.com.data.Progress;
import raldafen.com.net.channel.Broadcaster;
import raldafen.com.net.channel.Interest;
import raldafen.com.net.channel.Dispatcher;
import raldafen.com.net.socket.SocketClient;

/**
 * Runs as its own thread: after connect starts it, run polls the socket state and does the
 * per-second energy and keepalive work, while request methods are called from other threads.
 */
public final class ServerConnection extends Thread {
	/**
	 * Single shared instance, created lazily on the first getInstance call.
	 */
	private static ServerConnection instance = null;
	/**
	 * Socket every request is written to; assigned only in connect, so it stays null until then.
	 */
	protected SocketClient channel;
	protected Dispatcher dispatcher;
	/**
	 * Loop condition of run; set to true in connect just before the thread is started.
	 */
	protected boolean running = false;
	/**
	 * Guards connect so the socket client, dispatcher and thread are created only once;
	 * Thread.start on an already started thread throws IllegalThreadStateException.
	 */
	protected boolean started = false;
	/**
	 * Host and port are read once in connect and reused by every reconnect in ensureConnected.
	 */
	protected String host;
	protected int port;
	/**
	 * Volatile because callers write it from their own threads while the run loop reads it each
	 * tick.
	 */
	private volatile boolean keepAliveSuppressed = false;
	/**
	 * Set by disconnect and cleared by ensureConnected; while true, onConnectionClosed broadcasts
	 * nothing, so an intentional close is not reported as a dropped connection.
	 */
	private boolean closed = false;
	public static ServerConnection getInstance() {
		if (ServerConnection.instance == null) {
			ServerConnection.instance = new ServerConnection();
		}
		return ServerConnection.instance;
	}
	/**
	 * Parses the message, reads its "operation" and passes the original data string, not the
	 * re-serialized object, to one or two receiver tags. An operation matching no branch is
	 * dropped without notice; malformed JSON or a missing "operation" key throws JSONException,
	 * which is caught and printed.
	 */
	public static void handleResponse(String data) {
		try {
			final JSONObject response = new JSONObject(data);
			Log.i("response", response.toString());
			// getString throws JSONException when the key is absent, which ends processing through
			// the catch below.
			String operation = response.getString("operation");
			if(operation.equals("login")) {
				Broadcaster.getInstance().sendStatus(data, "2130903070");
			} else if(operation.equals("register")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.RegisterActivity");
			} else if(operation.equals("activeAccount")) {
				Broadcaster.getInstance().sendStatus(data, "2130903070");
			} else if(operation.equals("updateAvatar")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.ChooseAvatarActivity");
			} else if(operation.equals("userInfoRequest")) {
				// This operation goes to two receivers, each getting the same string, so the two
				// screens that ask for user info both hear the reply.
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.Main_Activity");
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.FriendProfileActivity");
			} else if(operation.equals("getNewFriendRequest")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.Main_Activity");
			} else if(operation.equals("getNewMessage")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.Main_Activity");
			} else if(operation.equals("getListCharging")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.ShopActivity");
			} else if(operation.equals("getListShopItem")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.ShopActivity");
			} else if(operation.equals("chargingResponse")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.ShopActivity");
			} else if(operation.equals("getMessageList")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.InboxActivity");
			}  else if(operation.equals("getNewsList")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.EventActivity");
			}  else if(operation.equals("getNewsContent")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.EventActivity");
			} else if(operation.equals("getHotNewsNumber")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.Main_Activity");
			}  else if(operation.equals("getSentFriendReqList")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.FriendActivity");
			}  else if(operation.equals("acceptFriendRequest")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.FriendActivity");
			}  else if(operation.equals("unFriendRequest")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.FriendActivity");
			}  else if(operation.equals("cancelFriendRequest")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.FriendActivity");
			}  else if(operation.equals("ignoreFriendRequest")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.FriendActivity");
			}  else if(operation.equals("buyItem")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.ShopActivity");
			}  else if(operation.equals("getRankingInfo")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.Ranking_Activity");
			}  else if(operation.equals("sentFriendRequest")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.FriendProfileActivity");
			}  else if(operation.equals("getFriendListReq")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.FriendActivity");
			} else if(operation.equals("getRecvFriendReqList")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.FriendActivity");
			} else if(operation.equals("getBattleRoomList")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.BattleActivity");
			} else if(operation.equals("updateItemUsing")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.UserProfile");
			} else if(operation.equals("joinRoomRequest")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.BattleActivity");
			} else if(operation.equals("getMissionWorldList")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.WorldsActivity");
			} else if(operation.equals("getStageList")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.Missions_Activity");
			} else if(operation.equals("updateEnergyAndEx")) {
				// Energy and experience updates, like resetEnergy below, go to both the offline
				// play screen and the event screen.
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.GoldMinerOff");
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.GoldminerEventActivity");
			} else if(operation.equals("getStageItems")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.GoldMinerOff");
			} else if(operation.equals("resetEnergy")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.GoldMinerOff");
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.GoldminerEventActivity");
			} else if(operation.equals("battleRequest")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.BattleActivity");
			} else if(operation.equals("battleResponse")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.BattleActivity");
			} else if(operation.equals("ignoreBattleRequest")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.BattleActivity");
			} else if(operation.equals("confirmBattleRequest")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.BattleActivity");
			} else if(operation.equals("confirmBattleResponse")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.BattleActivity");
			} else if(operation.equals("initBattleRequest")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.BattleActivity");
			} else if(operation.equals("getNewEvent")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.Main_Activity");
			} else if(operation.equals("getEventWorldList")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.WorldsActivity");
			} else if(operation.equals("battleStarted")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.GoldminerPlayOnline");
			} else if(operation.equals("pullHook")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.GoldminerPlayOnline");
			} else if(operation.equals("catchItem")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.GoldminerPlayOnline");
			} else if(operation.equals("pullItemDone")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.GoldminerPlayOnline");
			} else if(operation.equals("battleEnd")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.GoldminerPlayOnline");
			} else if(operation.equals("battleEndReward")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.GoldminerPlayOnline");
			} else if(operation.equals("stoleItem")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.GoldminerPlayOnline");
			} else if(operation.equals("userUsedItem")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.GoldminerPlayOnline");
			} else if(operation.equals("requestContinueBattle")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.GoldminerPlayOnline");
			} else if(operation.equals("initBattleContinueRequest")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.GoldminerPlayOnline");
			} else if(operation.equals("invisibleItem")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.GoldminerPlayOnline");
			} else if(operation.equals("getArchiments")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.UserProfile");
			} else if(operation.equals("getEventMap")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.GoldminerEventActivity");
			} else if(operation.equals("requestArchiment")) {
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.GoldminerEventActivity");
			} else if(operation.equals("updateCheck")) {
				// No final else: replies for operations not listed, such as keepalive or
				// syncEnergy, are ignored here.
				Broadcaster.getInstance().sendStatus(data, "raldafen.com.Main_Activity");
			}  

		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Declares JSONException instead of catching it, so the caller decides how to handle a build
	 * failure; the reply returns as getListCharging and is routed to the shop receiver.
	 */
	public final void requestChargingList(final int providerId) throws JSONException {
		final JSONObject json = new JSONObject();
		json.put("operation", "getListCharging");
		json.put("providerid", providerId);
		channel.sendMessage(json.toString());
	}
	/**
	 * Sends the operation name leftRoomRequest; handleResponse has no branch with that name, so
	 * any reply carrying it is dropped.
	 */
	public final void leaveRoom(int roomId, String uuid) {
		JSONObject json = new JSONObject();
		try {
			json.put("operation", "leftRoomRequest");
			json.put("userid", uuid);
			json.put("roomid", roomId);
			channel.sendMessage(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The room index travels under the key "start"; the joinRoomRequest reply is routed to the
	 * battle receiver.
	 */
	public final void joinRoom(int roomId, String id, int roomIndex) {
		JSONObject json = new JSONObject();
		try {
			json.put("operation", "joinRoomRequest");
			json.put("userid", id);
			json.put("roomid", roomId);
			json.put("start", roomIndex);
			channel.sendMessage(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The reply arrives as userInfoRequest and is delivered to both the main and friend profile
	 * receivers.
	 */
	public final void requestUserInfo(final String userId) throws JSONException {
		final JSONObject json = new JSONObject();
		json.put("operation", "userInfoRequest");
		json.put("userid", userId);
		channel.sendMessage(json.toString());
	}
	public final void updateAvatar(final String userId, final int avatarId) throws JSONException {
		final JSONObject json = new JSONObject();
		json.put("operation", "updateAvatar");
		json.put("userid", userId);
		json.put("avatarid", avatarId);
		channel.sendMessage(json.toString());
	}
	/**
	 * The quantity argument is sent under the key "expire"; the buyItem reply is routed to the
	 * shop receiver.
	 */
	public final void buyItem(String userId, int itemId, int quantity) {
		JSONObject json = new JSONObject();
		try {
			json.put("operation", "buyItem");
			json.put("userid", userId);
			json.put("itemid", itemId);
			json.put("expire", quantity);
			channel.sendMessage(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fire-and-forget: handleResponse has no deleteMessage branch, so no screen receives a reply
	 * to this request.
	 */
	public final void deleteMessage(final String userId, final String messageId) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "deleteMessage");
			json.put("userid", userId);
			json.put("msgid", messageId);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The phone number is sent as the user id; the register reply is routed to the registration
	 * receiver.
	 */
	public final void register(final String phoneNumber, final String password, final int providerId) throws JSONException {
		Log.i("sendRegisterRequest", "data");
		final JSONObject json = new JSONObject();
		json.put("operation", "register");
		json.put("userid", phoneNumber);
		json.put("password", password);
		json.put("providerid", providerId);
		channel.sendMessage(json.toString());
	}
	/**
	 * The recipient id goes under "to" and the text under "content".
	 */
	public final void sendMessage(String userId, String slaveId, String content) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "sendMessage");
			json.put("userid", userId);
			json.put("to", slaveId);
			json.put("content", content);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends the operation name initGameDone, carrying the master, slave and room ids that identify
	 * the battle.
	 */
	public final void initGame(String userId, String masterId, String slaveId, int roomId) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "initGameDone");
			json.put("userid", userId);
			json.put("masterid", masterId);
			json.put("slaveid", slaveId);
			json.put("roomid", roomId);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The master, slave and room ids identify the battle on the server; catchItem replies are
	 * routed to the online play receiver.
	 */
	public final void catchItem(String userId, String masterId, String slaveId, int roomId, int itemId) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "catchItem");
			json.put("userid", userId);
			json.put("masterid", masterId);
			json.put("slaveid", slaveId);
			json.put("roomid", roomId);
			json.put("itemid", itemId);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Like catchItem but also reports the item's cost; the pullItemDone reply is routed to the
	 * online play receiver.
	 */
	public final void pullItemDone(String userId, String masterId, String slaveId, int roomId, int itemId, int cost) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "pullItemDone");
			json.put("userid", userId);
			json.put("masterid", masterId);
			json.put("slaveid", slaveId);
			json.put("roomid", roomId);
			json.put("itemid", itemId);
			json.put("cost", cost);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Key names differ from argument names: type is sent as "refcode" and provider as "operator".
	 */
	public final void sendCardCharging(String userId, String serial, String number, String type, String provider, int providerId) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "cardCharging");
			json.put("userid", userId);
			json.put("serial", serial);
			json.put("number", number);
			json.put("operator", provider);
			json.put("refcode", type);
			json.put("providerid", providerId);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The raw list is wrapped with the org.json JSONArray collection constructor, which converts
	 * each element into a JSON value.
	 */
	public final void updateItemUsing(String userId, ArrayList usingList) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "updateItemUsing");
			json.put("userid", userId);
			json.put("items", new JSONArray(usingList));
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Every field except the app version is read from the given Progress; the version comes from
	 * the static GameContext.appVersion. Build failures propagate as JSONException.
	 */
	public final void login(final Progress progress) throws JSONException {
		final JSONObject json = new JSONObject();
		json.put("operation", "login");
		json.put("isFB", progress.isFacebook());
		json.put("userid", progress.getId());
		json.put("password", progress.getPassword());
		json.put("deviceid", progress.getDeviceId());
		json.put("devicetoken", progress.getDeviceToken());
		json.put("appversion", GameContext.appVersion);
		json.put("os", progress.getOs());
		channel.sendMessage(json.toString());
	}
	/**
	 * Lets callers pause the run loop's periodic keepalive; see the tick counter handling in run.
	 */
	public final void setKeepAliveSuppressed(final boolean isSuppressed) {
		keepAliveSuppressed = isSuppressed;
	}
	/**
	 * Does its work only on the first call; later calls return at once. It does not open the
	 * socket, which is left to ensureConnected. Host and port come from system properties with
	 * defaults: if raldafen.server.port is unset or not a number, Integer.getInteger yields 6011.
	 */
	public final void connect() throws IOException {
		if(!started) {
			host = System.getProperty("raldafen.server.host", "203.0.113.10");
			port = Integer.getInteger("raldafen.server.port", 6011);
			channel = new SocketClient();
			// JVM-wide properties asking the networking stack to prefer IPv4 addresses.
			System.setProperty("java.net.preferIPv4Stack" , "true");
			System.setProperty("java.net.preferIPv6Addresses" , "false");
			// The dispatcher is opened and its loop started before this thread runs, so it is
			// ready when ensureConnected registers the socket.
			dispatcher = new Dispatcher();
			dispatcher.open();
			dispatcher.startLoop();
			running = true;
			// The channel is assigned above before start, so run never sees a null channel.
			start();
			started = true;
		}
	}
	/**
	 * Takes the user id from the shared GameContext progress instead of a parameter.
	 */
	public final void updateEventPoint(int points) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "updateEventPoint");
			json.put("userid", GameContext.getInstance().getProgress().getId());
			json.put("point", points);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	public final void requestNewMessages(final String userId) throws JSONException {
		final JSONObject json = new JSONObject();
		json.put("operation", "getNewMessage");
		json.put("userid", userId);
		channel.sendMessage(json.toString());
	}
	/**
	 * startIndex is sent under "start" so the server can return the list from that position.
	 */
	public final void requestMessageList(String userId, int startIndex) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "getMessageList");
			json.put("userid", userId);
			json.put("start", startIndex);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Treats energy and exp as deltas and applies them to the local Progress before sending; for
	 * example local energy 5 with energy 3 becomes 8 at once, without waiting for the reply.
	 */
	public final void updateEnergyAndExp(String userId, int energy, int exp) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "updateEnergyAndEx");
			json.put("userid", userId);
			json.put("energy", energy);
			json.put("experience", exp);
			int currentEnergy = GameContext.getInstance().getProgress().getEnergy();
			GameContext.getInstance().getProgress().setEnergy(currentEnergy + energy);
			int currentExp = GameContext.getInstance().getProgress().getExperience();
			GameContext.getInstance().getProgress().setExperience(currentExp + exp);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends the operation name sentFriendRequest, which is also the name handleResponse routes to
	 * the friend profile receiver.
	 */
	public final void sendFriendRequest(String userId, String slaveId) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "sentFriendRequest");
			json.put("userid", userId);
			json.put("friendid", slaveId);
			Log.i("sendMakeFriendRequest", "" + json);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The partner id goes under "friendid"; battleRequest replies go to the battle receiver.
	 */
	public final void requestBattle(String userId, String partnerId, int roomId) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "battleRequest");
			json.put("userid", userId);
			json.put("friendid", partnerId);
			json.put("roomid", roomId);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fire-and-forget: handleResponse has no exitBattle branch.
	 */
	public final void exitBattle(String playerId, String masterId, String slaveId, int roomId) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "exitBattle");
			json.put("userid", playerId);
			json.put("masterid", masterId);
			json.put("slaveid", slaveId);
			json.put("roomid", roomId);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * frameIndex tells the server at which animation frame the hook was pulled, so both players
	 * can replay it at the same point.
	 */
	public final void pullHook(String playerId, String masterId, String slaveId, int roomId, int frameIndex) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "pullHook");
			json.put("userid", playerId);
			json.put("masterid", masterId);
			json.put("slaveid", slaveId);
			json.put("roomid", roomId);
			json.put("frameindex", frameIndex);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Safe to call repeatedly: when the socket is already connected it does nothing. On a
	 * reconnect it clears closed so a later unexpected close is reported, connects, sets read
	 * interest, attaches the dispatcher and only then registers the socket with it.
	 */
	public final void ensureConnected() throws IOException {
		if(!started) {
			connect();
		}
		// Throws NullPointerException if called when connect has never run and started is somehow
		// true; in normal use connect above always assigns channel first.
		if(!channel.isConnected()) {
			closed = false;
			channel.connect(host, port);
			channel.setMask(Interest.READ_MASK);
			channel.setDispatcher(dispatcher);
			dispatcher.register(channel);
		}
	}
	public final void requestNewFriends(final String userId) throws JSONException {
		final JSONObject json = new JSONObject();
		json.put("operation", "getNewFriendRequest");
		json.put("userid", userId);
		channel.sendMessage(json.toString());
	}
	/**
	 * type selects which ranking the server returns; the reply is routed to the ranking receiver.
	 */
	public final void requestRanking(String userId, int type) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "getRankingInfo");
			json.put("type", type);
			json.put("userid", userId);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	public final void cancelFriendRequest(String userId, String slaveId) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "cancelFriendRequest");
			json.put("userid", userId);
			json.put("friendid", slaveId);
			Log.i("sendCancelFriendRequest", "" + json);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Declines a battle invitation from partnerId for roomId; the reply goes to the battle
	 * receiver.
	 */
	public final void ignoreBattleRequest(String userId, String partnerId, int roomId) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "ignoreBattleRequest");
			json.put("userid", userId);
			json.put("friendid", partnerId);
			json.put("roomid", roomId);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same ids as exitBattle; the requestContinueBattle reply is routed to the online play
	 * receiver.
	 */
	public final void requestContinueBattle(String userId, String masterId, String slaveId, int roomId) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "requestContinueBattle");
			json.put("userid", userId);
			json.put("masterid", masterId);
			json.put("slaveid", slaveId);
			json.put("roomid", roomId);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	public final void invisibleItem(String playerId, String masterId, String slaveId, int roomId, int itemId) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "invisibleItem");
			json.put("userid", playerId);
			json.put("masterid", masterId);
			json.put("slaveid", slaveId);
			json.put("roomid", roomId);
			json.put("itemid", itemId);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Broadcasts "onclose" under ACTION_CLOSED_CONN only while closed is false, so a close that
	 * follows disconnect stays silent.
	 */
	public final void onConnectionClosed() {
		if(!closed) {
			Log.i("connection", "connection closed");
			Broadcaster.getInstance().sendStatus("onclose", "ACTION_CLOSED_CONN");
		}
	}
	/**
	 * Sends only the message id, with no user id.
	 */
	public final void readMessage(String messageId) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "readMessage");
			json.put("msgid", messageId);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends the operation name userUsedItemOffline, which handleResponse does not route, unlike
	 * the online userUsedItem.
	 */
	public final void useItemOffline(String playerId, int itemId) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "userUsedItemOffline");
			json.put("userid", playerId);
			json.put("itemid", itemId);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	public final void acceptFriendRequest(String userId, String slaveId) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "acceptFriendRequest");
			json.put("userid", userId);
			json.put("friendid", slaveId);
			Log.i("sendAcceptFriendRequest", "" + json);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Accepts a battle invitation; the confirmBattleRequest reply is routed to the battle
	 * receiver.
	 */
	public final void confirmBattleRequest(String userId, String partnerId, int roomId) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "confirmBattleRequest");
			json.put("userid", userId);
			json.put("friendid", partnerId);
			json.put("roomid", roomId);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends the operation name stoleItem, the same name handleResponse routes to the online play
	 * receiver.
	 */
	public final void stealItem(String playerId, String masterId, String slaveId, int roomId, int itemId) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "stoleItem");
			json.put("userid", playerId);
			json.put("masterid", masterId);
			json.put("slaveid", slaveId);
			json.put("roomid", roomId);
			json.put("itemid", itemId);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Acts only on a connected socket: closed is set before unregistering so onConnectionClosed,
	 * if triggered by this close, stays silent. The thread keeps running and falls back to its 100
	 * ms poll until ensureConnected reconnects.
	 */
	public final void disconnect() {
		try {
			if(channel != null && channel.isConnected()) {
				closed = true;
				dispatcher.unregister(channel);
			}
		} catch(final Exception e) {
			e.printStackTrace();
		}
	}
	public final void requestSentFriendRequests(String userId) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "getSentFriendReqList");
			json.put("userid", userId);
			Log.i("sendGetSentRequestFriendList", "" + json);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	public final void ignoreFriendRequest(String userId, String slaveId) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "ignoreFriendRequest");
			json.put("userid", userId);
			json.put("friendid", slaveId);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Online counterpart of useItemOffline, carrying the battle ids; the userUsedItem reply is
	 * routed to the online play receiver.
	 */
	public final void useItem(String playerId, String masterId, String slaveId, int roomId, int itemId) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "userUsedItem");
			json.put("userid", playerId);
			json.put("masterid", masterId);
			json.put("slaveid", slaveId);
			json.put("roomid", roomId);
			json.put("itemid", itemId);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	public final void requestReceivedFriendRequests(String userId) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "getRecvFriendReqList");
			json.put("userid", userId);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	public final void unfriend(String userId, String slaveId) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "unFriendRequest");
			json.put("userid", userId);
			json.put("friendid", slaveId);
			Log.i("sendUnFriendRequest", "" + json);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns true when the channel is null, not connected, or isConnected throws; false only for
	 * a live connected channel.
	 */
	public final boolean isDisconnected() {
		try {
			if(channel != null && channel.isConnected()) {
				return false;
			}
		} catch(final Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	/**
	 * Catches every Exception, not just JSONException, so a failed send is printed rather than
	 * thrown to the caller.
	 */
	public final void requestNewEvent() {
		try {
			final JSONObject json = new JSONObject();
			json.put("operation", "getNewEvent");
			channel.sendMessage(json.toString());
		} catch(final Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The list start is fixed at 0, so the friend list is always requested from its beginning.
	 */
	public final void requestFriendList(String userId) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "getFriendListReq");
			json.put("userid", userId);
			json.put("start", 0);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	public final void requestNewsContent(String newsId, String language) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "getNewsContent");
			json.put("newsid", newsId);
			json.put("lang", language);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends the static provider id and app version so the server can decide whether an update is
	 * needed; the reply goes to the main receiver.
	 */
	public final void checkUpdate() {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "updateCheck");
			json.put("providerid", GameContext.providerId);
			json.put("appversion", GameContext.appVersion);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	public final void requestNewsList(String language) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "getNewsList");
			json.put("lang", language);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Catches every Exception, like requestNewEvent.
	 */
	public final void requestHotNewsCount() {
		try {
			final JSONObject json = new JSONObject();
			json.put("operation", "getHotNewsNumber");
			channel.sendMessage(json.toString());
		} catch(final Exception e) {
			e.printStackTrace();
		}
	}
	public final void requestStageList(String worldId) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "getStageList");
			json.put("wid", worldId);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * One of the few request methods that lets JSONException reach the caller.
	 */
	public final void requestShopItems() throws JSONException {
		final JSONObject json = new JSONObject();
		json.put("operation", "getListShopItem");
		channel.sendMessage(json.toString());
	}
	public final void requestStageItems(String stageId) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "getStageItems");
			json.put("stageid", stageId);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Carries no user id; the reply is routed to the battle receiver.
	 */
	public final void requestBattleRooms() {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "getBattleRoomList");
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	public final void resetEnergy(String userId) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "resetEnergy");
			json.put("userid", userId);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Carries no parameters; the reply is routed to the worlds receiver.
	 */
	public final void requestMissionWorlds() {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "getMissionWorldList");
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	public final void requestArchiments(String userId) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "getArchiments");
			json.put("userid", userId);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads every field from GameContext.session; the local score goes under "masterscore" and the
	 * remote score under "slavescore".
	 */
	public final void sendBattleScore() {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "battleScore");
			json.put("masterid", GameContext.session.getMasterId());
			json.put("slaveid", GameContext.session.getSlaveId());
			json.put("roomid", GameContext.session.getRoomId());
			json.put("masterscore", GameContext.session.getMyScore());
			json.put("slavescore", GameContext.session.getRemoteScore());
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	public final void requestEventMap(String userId) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "getEventMap");
			json.put("userid", userId);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends the operation name requestArchiment, routed back to the event screen receiver.
	 */
	public final void claimArchiment(String userId) {
		final JSONObject json = new JSONObject();
		try {
			json.put("operation", "requestArchiment");
			json.put("userid", userId);
			channel.sendMessage(json.toString());
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Read by the run loop on every tick.
	 */
	public final boolean isKeepAliveSuppressed() {
		return keepAliveSuppressed;
	}
	@Override
	public final void run() {
		// Time of the last completed tick; a tick fires once at least 1000 ms have passed since
		// it.
		long lastTracking = System.currentTimeMillis();
		// Ticks since the last keepalive.
		int currentSeconds = 0;
		while(running) {
			// While disconnected no ticks run, so energy regeneration and keepalive counting
			// pause; lastTracking is not advanced, so the first connected pass ticks at once.
			if(!channel.isConnected()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			// lastTracking is reset after the tick's work, not advanced by exactly 1000, so ticks
			// drift slightly later than wall-clock seconds.
			if(System.currentTimeMillis() - lastTracking >= 1000) {
				currentSeconds++;
				// tung giay giam mot
				if(GameContext.getInstance().getProgress().getEnergy() < GameContext.getInstance().getProgress().getMaxEnergy()) {
					// Each tick below max energy lowers the countdown by one; for example, from 3
					// it goes 2, 1, 0, and on reaching 0 it resets to 60 and one energy point is
					// added.
					GameContext.getInstance().getProgress().setEnergyCountdown(GameContext.getInstance().getProgress().getEnergyCountdown() - 1);
					if(GameContext.getInstance().getProgress().getEnergyCountdown() <= 0) {
						GameContext.getInstance().getProgress().setEnergyCountdown(60);
						int currentEnergy = GameContext.getInstance().getProgress().getEnergy();
						GameContext.getInstance().getProgress().setEnergy(currentEnergy + 1);
						String userId = GameContext.getInstance().getProgress().getId();
						final JSONObject json = new JSONObject();
						try {
							// The increase is applied locally first, then reported as syncEnergy
							// with a delta of 1.
							json.put("operation", "syncEnergy");
							json.put("userid", userId);
							json.put("energy", 1);
							channel.sendMessage(json.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// currentEnergy was read before the increment, so the logged value is one
						// below the new energy.
						Log.i("energy", "current energy is: " + currentEnergy);
					}
				} else {
					// At or above max the countdown is held at 60, so after energy drops below max
					// the next point takes a full 60 ticks.
					GameContext.getInstance().getProgress().setEnergyCountdown(60);
				}
				lastTracking = System.currentTimeMillis();
				// While suppressed the counter keeps rising, so a keepalive goes out on the first
				// tick after suppression is lifted.
				if(currentSeconds >= 15 && !keepAliveSuppressed) {
					final JSONObject json = new JSONObject();
					try {
						json.put("operation", "keepalive");
						channel.sendMessage(json.toString());
						// Reset on success and on JSON failure alike, so the next attempt waits
						// another 15 ticks.
						currentSeconds = 0;
					} catch(final JSONException e) {
						e.printStackTrace();
						currentSeconds = 0;
					}
				}
			}
			try {
				// Short sleep keeps the loop from spinning flat out between one-second ticks.
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
