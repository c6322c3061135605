/*
 * Checks for an active network and sends a form-encoded POST, returning the reply body as UTF-8
 * text or one of two fixed error strings. Callers test isOnline first, then call post from a
 * worker thread and compare the result with "error1" and "error2" before treating it as a reply.
 */
package app.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Network check and form POST to the member server. */
public class NetworkHelper {
    public Context context;

    public NetworkHelper(Context context) {
        this.context = context;
    }

    public boolean isOnline() {
        // getActiveNetworkInfo returns null when no network is active, and the null test turns
        // that into false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Returns the reply's text, "error1" when the connection fails, "error2" when the status is not 200. */
    public String post(String url, String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            // setDoOutput lets getOutputStream send the body. Closing the stream before asking for
            // the status completes the request.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes, gives "error2" without reading
            // the body.
            if (conn.getResponseCode() != 200) return "error2";
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, which ends the loop. Each chunk of up to 1024
            // bytes is kept as raw bytes, so a multi-byte UTF-8 character split across chunks is
            // still decoded correctly at the end.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) text.write(buffer, 0, n);
            in.close();
            return text.toString("UTF-8");
        } catch (IOException e) {
            // Timeouts after 10000 ms, refused connections, malformed URLs and write failures all
            // end here.
            return "error1";
        }
    }
}
