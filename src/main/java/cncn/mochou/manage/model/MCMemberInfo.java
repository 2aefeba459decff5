/*
 * Gson model of the role-login response: an Android app URI, and member entries that each carry
 * site API fields, business info and a list of icon, title and url links.
 */
package cncn.mochou.manage.model;

import cncn.mochou.MCBaseInfo;

import java.util.List;

public class MCMemberInfo extends MCBaseInfo {


    /**
     * MCUserManager.roleLogin stores this value as the update URL.
     */
    public String android_app_uri;
    public List<ListBean> list;

    /**
     * MCUserManager caches one entry of this type as the current member info.
     */
    public static class ListBean extends MCBaseInfo {

        public String member_id;
        public String mobile;
        public String biz_id;
        public String domain;
        public String api;
        public String m_uri;
        public String grade;
        public String belong_to;
        public String login_api;
        public String pwd_api;
        public String valid_key;
        public BizInfoBean biz_info;
        public List<MapBean> map;

        public static class BizInfoBean extends MCBaseInfo {

            public int biz_id;
            public String site_name;
            public String api_key;
            public String api_id;
            public String app_secret;

        }

        public static class MapBean extends MCBaseInfo {

            public String icon;
            public String title;
            public String url;
        }
    }
}
