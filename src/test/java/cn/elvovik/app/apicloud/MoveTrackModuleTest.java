/*
 * Checks MoveTrackModule end to end against a local HTTP server. Each test starts the module with
 * params, idles the main looper so the service binds, feeds fixes through MoveTrackExample.feed
 * and reads what the module uploaded. The server handler records every POST into a queue, and
 * nextPost drains it with a timeout because uploads happen off the test thread. Replies from every
 * call land in one list in call order, so tests assert them by index. JUnit makes a fresh instance
 * per test, so each test has its own module, server, reply list and fix clock.
 */
package cn.elvovik.app.apicloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.LocationManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoveTrackModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MoveTrackModule module = new MoveTrackModule(new UZWebView(app));
    private final List<JSONObject> replies = new ArrayList<>();
    /** Each POST the server takes: its X-Token header, Content-Type, body and client port. */
    private final BlockingQueue<String[]> posts = new LinkedBlockingQueue<>();
    private HttpServer server;
    /**
     * Elapsed clock of the fed fixes; it only grows, even across a stop and a new start within one
     * test.
     */
    private long fixNanos;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which call reads back into each URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            posts.add(new String[] {exchange.getRequestHeaders().getFirst("X-Token"),
                    exchange.getRequestHeaders().getFirst("Content-Type"),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                    String.valueOf(exchange.getRemoteAddress().getPort())});
            // The length of 2 matches the two bytes of "ok", so the client can read the body to
            // its end.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private UZModuleContext call(String params) throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/track";
        return new UZModuleContext(new JSONObject(params.replace('\'', '"').replace("URL", url)), app, replies::add);
    }

    private void start(String params) throws Exception {
        module.jsmethod_startLocation(call(params));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void stop() throws Exception {
        module.jsmethod_stopLocation(call("{}"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void feed(String provider, double latitude, float speed) {
        // Fixes are 10 s apart on the elapsed clock so the interval check lets each through; the
        // longitude is always 120.2.
        MoveTrackExample.feed(app, provider, latitude, 120.2, speed, fixNanos += 10_000_000_000L);
    }

    private String reply(int i) {
        // A reply without a code reads as 0 here.
        return replies.get(i).optInt("code") + " " + replies.get(i).optString("msg");
    }

    private String[] nextPost() throws InterruptedException {
        // Waits up to 10 s and fails the test if no upload comes.
        String[] post = posts.poll(10, TimeUnit.SECONDS);
        assertNotNull("no upload", post);
        return post;
    }

    private static Map<String, String> form(String[] post) {
        assertEquals("application/x-www-form-urlencoded", post[1]);
        Map<String, String> form = new HashMap<>();
        // Every pair must contain '=': split with limit 2 keeps any further '=' in the value, and
        // a pair without one throws.
        for (String pair : post[2].split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return form;
    }

    @Test
    public void startLocationBindsAndUploadsEachFixAsForm() throws Exception {
        start("{'url':'URL','dataType':'key-value','prefix':'loc_','data':{'uid':7},'headers':{'X-Token':'abc'}}");
        assertEquals("2 服务启动成功", reply(0));

        feed(LocationManager.GPS_PROVIDER, 30.1, 10);
        String[] post = nextPost();
        Map<String, String> form = form(post);
        assertEquals("abc", post[0]);
        // With key-value and prefix loc_, only the fix's fields get the prefix; the extra data
        // keeps its own key, uid.
        assertEquals("30.1000", form.get("loc_latitude"));
        assertEquals("120.2000", form.get("loc_lontitude"));
        // 61 is the stub's GPS type, and 36.0 is the fed 10 m/s times 3.6.
        assertEquals("61", form.get("loc_locType"));
        assertEquals("36.0", form.get("loc_speed"));
        assertEquals("7", form.get("uid"));

        Thread.sleep(1000); // the first upload reads and closes its response
        feed(LocationManager.GPS_PROVIDER, 30.3, 0);
        String[] second = nextPost();
        assertEquals("30.3000", form(second).get("loc_latitude"));
        // Equal client ports mean both POSTs came over one kept-alive connection.
        assertEquals("the first response is closed and its connection reused", post[3], second[3]);
    }

    @Test
    public void jsonUploadNestsFixUnderLocationOrPrefix() throws Exception {
        // Without dataType the body is JSON: the data fields sit at the top level and the fix sits
        // under location.
        start("{'url':'URL','data':{'uid':7}}");
        feed(LocationManager.GPS_PROVIDER, 30.1, 0);
        String[] post = nextPost();
        assertTrue(post[1].startsWith("application/json"));
        JSONObject body = new JSONObject(post[2]);
        assertEquals(7, body.getInt("uid"));
        assertEquals("30.1000", body.getJSONObject("location").getString("latitude"));
        stop();

        // After a stop and a new start, the prefix replaces location as the key of the fix.
        start("{'url':'URL','dataType':'json','prefix':'pos'}");
        feed(LocationManager.GPS_PROVIDER, 30.2, 0);
        body = new JSONObject(nextPost()[2]);
        assertFalse(body.has("location"));
        assertEquals("30.2000", body.getJSONObject("pos").getString("latitude"));
    }

    @Test
    public void startLocationRefusesBadParamsWithoutBinding() throws Exception {
        // None of these needs the looper idled to reply, because each refusal comes before any
        // bind; the replies keep the call order below.
        start("{'url':' '}");
        start("{'url':'URL','dataType':'xml'}");
        start("{'url':'URL','coorType':'wgs84'}");
        start("{'url':'URL','scanSpan':0}");
        assertEquals("-1 url不能为空", reply(0));
        assertEquals("-1 dataType目前只支持json或key-value", reply(1));
        assertEquals("-1 coorType目前只支持bd09ll、gcj02和bd09三种类型", reply(2));
        assertEquals("-1 scanSpan必需大于0", reply(3));
        // Exactly one reply per refused call, and none of them reports a started service.
        assertEquals(4, replies.size());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void startLocationAnswersItsStatusWhileBindingAndConnected() throws Exception {
        // The first call is not idled, so the bind is still pending when the second call replies
        // 1; its idle then connects and gives the success reply, and the third call finds the
        // service connected.
        module.jsmethod_startLocation(call("{'url':'URL'}"));
        start("{'url':'URL'}");
        start("{'url':'URL'}");
        assertEquals("1 服务启动中", reply(0));
        assertEquals("2 服务启动成功", reply(1));
        assertEquals("2 服务已启动", reply(2));
    }

    @Test
    public void stopLocationEndsUploadsAndStartBindsAnew() throws Exception {
        start("{'url':'URL'}");
        stop();
        feed(LocationManager.GPS_PROVIDER, 30.1, 0);
        // Nothing is posted within 1 s, so a fix that arrives after stop is not uploaded.
        assertNull(posts.poll(1, TimeUnit.SECONDS));

        start("{'url':'URL'}");
        // Index 1, not 2, because stop added no reply.
        assertEquals("2 服务启动成功", reply(1));
        feed(LocationManager.GPS_PROVIDER, 30.2, 0);
        assertEquals("30.2000", new JSONObject(nextPost()[2]).getJSONObject("location").getString("latitude"));
    }

    @Test
    public void networkFixSendsNoSpeed() throws Exception {
        // With openGPS false, the fix has to come from the network provider to reach the module.
        start("{'url':'URL','dataType':'key-value','openGPS':false}");
        feed(LocationManager.NETWORK_PROVIDER, 30.1, 10);
        Map<String, String> form = form(nextPost());
        // 161 is the stub's network type.
        assertEquals("161", form.get("locType"));
        // The stub still reports 36 km/h for this fix, so the 0 comes from the module leaving out
        // speed for network fixes.
        assertEquals("0", form.get("speed"));
    }
}
