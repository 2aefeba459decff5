package cncn.mochou.manage.model;

import cncn.mochou.MCBaseInfo;

/**
 * 获取cookie信息
 */
public class MCTokenInfo  extends MCBaseInfo {

    /**
     * access_token : ACCESS_TOKEN_PLACEHOLDER
     * refresh_token :
     * token_type : bearer
     * expires_in : 604800
     * expired_at :
     */

    public String access_token;
    /**
     * In seconds, as in the bearer-token standard. The sample 604800 equals seven days.
     */
    public long expires_in;
    public long expired_at;
    public String token_type;
}
