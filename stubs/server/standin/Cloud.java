package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cloud server: accounts and their friends (hosts among them), the numbered commands
 * {cmd, ...} answered with {cmd, result} where result 0 is success, and the relay of host messages
 * (1038 in, 1100 out) to the host this program also plays. Between accounts (phone users type 3,
 * communities type 2, cloud hosts type 0/1/7; seeded from account.json): friend requests, answers,
 * renames and deletes, the community search, and the offline messages that wait for a user until
 * its read receipt.
 */
final class Cloud {

    /** Results the app's screens know: 50 exists, 51 wrong code, 52 code expired, 53 no account, 54 wrong password, 55 same password. */
    private static final int OK = 0, EXISTS = 50, BAD_CODE = 51, CODE_EXPIRED = 52, NO_ACCOUNT = 53, BAD_PASSWORD = 54, SAME_PASSWORD = 55;
    /**
     * Friend results: 57 already friends and 61 request already sent (the community screen's
     * texts); the stand-in's own for what the app shows no text for: 56 a request to oneself,
     * 58 no such friend or request.
     */
    private static final int SELF = 56, ALREADY_FRIENDS = 57, NOT_FOUND = 58, ALREADY_ASKED = 61;
    /** Account types: a community (its desk approves residents at once) and a phone user. */
    private static final int COMMUNITY = 2, PHONE = 3;
    /** How long a check code stays good: the app's resend countdown (180 s). */
    private static final long CODE_MILLIS = 180000;

    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final Map<String, Long> codesSent = new HashMap<>();
    private final String checkCode;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    /** Friend requests not answered yet: {username (asker), friendname (asked), usertype, friendtype, description, createtime}. */
    private final List<JSONObject> requests = new ArrayList<>();
    /** Offline messages not read yet: {fromusername, tousername, createtime, msg {type 1007, values}}. */
    private final List<JSONObject> messages = new ArrayList<>();
    private Home home;

    Cloud(JSONObject seed) {
        checkCode = seed.getString("check_code");
        JSONArray list = seed.getJSONArray("accounts");
        for (int i = 0; i < list.size(); i++) {
            accounts.put(list.getJSONObject(i).getString("username"), list.getJSONObject(i));
        }
        JSONObject more = StandIn.seed("account.json");
        list = more.getJSONArray("accounts");
        for (int i = 0; i < list.size(); i++) {
            accounts.put(list.getJSONObject(i).getString("username"), list.getJSONObject(i));
        }
        for (Object message : more.getJSONArray("messages")) {
            messages.add((JSONObject) message);
        }
    }

    void setHome(Home home) {
        this.home = home;
    }

