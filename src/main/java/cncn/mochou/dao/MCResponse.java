package cncn.mochou.dao;

/**
 * The merchant (MC) API's answer envelope: {"code": 0, "reason": "...", "data": ...}; code 0 is
 * success, 301 an expired access token.
 */
public class MCResponse<T> {
    public int code;
    public String reason;
    public T data;

    public boolean isSuccess() {
        return code == 0;
    }
}
