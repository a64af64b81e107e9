/*
 * Checks the three call-log tabs end to end under Robolectric. startServer runs a local HTTP
 * server on a free port and publishes its address in the main_url system property. Each test then
 * stores data_info in AppPrefs the way a sign-in would, starts MainActivity, and calls show or
 * settle so fetches finish before it looks. The server records every request body in requests and
 * answers with two entries built from the requested mode, shaped by the shared status and
 * entryWithoutKey fields, so tests can check both what the app sends and how it lists or rejects
 * the reply.
 */
package com.example.ivrcalllogs10_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The three tabs' lists and dialing, against a get_logs server on 127.0.0.1 that the test starts. */
@RunWith(RobolectricTestRunner.class)
public class CallLogsTest {
    /**
     * MODES, LISTS and the tab index share one order: tab 0 is ivr with listViewIvr, 1 is bulk, 2
     * is missed, matching the pager's page order.
     */
    private static final String[] MODES = {"ivr", "bulk", "missed"};
    private static final int[] LISTS = {R.id.listViewIvr, R.id.listViewBulk, R.id.listViewMissed};

    /**
     * Synchronized because the server's thread adds bodies while the test thread reads and clears
     * them.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The HTTP code sent with an otherwise successful reply; volatile because tests change it
     * between fetches that the server's thread serves.
     */
    private volatile int status = 200;
    /**
     * When true, the second entry is sent without its press_key field.
     */
    private volatile boolean entryWithoutKey;
    private HttpServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for main_url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/get_logs", exchange -> {
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                requests.add(body);
                // A body that is not JSON or has no mode throws here and gets a 400 with no body
                // from the catch.
                String mode = new JSONObject(body).getString("mode");
                // Both entries carry the mode in their number, such as ivr-1 and ivr-2, so each
                // tab's rows can be told apart; the second has an empty press_key.
                JSONArray data = new JSONArray()
                        .put(entry("2024-01-05 12:30:00", mode + "-1", "5", "NO-ANSWER"))
                        .put(entry("2024-01-05 09:07:00", mode + "-2", "", "BUSY"));
                if (entryWithoutKey) {
                    data.getJSONObject(1).remove("press_key");
                }
                // The JSON always says success, so a failing test exercises the HTTP code or the
                // missing key alone.
                byte[] reply = new JSONObject().put("status", "success").put("data", data).toString()
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            } catch (Exception e) {
                exchange.sendResponseHeaders(400, -1);
            }
        });
        server.start();
        System.setProperty("main_url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // Clearing main_url keeps a later run from reaching a port that is now closed.
        server.stop(0);
        System.clearProperty("main_url");
    }

    private static JSONObject entry(String date, String number, String key, String status) throws Exception {
        return new JSONObject().put("crate_date", date).put("mobile_number", number)
                .put("press_key", key).put("call_status", status);
    }

    /**
     * commit writes synchronously, so data_info is in place before the activity reads it; a null
     * value removes the key.
     */
    private void signIn(String dataInfo) {
        RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit()
                .putString("data_info", dataInfo).commit();
    }

    /** Lets queued fetches finish (AsyncTask runs them one at a time) and their lists be set. */
    static void settle() throws Exception {
        // This first idle runs main-thread work, such as creating fragments that start fetches.
        // The no-op queued on SERIAL_EXECUTOR can only run after every earlier task there, so the
        // open latch means those fetches are done. The last idle then delivers their results to
        // the lists.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Selecting the page lets the pager create that tab's fragment; after settle its list must
     * have an adapter, or the assertion fails naming the mode.
     */
    private ListView show(int tab) throws Exception {
        ((ViewPager) controller.get().findViewById(R.id.viewPager)).setCurrentItem(tab);
        settle();
        ListView list = controller.get().findViewById(LISTS[tab]);
        assertNotNull(MODES[tab], list.getAdapter());
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachTabSendsItsModeAndListsTheReply() throws Exception {
        signIn("{\"user_id\":\"7\"}");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (int tab = 0; tab < 3; tab++) {
            ListView list = show(tab);
            String mode = MODES[tab];
            // The body is compared as an exact string: mode, then user_id from data_info, then
            // next_number 0 for the first page, in that key order.
            assertTrue(mode, requests.contains("{\"mode\":\"" + mode + "\",\"user_id\":\"7\",\"next_number\":\"0\"}"));
            ListAdapter adapter = list.getAdapter();
            assertEquals(2, adapter.getCount());
            View noon = adapter.getView(0, null, list);
            assertEquals(mode + "-1", text(noon, R.id.textView1));
            // The reply's 12:30:00 must show as 12:30 PM and 09:07:00 as 9:07 AM, so the hour
            // loses its leading zero and the date is reordered day first.
            assertEquals("05-01-2024 12:30 PM", text(noon, R.id.textView2));
            // A key of 5 shows as "Key pressed 5", and an empty key shows as empty text; statuses
            // change to sentence case, so NO-ANSWER becomes No-answer and BUSY becomes Busy.
            assertEquals("Key pressed 5", text(noon, R.id.textView3));
            assertEquals("No-answer", text(noon, R.id.textView4));
            View morning = adapter.getView(1, null, list);
            assertEquals(mode + "-2", text(morning, R.id.textView1));
            assertEquals("05-01-2024 9:07 AM", text(morning, R.id.textView2));
            assertEquals("", text(morning, R.id.textView3));
            assertEquals("Busy", text(morning, R.id.textView4));
        }
    }

    @Test
    public void tappingARowDialsItsNumber() throws Exception {
        signIn("{\"user_id\":\"7\"}");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (int tab = 0; tab < 3; tab++) {
            // Position 1 taps the second row, so the dial intent must carry that tab's mode-2
            // number.
            show(tab).performItemClick(null, 1, 1);
            Intent dial = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:" + MODES[tab] + "-2", dial.getDataString());
        }
    }

    @Test
    public void withoutUserIdAsksToSignInAndSendsNothing() throws Exception {
        // Covers both no stored data_info (null removes the key) and data_info without a user_id.
        for (String dataInfo : new String[] {null, "{\"name\":\"a\"}"}) {
            ShadowToast.reset();
            signIn(dataInfo);
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            settle();
            assertEquals("Please sign in to Application", ShadowToast.getTextOfLatestToast());
            // An empty list proves that no tab created at start sent a fetch.
            assertTrue(requests.isEmpty());
        }
    }

    @Test
    public void ivrAndMissedFetchAgainOnResume() throws Exception {
        signIn("{\"user_id\":\"7\"}");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // From page 1 the pager keeps its neighbours too, so all three fragments exist when the
        // resume below runs; Bulk is not checked either way.
        show(1);
        // Cleared so only fetches caused by the resume count.
        requests.clear();
        controller.pause().resume();
        settle();
        assertTrue(requests.toString(), requests.contains("{\"mode\":\"ivr\",\"user_id\":\"7\",\"next_number\":\"0\"}"));
        assertTrue(requests.toString(), requests.contains("{\"mode\":\"missed\",\"user_id\":\"7\",\"next_number\":\"0\"}"));
    }

    @Test
    public void failedRepliesLeaveTheListAsItWas() throws Exception {
        signIn("{\"user_id\":\"7\"}");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = show(0);
        ListAdapter before = list.getAdapter();
        // A 500 carrying a success body must leave the very same adapter object in place.
        status = 500;
        controller.pause().resume();
        settle();
        assertSame(before, list.getAdapter());
        status = 200;
        // Next, a 200 reply whose second entry lacks press_key must also be dropped as a whole.
        entryWithoutKey = true;
        controller.pause().resume();
        settle();
        assertSame(before, list.getAdapter());
        // The count confirms both resumes did send an ivr request, so the unchanged adapter comes
        // from rejecting the replies, not from a fetch that never happened.
        assertEquals(4, requests.stream().filter(body -> body.contains("\"ivr\"")).count());
    }
}
