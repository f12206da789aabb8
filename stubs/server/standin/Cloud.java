package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cloud server: accounts and their friends (hosts among them), the numbered commands
 * {cmd, ...} answered with {cmd, result} where result 0 is success, and the relay of host messages
 * (1038 in, 1100 out) to the host this program also plays.
 */
final class Cloud {

    /** Results the app's screens know: 50 exists, 51 wrong code, 52 code expired, 53 no account, 54 wrong password, 55 same password. */
    private static final int OK = 0, EXISTS = 50, BAD_CODE = 51, CODE_EXPIRED = 52, NO_ACCOUNT = 53, BAD_PASSWORD = 54, SAME_PASSWORD = 55;
    /** How long a check code stays good: the app's resend countdown (180 s). */
    private static final long CODE_MILLIS = 180000;

    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final Map<String, Long> codesSent = new HashMap<>();
    private final String checkCode;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private Home home;

    Cloud(JSONObject seed) {
        checkCode = seed.getString("check_code");
        JSONArray list = seed.getJSONArray("accounts");
        for (int i = 0; i < list.size(); i++) {
            accounts.put(list.getJSONObject(i).getString("username"), list.getJSONObject(i));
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
                    if (request.getIntValue("usertype") != 3) {
                        StandIn.log("cloud: no handler for 1030 with usertype " + request.get("usertype"));
                        return;
                    }
                    reply = addHost(request);
                    break;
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

    /** 1032 {username, count, offset} -> total, friendlist[{friendname, disname, type, online ("0" = online)}] */
    private JSONObject friends(JSONObject request) {
        String username = request.getString("username");
        JSONArray friends = accounts.get(username).getJSONArray("friends");
        int offset = Math.min(request.getIntValue("offset"), friends.size());
        int count = request.containsKey("count") ? request.getIntValue("count") : friends.size();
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
