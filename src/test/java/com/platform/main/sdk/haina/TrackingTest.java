/*
 * Tests the tracking event path in three layers: the plain HainaDBHelper store, the encrypted
 * DBCipherManager store, and HainaReport, which keeps events in the encrypted store and posts them
 * to a mock server as one signed form batch. The third test steers its server with a shared flag
 * and with the batch contents. The server first drops the connection, then gives a slow success
 * for one batch and a 500 for another, so the test can check which stored rows each answer
 * removes. HainaReport gets its key and host through GameConfigObject, with the host set through
 * TestConfig.
 */
package com.platform.main.sdk.haina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.branefen.http.HttpParams;
import com.branefen.utils.Utils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import newsdk.base.GameConfigObject;
import newsdk.base.TestConfig;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /**
     * Rows differ only in timestamp, content and a sign built from the timestamp, so 101 gives
     * s101 and a sign read back shows which row it came from.
     */
    private static HainaBean bean(String timestamp, String content) {
        HainaBean bean = new HainaBean();
        bean.setTimestamp(timestamp);
        bean.setUrl("http://track/c.gif?");
        bean.setAppid("demo");
        bean.setContent(content);
        bean.setSign("s" + timestamp);
        return bean;
    }

    @Test
    public void plainStoreKeepsTenAtMostAndDeletesByTimestamp() {
        HainaDBHelper helper = new HainaDBHelper(RuntimeEnvironment.getApplication());
        // The timestamps are strings from 101 to 1012; twelve inserts leave ten rows with 101
        // still first, so the earliest row is not the one that goes.
        for (int i = 1; i <= 12; i++) {
            helper.insertData(bean("10" + i, "[{\"n\":" + i + "}]"));
        }
        assertEquals(10, helper.queryAllData().size());
        HainaBean first = helper.queryFirstData();
        assertEquals("101", first.getTimestamp());
        assertEquals("[{\"n\":1}]", first.getContent());
        assertEquals("s101", first.getSign());
        // The delete goes by timestamp string, so 102 becomes the first row.
        helper.deleteData("101");
        assertEquals("102", helper.queryFirstData().getTimestamp());
        // a second helper on the same file works
        assertEquals("102", new HainaDBHelper(RuntimeEnvironment.getApplication()).queryFirstData().getTimestamp());
    }

    @Test
    public void encryptedStoreInsertsQueriesAndDeletesById() {
        // Rows come back in insert order with a generated id, and the delete below goes by that id
        // rather than by timestamp.
        DBCipherManager manager = new DBCipherManager(RuntimeEnvironment.getApplication());
        manager.insertData(bean("1", "[{\"a\":1}]"));
        manager.insertData(bean("2", "[{\"b\":2}]"));
        Vector<HainaBean> rows = manager.queryAllData();
        assertEquals(2, rows.size());
        assertEquals("[{\"b\":2}]", rows.get(1).getContent());
        assertEquals("demo", rows.get(1).getAppid());
        assertNull(rows.get(1).getSign());   // the encrypted table keeps no sign
        manager.deleteData(String.valueOf(rows.get(0).getId()));
        rows = manager.queryAllData();
        assertEquals(1, rows.size());
        assertEquals("2", rows.get(0).getTimestamp());
    }

    /**
     * Splits a form body on & and then on the first = of each pair, URL-decoding both sides; for
     * example, data=%5B1%5D&r=1 gives data [1] and r 1.
     */
    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return fields;
    }

    @Test
    public void eventsAreStoredThenSentAsOneSignedBatchUntilTheServerAnswers() throws Exception {
        // Starts as true, so the first round is cut off at the socket and its rows must stay
        // stored.
        final AtomicBoolean fail = new AtomicBoolean(true);
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String data;   // read from a copy: the test reads the body too
                try {
                    data = form(request.getBody().clone().readUtf8()).get("data");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                // The checks run in this order: a batch holding both e1 and e3 is refused, while
                // one holding e1 without e3, the e1 and e2 batch, gets the slow reply.
                if (fail.get()) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
                } else if (data.contains("{\"e\":1}") && data.contains("{\"e\":3}")) {
                    return new MockResponse().setResponseCode(500);
                } else if (data.contains("{\"e\":1}")) {   // answered after the next round has gone
                    // Headers go out at once, but the three-byte body starts after 5 s and then
                    // trickles one byte every 5 s, so the client is still waiting when the next
                    // round goes.
                    return new MockResponse().setBody("ok!").setBodyDelay(5, TimeUnit.SECONDS).throttleBody(1, 5, TimeUnit.SECONDS);
                }
                return new MockResponse().setBody("ok");
            }
        });
        server.start();
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The config asset is loaded first so that track_key can be read, and that key is used
        // below to check the sign.
        GameConfigObject.getInstance().getProperties(activity);
        String key = GameConfigObject.getInstance().get("track_key");
        String host = server.url("/").toString();
        // The trailing slash of the server URL is cut off before the URL is stored as track_host.
        TestConfig.put("track_host", host.substring(0, host.length() - 1));

        HainaReport report = HainaReport.getInstance();
        report.init(activity);
        // Only the first and last of these four calls are stored, as the count of two below
        // confirms.
        report.addRetention("[{\"e\":1}]");
        report.addRetention("]");                                  // shorter than 2
        report.addRetention(host, "", key, "[{\"e\":9}]");       // no game name
        report.addRetention("[{\"e\":2}]");

        // The first round goes out within 20 s and is cut off by the server.
        assertTrue(server.takeRequest(20, TimeUnit.SECONDS) != null);
        // Gives the failed round time to finish before the stored rows are counted.
        Thread.sleep(1000);
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(2, new DBCipherManager(context).queryAllData().size());   // the failed batch stays
        // Drains the retries so that the next takeRequest sees a new round.
        while (server.takeRequest(0, TimeUnit.SECONDS) != null) {
            // okhttp's own retries of the failed round
        }
        fail.set(false);

        // With the flag cleared, the next round carries both stored events joined into one JSON
        // array, with r set to 1 and c as the sign.
        RecordedRequest request = server.takeRequest(15, TimeUnit.SECONDS);
        assertEquals("/c.gif?", request.getPath());
        Map<String, String> fields = form(request.getBody().clone().readUtf8());
        assertEquals("demo", fields.get("appId"));
        assertEquals("[{\"e\":1},{\"e\":2}]", fields.get("data"));
        assertEquals("1", fields.get("r"));
        // Rebuilding the sign from appId, data and r with track_key shows that c covers exactly
        // these three fields.
        HttpParams signed = new HttpParams();
        signed.put("appId", "demo");
        signed.put("data", fields.get("data"));
        signed.put("r", "1");
        assertEquals(Utils.getSign(signed, key), fields.get("c"));

        // an event stored while that answer is on its way goes in the next round, which the server refuses
        report.addRetention("[{\"e\":3}]");
        // The three-event batch gets the 500, so none of its rows are removed.
        assertEquals("[{\"e\":1},{\"e\":2},{\"e\":3}]", form(server.takeRequest(15, TimeUnit.SECONDS).getBody().clone().readUtf8()).get("data"));
        // the late answer deletes its own batch alone, the refusal nothing
        assertEquals("[{\"e\":3}]", form(server.takeRequest(15, TimeUnit.SECONDS).getBody().clone().readUtf8()).get("data"));
        // Polls for up to 5 s, because deletes follow answers that arrive in the background.
        long deadline = System.currentTimeMillis() + 5000;
        while (!new DBCipherManager(context).queryAllData().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertTrue(new DBCipherManager(context).queryAllData().isEmpty());
        server.shutdown();
    }
}
