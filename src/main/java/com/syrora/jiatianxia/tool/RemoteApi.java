/*
 * Builds request parameter maps for account-related remote commands, each tagged with a numeric
 * cmd code and the username. The static builders only assemble maps and return them; nothing is
 * sent from here.
 */
package com.syrora.jiatianxia.tool;

import android.app.Activity;
import android.util.Log;

import com.syrora.jiatianxia.utils.StringUtil;

import java.util.HashMap;

public class RemoteApi {
    private Activity activity;
    RemoteControlUtils controlUtils;

    public RemoteApi(Activity activity) {
        this.activity = activity;
        // RemoteControlUtils is fetched as a shared singleton and not created per instance.
        controlUtils = RemoteControlUtils.getInstance();
    }

    public static HashMap<String, Object> getAuthCode(String account,
                                                      String mobile, String email, String timestamp, int grouptype, int regtype, RecvierCallBack recvierCallBack) {

        // Returns null instead of a map when StringUtil.isEmpty reports the mobile or the email,
        // so callers must check for null.
        if (StringUtil.isEmpty(mobile) || StringUtil.isEmpty(email)) {
            Log.e("RemoteConnectUtils", "null");
            return null;
        }

        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        // cmd picks the remote command; each builder uses a different code.
        paramsMap.put("cmd", 1024);
        paramsMap.put("username", account);
        paramsMap.put("phone", mobile);
        paramsMap.put("email", email);

        paramsMap.put("type", grouptype);
        paramsMap.put("regtype", regtype);

        return paramsMap;
    }

    /**
     * count and offset are passed as given for paging.
     */
    public static HashMap<String, Object> getOffLineFriends(String account, int count, int offset) {
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("cmd", 1044);
        paramsMap.put("username", account);
        paramsMap.put("count", count);
        paramsMap.put("offset", offset);
        return paramsMap;
    }

    public static HashMap<String, Object> getFriends(String account, int count, int offset) {
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("cmd", 1032);
        paramsMap.put("username", account);
        paramsMap.put("count", count);
        paramsMap.put("offset", offset);
        return paramsMap;
    }

    /**
     * Needs only the account.
     */
    public static HashMap<String, Object> getOffLineMsgs(String account) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("cmd", 1039);
        paramsMap.put("username", account);
        return paramsMap;
    }
}
