/*
 * Starts asynchronous HTTP calls and delivers their results. request, requestWithActivity and
 * upload each lazily create the shared ResultHandler, take the next request id, call onStart and
 * start a worker (RequestThread, ActivityRequestThread or UploadTask). While a worker runs, its
 * HttpRequestBase sits in requests under that id, so cancel can abort it. The worker posts a
 * ResultHolder to handler with what 100 for success or 101 for failure, and ResultHandler then
 * calls onSuccess or onFailure on the handler's thread.
 */
package com.valnorix.merchantclient.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valnorix.merchantclient.util.FormatUtils;
import com.valnorix.merchantclient.util.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;

/**
 * http请求工具类
 * 
 */
@SuppressWarnings("unchecked")
public final class HttpUtil {
    /**
     * 请求结果监听
     */
    public static abstract class ResultListener {
        /**
         * Runs synchronously on the caller's thread before the worker starts, and gets the id that
         * cancel accepts; the default does nothing.
         */
        public void onStart(long requestId) {};

        public abstract void onSuccess(String resultData);
        
        public abstract void onFailure(HttpException exception);
    }
	
	public static abstract class BaseCallback {}

    /**
     * Holds in-flight requests by id. Entries are added once the request object is built and
     * removed when the worker finishes, so cancel only affects a running request.
     */
    static Hashtable<Long, HttpRequestBase> requests = new Hashtable<Long, HttpRequestBase>();
	
	/**
	 * 回调器，将请求结果返回主线程
	 */
	static Handler handler;
	
    /**
     * Incremented before use, so the first id handed out is 1.
     */
    private static long idSequence = 0;
    
    private static long nextRequestId() { return ++idSequence; }
    
	/**
	 * Removes and aborts the request; an unknown or finished id does nothing. For uploads, the
	 * removal also means UploadTask's catch finds no entry and reports nothing.
	 */
	public static void cancel(long requestId) {
		if (requests.containsKey(requestId)) {
			HttpRequestBase request = requests.remove(requestId);
			if (request != null) request.abort();
		}
	}
	
