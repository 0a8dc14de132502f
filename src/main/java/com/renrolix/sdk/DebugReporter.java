/*
 * Queues debug events and sends each to a fixed endpoint, one request at a time, until the server
 * accepts it. report files a ReportEntry per key in reportEntries. While reporting is disabled,
 * entries only accumulate. Once it is enabled, a key not yet accepted also calls startTask, so run
 * sends a snapshot of everything pending. reportedKeys doubles as the lock for both collections.
 * The static isReporting flag is set by run and cleared by the HTTP callback, which makes run wait
 * for each reply before sending the next entry.
 */
package com.renrolix.sdk;

import android.os.Looper;

import com.renrolix.sdk.callback.Yx3xSDKCallback;
import com.renrolix.sdk.model.Yx3xAchievementModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DebugReporter extends BaseTask {

    private static DebugReporter instance = null;
    /**
     * Volatile so the polling loop in run sees the request callback clear it.
     */
    private static volatile boolean isReporting = false;

    //已经上报成功的键，相同的键不再上报
    private List<String> reportedKeys = new ArrayList<String>();
    /**
     * Pending entries by key. A later report with the same key replaces the entry, and only a
     * result 0 reply removes it.
     */
    private Map<String, ReportEntry> reportEntries = new HashMap<String, ReportEntry>();

    class ReportEntry {
        public String name;
        public Yx3xAchievementModel model;
        public int type;
        public int threadType;
        public String time;

        private ReportEntry() {
        }
    }

    /**
     * Text fields pass through JSONObject.quote, which quotes and escapes them; level, times and
     * dataType get plain quotes, so every value is a JSON string. With no model only the thread
     * type is sent, e.g. {"threadType":"2"}.
     */
    private String formReporterData(Yx3xAchievementModel model, int thread_type) {
        if (model != null) {
            return "{\"roleID\":" + JSONObject.quote(model.getRoleId()) + ",\"roleName\":" + JSONObject.quote(model.getRoleName())
                    + ",\"serverID\":" + JSONObject.quote(model.getServerID()) + ",\"serverName\":" + JSONObject.quote(model.getServerName())
                    + ",\"roleLevel\":\"" + model.getLevel() + "\", \"roleCTime\":\"" + model.getRoleCTime()
                    + "\", \"roleLevelMTime\":\"" + model.getRoleLevelMTime() + "\", \"dataType\":\"" + model.getDataType()
                    + "\", \"openUID\":" + JSONObject.quote(model.getOpenUID()) + ", \"threadType\":\"" + thread_type + "\"}";
        } else {
            return "{\"threadType\":\"" + thread_type + "\"}";
        }
    }

    public DebugReporter() {
    }

    public static void report(int type, String name) {
        report(type, name, null);
    }

    public static void report(int type, String name, Yx3xAchievementModel model) {
        if (instance == null) {
            synchronized (DebugReporter.class) {
                if (instance == null) {
                    instance = new DebugReporter();
                }
            }
        }
        // The key is the name plus the model's data type, so name login with data type 3 gives
        // login3, and without a model it is just login.
        String key = name;
        if (model != null) {
            key += model.getDataType();
        }

        // Stored entries skip the reportedKeys check and go out with the first run after reporting
        // is enabled.
        if (!GlobalConfig.debugReportEnabled) {
            //未开启上报时只记录，留待之后上报
            synchronized (instance.reportedKeys) {
                instance.reportEntries.put(key, instance.createEntry(type, name, model));
            }
            return;
        }
        synchronized (instance.reportedKeys) {
            if (!instance.reportedKeys.contains(key)) {
                instance.reportEntries.put(key, instance.createEntry(type, name, model));
                instance.startTask();
            }
        }
    }

    private ReportEntry createEntry(int type, String name, Yx3xAchievementModel model) {
        ReportEntry entry = new ReportEntry();
        // Whole seconds since the epoch, e.g. 12345678 ms becomes 12345.
        entry.time = String.valueOf(System.currentTimeMillis() / 1000);
        entry.model = model;
        entry.name = name;
        entry.type = type;
        // Records the thread that calls report, not the one that later sends.
        entry.threadType = getThreadType();
        return entry;
    }

    // 2是异步线程   1是主线程
    public int getThreadType() {
        long currentThread = Thread.currentThread().getId();
        long mainThread = Looper.getMainLooper().getThread().getId();
        return mainThread == currentThread ? 1 : 2;
    }

    @Override
    public void run() {
        // Copying under the lock lets report keep adding while the loop runs; entries added after
        // the copy wait for a later run.
        Map<String, DebugReporter.ReportEntry> pendingEntries = new HashMap<String, ReportEntry>();
        synchronized (reportedKeys) {
            pendingEntries.putAll(reportEntries);
        }
        Iterator<String> iterator = pendingEntries.keySet().iterator();
        while (iterator.hasNext()) {
            // Cleared only by onSuccess or onFailure, so the wait loop below returns only after
            // one of them runs.
            isReporting = true;
            final String key = iterator.next();
            final ReportEntry entry = pendingEntries.get(key);
            List<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
            paras.add(new BasicNameValuePair("debugid", GlobalConfig.debugId));
            paras.add(new BasicNameValuePair("gameid", GlobalConfig.gameId));
            paras.add(new BasicNameValuePair("itype", String.valueOf(entry.type)));
            paras.add(new BasicNameValuePair("iname", entry.name));
            paras.add(new BasicNameValuePair("device", GlobalConfig.device));
            paras.add(new BasicNameValuePair("clienttime", entry.time));
            String payloadString = formReporterData(entry.model, entry.threadType);
            paras.add(new BasicNameValuePair("data", payloadString));
            Logger.debugWithTag("Yx3xSdkDebugReportService", "----------------------" + paras.toString());
            HttpClient.request("http://www.gamesdk.example/sdk/sdkdebug/index", paras, new Yx3xSDKCallback() {

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(JSONObject response) {
                    Logger.debugWithTag("Yx3xSdkDebugReportService", "----------------------onSuccess:" + response.toString());
                    try {
                        JSONObject orgData = new JSONObject(response.getString("content"));
                        int status = orgData.getInt("result");
                        // Any other result, a parse error or onFailure leaves the entry pending,
                        // so a later run sends it again.
                        if (status == 0) {
                            synchronized (instance.reportedKeys) {
                                reportedKeys.add(key);
                                reportEntries.remove(key);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isReporting = false;
                }

                @Override
                public void onFailure(JSONObject response) {
                    isReporting = false;
                }
            });

            //等待本次请求结束再上报下一条
            while (isReporting) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }

        }
    }
}
