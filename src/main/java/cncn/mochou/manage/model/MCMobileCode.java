/*
 * Gson model of a mobile-code response. Its fields are private, and the getters turn null into an
 * empty string.
 */
package cncn.mochou.manage.model;

import cncn.mochou.MCBaseInfo;

public class MCMobileCode extends MCBaseInfo {


    private String expire_at;
    private String oncestr;

    public String getExpire_at() {
        return expire_at == null ? "" : expire_at;
    }

    public void setExpire_at(String expire_at) {
        this.expire_at = expire_at;
    }

    public String getOncestr() {
        return oncestr == null ? "" : oncestr;
    }

    /**
     * The register_code argument is stored as oncestr.
     */
    public void setOncestr(String register_code) {
        this.oncestr = register_code;
    }

}
