/*
 * Keeps parameters in a LinkedHashMap, so the query string follows insertion order. Putting an
 * existing key replaces its value but keeps its first position.
 */
package com.pelrirex.xunjia.common.frame.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数：键值对，按加入顺序拼成 URL 查询串。
 */
public class RequestParams {

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public RequestParams() {
	}

	public RequestParams(Map<String, String> params) {
		if (params != null) {
			// Entries are copied, so later changes to the given map do not show here.
			this.params.putAll(params);
		}
	}

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void putAll(Map<String, String> other) {
		params.putAll(other);
	}

	public int size() {
		return params.size();
	}

	public Map<String, String> getParams() {
		// Returns the live map; changes made through it appear in the query string.
		return params;
	}

	/**
	 * "k1=v1&k2=v2", names and values URL-encoded as UTF-8; "" when there are no params.
	 */
	public String getQueryString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value is sent as an empty value. For example, {"a b": "x&y", "k": null}
				// gives "a+b=x%26y&k=".
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this wrap is not expected to
			// fire.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
