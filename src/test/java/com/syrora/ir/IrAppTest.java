package com.syrora.ir;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.testsupport.AppTest;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Scanner;

import standin.Ir;

import static org.junit.Assert.assertNotNull;

/**
 * The IR screens' tests: the app's IR code server setting (jiatianxia.ir.server) and the stand-in
 * plug's smart-connection port point at free ports of this machine, unless the build sets them.
 */
public abstract class IrAppTest extends AppTest {

    static {
        try (ServerSocket http = new ServerSocket(0); DatagramSocket udp = new DatagramSocket(0)) {
            if (System.getProperty("jiatianxia.ir.server") == null) {
                System.setProperty("jiatianxia.ir.server", "127.0.0.1:" + http.getLocalPort());
            }
            if (System.getProperty("standin.smartconnection.port") == null) {
                System.setProperty("standin.smartconnection.port", String.valueOf(udp.getLocalPort()));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A seeded device (stand-in home.json) as the host lists it. */
    protected static DevicesInfoEntity device(int id) {
        for (Object device : JSON.parseObject(resource("home.json")).getJSONArray("devices")) {
            JSONObject copy = (JSONObject) ((JSONObject) device).clone();
            if (copy.getIntValue("dev_id") == id) {
                copy.put("dev_state", copy.getJSONObject("dev_state").toJSONString());
                return JSON.toJavaObject(copy, DevicesInfoEntity.class);
            }
        }
        throw new IllegalArgumentException("no seeded device " + id);
    }

    /**
     * The IR plug's screen as device management opens it: the plug (device 11) and the other
     * devices on its address in its room, its remotes (101-107).
     */
    protected IRRemoteSocketActivity openPlug() {
        ArrayList<DevicesInfoEntity> remotes = new ArrayList<>();
        for (int id = 101; id <= 107; id++) {
            remotes.add(device(id));
        }
        Intent intent = new Intent(app, IRRemoteSocketActivity.class);
        intent.putExtra("dev_iir_info", device(11));
        intent.putExtra("ir_telecontroller_Array", remotes);
        return open(IRRemoteSocketActivity.class, intent);
    }

    /** The IR codes the stand-in's plugs, modules and TV box have sent. */
    protected static JSONArray sent() {
        return Ir.sent();
    }

    /** Taps row position of a list or grid the way a finger does. */
    protected void tapItem(Activity screen, int id, int position) {
        AdapterView<?> list = screen.findViewById(id);
        assertNotNull(list);
        tapItem(list, position);
    }

    protected void tapItem(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        pass(50);
    }

    protected <T extends Activity> T open(Class<T> screen, String key, java.io.Serializable value) {
        Intent intent = new Intent(app, screen);
        intent.putExtra(key, value);
        return open(screen, intent);
    }

    private static String resource(String name) {
        try (InputStream in = Ir.class.getResourceAsStream(name)) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
