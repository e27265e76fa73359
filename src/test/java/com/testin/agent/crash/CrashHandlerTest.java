/*
 * Robolectric tests for CrashHandler as the default uncaught-exception handler, put in front of a
 * lambda that records whatever is passed on. Reports are posted as JSON arrays to a LocalServer at
 * /cpi/crash, and the server's reply is set with crashAnswer. Reports not accepted are expected in
 * CrashStore. newSession builds a fresh handler while the store on disk is kept.
 */
package com.testin.agent.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Process;

import com.prilefen.cricket.Host;
import com.testin.agent.util.CrashStore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Throwable> passedOn = new ArrayList<Throwable>();
    private LocalServer server;

    /**
     * The private static instance is cleared by reflection so getInstance builds a new handler.
     * The recording lambda must be the default before that call, since the tests expect crashes to
     * be passed on to it.
     */
    @Before
    public void install() throws Exception {
        Field instance = CrashHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn.add(ex));
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(app));
        // TYPE_WIFI makes the network available; the offline test passes -1 instead.
        Host.network(ConnectivityManager.TYPE_WIFI);
    }

    @Before
    public void startServer() throws Exception {
        server = new LocalServer(18080);
    }

    @After
    public void stop() {
        server.stop();
    }

    private void crash(String message) {
        // The default handler is called directly on the current thread, so no thread actually
        // dies.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException(message));
    }

    private JSONArray posted() throws Exception {
        String request = server.received.poll(5, TimeUnit.SECONDS);
        assertTrue(request.startsWith("/cpi/crash ["));
        return new JSONArray(request.substring("/cpi/crash ".length()));
    }

    private void newSession() throws Exception {
        install();
        // Also sets the answer {"en":0}, which is expected to let the store shrink; other answers
        // keep every report.
        server.crashAnswer = "{\"en\":0}";
    }

    @Test
    public void crashIsSentBeforePreviousHandlerAndOnlyOnce() throws Exception {
        crash("boom");
        JSONObject report = posted().getJSONObject(0);
        assertEquals("submit", report.getString("action"));
        assertEquals(10, report.getJSONObject("data").getInt("type"));
        assertTrue(report.getJSONObject("data").getString("message").contains("boom"));
        assertEquals(1, passedOn.size());

        // A second crash on the same handler must kill the process, post nothing within 300 ms,
        // and not reach the previous handler.
        crash("again");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(1, passedOn.size());
        assertNull(server.received.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void unsentCrashIsStoredAndResentWithTheNextReport() throws Exception {
        Host.network(-1);
        crash("offline");
        assertNull(server.received.poll(300, TimeUnit.MILLISECONDS));
        assertEquals(1, CrashStore.load(app).size());

        newSession();
        server.crashAnswer = "{\"en\":1}";
        crash("refused");
        // The refused report is posted together with the stored one. Both are kept, and the first,
        // now a stored report, shows one failure.
        assertEquals(2, posted().length());
        assertEquals(2, CrashStore.load(app).size());
        assertEquals(1, CrashStore.load(app).get(0).toJson().getInt("failures"));

        newSession();
        server.crashAnswer = "";
        crash("empty answer");
        posted();
        assertEquals(3, CrashStore.load(app).size());

        newSession();
        crash("accepted");
        JSONArray batch = posted();
        // The new crash comes first in the batch and the stored offline report after it. The store
        // then drops from three reports to two.
        assertTrue(batch.getJSONObject(1).getJSONObject("data").getString("message").contains("offline"));
        assertEquals(2, CrashStore.load(app).size());
    }

    @Test
    public void reportModeOneOnlyStores() throws Exception {
        // Report mode 1 in the application meta-data is expected to keep the crash in the store
        // and post nothing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("testin.report_mode", 1);
        crash("stored");
        assertEquals(1, CrashStore.load(app).size());
        assertNull(server.received.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void caughtExceptionIsReportedOnce() throws Exception {
        CrashHandler handler = CrashHandler.getInstance(app);
        handler.reportAsync(0, "caught", "at Game.play");
        JSONObject report = posted().getJSONObject(0);
        assertEquals("exception", report.getString("action"));
        assertEquals(11, report.getJSONObject("data").getInt("type"));
        // A second caught exception on the same handler sends nothing, yet a later crash is still
        // submitted and passed on.
        handler.reportAsync(0, "caught again", "");
        assertNull(server.received.poll(300, TimeUnit.MILLISECONDS));

        crash("later");
        assertEquals("submit", posted().getJSONObject(0).getString("action"));
        assertEquals(1, passedOn.size());
    }

    @Test
    public void agentErrorsAreReportedAndTheirFailuresOnlyLogged() throws Exception {
        server.crashAnswer = "not json";
        crash("bad answer");
        posted();
        // An unreadable answer leads to a second request whose body names the JSONException; the
        // crash itself stays stored.
        String agentError = server.received.poll(5, TimeUnit.SECONDS);
        assertTrue(agentError.startsWith("/cpi/crash {\"et\":\"org.json.JSONException"));
        assertEquals(1, CrashStore.load(app).size());

        server.stop();
        CrashHandler.reportException(new Exception("agent"));
    }
}
