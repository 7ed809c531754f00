/*
 * Runs each form POST on a shared thread pool, then returns to the main thread. A 200 body goes to
 * the subclass's disposeResponse with the caller's URL, and any I/O failure becomes a toast
 * instead. disposeResponse parses the body and calls notifyDataChanged, which hands the result to
 * the single registered UIDataListener. A system property can send every request to another server
 * while keeping its path.
 */
package com.bratanor.liewei.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bratanor.library.cqx.utils.ToastUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Posts off the main thread; the answer reaches the listener on it, with the URL as written.
public abstract class NetworkHelper<T> {
    // The server setting: "scheme://host:port" for every request, path and query kept; unset, none.
    public static final String SERVER_SETTING = "liewei.server";
    /**
     * One cached pool serves every helper: threads are made on demand and reused when idle, so
     * concurrent requests can finish in any order.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    protected final Context context;
    /**
     * Tied to the main looper, so parsing, toasts and listener calls run on the UI thread,
     * whichever thread sent the request.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UIDataListener<T> uiDataListener;

    public NetworkHelper(Context context) {
        this.context = context;
    }

    public void setUiDataListener(UIDataListener<T> uiDataListener) {
        this.uiDataListener = uiDataListener;
    }

    public void sendPostRequest(final String url, final Map<String, String> params) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = post(url, params);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Passes the caller's URL, not the rewritten target, so prefix checks
                            // in disposeResponse still see the original host.
                            disposeResponse(body, url);
                        }
                    });
                } catch (IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(context, "网络连接失败");
                        }
                    });
                }
            }
        });
    }

    protected abstract void disposeResponse(String body, String url);

    protected void notifyDataChanged(T data, String url) {
        // With no listener set, the parsed data is dropped.
        if (uiDataListener == null) {
            return;
        }
        try {
            uiDataListener.onDataChanged(data, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String post(String url, Map<String, String> params) throws IOException {
        // Builds key=value pairs joined by "&", with values URL-encoded as UTF-8 and keys written
        // as given: {user_id=a b} gives "user_id=a+b". Pair order follows the map's iteration
        // order.
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.append(form.length() == 0 ? "" : "&").append(param.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target(url)).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // Enabling output makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        // Only 200 counts as success; any other status, including other 2xx codes, is thrown as an
        // IOException.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        // The \A delimiter makes the whole stream one token; an empty body gives "" instead.
        Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        String body = in.hasNext() ? in.next() : "";
        in.close();
        return body;
    }

    private static String target(String url) {
        String server = System.getProperty(SERVER_SETTING);
        if (server == null || server.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }
}
