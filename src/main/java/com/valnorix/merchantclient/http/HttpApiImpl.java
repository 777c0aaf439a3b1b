/*
 * Builds and sends the app's HTTP requests over one Apache DefaultHttpClient, created by the first
 * instance and kept in a static field. Every builder appends device id, mac, qudaoid and source
 * fields to the caller's list. buildGet and buildPost also add an access token, fetched through
 * AccessTokenManager when none is cached, and throw HttpUtil.HttpException when none can be had.
 * The client asks for gzip on every request and unwraps gzip answers through its interceptors, so
 * callers read plain bodies.
 */
package com.valnorix.merchantclient.http;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valnorix.merchantclient.ValnorixApplication;
import com.valnorix.merchantclient.UserPrefs;
import com.valnorix.merchantclient.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public final class HttpApiImpl implements HttpApi {

	/**
	 * Shared by every instance and assigned only in the constructor when still null, so settings
	 * read in createClient, such as the user agent and APN proxy, are fixed at first use.
	 */
	private static DefaultHttpClient httpClient;
    /**
     * These bases are public, non-final statics, so assigning one affects only the URLs built
     * after the change.
     */
    public static String apiUrl = "https://api.shop.example/2.0/";
    public static String dootaUrl = "https://biz.shop.example/2.0/";
    public static String imUrl = "https://im.shop.example/2.0/";
    public static String accountUrl = "https://account.shop.example/2.0/";
    /** Base of the IM paths (AppConstants.imUrls), without /2.0/. */
    public static String imBaseUrl = "https://im.shop.example/";
    /** Lab bases, used by FormatUtils.buildUrl while Logger.isDebug is set. */
    public static String apiLabUrl = "https://apilab.shop.example/2.0/";
    public static String dootaLabUrl = "https://dootalab.shop.example/2.0/";
    public static String imLabUrl = "https://imlab.shop.example/";
    /** The shop tab's page, and its bizfe twin (Logger.bizfeEnv). */
    public static String shopUrl = "https://md.merchant.example/welcome/index";
    public static String shopBizfeUrl = "https://md.bizfe.merchant.example/welcome/index";

    /**
     * The class is final and this constructor is protected, so instances can be created only from
     * within this package.
     */
    protected HttpApiImpl() {
        if (httpClient == null) {
            httpClient = createClient();
        }
    }

    @Override
    public HttpResponse execute(final HttpGet get) throws IOException {
        // A null request is rejected as an IOException, so callers handle it like any other
        // network failure.
        if (get == null) {
            throw new IOException();
        }

        try {
            // Expired pooled connections are closed before each send; stale checking is disabled
            // in createClient, so this pruning happens at send time instead.
            httpClient.getConnectionManager().closeExpiredConnections();
            return httpClient.execute(get);
        } catch (IOException e) {
            // Reset the process.
            get.abort();
            // The original exception is rethrown unchanged after the request is aborted, so
            // callers still see the real cause.
            throw e;
        }
    }

	@Override
    public HttpResponse execute(final HttpPost post) throws IOException {
        // Same steps as the GET overload: reject null, prune expired connections, then abort and
        // rethrow on IOException.
        if (post == null) {
            throw new IOException();
        }

        try {
            httpClient.getConnectionManager().closeExpiredConnections();
            return httpClient.execute(post);
        } catch (IOException e) {
            // Reset the process.
            post.abort();
            throw e;
        }
    }

    @SuppressWarnings("deprecation")
	@Override
    public HttpGet buildGet(final String path, final List<NameValuePair> params) throws HttpUtil.HttpException {
		String imei = "";
		// The device id is read from TelephonyManager once and cached on ValnorixApplication, and
		// later builds reuse it. If the cached id is null, String.valueOf below sends the text
		// "null".
		if (TextUtils.isEmpty(ValnorixApplication.deviceId)) {
			TelephonyManager tm = (TelephonyManager) ValnorixApplication
					.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			ValnorixApplication.deviceId = tm.getDeviceId();;
		}
		imei = ValnorixApplication.deviceId;

		// Fields are appended to the caller's list in place, so the list must be mutable; reusing
		// one list for a second request would send each field twice.
		params.add(new BasicNameValuePair(
				"imei", String.valueOf(imei)));
		params.add(new BasicNameValuePair(
				"mac",String.valueOf(ValnorixApplication.macAddress)));
		params.add(new BasicNameValuePair(
				"qudaoid",String.valueOf(ValnorixApplication.clientCode)));
        String accessToken = UserPrefs.getAccessToken(ValnorixApplication.getInstance());
        // With no cached token, AccessTokenManager runs its network requests on the calling
        // thread. If that still yields nothing, the build fails with an HttpException whose status
        // is -1.
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = AccessTokenManager.getAccessToken();
            if (TextUtils.isEmpty(accessToken)) {
                throw new HttpUtil.HttpException("access-token is empty", -1);
            }
        }
        params.add(new BasicNameValuePair("access_token", accessToken));
        // The force-split field is added only when Logger.debug is set and the preference is
        // non-empty.
        if (Logger.debug && !TextUtils.isEmpty(UserPrefs.getPreference(ValnorixApplication.getInstance(), "__mls__force__split"))) {
            params.add(new BasicNameValuePair("__mls__force__split", UserPrefs.getPreference(ValnorixApplication.getInstance(), "__mls__force__split")));
        }
		params.add(new BasicNameValuePair(
				"source","mobbiz"));
		// Each name and value is form-encoded in UTF-8 and joined with "&", so a value such as "a
		// b" goes out as "a+b" after the "?".
		final String querys = URLEncodedUtils.format(params, "UTF-8");
		final HttpGet getMethod = new HttpGet(path + "?" + querys);
		String url = getMethod.getURI().toString();
		// 日志中不输出access_token
		Logger.log("HttpApiImpl", "GET: " + url.replaceAll("access_token=[^&]*", "access_token=***"));
        return getMethod;
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public HttpPost buildPost(final String path, final List<NameValuePair> params) throws HttpUtil.HttpException {
        // Unlike buildGet, the fields go into a UTF-8 form body rather than the URL, so the URI
        // logged below is the bare path.
        final HttpPost postMethod = new HttpPost(path);
        try {
	            // ClientInfo.
	            String imei = "";
				if (TextUtils.isEmpty(ValnorixApplication.deviceId)) {
					TelephonyManager tm = (TelephonyManager) ValnorixApplication
							.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
					ValnorixApplication.deviceId = tm.getDeviceId();
				}
				imei = ValnorixApplication.deviceId;
	            params.add(new BasicNameValuePair(
	                    "imei", String.valueOf(imei)));
	            params.add(new BasicNameValuePair(
	                    "mac", String.valueOf(ValnorixApplication.macAddress)));
	            params.add(new BasicNameValuePair(
	                    "qudaoid", String.valueOf(ValnorixApplication.clientCode)));

                // Token lookup and the -1 failure follow the same rule as in buildGet.
                String accessToken = UserPrefs.getAccessToken(ValnorixApplication.getInstance());;
                if (TextUtils.isEmpty(accessToken)) {
                    accessToken = AccessTokenManager.getAccessToken();
                    if (TextUtils.isEmpty(accessToken)) {
                        throw new HttpUtil.HttpException("access-token is empty", -1);
                    }
                }
                params.add(new BasicNameValuePair("access_token", accessToken));
                if (Logger.debug && !TextUtils.isEmpty(UserPrefs.getPreference(ValnorixApplication.getInstance(), "__mls__force__split"))) {
                    params.add(new BasicNameValuePair("__mls__force__split", UserPrefs.getPreference(ValnorixApplication.getInstance(), "__mls__force__split")));
                }
                params.add(new BasicNameValuePair(
                        "source", "mobbiz"));
	
	            final HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
	            postMethod.setEntity(entity);
        	} catch (final UnsupportedEncodingException e) {
            throw new IllegalArgumentException(
                    "Unable to encode http parameters.");
	        }
        if (params != null) {
            // The log text is made by rewriting List.toString: for example, "[imei=123,
            // access_token=abc]" becomes "?imei=123&access_token=***". Values are logged
            // unencoded.
            String paramsStr = params.toString();
            if (!TextUtils.isEmpty(paramsStr)) {
                // 日志中不输出access_token
                paramsStr = "?" + paramsStr.replaceAll(", ", "&").replaceAll("\\[", "").replaceAll("\\]", "")
                        .replaceAll("access_token=[^&]*", "access_token=***");
                Logger.log("HttpApiImpl", "POST: " + postMethod.getURI().toString() + paramsStr);
            }
        }
        return postMethod;
    }
    /**
     * Builds the shared client, with plain http on port 80 and https on 443 through
     * SystemTrustSSLSocketFactory. If setting up the SSL factory throws, the error is only printed
     * and the registry is left without an https scheme.
     */
    private static final DefaultHttpClient createClient() {

		SchemeRegistry registry = new SchemeRegistry();
		PlainSocketFactory planSocketFactory = PlainSocketFactory.getSocketFactory();
		registry.register(new Scheme("http", planSocketFactory,80));
		try {
			// load(null, null) creates an empty key store; the parent factory receives it, while
			// the sockets themselves come from the TLS context built in
			// SystemTrustSSLSocketFactory.
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			SystemTrustSSLSocketFactory sslFactory = new SystemTrustSSLSocketFactory(trustStore);
			sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			registry.register(new Scheme("https", sslFactory, 443));

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
        HttpParams params = new BasicHttpParams();
        // Connect and read timeouts are 15000 ms each, and the socket buffer is 8 KB.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 15000);
        HttpConnectionParams.setSocketBufferSize(params, 8 * 1024);

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // The user agent is read once here, so a later change to it does not reach the shared
        // client.
        HttpProtocolParams.setUserAgent(params, ValnorixApplication.getUserAgent());

        //判断GPRS下是否设置代理
        if("cmwap".equals(ValnorixApplication.getInstance().apnName)) {
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("10.0.0.172", 80));
        } else if("3gwap".equals(ValnorixApplication.getInstance().apnName)) {
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("10.0.0.172", 80));
        } else if("uniwap".equals(ValnorixApplication.getInstance().apnName)) {
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("10.0.0.172", 80));
        } else if("ctwap".equals(ValnorixApplication.getInstance().apnName)) {
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("10.0.0.200", 80));
        }
        // 处理重定向相关问题
        HttpClientParams.setRedirecting(params, false);

        // With redirects off, a 3xx reply reaches the caller unchanged. No-delay sends small
        // requests without waiting to coalesce packets.
        HttpConnectionParams.setTcpNoDelay(params, true);
       	// ThreadSafeClientConnManager lets the single static client serve several threads at once.
       	ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
        DefaultHttpClient ret = new DefaultHttpClient(ccm, params);
        // The request interceptor adds the gzip request header and the response interceptor
        // unwraps gzip bodies, so every caller of execute gets both without doing anything.
        ret.addRequestInterceptor(new RequestInterceptor());
        ret.addResponseInterceptor(new ResponseInterceptor());
        return ret;
    }

    @Override
    public HttpGet buildGetBasic(String path, List<NameValuePair> params) {
        String imei = "";
		if (TextUtils.isEmpty(ValnorixApplication.deviceId)) {
			TelephonyManager tm = (TelephonyManager) ValnorixApplication
					.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			ValnorixApplication.deviceId = tm.getDeviceId();;
		}
		imei = ValnorixApplication.deviceId;
        params.add(new BasicNameValuePair(
                "imei", String.valueOf(imei)));
        params.add(new BasicNameValuePair(
                "mac", String.valueOf(ValnorixApplication.macAddress)));
        params.add(new BasicNameValuePair(
                "qudaoid", String.valueOf(ValnorixApplication.clientCode)));
        params.add(new BasicNameValuePair(
                "source", "mobbiz"));
        final String querys = URLEncodedUtils.format(params, "UTF-8");
        return new HttpGet(path + "?" + querys);
    }

    /**
     * Length is reported as -1 (unknown), because the wrapped length counts compressed bytes and
     * not the inflated bytes read through getContent.
     */
    static final class GzipHttpEntity extends HttpEntityWrapper {

        public GzipHttpEntity(final HttpEntity wrapped) {
            super(wrapped);
        }

        @Override
        public InputStream getContent() throws IOException {
            // Each call wraps a new GZIPInputStream around the wrapped entity's stream.
            return new GZIPInputStream(wrappedEntity.getContent());
        }

        @Override
        public long getContentLength() {
            return -1;
        }

    }

    /** Asks every request's server for a gzip answer. */
    static final class RequestInterceptor implements org.apache.http.HttpRequestInterceptor {
        @Override
        public void process(org.apache.http.HttpRequest request, org.apache.http.protocol.HttpContext context) {
            // An Accept-Encoding header already set on the request is kept as it is.
            if (!request.containsHeader("Accept-Encoding")) {
                request.addHeader("Accept-Encoding", "gzip");
            }
        }
    }

    /** Unwraps an answer sent with Content-Encoding gzip, so readers get the plain body. */
    static final class ResponseInterceptor implements org.apache.http.HttpResponseInterceptor {
        @Override
        public void process(HttpResponse response, org.apache.http.protocol.HttpContext context) {
            HttpEntity entity = response.getEntity();
            // A body without a Content-Encoding header is left alone. Otherwise each element of
            // that header is checked, and the first one named gzip in any letter case wraps the
            // entity once.
            if (entity == null || entity.getContentEncoding() == null) return;
            for (org.apache.http.HeaderElement codec : entity.getContentEncoding().getElements()) {
                if ("gzip".equalsIgnoreCase(codec.getName())) {
                    response.setEntity(new GzipHttpEntity(entity));
                    return;
                }
            }
        }
    }

    /**
     * Keeps Apache's SSLSocketFactory interface but creates its sockets from its own TLS
     * SSLContext, whose single trust manager is a SystemTrustManager given this factory.
     */
    final static class SystemTrustSSLSocketFactory extends SSLSocketFactory
    {
        SSLContext sslContext;

        public SystemTrustSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException
        {
            super(truststore);

            TrustManager trustManager = new SystemTrustManager(this);

            sslContext = SSLContext.getInstance("TLS");

            sslContext.init(null, new TrustManager[] { trustManager }, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException
        {
            // For a socket layered over an existing connection, the host name is checked right
            // after wrapping with the verifier set in createClient, and a failing check throws
            // before the socket is returned.
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException
        {
            // This returns an unconnected socket from the same TLS context.
            return sslContext.getSocketFactory().createSocket();
        }
    }
}
