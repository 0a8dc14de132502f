/*
 * Reports user operations to a monitoring endpoint, grouped under a session id, when the server
 * has switched monitoring on. fetchMonitorState sets GlobalConfig.monitorEnabled from the server.
 * onOperation and report then queue MonitorEntry items, skipping pairs already accepted in the
 * current session, and start the task. Its run sends the queue head, waits for the reply via the
 * shared isReporting flag and then removes the head. Operation 1 opens a session: it turns on
 * forwarding in onOperation and, in report, issues a new opsId and clears reportedKeys.
 */
package com.renrolix.sdk;

import android.text.TextUtils;

import com.renrolix.sdk.callback.Yx3xSDKCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MonitorReporter extends BaseTask {

    /**
     * Stays false until operation 1 is seen and is never reset, so operations before the first 1
     * are not reported.
     */
    private static boolean preReport = false;
    private static MonitorReporter instance = null;
    private static volatile boolean isReporting = false;
    /**
     * Session id sent with every request. It is read when a request is built, so queued entries go
     * out under whatever session is current at that moment.
     */
    public static String opsId = "-1";

    /**
     * dataType_opName pairs accepted in the current session, e.g. 1_3; cleared whenever opName 1
     * is reported.
     */
    private List<String> reportedKeys = new ArrayList<>();
    private List<MonitorEntry> reportEntries = new ArrayList<>();

    class MonitorEntry {
        public int dataType;
        public int opName;

        private MonitorEntry() {
        }
    }

    private MonitorReporter() {
        opsId = generateOpsID();
    }

    public static void fetchMonitorState() {
        HttpClient.requestWithBody("http://www.gamesdk.example/sdk/game_monitor/boot",
                "game_id=" + GlobalConfig.gameId + "&sdk_version=v4.3.2.0",
                new Yx3xSDKCallback() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        Logger.debugWithTag("getMonitorState" , "----------------------onSuccess:" + response.toString());
                        try {
                            JSONObject orgData = new JSONObject(response.getString("content"));
                            int status = orgData.getInt("result");
                            String msg = orgData.getString("msg");

                            if (status == 0) {
                                JSONObject data = orgData.getJSONObject("data");
                                Logger.debug("getMonitorState============orgData:" + data.toString());
                                if (data != null) {
                                    // Monitoring is on only for the string 1. Any other value
                                    // turns it off, and a missing field throws and leaves the flag
                                    // unchanged.
                                    GlobalConfig.monitorEnabled = "1".equals(data.getString("monitor"));
                                }
                            }
                        } catch (JSONException e) {
                            Logger.error("getMonitorState=====上报时间请求解析错误:" + e.toString());
                        }

                    }

                    @Override
                    public void onFailure(JSONObject response) {
                        Logger.debugWithTag("getMonitorState" , "----------------------onFailure:" + response.toString());
                        try {
                            JSONObject orgData = new JSONObject(response.getString("content"));
                            int status = orgData.getInt("result");
                            String msg = orgData.getString("msg");
                            Logger.debug("getMonitorState============:" + msg + "status:" + status);
                        } catch (JSONException e) {
                            Logger.error("getMonitorState========上报时间请求解析错误:" + e.toString());
                        }
                    }
                });
    }

    /**
     * Every forwarded operation is reported with data type 1.
     */
    public static void onOperation(int op) {
        if(op == 1){
            preReport = true;
        }
        if(preReport){
            report(1, op);
        }
    }

    public static void report(int dataType, int opName) {
        if (instance == null) {
            synchronized (MonitorReporter.class) {
                if (instance == null) {
                    instance = new MonitorReporter();
                }
            }
        }
        // The instance, and with it a fresh opsId, is created before this check, so the first call
        // builds it even while monitoring is off.
        if(!GlobalConfig.monitorEnabled){
            return;
        }
        synchronized (instance.reportEntries) {
            // opName 1 starts a new session before the duplicate check, so it is never skipped,
            // and earlier pairs may be sent again under the new id.
            if(opName == 1){
                opsId = generateOpsID();
                instance.reportedKeys.clear();
            }
            if(instance.reportedKeys.contains(dataType + "_" + opName)){
                return;
            }
            instance.reportEntries.add(instance.createEntry(dataType, opName));
            instance.startTask();
        }
    }

    private static String generateOpsID(){
        // nextInt(9999) gives 0 to 9998; modulo 9000 plus 1000 keeps the suffix to four digits,
        // 1000 to 9999, e.g. 9500 becomes 500 and then 1500. The id is the millisecond time
        // followed by that suffix, so time 123456 gives 1234561500.
        int randomSuffix = new Random().nextInt(9999) % (9999 - 1000 + 1) + 1000;
        return System.currentTimeMillis() + String.valueOf(randomSuffix);
    }

    private MonitorEntry createEntry(int dataType, int opName) {
        MonitorEntry entry = new MonitorEntry();
        entry.dataType = dataType;
        entry.opName = opName;
        return entry;
    }

    @Override
    public void run() {
        // Always works on the queue head. report may append while this runs, and the loop ends
        // only once the list is empty.
        while(reportEntries.size() > 0){
            isReporting = true;
            List<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
            paras.add(new BasicNameValuePair("game_id", GlobalConfig.gameId));
            paras.add(new BasicNameValuePair("ops_id", opsId));
            paras.add(new BasicNameValuePair("data_type", String.valueOf(reportEntries.get(0).dataType)));
            paras.add(new BasicNameValuePair("op_name", String.valueOf(reportEntries.get(0).opName)));
            paras.add(new BasicNameValuePair("brand", DeviceInfo.getBrand()));
            paras.add(new BasicNameValuePair("model", DeviceInfo.getModel()));
            paras.add(new BasicNameValuePair("app_version", "" + DeviceInfo.getAppVersion(Yx3xApplication.context)));
            paras.add(new BasicNameValuePair("sdk_version", "v4.3.2.0"));
            paras.add(new BasicNameValuePair("clienttime", "" + System.currentTimeMillis() / 1000));
            if(!TextUtils.isEmpty(GlobalConfig.userName)){
                paras.add(new BasicNameValuePair("user_name", GlobalConfig.userName));
            }
            Logger.debugWithTag("reportMonitor", "----------------------" + paras.toString());

            HttpClient.request("https://www.gamesdk.example/sdk/game_monitor/index",
                    paras, new Yx3xSDKCallback() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            Logger.debugWithTag("reportMonitor", "----------------------onSuccess:" + response.toString());
                            try {
                                JSONObject orgData = new JSONObject(response.getString("content"));
                                int status = orgData.getInt("result");
                                if (status == 0) {
                                    synchronized (instance.reportEntries) {
                                        // Index 0 is still the entry just sent, because it is
                                        // removed only after the wait loop.
                                        reportedKeys.add(reportEntries.get(0).dataType + "_" + reportEntries.get(0).opName);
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
                            Logger.debugWithTag("reportMonitor", "----------------------onFailure:" + response.toString());
                            isReporting = false;
                        }
                    });

            //等待本次请求结束再上报下一条
            while(isReporting){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
            // The head is removed whether or not the send succeeded, so a failed or rejected entry
            // is not retried; only result 0 marks its pair as reported.
            synchronized (reportEntries) {
                reportEntries.remove(0);
            }
        }
    }
}
