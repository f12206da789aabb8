/*
 * A callback that receives a device-search result as one JSON object.
 */
package xhc.smarthome.opensdk.interfaces;

import org.json.JSONObject;

public interface ISearchDeviceListener {

    void ISearchDeviceBack(JSONObject jsonArray);

}
