/*
 * Blocking HTTP helpers shared by the SDK's clients. open resolves a path against EnvConfig's
 * server address and sets timeouts. post adds the user record to the caller's JSON, sends it, and
 * parses the 200 answer through read. download streams a GET into a temporary .part file and
 * renames it onto the target once complete. toJson turns the user record's public fields into
 * nested JSON. Every call blocks the thread for network I/O, so these helpers belong on a
 * background thread such as getExecutor's.
 */
package com.melrelix.livesdk.commons.net;

import com.melrelix.livesdk.commons.concurrent.TaskExecutor;
import com.melrelix.livesdk.commons.info.EnvConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;

/**
 * Base of the SDK's network clients. A request is an HTTP POST of a JSON object (its values and
 * "userInfo", the device, client and account record) to a path under the server address that
 * EnvConfig holds; the answer is a JSON object. Files are fetched with GET.
 */
public abstract class AbstractService {

    /**
     * Subclasses run their requests on the SDK's shared pool from TaskExecutor.
     */
    protected ExecutorService getExecutor() {
        return TaskExecutor.getInstance().getExecutor();
    }

    public static JSONObject post(String path, JSONObject params) throws IOException {
        HttpURLConnection connection = open(path);
        try {
            // Writes into the caller's object, replacing any existing userInfo key.
            params.put("userInfo", toJson(UserInfoFactory.getUserInfo()));
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(params.toString().getBytes("UTF-8"));
            out.close();
            // A non-200 status or an unparsable body ends in IOException; JSON errors are wrapped
            // so callers catch one type.
            return new JSONObject(new String(read(connection), "UTF-8"));
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Told the percentage fetched; answers false to stop the download.
     */
    public interface Progress {
        boolean onProgress(int percent);
    }

    /**
     * Fetches url (absolute, or relative to the server address) into file; false when it failed.
     */
    public static boolean download(String url, File file) {
        return download(url, file, null);
    }

    public static boolean download(String url, File file, Progress progress) {
        // For a target a.apk the bytes land in a.apk.part first, so a broken download never leaves
        // a partial file under the real name.
        File part = new File(file.getPath() + ".part");
        try {
            HttpURLConnection connection = open(url);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                // This is -1 when the server sends no length, and then progress is never reported.
                long length = connection.getContentLengthLong();
                file.getParentFile().mkdirs();
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Computed in long, so large files do not overflow: 4096 bytes done of
                        // 8192 gives 50.
                        if (progress != null && length > 0
                                && !progress.onProgress((int) (done * 100 / length))) {
                            return false;
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // After a successful rename the .part file no longer exists, so the delete below
                // only removes leftovers of failed or stopped downloads.
                return part.renameTo(file);
            } finally {
                connection.disconnect();
                part.delete();
            }
        } catch (IOException e) {
            return false;
        }
    }

    private static HttpURLConnection open(String path) throws IOException {
        String server = EnvConfig.getServerUrl();
        if (server.length() == 0) {
            throw new IOException("no server address set");
        }
        // The two-argument URL constructor resolves path against the base. An absolute path
        // ignores the base. A relative path replaces the base's last segment unless the base ends
        // with a slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(new URL(server), path).openConnection();
        // Allows 10 s to connect and 30 s of silence while reading.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        return connection;
    }

    private static byte[] read(HttpURLConnection connection) throws IOException {
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            data.write(buffer, 0, n);
        }
        in.close();
        return data.toByteArray();
    }

    /**
     * The public fields of a record as a JSON object, records inside it as objects.
     */
    static JSONObject toJson(Object record) throws JSONException {
        JSONObject json = new JSONObject();
        for (Field field : record.getClass().getFields()) {
            // Constants and other static fields are not part of the record.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(record);
                if (value == null || value instanceof String || value instanceof Number
                        || value instanceof Boolean) {
                    // putOpt skips null values, so null fields are left out rather than written as
                    // JSON null.
                    json.putOpt(field.getName(), value);
                } else {
                    // Any other value is treated as a nested record and converted the same way.
                    json.put(field.getName(), toJson(value));
                }
            } catch (IllegalAccessException e) {
                throw new JSONException(e.toString());
            }
        }
        return json;
    }
}
