/*
 * Callback that receives a device, its JSON data, a list position and a time value.
 */
package com.syrora.jiatianxia.activity.linkage;

import com.syrora.jiatianxia.entity.DevicesInfoEntity;

import org.json.JSONObject;

public interface LinkDataUtilMonitor {

	void deviceTypeListener(DevicesInfoEntity deviceInfo, JSONObject data,
                            int position, int time);

}