	/**
	 * Blocks on the worker thread: builds the GET or POST through HttpApiImpl, registers it,
	 * executes it and reads the body as UTF-8. A non-200 status becomes HttpException(body,
	 * status), an IOException becomes an HttpException wrapping it, and the id leaves requests on
	 * every path.
	 */
	static String execute(long requestId, List<NameValuePair> params, String url, String method) throws HttpException {
		HttpApi api = new HttpApiImpl();
		String resultData = null;

		try {
			// A null list becomes empty, so the builders always receive a list.
			if (params == null) params = new ArrayList<NameValuePair>();

			HttpResponse httpResponse = null;
			// The method is compared case-sensitively and must be exactly "GET" or "POST".
			if ("GET".equals(method)) {
                HttpGet httpGet = api.buildGet(FormatUtils.buildUrl(url), params);
			    requests.put(requestId, httpGet);
				httpResponse = api.execute(httpGet);
			} else if ("POST".equals(method)) {
                HttpPost httpPost = api.buildPost(FormatUtils.buildUrl(url), params);
                requests.put(requestId, httpPost);
				httpResponse = api.execute(httpPost);
			}
			
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// The body is read before the status check so error bodies become the exception
			// message; a 500 with body "busy" gives HttpException("busy", 500).
			resultData = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

			if (statusCode != HttpStatus.SC_OK) {
				if(Logger.enabled) Logger.info("http", statusCode + " " + resultData);
				throw new HttpException(resultData, statusCode);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new HttpException(e);
		} finally {
			requests.remove(requestId);
		}

		if(Logger.enabled) Logger.info("http", resultData);
		return resultData;
	}
	
	public static void request(List<NameValuePair> params, String url, String method, ResultListener callback) {
		// Handler() binds to the Looper of the thread making the first call, so that first call
		// decides which thread later receives every result.
		if (handler == null) handler = new ResultHandler();

        long requestId = nextRequestId();
        if (callback != null) callback.onStart(requestId);

        new RequestThread(requestId, params, url, method, callback).start();
    }

	public static void requestWithActivity(Activity activity, List<NameValuePair> params, String url, String method, ResultListener callback) {
		if (handler == null) handler = new ResultHandler();

        long requestId = nextRequestId();
        if (callback != null) callback.onStart(requestId);

        new ActivityRequestThread(requestId, params, url, method, activity, callback).start();
    }
	
	/**
	 * attachment is an image path that UploadTask loads and sends as the "attach[]" part;
	 * uploadListener is handed on to ProgressMultipartEntity.
	 */
	public static void upload(List<NameValuePair> params, String attachment, String url, final ProgressMultipartEntity.ProgressListener uploadListener, final ResultListener callback) {
	    if (handler == null) handler = new ResultHandler();
	    
        long requestId = nextRequestId();
        if (callback != null) callback.onStart(requestId);

        Thread thread = new Thread(new UploadTask(url, params, requestId, attachment, uploadListener, callback));
        thread.start();
    }
	
	/**
	 * Adds each pair as a text part, skipping null pairs and pairs with an empty name or value;
	 * for example ("note", "") is left out. A pair whose StringBody cannot be built is printed and
	 * skipped. Non-null bytes are added last as "attach[]".
	 */
	static HttpEntity buildMultipart(List<NameValuePair> params, byte[] entityContents, ProgressMultipartEntity.ProgressListener uploadListener) {
		ProgressMultipartEntity reqEntity = new ProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, uploadListener);
		for (int i = 0; i < params.size(); i++) {
			NameValuePair nvp = params.get(i);
			if (nvp == null || TextUtils.isEmpty(nvp.getName()) || TextUtils.isEmpty(nvp.getValue())) continue;
			
			try {
				reqEntity.addPart(params.get(i).getName(), new StringBody(params.get(i).getValue()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		if (entityContents != null) reqEntity.addPart("attach[]", new ByteArrayBody(entityContents, "attach[]"));
		
		return reqEntity;
	}

	/**
	 * Public mutable request settings and paging state; encrypt and loadingMore start true, and
	 * the other fields start false or 0.
	 */
	public static final class RequestConfig {
        public RequestConfig(String url) { this.url = url; }

        public RequestConfig() {}

        public String url;

        public boolean refreshing;
        public boolean encrypt = true;
        public boolean loadingMore = true;
        public boolean loading;
        public boolean noMore;

        public int initialOffset;
        public int page;

        public int offset;
	}
	
    /**
     * Messages whose obj is not a ResultHolder, or whose callback is null, are dropped, which lets
     * callers pass a null listener. A what of 100 calls onSuccess; any other value calls
     * onFailure.
     */
    private static final class ResultHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            if (!(msg.obj instanceof ResultHolder)) return;

            ResultHolder holder = (ResultHolder) msg.obj;
            if (holder.callback == null) return;

            if (msg.what == 100) {
                if (holder.callback instanceof ResultListener) {
                    ResultListener callback = (ResultListener) holder.callback;
                    callback.onSuccess(holder.text);
                } else if (holder.callback instanceof BaseCallback) {
                    // BaseCallback receives nothing
                }
            } else {
                if (holder.callback instanceof ResultListener) {
                    ResultListener callback = (ResultListener) holder.callback;
                    callback.onFailure(holder.error);
                } else if (holder.callback instanceof BaseCallback) {
                    // BaseCallback receives nothing
                }
            }
        }
    }
    
    /**
     * Carries a listener together with either the response text or the error from a worker to
     * ResultHandler; the callback is typed Object, so the handler checks its type before calling
     * it.
     */
    static final class ResultHolder {
        public ResultHolder(Object callback, String text, HttpException error) {
            this.callback = callback;
            this.text = text;
            this.error = error;
        }
        
        private HttpException error;
        private Object callback;
        private String text;
    }
    
    /**
     * Only the (message, statusCode) constructor sets both fields; wrapped I/O failures keep
     * statusCode -1 and errorMessage null, which separates network errors from HTTP error
     * statuses.
     */
    public static final class HttpException extends Exception {
        private String errorMessage;
        
        public int statusCode = -1;

		public HttpException() {}

    	public HttpException(Throwable throwable) {
    		super(throwable);
    	}
    	
    	public HttpException(String message, int statusCode) {
    		super(message);
    		this.errorMessage = message;
    		this.statusCode = statusCode;
    	}
        
        public final int getStatusCode() {
            return statusCode;
        }
    	
    	public final String getErrorMessage() {
    		return errorMessage;
    	}
	}
}