    /** One app connection: reads frames until the app goes away. */
    void serve(Socket socket) throws IOException {
        Session session = new Session(socket.getOutputStream());
        sessions.add(session);
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            String json;
            while ((json = Wire.readCloud(in)) != null) {
                JSONObject request = StandIn.parse(json);
                try {
                    if (request != null) {
                        handle(session, request);
                    }
                } catch (RuntimeException e) {
                    StandIn.log("cloud: " + json + " failed: " + e);
                }
            }
        } finally {
            sessions.remove(session);
        }
    }

    private void handle(Session session, JSONObject request) {
        int cmd = request.getIntValue("cmd");
        if (cmd == 1037) {
            session.send(answer(cmd, OK));
            return;
        }
        StandIn.log("cloud <- " + cmd + (session.username == null ? "" : " from " + session.username));
        if (cmd == 1038) {
            relay(session, request);
            return;
        }
        if (session.username == null && cmd != 1024 && cmd != 1025 && cmd != 1026 && cmd != 1028) {
            StandIn.log("cloud: " + cmd + " before 1026 login, ignored");
            return;
        }
        JSONObject reply;
        synchronized (this) {
            switch (cmd) {
                case 1024:
                    reply = answer(cmd, sendCode(request));
                    break;
                case 1025:
                    reply = answer(cmd, register(request));
                    break;
                case 1026:
                    reply = answer(cmd, logIn(session, request));
                    break;
                case 1027:
                    reply = answer(cmd, changePassword(request));
                    break;
                case 1028:
                    reply = answer(cmd, resetPassword(request));
                    break;
                case 1030:
                    reply = home.account().equals(request.getString("friendname")) ? addHost(request) : askFriend(request);
                    break;
                case 1031:
                    reply = deleteFriend(request);
                    break;
                case 1036:
                    reply = rename(request);
                    break;
                case 1044:
                    reply = requestList(request);
                    break;
                case 1045:
                    reply = answerRequest(request);
                    break;
                case 1048:
                    reply = communities(request);
                    break;
                case 1100:
                    readReceipt(request);
                    return;
                case 1032:
                    reply = friends(request);
                    break;
                case 1043:
                    session.username = null;
                    reply = answer(cmd, OK);
                    break;
                default:
                    StandIn.log("cloud: no handler for " + cmd);
                    return;
            }
        }
        StandIn.log("cloud -> " + cmd + " result " + reply.get("result"));
        session.send(reply);
        if (cmd == 1026 && reply.getIntValue("result") == OK) {
            deliverWaiting(session);
        }
    }

    /** 1024 {phone|email, type 0 register / 1 reset}: "sends" the seed's check code. */
    private int sendCode(JSONObject request) {
        String name = phoneOrEmail(request);
        boolean exists = accounts.containsKey(name);
        if (request.getIntValue("type") == 0 && exists) {
            return EXISTS;
        }
        if (request.getIntValue("type") != 0 && !exists) {
            return NO_ACCOUNT;
        }
        codesSent.put(name, System.currentTimeMillis());
        StandIn.log("cloud: check code for " + name + " is " + checkCode);
        return OK;
    }

    /** 1025 {phone|email, passwd, checkcode} */
    private int register(JSONObject request) {
        String name = phoneOrEmail(request);
        if (accounts.containsKey(name)) {
            return EXISTS;
        }
        int code = checkCode(name, request.getString("checkcode"));
        if (code != OK) {
            return code;
        }
        JSONObject account = new JSONObject(true);
        account.put("username", name);
        account.put("password", request.getString("passwd"));
        account.put("friends", new JSONArray());
        accounts.put(name, account);
        return OK;
    }

    /** 1026 {account, passwd} */
    private int logIn(Session session, JSONObject request) {
        JSONObject account = accounts.get(request.getString("account"));
        if (account == null) {
            return NO_ACCOUNT;
        }
        if (!account.getString("password").equals(request.getString("passwd"))) {
            return BAD_PASSWORD;
        }
        session.username = account.getString("username");
        return OK;
    }

    /** 1027 {username, oldpwd, newpwd} */
    private int changePassword(JSONObject request) {
        JSONObject account = accounts.get(request.getString("username"));
        if (account == null) {
            return NO_ACCOUNT;
        }
        if (!account.getString("password").equals(request.getString("oldpwd"))) {
            return BAD_PASSWORD;
        }
        if (account.getString("password").equals(request.getString("newpwd"))) {
            return SAME_PASSWORD;
        }
        account.put("password", request.getString("newpwd"));
        return OK;
    }

    /** 1028 {username, passwd, checkcode} */
    private int resetPassword(JSONObject request) {
        JSONObject account = accounts.get(request.getString("username"));
        if (account == null) {
            return NO_ACCOUNT;
        }
        int code = checkCode(account.getString("username"), request.getString("checkcode"));
        if (code == OK) {
            account.put("password", request.getString("passwd"));
        }
        return code;
    }

    private int checkCode(String name, String code) {
        Long sent = codesSent.get(name);
        if (sent == null || !checkCode.equals(code)) {
            return BAD_CODE;
        }
        if (System.currentTimeMillis() - sent > CODE_MILLIS) {
            return CODE_EXPIRED;
        }
        codesSent.remove(name);
        return OK;
    }

    /** 1030 with usertype 3: a host joins the user's friends (after a LAN login, HostManageActivity). */
    private JSONObject addHost(JSONObject request) {
        JSONArray friends = accounts.get(request.getString("username")).getJSONArray("friends");
        String name = request.getString("friendname");
        if (friend(friends, name) == null) {
            JSONObject friend = new JSONObject(true);
            friend.put("friendname", name);
            friend.put("disname", name.equals(home.account()) ? home.displayname() : name);
            friend.put("type", request.getIntValue("friendtype"));
            friends.add(friend);
        }
        return answer(1030, OK);
    }

    /** 1032 {username, count, offset} -> total, friendlist[{friendname, disname, type, online ("0" = online)}]; a count of 0 asks for the rest */
    private JSONObject friends(JSONObject request) {
        String username = request.getString("username");
        JSONArray friends = accounts.get(username).getJSONArray("friends");
        int offset = Math.min(request.getIntValue("offset"), friends.size());
        int count = request.getIntValue("count") > 0 ? request.getIntValue("count") : friends.size();
        JSONArray page = new JSONArray();
        for (int i = offset; i < Math.min(friends.size(), offset + count); i++) {
            JSONObject friend = (JSONObject) friends.getJSONObject(i).clone();
            friend.put("username", username);
            friend.put("online", isOnline(friend.getString("friendname")) ? "0" : "1");
            page.add(friend);
        }
        JSONObject reply = answer(1032, OK);
        reply.put("total", friends.size());
        reply.put("friendlist", page);
        return reply;
    }

    /**
     * 1030 between accounts {username, friendname, description, usertype, friendtype}: a
     * community's desk approves at once (1104 to the asker); anyone else gets a 1101 request if
     * online, and 1044 lists the requests until they are answered (1045).
     */
    private JSONObject askFriend(JSONObject request) {
        String user = request.getString("username");
        String name = request.getString("friendname");
        JSONObject target = accounts.get(name);
        int result = target == null || !accounts.containsKey(user) ? NO_ACCOUNT
                : name.equals(user) ? SELF
                : isFriend(user, name) ? ALREADY_FRIENDS
                : pendingRequest(user, name) != null ? ALREADY_ASKED : OK;
        if (result != OK) {
            return answer(1030, result);
        }
        if (target.getIntValue("type") == COMMUNITY) {
            befriend(user, name, request.getString("description"));
            pushTo(user, answered(name, user, 0));
        } else {
            JSONObject pending = new JSONObject(true);
            pending.put("username", user);
            pending.put("friendname", name);
            pending.put("usertype", request.getIntValue("usertype"));
            pending.put("friendtype", request.getIntValue("friendtype"));
            pending.put("description", request.getString("description"));
            pending.put("createtime", System.currentTimeMillis() / 1000);
            requests.add(pending);
            pushTo(name, friendRequest(pending));
        }
        return answer(1030, OK);
    }

    /** 1045 {username: asker, friendname: the asked, response 0 agree / 1 ignore}; the asker hears 1104. */
    private JSONObject answerRequest(JSONObject request) {
        String asker = request.getString("username");
        String user = request.getString("friendname");
        JSONObject pending = pendingRequest(asker, user);
        if (pending == null) {
            return answer(1045, NOT_FOUND);
        }
        requests.remove(pending);
        int response = request.getIntValue("response");
        if (response == 0) {
            befriend(asker, user, pending.getString("description"));
        }
        pushTo(asker, answered(user, asker, response));
        return answer(1045, OK);
    }

    /** 1044 {username, count, offset} -> requestlist[{msg: the 1101 request as text, createtime}], total */
    private JSONObject requestList(JSONObject request) {
        String user = request.getString("username");
        JSONArray all = new JSONArray();
        for (JSONObject pending : requests) {
            if (pending.getString("friendname").equals(user)) {
                JSONObject entry = new JSONObject(true);
                entry.put("msg", friendRequest(pending).toJSONString());
                entry.put("createtime", pending.getIntValue("createtime"));
                all.add(entry);
            }
        }
        JSONObject reply = answer(1044, OK);
        reply.put("total", all.size());
        reply.put("requestlist", page(all, request));
        return reply;
    }

    /** 1031 {username, friendname}: both lose each other; the other side hears 1102. */
    private JSONObject deleteFriend(JSONObject request) {
        String user = request.getString("username");
        String name = request.getString("friendname");
        JSONObject friend = friend(accounts.get(user).getJSONArray("friends"), name);
        if (friend == null) {
            return answer(1031, NOT_FOUND);
        }
        accounts.get(user).getJSONArray("friends").remove(friend);
        JSONObject other = accounts.get(name);
        if (other != null) {
            other.getJSONArray("friends").remove(friend(other.getJSONArray("friends"), user));
            JSONObject deleted = new JSONObject(true);
            deleted.put("cmd", 1102);
            deleted.put("username", name);
            deleted.put("friendname", user);
            pushTo(name, deleted);
        }
        JSONObject reply = answer(1031, OK);
        reply.put("username", user);
        reply.put("friendname", name);
        return reply;
    }

    /** 1036 {username, friendname, disname}: the user's own name for a friend. */
    private JSONObject rename(JSONObject request) {
        JSONObject friend = friend(accounts.get(request.getString("username")).getJSONArray("friends"),
                request.getString("friendname"));
        if (friend == null) {
            return answer(1036, NOT_FOUND);
        }
        friend.put("disname", request.getString("disname"));
        return answer(1036, OK);
    }

    /** 1048 {username, country, province, city, area, count, offset} -> resultlist[{username, nickname}], total: the area's communities. */
    private JSONObject communities(JSONObject request) {
        JSONArray all = new JSONArray();
        for (JSONObject account : accounts.values()) {
            if (account.getIntValue("type") == COMMUNITY && sameArea(account, request)) {
                JSONObject community = new JSONObject(true);
                community.put("username", account.getString("username"));
                community.put("nickname", account.getString("disname"));
                all.add(community);
            }
        }
        JSONObject reply = answer(1048, OK);
        reply.put("total", all.size());
        reply.put("resultlist", page(all, request));
        return reply;
    }

    private static boolean sameArea(JSONObject community, JSONObject request) {
        for (String key : new String[] {"country", "province", "city", "area"}) {
            if (!String.valueOf(community.get(key)).equals(String.valueOf(request.get(key)))) {
                return false;
            }
        }
        return true;
    }

    /** 1100 {fromusername, tousername, createtime} from a user: the read receipt; the message waits no more. No answer. */
    private void readReceipt(JSONObject request) {
        for (JSONObject message : messages) {
            if (message.getString("fromusername").equals(request.getString("fromusername"))
                    && message.getString("tousername").equals(request.getString("tousername"))
                    && message.getIntValue("createtime") == request.getIntValue("createtime")) {
                messages.remove(message);
                StandIn.log("cloud: message " + message.getIntValue("createtime") + " to " + message.getString("tousername") + " read");
                return;
            }
        }
    }

    /**
     * After a log-in: the offline messages that waited for this user (its friend requests it asks
     * for with 1044: the app forgets the ones it had at log-in).
     */
    private void deliverWaiting(Session session) {
        List<JSONObject> waiting = new ArrayList<>();
        synchronized (this) {
            for (JSONObject message : messages) {
                if (message.getString("tousername").equals(session.username)) {
                    waiting.add(offlineMessage(message));
                }
            }
        }
        for (JSONObject packet : waiting) {
            session.send(packet);
        }
    }

    /** A new message: it waits until read, and reaches the user's logged-in apps at once. */
    void deliver(JSONObject message) {
        synchronized (this) {
            messages.add(message);
        }
        pushTo(message.getString("tousername"), offlineMessage(message));
    }

    /** Each side gets the other as a friend: a community knows its resident by the request's description. */
    private void befriend(String user, String name, String description) {
        JSONObject a = accounts.get(user);
        JSONObject b = accounts.get(name);
        a.getJSONArray("friends").add(friendEntry(b, null));
        b.getJSONArray("friends").add(friendEntry(a, b.getIntValue("type") == COMMUNITY ? description : null));
    }

    private static JSONObject friendEntry(JSONObject account, String disname) {
        JSONObject friend = new JSONObject(true);
        friend.put("friendname", account.getString("username"));
        friend.put("disname", disname == null || disname.isEmpty() ? account.getString("disname") : disname);
        friend.put("type", account.containsKey("type") ? account.getIntValue("type") : PHONE);
        return friend;
    }

    private JSONObject pendingRequest(String asker, String asked) {
        for (JSONObject pending : requests) {
            if (pending.getString("username").equals(asker) && pending.getString("friendname").equals(asked)) {
                return pending;
            }
        }
        return null;
    }

    /** 1101 {username: asker, friendname: asked, usertype, friendtype, createtime} */
    private static JSONObject friendRequest(JSONObject pending) {
        JSONObject packet = new JSONObject(true);
        packet.put("cmd", 1101);
        packet.put("username", pending.getString("username"));
        packet.put("friendname", pending.getString("friendname"));
        packet.put("usertype", pending.getIntValue("usertype"));
        packet.put("friendtype", pending.getIntValue("friendtype"));
        packet.put("createtime", pending.getIntValue("createtime"));
        return packet;
    }

    /** 1104 {username: who answered, friendname: the asker, response} */
    private static JSONObject answered(String user, String asker, int response) {
        JSONObject packet = new JSONObject(true);
        packet.put("cmd", 1104);
        packet.put("username", user);
        packet.put("friendname", asker);
        packet.put("response", response);
        return packet;
    }

    /** 1100 savetype 0 {fromusername, tousername, createtime, msg: {type 1007, values: text} as text} */
    private static JSONObject offlineMessage(JSONObject message) {
        JSONObject body = message.getJSONObject("msg");
        JSONObject msg = new JSONObject(true);
        msg.put("type", body.getIntValue("type"));
        msg.put("values", body.getJSONObject("values").toJSONString());
        JSONObject packet = new JSONObject(true);
        packet.put("cmd", 1100);
        packet.put("fromusername", message.getString("fromusername"));
        packet.put("tousername", message.getString("tousername"));
        packet.put("savetype", 0);
        packet.put("createtime", message.getIntValue("createtime"));
        packet.put("msg", msg.toJSONString());
        return packet;
    }

    private void pushTo(String user, JSONObject packet) {
        for (Session session : sessions) {
            if (user.equals(session.username)) {
                session.send(packet);
            }
        }
    }

    /** The part of list that {count, offset} asks for; a count of 0 or none asks for the rest. */
    private static JSONArray page(JSONArray list, JSONObject request) {
        int offset = Math.min(request.getIntValue("offset"), list.size());
        int count = request.getIntValue("count") > 0 ? request.getIntValue("count") : list.size();
        return new JSONArray(list.subList(offset, Math.min(list.size(), offset + count)));
    }

    /**
     * 1038 {fromusername, tousername: host, msg: request JSON text}: the host answers, and its
     * reply goes back as 1100 {fromusername: host, tousername: user, msg: reply JSON text}.
     */
    private void relay(Session session, JSONObject request) {
        String user = session.username;
        String to = request.getString("tousername");
        if (user == null || !to.equals(home.account()) || !isFriend(user, to)) {
            StandIn.log("cloud: 1038 to " + to + " from " + user + " not relayed (not logged in or not a host friend)");
            return;
        }
        JSONObject message = StandIn.parse(request.getString("msg"));
        if (message != null) {
            StandIn.log("cloud 1038 -> host " + message.getString("msg_type") + ":" + message.getString("command"));
            home.handle(message, reply -> session.send(fromHost(user, reply)));
        }
    }

    /** A host push for every logged-in user who has the host among their friends. */
    void pushFromHost(JSONObject message) {
        for (Session session : sessions) {
            String user = session.username;
            if (user != null && isFriend(user, home.account())) {
                session.send(fromHost(user, message));
            }
        }
    }

    private JSONObject fromHost(String user, JSONObject message) {
        JSONObject packet = new JSONObject(true);
        packet.put("cmd", 1100);
        packet.put("fromusername", home.account());
        packet.put("tousername", user);
        packet.put("msg", message.toJSONString());
        return packet;
    }

    private synchronized boolean isFriend(String user, String friendname) {
        JSONObject account = accounts.get(user);
        return account != null && friend(account.getJSONArray("friends"), friendname) != null;
    }

    private boolean isOnline(String name) {
        if (name.equals(home.account())) {
            return true;
        }
        for (Session session : sessions) {
            if (name.equals(session.username)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject friend(JSONArray friends, String name) {
        for (int i = 0; i < friends.size(); i++) {
            if (friends.getJSONObject(i).getString("friendname").equals(name)) {
                return friends.getJSONObject(i);
            }
        }
        return null;
    }

    private static String phoneOrEmail(JSONObject request) {
        return request.containsKey("phone") ? request.getString("phone") : request.getString("email");
    }

    private static JSONObject answer(int cmd, int result) {
        JSONObject reply = new JSONObject(true);
        reply.put("cmd", cmd);
        reply.put("result", result);
        return reply;
    }

    private static final class Session {
        private final OutputStream out;
        private volatile String username;

        Session(OutputStream out) {
            this.out = out;
        }

        void send(JSONObject message) {
            try {
                Wire.writeCloud(out, JSON.toJSONString(message));
            } catch (IOException e) {
                StandIn.log("cloud: send failed: " + e.getMessage());
            }
        }
    }
}
