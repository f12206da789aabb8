package com.syrora.jiatianxia.tool;

import com.syrora.jiatianxia.activity.PolicyActivity;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.testsupport.AppTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The requests the app's device tools send the host, and how they read its answers. */
public class DeviceManageUtilsTest extends AppTest {

    /**
     * Successes and failures go into one list in the order they arrive, so each test checks the
     * first entry; failures are stored as "failure " plus the message.
     */
    private final List<Object> results = new ArrayList<>();
    private final RecvierCallBack callBack = new RecvierCallBack() {
        @Override
        public void onSuccess(Object result) {
            results.add(result);
        }

        @Override
        public void onFailure(String msg, Object t) {
            results.add("failure " + msg);
        }
    };
    private DeviceManageUtils devices;

    @Before
    public void connect() {
        connectHost();
        // Needs the LAN login from connectHost first; the tools are built on an opened
        // PolicyActivity.
        devices = new DeviceManageUtils(open(PolicyActivity.class));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRoomQueryReturnsThatRoomsDevices() {
        devices.queryDevices("Bedroom", "", "no", callBack);
        assertTrue(waitFor(() -> !results.isEmpty()));
        List<DevicesInfoEntity> found = (List<DevicesInfoEntity>) results.get(0);
        assertTrue(found.size() > 0);
        for (DevicesInfoEntity device : found) {
            assertEquals("Bedroom", device.getRoom_name());
        }
    }

    @Test
    public void aControlOfAnUnknownDeviceFails() throws Exception {
        // The host does not know this device, so the failure message is "failure" and the entry
        // reads "failure failure".
        devices.deviceControl("Living room", "No such light", "on", new JSONObject().put("value", 100), callBack);
        assertTrue(waitFor(() -> !results.isEmpty()));
        assertEquals("failure failure", results.get(0));
    }

    @Test
    public void aRequestTheHostLeavesUnansweredTimesOut() {
        HashMap<String, Object> request = new HashMap<>();
        request.put("msg_type", "no_such_manager");
        request.put("command", "query");
        PolicyActivity screen = open(PolicyActivity.class);
        new DeviceControlUtils(screen).sendDataToServer(request, callBack, true);
        // 300 ms of real and app time is too short for the request to time out, so no entry can be
        // there yet.
        pass(300);
        assertTrue(results.isEmpty());
        // Moves the app clock 3 s ahead so the delayed timeout handler runs; it reports
        // "time_out".
        skip(3000);
        assertTrue(waitFor(() -> !results.isEmpty()));
        assertEquals("failure time_out", results.get(0));
    }
}
