/*
 * Robolectric tests for EagleAnalyse. They drive it as the app does, then read what reaches
 * StandInServer's analytics endpoint and what remains in the local SQLite table. Each test takes a
 * new app ID so that its records stand apart from earlier tests' records on the shared server, and
 * Host.restart is called before and after each test. The helpers run the main looper while polling
 * for up to ten seconds, collect this test's records by app ID, and list their "what" kinds in
 * arrival order. The cases cover install and startup on init, each report kind and its fields, the
 * SUID fetch, storing while offline and retrying, and the server-time offset.
 */
package com.dalrerio.mixsdk.analyse.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.dalrerio.mixsdk.analyse.sdk.config.Const;
import com.dalrerio.mixsdk.analyse.sdk.entity.ActiveEntity;
import com.dalrerio.mixsdk.analyse.sdk.entity.AnalyseEntity;
import com.dalrerio.mixsdk.analyse.sdk.utils.SUIDUtils;
import com.ralnerex.plugins.coludladder.config.Config;
import com.ralnerex.plugins.coludladder.utils.CommUtils;
import com.ralnerex.plugins.resolution.Resolution;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EagleAnalyseTest {
    private static final String HOST = "http://logging.example/eagle/api/v1?sign=";
    /**
     * Starts at 9000 and is never reset, so every test in the run gets an app ID of its own.
     */
    private static final AtomicInteger APP_IDS = new AtomicInteger(9000);
    private final Context context = RuntimeEnvironment.getApplication();
    private final AnalyseEntity entity = new AnalyseEntity();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // Lowered to 100 so the repeating work runs often enough that several rounds fit into the
        // one-second wait of the offline test.
        Config.RepeatConfig.MAX_SLEEP_TIME = 100;
        Const.Eagle_Analyse_SUID_Host = "http://suid.example/gen?sign=";
        entity.setAppid(APP_IDS.incrementAndGet()); // tells this test's records apart on the server
        Host.restart();
    }

    @After
    public void tearDown() throws Exception {
        Host.restart();
    }

    /**
     * Returns true as soon as done holds, or false after about ten seconds. Each round first runs
     * the main looper's pending tasks, so posted callbacks take place.
     */
    private static boolean poll(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
        }
        return false;
    }

    /** This test's records on the analytics server, once there are n of them. */
    private List<JSONObject> sent(int n) throws Exception {
        List<JSONObject> sent = new ArrayList<JSONObject>();
        // The result of poll is not checked. On a timeout the list holds the last matches, and the
        // caller's assertion on the kinds shows what is missing.
        poll(() -> {
            // Cleared on every round because the records are read again in full, and matches would
            // otherwise be counted twice.
            sent.clear();
            for (JSONObject record : StandInServer.analyticsRecords()) {
                // optInt gives 0 for a record without app_id, which never matches because the test
                // IDs start above 9000.
                if (record.getJSONObject("data").optInt("app_id") == entity.getAppid()) {
                    sent.add(record);
                }
            }
            // At least n rather than exactly n, so extra records such as heartbeats do not hold up
            // the wait.
            return sent.size() >= n;
        });
        return sent;
    }

    /**
     * The kinds in order, as list text such as "[install, startup]", which the assertions compare
     * as strings.
     */
    private static String whats(List<JSONObject> records) throws Exception {
        List<String> whats = new ArrayList<String>();
        for (JSONObject record : records) {
            whats.add(record.getString("what"));
        }
        return whats.toString();
    }

    /** Rows in the record table, read on a connection of its own (RepeatThread shares the util's query list). */
    private long stored() {
        // Opened read-only and closed on every call, so no connection stays open between polls.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("eagle_analyse.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, "analyse_table");
        } finally {
            db.close();
        }
    }

    @Test
    public void initSendsInstallAndStartupAndALaterStartNoSecondInstall() throws Exception {
        EagleAnalyse.getInstance().initAnalyse(context, entity, true, HOST);
        assertEquals("[install, startup]", whats(sent(2)));
        assertTrue(poll(() -> stored() == 0)); // sent and deleted, so a restart sends them no more

        // A second init after Host.restart counts as a later start, so the server then holds one
        // install and two startups for this app ID.
        Host.restart();
        EagleAnalyse.getInstance().initAnalyse(context, entity, true, HOST);
        assertEquals("[install, startup, startup]", whats(sent(3)));
    }

    @Test
    public void reportsReachTheServerWithTheirFieldsAndNoneBeforeInit() throws Exception {
        // This token report comes before init and must not be sent; the seven kinds asserted below
        // include only one token.
        entity.setToken("before-init");
        EagleAnalyse.getInstance().reportToken(context, entity);
        EagleAnalyse.getInstance().initAnalyse(context, entity, true, HOST);

        entity.setUserID("u1");
        entity.setToken("t1");
        entity.setIsSuc(1);
        EagleAnalyse.getInstance().reportToken(context, entity);
        ActiveEntity active = new ActiveEntity();
        active.setCode("c1");
        active.setGuid("g1");
        active.setEvent("e1");
        EagleAnalyse.getInstance().reportActive(context, active);
        entity.setEvent(2);
        entity.setRoleID("r1");
        EagleAnalyse.getInstance().reportGameEvent(context, entity);
        entity.setOrderID("o1");
        entity.setMoney(6);
        EagleAnalyse.getInstance().reportPayment(context, entity);

        // the last "event" is the heartbeat that event 2 started (its first beat after a second)
        List<JSONObject> sent = sent(7);
        assertEquals("[install, startup, token, activation, event, payment, event]", whats(sent));
        JSONObject token = sent.get(2).getJSONObject("data");
        assertEquals("u1|t1|1", token.getString("userid") + "|" + token.getString("token") + "|" + token.getInt("success"));
        JSONObject activation = sent.get(3).getJSONObject("data");
        assertEquals("c1|g1|e1", activation.getString("code") + "|" + activation.getString("guid") + "|" + activation.getString("event"));
        assertEquals("2|r1", sent.get(4).getJSONObject("data").getInt("event") + "|" + sent.get(4).getJSONObject("data").getString("role_id"));
        // Money set as 6 arrives as 600, so the amount is multiplied by 100 before it is sent.
        assertEquals("o1|600", sent.get(5).getJSONObject("data").getString("order_id") + "|" + sent.get(5).getJSONObject("data").getInt("money"));
        // Event 5 is the code of the heartbeat record.
        assertEquals(5, sent.get(6).getJSONObject("data").getInt("event"));
    }

    @Test
    public void withNoSuidStoredOneIsObtainedSavedAndCarriedByLaterRecords() throws Exception {
        EagleAnalyse.getInstance().initAnalyse(context, entity, true, HOST);
        // Waits for the SUID fetch that init starts; load then has to give the same value as read,
        // which shows it was saved.
        assertTrue(poll(() -> !SUIDUtils.getInstance().read().isEmpty()));
        String suid = SUIDUtils.getInstance().read();
        assertEquals(suid, SUIDUtils.getInstance().load());

        EagleAnalyse.getInstance().reportToken(context, entity);
        List<JSONObject> sent = sent(3);
        assertEquals("[install, startup, token]", whats(sent));
        // The install record was made before the SUID arrived and carries none, while the later
        // token record carries the fetched value.
        assertEquals("", sent.get(0).getJSONObject("data").getString("suid"));
        assertEquals(suid, sent.get(2).getJSONObject("data").getString("suid"));
    }

    @Test
    public void recordsStoredWhileTheServerIsUnreachableStayAndGoOutOnceItAnswers() throws Exception {
        System.setProperty("http.proxyPort", "1"); // nothing listens there
        // another port than HOST's, so no connection kept open from earlier tests reaches the server
        EagleAnalyse.getInstance().initAnalyse(context, entity, true, "http://logging.example:81/eagle/api/v1?sign=");
        long end = System.currentTimeMillis() + 1000; // several upload rounds fail meanwhile
        // This poll only lets time pass while the looper runs; its result is not checked.
        poll(() -> System.currentTimeMillis() > end);
        // Install and startup both remain in the table after the failed rounds.
        assertEquals(2L, stored());
        // sent(0) returns at once, so this checks that nothing for this app ID has arrived.
        assertEquals(0, sent(0).size());

        // Once StandInServer starts again, the stored pair goes out and the table empties.
        StandInServer.start();
        assertEquals("[install, startup]", whats(sent(2)));
        assertTrue(poll(() -> stored() == 0));
    }

    @Test
    public void timesMoveByTheServerOffsetOnlyBeyondThirtySecondsEitherWay() throws Exception {
        long now = System.currentTimeMillis();
        // A server time 20 seconds ahead gives an offset of 0, because differences within thirty
        // seconds are ignored.
        assertEquals(0, CommUtils.getServiceTimeAndLocalTimeInterval(now + 20000));
        long offset = CommUtils.getServiceTimeAndLocalTimeInterval(now + 60000);
        // 60 seconds ahead gives about 60000; the lower bound allows for the time that passes
        // between reading now and the call.
        assertTrue(offset > 59000 && offset <= 60000);
        long behind = CommUtils.getServiceTimeAndLocalTimeInterval(now - 60000);
        // A server 60 seconds behind gives a negative offset of about the same size.
        assertTrue(behind > -61000 && behind <= -60000);

        JSONObject record = new JSONObject("{\"when\":1000,\"data\":{\"timestamp\":2000}}");
        // With an offset of 60000, "when" 1000 becomes 61000 and "timestamp" 2000 becomes 62000,
        // and the record is changed in place.
        Resolution.resolution(record, "60000");
        assertEquals(61000, record.getLong("when"));
        assertEquals(62000, record.getJSONObject("data").getLong("timestamp"));
    }
}
