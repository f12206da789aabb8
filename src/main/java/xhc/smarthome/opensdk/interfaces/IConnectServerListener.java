/*
 * A callback that receives the JSON object reported for a server-connection result.
 */
package xhc.smarthome.opensdk.interfaces;

import org.json.JSONObject;

public interface IConnectServerListener {

    void IDataBackConnectServerResult(JSONObject jsonObject);

}
