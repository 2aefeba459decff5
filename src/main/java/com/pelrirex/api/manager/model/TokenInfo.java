/*
 * Holds an access token together with its type and two expiry values.
 */
package com.pelrirex.api.manager.model;

import com.pelrirex.api.BaseInfo;

/**
 *
 {
 "access_token": "<ACCESS_TOKEN>",
 "expires_in": 3600,
 "expires_at": 1476237889,
 "token_type": "Bearer"
 }

 */
public class TokenInfo extends BaseInfo {

    public String token_type;
    public String access_token;
    /**
     * These are the only numeric fields here, and both are long.
     */
    public long expires_in;
    public long expires_at;
}
