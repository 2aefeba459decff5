/*
 * Subclasses turn themselves into JSON through the shared Gson.
 */
package com.pelrirex.linechat.model.serialization;

public class JsonSerializable {
	public String toJson() {
		return GsonProvider.getInstance().toJson(this);
	}
}
