package net.jalvovia.headers;

/**
 * Header value that can be replaced, with writable headers and body.
 */
public interface MutableHeaderValue extends HeaderValue, HeaderWriter {
	public void setValue(String v);
}
