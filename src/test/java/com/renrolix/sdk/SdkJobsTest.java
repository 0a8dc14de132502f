/*
 * Each test starts a fresh server on a free port and points GlobalConfig at it; since GlobalConfig
 * is static and shared, tests set the values they rely on. Async jobs are awaited by polling the
 * server's records or the saved state, login on a latch. Fixed sleeps then check that nothing more
 * arrives.
 */
package com.renrolix.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renrolix.sdk.model.Yx3xAchievementModel;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/** Each SDK job against the stand-in server, started here on a free local port. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    /**
     * resolve rewrites this host to the local server at each send.
     */
    private static final String LOGIN_URL = "https://passport.gamesdk.example" + SdkServer.LOGIN_PATH;
    private SdkServer server;

    @Before
    public void startServer() throws Exception {
        server = SdkServer.startDemo(0);
        GlobalConfig.serverAddress = server.getAddress();
        GlobalConfig.gameId = "1001";
        // The identity key written by checkedHoursAgo, identity_player, follows from this user
        // name.
        GlobalConfig.userName = "player";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Checks every 50 ms and fails after 400 tries, about 20 seconds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int wait = 0; !done.getAsBoolean(); wait++) {
            assertTrue("timed out", wait < 400);
            Thread.sleep(50);
        }
    }

    /** Records each callback as a line; done when the login ends in success or error. */
    static class Login implements LoginRequester.LoginCallback {
        /**
         * Synchronized because the callbacks arrive on worker threads while the test thread reads
         * the list.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Only onLoginSuccess and onError count it down, so a login that ends in neither times
         * out.
         */
        final CountDownLatch done = new CountDownLatch(1);

        static List<String> run(String url, String user, String password) throws InterruptedException {
            Login login = new Login();
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("username", user));
            params.add(new BasicNameValuePair("password", password));
            params.add(new BasicNameValuePair("remember", "1"));
            LoginRequester.request(url, params, login);
            // Fails the test when login gives no result within 20 seconds.
            assertTrue(login.done.await(20, TimeUnit.SECONDS));
            return login.events;
        }

        public void onStart2() {
            events.add("start");
        }

        public void onFinish() {
            events.add("finish");
        }

        public void onCancel() {
            events.add("cancel");
        }

        public void onLoginSuccess(String userId, String token) {
            // Only records whether a token came, so expected lines do not depend on its value.
            events.add("success " + userId + " " + (token.length() > 0));
            done.countDown();
        }

        public void onError(int errCode, String errMessage) {
            events.add("error " + errCode);
            done.countDown();
        }

        public void onIdentityRequired(boolean isNoticeCheck) {
            events.add("identity " + isNoticeCheck);
        }

        public void saveCredentials(String userName, String password) {
            events.add("save " + userName + " " + password);
        }
    }

    /** Moves the last identity check that many hours back. */
    private static void checkedHoursAgo(int hours) {
        // Writes the same preferences file and key that IconCache.getIdentityCheckTime reads. The
        // L keeps the product a long: in int, 597 × 3600000 = 2,149,200,000 would overflow, so
        // anything past 596 hours would break.
        Yx3xApplication.context.getSharedPreferences("yx3x_icon_cache", Context.MODE_PRIVATE).edit()
                .putLong("identity_player", System.currentTimeMillis() - hours * 3600000L).apply();
    }

    @Test
    public void loginSucceedsAndAsksForIdentityOnlyAfterSixHours() throws Exception {
        // The order the test expects: start, finish, saved credentials, then success; a user with
        // no stored check is not asked for identity.
        List<String> expected = List.of("start", "finish", "save player secret", "success player true");
        assertEquals(expected, Login.run(LOGIN_URL, "player", "secret"));
        // No log line may contain the password.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("secret"));
        }
        // Five hours since the last check gives no identity event.
        checkedHoursAgo(5);
        assertEquals(expected, Login.run(LOGIN_URL, "player", "secret"));
        // Seven hours gives an identity event before success, so the limit lies between five and
        // seven hours.
        checkedHoursAgo(7);
        assertEquals(List.of("start", "finish", "save player secret", "identity false", "success player true"),
                Login.run(LOGIN_URL, "player", "secret"));
        // A further login expects no identity event, which holds only if the check time stored for
        // player was moved forward.
        assertEquals(expected, Login.run(LOGIN_URL, "player", "secret"));
    }

    @Test
    public void loginReportsServerErrorAndNetworkFailure() throws Exception {
        // The test expects the server to refuse a wrong password with code 1001.
        assertEquals(List.of("start", "finish", "error 1001"), Login.run(LOGIN_URL, "player", "wrong"));
        // With the server stopped, the connection fails and the test expects the -5000 network
        // failure code.
        server.stop();
        assertEquals(List.of("start", "finish", "error -5000"), Login.run(LOGIN_URL, "player", "secret"));
    }

    @Test
    public void debugReportIsHeldUntilEnabledAndSentOnce() throws Exception {
        GlobalConfig.debugReportEnabled = false;
        // Reporting is off, so this report is held; after half a second the server has none.
        DebugReporter.report(1, "held");
        Thread.sleep(500);
        assertEquals(0, server.getReports(SdkServer.DEBUG_PATH).size());

        GlobalConfig.debugReportEnabled = true;
        Yx3xAchievementModel role = new Yx3xAchievementModel("r1", "Hero", "s1", "Server 1", 3, 100, 200, 2, "u1");
        // Once reporting is on, the held report and this one both reach the server, two in all.
        DebugReporter.report(2, "role", role);
        await(() -> server.getReports(SdkServer.DEBUG_PATH).size() == 2);
        List<String> names = new ArrayList<String>();
        for (Map<String, String> report : server.getReports(SdkServer.DEBUG_PATH)) {
            names.add(report.get("iname"));
            if (report.get("iname").equals("role")) {
                // The role model is expected to arrive as JSON in data, with its name under
                // roleName.
                assertTrue(report.get("data").contains("\"roleName\":\"Hero\""));
            }
        }
        // Sorted because the two reports may arrive in either order.
        Collections.sort(names);
        assertEquals(List.of("held", "role"), names);

        Thread.sleep(1500);
        // The same report sent again is expected not to reach the server, so after 1.5 seconds the
        // count is still two.
        DebugReporter.report(2, "role", role);
        Thread.sleep(1500);
        assertEquals(2, server.getReports(SdkServer.DEBUG_PATH).size());
    }

    @Test
    public void monitorFollowsServerAndSendsOperationsInOrder() throws Exception {
        // For game 2002 the server answers that monitoring is off, so the flag set to true here is
        // awaited to turn false; game 1001 then turns it back on.
        GlobalConfig.gameId = "2002";
        GlobalConfig.monitorEnabled = true;
        MonitorReporter.fetchMonitorState();
        await(() -> !GlobalConfig.monitorEnabled);
        GlobalConfig.gameId = "1001";
        MonitorReporter.fetchMonitorState();
        await(() -> GlobalConfig.monitorEnabled);

        MonitorReporter.onOperation(1);
        MonitorReporter.onOperation(2);
        MonitorReporter.onOperation(3);
        await(() -> server.getReports(SdkServer.MONITOR_PATH).size() == 3);
        List<Map<String, String>> reports = server.getReports(SdkServer.MONITOR_PATH);
        for (int i = 0; i < 3; i++) {
            // Reports arrive in call order, share one ops_id and carry the user name from
            // GlobalConfig.
            assertEquals(String.valueOf(i + 1), reports.get(i).get("op_name"));
            assertEquals(reports.get(0).get("ops_id"), reports.get(i).get("ops_id"));
            assertEquals("player", reports.get(i).get("user_name"));
        }

        // A report the server refuses is sent once and does not hold up the next.
        GlobalConfig.gameId = "";
        // With an empty gameId the server records operation 4 but refuses it.
        MonitorReporter.onOperation(4);
        await(() -> server.getReports(SdkServer.MONITOR_PATH).size() == 4);
        GlobalConfig.gameId = "1001";
        MonitorReporter.onOperation(5);
        await(() -> server.getReports(SdkServer.MONITOR_PATH).size() == 5);
        // Waits to check that the refused report is not sent again and that operation 5 arrives
        // after it as the last one.
        Thread.sleep(1500);
        assertEquals(5, server.getReports(SdkServer.MONITOR_PATH).size());
        assertEquals("5", server.getReports(SdkServer.MONITOR_PATH).get(4).get("op_name"));
    }

    @Test
    public void iconsAreDownloadedOnlyWhenNew() throws Exception {
        MsgIconManager.fetchMsgIcons();
        // The first fetch saves both icons, notice and gift, with two downloads in all.
        await(() -> IconCache.getInstance().getIconPath("notice") != null && IconCache.getInstance().getIconPath("gift") != null);
        assertEquals(2, server.getIconDownloads());
        // The saved notice file holds exactly the bytes the server serves.
        assertArrayEquals("notice icon".getBytes(StandardCharsets.UTF_8),
                Files.readAllBytes(new File(IconCache.getInstance().getIconPath("notice")).toPath()));

        String oldGift = IconCache.getInstance().getIconPath("gift");
        // Only the gift icon changes, so the next fetch is expected to download one icon, three
        // downloads in all, and to save a new gift path.
        server.putIcon("gift", "new gift icon".getBytes(StandardCharsets.UTF_8));
        MsgIconManager.fetchMsgIcons();
        await(() -> !oldGift.equals(IconCache.getInstance().getIconPath("gift")));
        assertEquals(3, server.getIconDownloads());
    }

    /** Records each callback as a line. */
    static class Messages implements NewMsgFetcher.NewMsgCallback {
        /**
         * Synchronized for the same reason as in Login: callbacks come from worker threads.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        public void onUnavailable() {
            events.add("unavailable");
        }

        public void onCountReceived(int count) {
            events.add("count " + count);
        }

        public void onTextMessage(String message, String iconPath, String jumpUrl) {
            // Records whether the icon file exists, or "no icon" when no path is given.
            events.add(message + " " + (iconPath == null ? "no icon" : new File(iconPath).exists()) + " " + jumpUrl);
        }

        public void onDataReady() {
            events.add("ready");
        }
    }

    @Test
    public void newMessageComesWithItsIconOnceDownloaded() throws Exception {
        Messages signedOut = new Messages();
        NewMsgFetcher.fetchNewMsg(signedOut);
        // Before any login in this test, one unavailable event is expected and nothing more.
        await(() -> signedOut.events.size() == 1);
        assertEquals(List.of("unavailable"), signedOut.events);

        Login.run(LOGIN_URL, "player", "secret");
        Messages first = new Messages();
        NewMsgFetcher.fetchNewMsg(first);
        // The first fetch after login sends the message once without an icon, then again once the
        // icon is downloaded: four events.
        await(() -> first.events.size() == 4);
        assertEquals(List.of("ready", "count 1", "Welcome to the game no icon http://127.0.0.1/notice",
                "Welcome to the game true http://127.0.0.1/notice"), first.events);

        Messages cached = new Messages();
        NewMsgFetcher.fetchNewMsg(cached);
        await(() -> cached.events.size() == 3);
        // Gives a further event time to arrive; with the icon already saved, the message is
        // expected only once, with its icon.
        Thread.sleep(300);
        assertEquals(List.of("ready", "count 1", "Welcome to the game true http://127.0.0.1/notice"), cached.events);
        // Fetching messages is expected to leave GlobalConfig.msgMsec nonzero.
        assertFalse(GlobalConfig.msgMsec == 0);
    }
}
