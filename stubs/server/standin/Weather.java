package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the weather HTTP service the home tab asks (HttpAddress.weather_url, a POST with
 * the form field data={"cId":"CN<weather id>","day":1} or {"log":lng,"lat":lat,"day":1}). It
 * answers {"weathers":[{nowTmp,tmpMin,tmpMax,weatherType,windSc,windDir,qlty,pm25}]} for the city
 * asked, or for the city nearest to the coordinates, from weather.json beside this file; a city it
 * does not know gets an empty list. One server per process, on loopback; the app finds it through
 * its setting jiatianxia.weather.url (see {@link #url()}).
 */
public final class Weather {

    static final String PATH = "/weather/queryWeather";

    private static HttpServer server;
    private static JSONArray cities;

    private Weather() {
    }

    /** Starts the service once per process (port 0: any free port). */
    static synchronized void start(int port) {
        if (server != null) {
            return;
        }
        try {
            cities = StandIn.seed("weather.json").getJSONArray("cities");
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext(PATH, Weather::answer);
        server.start();
        StandIn.log("weather service on " + url());
    }

    /** The address to give the app as jiatianxia.weather.url. */
    public static synchronized String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        JSONObject asked = null;
        for (String field : read(exchange.getRequestBody()).split("&")) {
            if (field.startsWith("data=")) {
                asked = StandIn.parse(URLDecoder.decode(field.substring(5), "UTF-8"));
            }
        }
        JSONArray weathers = new JSONArray();
        JSONObject city = asked == null ? null : city(asked);
        if (city != null) {
            JSONObject today = new JSONObject(true);
            today.putAll(city.getJSONObject("today"));
            weathers.add(today);
        }
        StandIn.log("weather <- " + asked + ": " + (city == null ? "no such city" : city.getString("name")));
        JSONObject reply = new JSONObject(true);
        reply.put("weathers", weathers);
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The city of cId, else the one nearest to log/lat. */
    private static synchronized JSONObject city(JSONObject asked) {
        String id = asked.getString("cId");
        if (id != null) {
            for (int i = 0; i < cities.size(); i++) {
                if (id.equals(cities.getJSONObject(i).getString("cId"))) {
                    return cities.getJSONObject(i);
                }
            }
            return null;
        }
        if (asked.get("log") == null || asked.get("lat") == null) {
            return null;
        }
        double lng = asked.getDoubleValue("log");
        double lat = asked.getDoubleValue("lat");
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < cities.size(); i++) {
            JSONObject city = cities.getJSONObject(i);
            double d = Math.pow(city.getDoubleValue("lng") - lng, 2) + Math.pow(city.getDoubleValue("lat") - lat, 2);
            if (d < best) {
                best = d;
                nearest = city;
            }
        }
        return nearest;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
