package uk.co.cyderix.utils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * HTTP GET of an address given without its scheme, host first, e.g.
 * "www.example.com/folder/script.php?name=value". Each call opens its own client and closes it
 * again. Any failure, including a reply status outside 2xx, is thrown to the caller.
 */
public class Get
{
	protected static boolean debug = false;

	// ms allowed to open the connection, and ms allowed between packets of the reply
	public static final int CONNECT_TIMEOUT = 10000;
	public static final int READ_TIMEOUT = 30000;

	public Get()
	{
	}

	/**
	 * Returns the reply body as text, decoded with charset. port -1 means the http default (80).
	 * query is added after the path ("?" or "&" as needed) unless it is empty.
	 */
	public String send(String hostAndPath, int port, String query, String charset) throws IOException
	{
		HttpGet request = makeRequest(hostAndPath, port, query);
		request.setHeader("Accept-Charset", charset);

		byte[] reply = execute(hostAndPath, port, request);

		return new String(reply, charset);
	}

	/**
	 * Returns the reply body as bytes. contentType is sent as the Accept header. With binary true
	 * the server is asked not to compress the reply (Accept-Encoding: identity), so the bytes come
	 * exactly as the file is stored; with false the client may take a compressed reply, which it
	 * expands before returning it.
	 */
	public byte[] send(String hostAndPath, int port, String query, String contentType, boolean binary) throws IOException
	{
		HttpGet request = makeRequest(hostAndPath, port, query);
		request.setHeader("Accept", contentType);
		if (binary)
			request.setHeader("Accept-Encoding", "identity");

		return execute(hostAndPath, port, request);
	}

	/**
	 * Splits "host/path?query" at the first '/': the host goes to execute, the rest (or "/") is
	 * the request target here.
	 */
	private HttpGet makeRequest(String hostAndPath, int port, String query)
	{
		int slash = hostAndPath.indexOf('/');
		String pathAndQuery = (slash == -1) ? "/" : hostAndPath.substring(slash);

		if (query.length() > 0)
		{
			if (pathAndQuery.indexOf('?') == -1)
				pathAndQuery += "?" + query;
			else
				pathAndQuery += "&" + query;
		}

		HttpGet request = new HttpGet(pathAndQuery);
		request.setConfig(RequestConfig.custom()
				.setConnectTimeout(CONNECT_TIMEOUT)
				.setConnectionRequestTimeout(CONNECT_TIMEOUT)
				.setSocketTimeout(READ_TIMEOUT)
				.build());
		return request;
	}

	private byte[] execute(String hostAndPath, int port, HttpGet request) throws IOException
	{
		int slash = hostAndPath.indexOf('/');
		String host = (slash == -1) ? hostAndPath : hostAndPath.substring(0, slash);
		// HttpHost takes -1 as "the scheme's default port"
		HttpHost target = new HttpHost(host, port, "http");

		if (debug) System.out.println("Get " + target.toURI() + request.getURI());

		CloseableHttpClient client = HttpClients.createDefault();
		try
		{
			CloseableHttpResponse response = client.execute(target, request);
			try
			{
				int status = response.getStatusLine().getStatusCode();
				if (debug) System.out.println("Get reply " + response.getStatusLine());

				if (status < 200 || status > 299)
					throw new IOException("Get of " + hostAndPath + " failed with " + response.getStatusLine());

				HttpEntity entity = response.getEntity();
				if (entity == null)
					return new byte[0];
				return EntityUtils.toByteArray(entity);
			}
			finally
			{
				response.close();
			}
		}
		finally
		{
			client.close();
		}
	}
}
