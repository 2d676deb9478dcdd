/*
 * Buffers analytics events as one JSON object per line in a local file and sends them to the
 * server in batches. log captures a timestamp and hands the write to a thread pool, where
 * saveToLocal appends to the live file. upload renames the live file to a timestamped name, so new
 * events start a fresh file, then reads and posts the renamed copy in the background. Both paths
 * share one lock, so an append never runs while the file is being renamed.
 */
package com.zalnerix.util;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.zalnerix.component.MainApplication;
import com.zalnerix.global.AppSetting;
import com.zalnerix.global.Config;
import com.zalnerix.util.net.AppClient;
import com.zalnerix.util.net.JsonCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataCollection {

    /**
     * Runs both the file appends and the upload reads off the caller's thread, creating threads as
     * needed.
     */
    private static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
    /**
     * Serialises the rename in upload against saveToLocal, so a line is never written into a file
     * that is being moved.
     */
    private static ReentrantLock lock = new ReentrantLock();

    /**
     * The lock covers only the rename. Reading and posting happen later on the pool, after the
     * lock is released, because the renamed file is no longer touched by log.
     */
    public static void upload() {
        lock.lock();
        try {
            final File file = getLogFile();
            if (file.exists()) {
                File logPath = getLogPath();
                // Adds the current timestamp to the name; a timestamp of 1234 gives "_log1234.log"
                // in the logs folder.
                final File newFile = new File(logPath, "_log" + Strings.getCurrentTimestamp() + ".log");
                // If the rename fails, nothing is uploaded and later events keep appending to the
                // same live file.
                if (file.renameTo(newFile)) {
                    cachedThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            JSONArray list = new JSONArray();
                            BufferedReader reader = null;
                            try {
                                reader = new BufferedReader(new FileReader(newFile));
                                String tempString;
                                while ((tempString = reader.readLine()) != null) {
                                    // Blank lines are skipped, and a line that does not parse as
                                    // JSON is dropped while the rest of the batch is still sent.
                                    if (!TextUtils.isEmpty(tempString)) {
                                        try {
                                            JSONObject o = new JSONObject(tempString);
                                            list.put(o);
                                        } catch (JSONException ignored) {
                                        }
                                    }
                                }
                            } catch (IOException e) {
                            } finally {
                                if (reader != null) {
                                    try {
                                        reader.close();
                                    } catch (IOException e1) {
                                    }
                                }
                            }
                            // Posts nothing for an empty or unreadable file and leaves the renamed
                            // file on disk.
                            if (list.length() > 0) {
                                Map<String, Object> params = new HashMap<>();
                                String json = list.toString();
                                params.put("analytic", json);
                                Log.d("agentLog", json);
                                AppClient.post(Config.URL_HOME51API + "/collection", params, new JsonCallback() {
                                    @Override public void success(JSONObject data) throws JSONException {
                                        int code = Strings.getInt(data, "code");
                                        JSONArray array = Strings.getArray(data, "data");
                                        // Deletes the batch only when the server answers code 200
                                        // with an empty data array; any other reply keeps the file
                                        // on disk.
                                        if (code == 200 && array.length() == 0) {
                                            newFile.delete();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Creates the logs folder under the cache path on first use, so later file opens in it can
     * succeed.
     */
    private static File getLogPath() {
        File logPath = new File(AppSetting.getCachePath(), "logs");
        if (!logPath.exists()) logPath.mkdirs();
        return logPath;
    }

    private static File getLogFile() {
        File logPath = getLogPath();
        return new File(logPath, "_log.log");
    }

    /**
     * Does nothing when logging is turned off in AppSetting.
     */
    public static void log(final int typeId, final String content) {
        if (AppSetting.logEnable) {
            // Reads the time on the caller's thread, so the recorded time is when the event
            // happened, not when the pool got to it.
            final int time = Strings.getCurrentTimestamp();
            cachedThreadPool.execute(new Runnable() {
                @Override public void run() {
                    lock.lock();
                    try {
                        saveToLocal(typeId, content, time);
                        Log.d("agentLog", typeId + "," + content);
                    } finally {
                        lock.unlock();
                    }
                }
            });
        }
    }

    /**
     * Must run while holding the lock, which log takes before calling it.
     */
    private static void saveToLocal(int typeId, String content, int time) {
        File newFile = getLogFile();
        FileWriter writer = null;
        try {
            // Opens in append mode, so each call adds one line and keeps earlier events until
            // upload renames the file.
            writer = new FileWriter(newFile, true);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", AppSetting.userInfo.getRealtorId());
            jsonObject.put("typeId", typeId);
            jsonObject.put("content", content);
            jsonObject.put("source", "agent-app");
            String deviceId = Settings.System.getString(MainApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("triggeredAt", time);
            jsonObject.put("deviceOs", "Android");
            jsonObject.put("deviceOsVersion", Build.VERSION.RELEASE);
            jsonObject.put("appVersion", "2.0.7.25");

            // The trailing newline keeps one JSON object per line, which is what upload reads line
            // by line. Any failure while building or writing the line is swallowed, and that event
            // is lost.
            writer.write(jsonObject.toString() + "\n");
        } catch (Exception ignored) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
