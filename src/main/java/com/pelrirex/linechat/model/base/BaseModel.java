package com.pelrirex.linechat.model.base;

import com.pelrirex.linechat.model.serialization.JsonSerializable;

import java.io.Serializable;

/**
 * Base of the chat library's data objects: parsed from and written back to JSON with Gson.
 */
public class BaseModel extends JsonSerializable implements Serializable {
}
