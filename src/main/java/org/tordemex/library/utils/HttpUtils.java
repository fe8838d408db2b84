/*
 * Fetches a URL's body as text in one blocking call, with 30-second connect and read timeouts.
 * Once the connection is opened, the finally block disconnects it whatever happens. Any error also
 * returns "", so an empty result covers both a failure and an empty body.
 */
package org.tordemex.library.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	/**
	 * GETs the url and returns the body decoded as UTF-8; any failure, including a status other
	 * than 200, returns "".
	 */
	public static String HTTPGet(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "";
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				in.close();
				return out.toString("UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			return "";
		}
	}
}
