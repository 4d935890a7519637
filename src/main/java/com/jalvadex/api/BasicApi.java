package com.jalvadex.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the HTTP calls. A successful body goes to onResponseReceived, then onDone runs; any
 * failure, an error status included, goes to onError instead. The calls block the calling thread.
 */
public abstract class BasicApi {

	protected abstract void onResponseReceived(InputStream is);

	protected abstract void onError(Exception e);

	protected abstract void onDone();

	/* GET */
	protected void callUrl(String url) {
		request(url, null);
	}

	/* form POST of the parameters */
	protected void postData(String url, HashMap<String, String> params) {
		try {
			String body = "";
			for (Map.Entry<String, String> e : params.entrySet())
				body += (body.length() == 0 ? "" : "&") + URLEncoder.encode(e.getKey(), "UTF-8")
						+ "=" + URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8");
			request(url, body.getBytes("UTF-8"));
		} catch (IOException e) {
			onError(e);
		}
	}

	private void request(String url, byte[] post) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			if (post != null) {
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = con.getOutputStream();
				os.write(post);
				os.close();
			}
			int code = con.getResponseCode();
			if (code < 200 || code >= 300)
				throw new IOException("HTTP " + code + " from " + url);
			InputStream is = con.getInputStream();
			onResponseReceived(is);
			is.close();
			onDone();
		} catch (Exception e) {
			onError(e);
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

	/* reads the whole stream as UTF-8 text */
	protected String getString(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = is.read(buf)) != -1)
			bos.write(buf, 0, n);
		return bos.toString("UTF-8");
	}
}
