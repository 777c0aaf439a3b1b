/*
 * Separates building requests from sending them: the build methods turn a path and a parameter
 * list into a GET or POST, and execute sends it. Only buildGetBasic is declared without
 * HttpUtil.HttpException.
 */
package com.valnorix.merchantclient.http;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public interface HttpApi {

	HttpResponse execute(final HttpGet get) throws IOException;

	HttpResponse execute(final HttpPost post) throws IOException;

    HttpGet buildGet(final String path, final List<NameValuePair> params) throws HttpUtil.HttpException;

    HttpPost buildPost(final String path, final List<NameValuePair> params) throws HttpUtil.HttpException;

    HttpGet buildGetBasic(final String path, final List<NameValuePair> params);

}
