/*
 * Walks through a game's calls in order (login, debug report, monitor, message icons, new
 * messages) against a local SdkServer, which GlobalConfig.serverAddress makes HttpClient.resolve
 * use. Login is awaited on a latch and monitor by polling; the other jobs get a fixed four seconds
 * before the server's records and the saved icon paths are printed.
 */
package com.renrolix.sdk;

import com.renrolix.sdk.model.Yx3xAchievementModel;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import sdkserver.SdkServer;

/**
 * What a game does with the SDK, against the stand-in server, printing each result; not a test
 * (README: mvn -q test -Dtest=SdkExample).
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    @Test
    public void run() throws Exception {
        // Port 0 lets the system pick a free port; getAddress then tells which one was taken.
        SdkServer server = SdkServer.startDemo(0);
        // Has to be set before any request, because resolve reads it at each send.
        GlobalConfig.serverAddress = server.getAddress();
        GlobalConfig.gameId = "1001";
        GlobalConfig.debugId = "example";
        GlobalConfig.device = "robolectric";

        // 1. login
        final CountDownLatch loggedIn = new CountDownLatch(1);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("username", "player"));
        params.add(new BasicNameValuePair("password", "secret"));
        params.add(new BasicNameValuePair("remember", "1"));
        // The passport.gamesdk.example host is rewritten by resolve to the local server, while the
        // path is kept.
        LoginRequester.request("https://passport.gamesdk.example" + SdkServer.LOGIN_PATH, params, new LoginRequester.LoginCallback() {
            public void onStart2() {
                System.out.println("login: sent");
            }

            public void onFinish() {
                System.out.println("login: answered");
            }

            public void onCancel() {
            }

            public void onLoginSuccess(String userId, String token) {
                System.out.println("login: signed in as " + userId + ", token " + token);
                // Stored so later requests, for instance those built by
                // RequestParams.getUserParams, carry the signed-in user.
                GlobalConfig.userName = userId;
                loggedIn.countDown();
            }

            public void onError(int errCode, String errMessage) {
                System.out.println("login: error " + errCode + " " + errMessage);
                // The latch is also released on error, so the wait below ends whichever way login
                // goes.
                loggedIn.countDown();
            }

            public void onIdentityRequired(boolean isNoticeCheck) {
                System.out.println("login: identity check required");
            }

            public void saveCredentials(String userName, String password) {
                System.out.println("login: save credentials of " + userName);
            }
        });
        // Waits with no timeout; it ends only when one of the two callbacks above runs.
        loggedIn.await();

        // 2. debug report, 3. monitor
        GlobalConfig.debugReportEnabled = true;
        // Debug reporting is switched on first, so this report goes out.
        DebugReporter.report(1, "role_created", new Yx3xAchievementModel("r1", "Hero", "s1", "Server 1", 1, 0, 0, 1, "u1"));
        MonitorReporter.fetchMonitorState();
        // Polls with no timeout until the server's answer to fetchMonitorState turns monitoring
        // on.
        while (!GlobalConfig.monitorEnabled) {
            Thread.sleep(100);
        }
        System.out.println("monitor: enabled by the server");
        // Operations are reported only after monitoring is on, so both reach the server.
        MonitorReporter.onOperation(1);
        MonitorReporter.onOperation(2);

        // 4. message icons, 5. new messages
        MsgIconManager.fetchMsgIcons();
        // The callbacks print each stage: unavailable, the count of new messages, and each text
        // message with its icon path and link.
        NewMsgFetcher.fetchNewMsg(new NewMsgFetcher.NewMsgCallback() {
            public void onUnavailable() {
                System.out.println("messages: unavailable");
            }

            public void onCountReceived(int count) {
                System.out.println("messages: " + count + " new");
            }

            public void onTextMessage(String message, String iconPath, String jumpUrl) {
                System.out.println("messages: \"" + message + "\" icon " + iconPath + ", link " + jumpUrl);
            }

            public void onDataReady() {
            }
        });

        // A fixed wait for the jobs above to finish; nothing confirms they are done before the
        // records are read.
        Thread.sleep(4000);
        System.out.println("server got debug reports " + server.getReports(SdkServer.DEBUG_PATH));
        System.out.println("server got monitor reports " + server.getReports(SdkServer.MONITOR_PATH));
        // A path prints as null when that icon has not been saved yet.
        System.out.println("icons saved: notice " + IconCache.getInstance().getIconPath("notice")
                + ", gift " + IconCache.getInstance().getIconPath("gift"));
        server.stop();
    }
}
