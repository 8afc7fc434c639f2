/*
 * Builds one lazily created Apache HttpClient that is shared by all callers, with a thread-safe
 * connection pool and fixed protocol settings, and turns responses into objects with Gson. Callers
 * get the client from getHttpClient, may add headers with setHeaders, and run the request
 * themselves. They then pass the HttpResponse to fromResponse, which accepts only status 200 and
 * parses the body, unzipping it first when the server reports gzip.
 */
package com.ellaro.tools;

import com.ellaro.exception.ResultExcetion;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpUtils {

	/**
	 * Used in milliseconds as both the connect timeout and the socket read timeout when no timeout
	 * is given.
	 */
	public static final int DEFAULT_SOCKET_TIMEOUT = 8000;// 8S
	
	private static final int DEFAULT_MAX_CONNECTIONS = 30;
	
	private static final int DEFAULT_HOST_CONNECTIONS = 10;
	
	private static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;
	
	/**
	 * Created on the first getHttpClient call and reused after that; both getters are synchronized
	 * on the class, so only one instance is ever built.
	 */
	private static DefaultHttpClient httpClient = null;

	public synchronized static HttpClient getHttpClient() {
		return getHttpClient(DEFAULT_SOCKET_TIMEOUT);
	}

	/**
	 * timeOut only matters on the first call, because an existing client is returned unchanged:
	 * getHttpClient(3000) followed by getHttpClient(20000) yields a client with 3000 ms timeouts.
	 */
	public synchronized static HttpClient getHttpClient(int timeOut) {
		if (null == httpClient) {
			HttpParams params = new BasicHttpParams();
			setupHttpParams(timeOut, params);
			
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));

			ClientConnectionManager manager = new ThreadSafeClientConnManager(
					params, schemeRegistry);
			httpClient = new DefaultHttpClient(manager, params);
		}
		return httpClient;
	}
	
	public static void setupHttpParams(int timeOut, HttpParams httpParams) {
		// Waiting for a free pooled connection has its own cap of 10000 ms, independent of
		// timeOut.
		ConnManagerParams.setTimeout(httpParams, 10000);
		HttpConnectionParams.setConnectionTimeout(httpParams, timeOut);
		HttpConnectionParams.setSoTimeout(httpParams,
				timeOut);

		// At most 10 connections per host route and 30 in total; further requests wait for the
		// pool timeout above.
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams,
				new ConnPerRouteBean(DEFAULT_HOST_CONNECTIONS));
		ConnManagerParams.setMaxTotalConnections(httpParams,
				DEFAULT_MAX_CONNECTIONS);

		HttpProtocolParams.setUseExpectContinue(httpParams, true);
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);

		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
		// With redirects off, a 3xx reply comes back to the caller, and fromResponse then rejects
		// it as a non-200 status.
		HttpClientParams.setRedirecting(httpParams, false);
		HttpProtocolParams.setUserAgent(httpParams, "damitv-app/android");

		HttpConnectionParams.setTcpNoDelay(httpParams, true);
		HttpConnectionParams.setSocketBufferSize(httpParams, DEFAULT_SOCKET_BUFFER_SIZE);
	}
	
	public static void setHeaders(HttpRequestBase method, String authString)
			throws JsonSyntaxException, JsonIOException {
		method.setHeader("Authorization", authString);
		method.setHeader("User-Agent", "damitv-app/android");
		method.setHeader("Content-Type", "application/x-www-form-urlencoded");
	}

	/**
	 * A null response throws with code -1, and any status other than 200 (204 or 302, for example)
	 * throws with that status. A 200 without an entity, or an IOException or IllegalStateException
	 * while reading, yields null. Gson parse exceptions are not caught, so they reach the caller
	 * after the stream is closed.
	 */
	public static <T> T fromResponse(HttpResponse response, Class<T> ob)
			throws ResultExcetion {
		if (response == null) {
			throw new ResultExcetion(-1);
		}
		HttpEntity mEntity = (response == null) ? null : response.getEntity();
		int status = response.getStatusLine().getStatusCode();
		if (status != HttpStatus.SC_OK) {
			throw new ResultExcetion(status);
		}
		T rs = null;
		if (mEntity != null) {
			InputStream is = null;
			try {
				is = mEntity.getContent();
				Header contentEncoding = response
						.getFirstHeader("Content-Encoding");
				if (contentEncoding != null) {
					String encoding = contentEncoding.getValue();
					// Case is ignored, but the whole value must be exactly gzip, so a combined
					// value such as "gzip, deflate" leaves the stream as it is.
					if (encoding.toLowerCase().equals("gzip")) {
						is = new GZIPInputStream(is);
					}
				}
				Gson gson = new Gson();
				// An InputStreamReader built without a charset decodes with the platform default
				// charset.
				rs = gson.fromJson(new InputStreamReader(is), ob);
			} catch (IllegalStateException e) {
				rs = null;
			} catch (IOException e) {
				rs = null;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				try {
					// Consuming the entity finishes reading the body, so the pooled connection can
					// be released for reuse.
					mEntity.consumeContent();
				} catch (IOException ex) {
				}
				if ((is != null) && (is instanceof GZIPInputStream)) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return rs;
	}

	/**
	 * Parses a JSON string directly; a malformed string throws JsonSyntaxException to the caller.
	 */
	public static <T> T fromResponse(String response, Class<T> ob) throws JsonSyntaxException{
			T rs = null;
			Gson gson = new Gson();
			rs = gson.fromJson(response, ob);
		return rs;
	}
	
}
