/*
 * Wraps a String-to-String map in a Serializable object; writing it out succeeds only if the
 * stored map is itself serializable.
 */
package app.model;

import java.io.Serializable;
import java.util.Map;

public class SerializableMap implements Serializable {
	private static final long serialVersionUID = 1L;
	private Map<String, String> map;

	public Map<String, String> getData() {
		return map;
	}

	public void setData(Map<String, String> map) {
		this.map = map;
	}

}
