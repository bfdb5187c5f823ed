/*
 * Makes blocking HTTP calls to the SDK's servers and wraps them as cold Observables. Each
 * subscription, including each retry, sends a fresh request. The request URL-encodes the params,
 * sends them in the query or in a form body, and returns the body as UTF-8 text. Any non-200
 * answer becomes an IOException.
 */
package com.alritra.alonesdk.internal.data.server;

import com.alritra.gamesdk.util.SDKLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

/**
 * HTTP requests to the SDK's servers. Each subscription makes the request on the subscribing
 * thread.
 */
public class ApiHelper {

    /**
     * Lazy holder: the instance is created the first time get runs.
     */
    public static ApiHelper get() {
        return CREATOR.INS;
    }

    private static final class CREATOR {
        private static final ApiHelper INS = new ApiHelper();
    }

    /**
     * Sends params to url, as a form body when post is true and as the query otherwise, and emits
     * the answer's body. A failed request is made again up to retryTimes times.
     */
    public Observable<String> getString(final String url, final HashMap<String, String> params,
                                        final boolean post, int retryTimes) {
        // retry(retryTimes) resubscribes after an error, so a value of 2 allows three requests in
        // all. With 0, one failed request goes straight to onError.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    subscriber.onNext(request(url, params, post));
                    subscriber.onCompleted();
                } catch (IOException e) {
                    // Only IOExceptions are caught here, including the MalformedURLException a bad
                    // url raises.
                    subscriber.onError(e);
                }
            }
        }).retry(retryTimes);
    }

    private String request(String url, HashMap<String, String> params, boolean post) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Params with a null value are left out; for example {a:"1", b:null} gives "a=1".
            // URLEncoder turns a space into "+".
            if (entry.getValue() != null) {
                form.append(form.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        SDKLog.i("request " + url);
        // For GET the form is appended after "?" even when it is empty.
        HttpURLConnection conn = (HttpURLConnection) new URL(post ? url : url + "?" + form).openConnection();
        // Connecting and reading each time out after 10 seconds, and the timeout raises an
        // IOException.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200 is an error, including other 2xx codes.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
            }
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } finally {
            // The connection is released whether the call succeeds or fails.
            conn.disconnect();
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads in 4096-byte chunks until read reports the end.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        // Closes the stream on the normal path, so callers must not reuse it.
        in.close();
        return bytes.toByteArray();
    }
}
