package com.pelrirex.xunjia.common.frame.utils.model;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Base of the reply and entity models: parsed from and written to JSON with Gson. It holds no
 * fields of its own; each model declares its status/msg/data.
 */
public class BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String toJson() {
        return new Gson().toJson(this);
    }
}
