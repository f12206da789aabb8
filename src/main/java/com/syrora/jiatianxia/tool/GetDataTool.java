/*
 * Tests a JSON reply's tag: judgeDataTag is true only when msg_type and command both exist and
 * exactly equal mode and com.
 */
package com.syrora.jiatianxia.tool;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Describe:返回数据处理工具类
 */
public class GetDataTool {
    public static boolean judgeDataTag(JSONObject data, String mode, String com) throws JSONException {
        if (data.has("msg_type") && data.getString("msg_type").equals(mode) && data.has("command") && data.getString("command").equals(com)) {
            return true;
        } else {
            return false;
        }
    }
}
