package com.solnodor.sellersbussiness.platform.http.json;

import com.solnodor.sellersbussiness.platform.error.CommParseException;
import com.solnodor.sellersbussiness.platform.parsers.json.Parser;
import com.solnodor.sellersbussiness.platform.util.commons.BaseType;
import com.solnodor.sellersbussiness.platform.util.commons.CommException;

import java.io.IOException;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Builds GET and POST requests from name/value pairs and runs a request through a JSON parser.
 * Pairs go in the query string for GET and in the form body for POST.
 */
public interface HttpApi {

  /**
   * Create an HttpGet request for the given params.
   *
   * @param url  to make request to
   * @param params list to pass in the query string
   * @return a HttpGet with the given params
   */
  public abstract HttpGet createHttpGet(String url, NameValuePair... params);

  /**
   * Create an HttpPost request for the given parameters.
   *
   * @param url to make request to
   * @param params list to pass in POST body
   * @return a HttpPost request with the given parameters
   */
  public abstract HttpPost createHttpPost(String url, NameValuePair... params);

  /**
   * Do HTTP operation.
   *
   * @param httpRequest {@link HttpGet} or {@link HttpPost} request
   * @param parser json parser
   * @return parsed {@link BaseType}
   * @throws CommParseException json exception
   * @throws CommException app exception
   * @throws IOException network exception
   */
  public abstract BaseType doHttpRequest(HttpRequestBase httpRequest, Parser<? extends BaseType> parser)
          throws CommParseException, CommException, IOException;
}
