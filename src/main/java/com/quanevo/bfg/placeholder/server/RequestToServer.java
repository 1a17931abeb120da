package com.quanevo.bfg.placeholder.server;

import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a GET to the URL it is given and returns the response code, or -1 when the request fails.
 */
public class RequestToServer extends AsyncTask<String, Void, Integer> {
	@Override
	protected Integer doInBackground(String... urls) {
		HttpURLConnection connection = null;
		try {
			// Only the first URL is requested. With none, the index error is caught and -1 is
			// returned.
			connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			// 10 s each for connecting and for reading.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			int code = connection.getResponseCode();
			// The body is read to its end and discarded. Codes of 400 and above read the error
			// stream, which may be null.
			try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
				while (in != null && in.read() != -1) { }
			}
			return code;
		} catch (Exception e) {
			Log.w("RequestToServer", "Request failed: " + e);
			return -1;
		} finally {
			if (connection != null) connection.disconnect();
		}
	}
}
