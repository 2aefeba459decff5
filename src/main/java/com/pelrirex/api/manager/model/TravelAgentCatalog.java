package com.pelrirex.api.manager.model;

import com.pelrirex.api.BaseInfo;

import java.util.List;

/**
 *
 "errno": 0,
 "data": {
	"catalog": [{
		"zone_id": "0",
		"province_name": "全国",
		"download_count": 0,
		"state": 1
	}, {
		"zone_id": "7",
		"province_name": "北京市",
		"download_count": 0,
		"state": 1
	}, {
		"zone_id": "6",
		"province_name": "天津市",
		"download_count": 2,
		"state": 1
	}, {
		"zone_id": "1519",
		"province_name": "河北省",
		"included_count": 2,
		"download_count": 1,
		"state": 1
	}, {
		"zone_id": "14",
		"province_name": "山西省",
		"included_count": 1,
		"download_count": 2,
		"state": 1
	}, {
		"zone_id": "4",
		"province_name": "辽宁省",
		"included_count": 4,
		"download_count": 6,
		"state": 1
	}, {
		"zone_id": "5",
		"province_name": "吉林省",
		"included_count": 2,
		"download_count": 6,
		"state": 1
	}, {
		"zone_id": "11",
		"province_name": "浙江省",
		"included_count": 6,
		"download_count": 2,
		"state": 1
	}, {
		"zone_id": "2",
		"province_name": "江苏省",
		"included_count": 5,
		"download_count": 0,
		"state": 1
	}, {
		"zone_id": "12",
		"province_name": "安徽省",
		"download_count": 0,
		"state": 1
	}, {
		"zone_id": "13",
		"province_name": "福建省",
	"included_count": 3,
		"download_count": 1,
		"state": 1
	}, {
		"zone_id": "15",
		"province_name": "江西省",
		"included_count": 4,
		"download_count": 3,
		"state": 1
	}, {
		"zone_id": "3",
		"province_name": "山东省",
		"included_count": 6,
		"download_count": 1,
		"state": 1
	}, {
		"zone_id": "16",
		"province_name": "广西壮族自治区",
		"included_count": 4,
		"download_count": 3,
		"state": 1
	}, {
		"zone_id": "17",
		"province_name": "陕西省",
		"included_count": 3,
		"download_count": 5,
		"state": 1
	}, {
		"zone_id": "429",
		"province_name": "香港",
		"included_count": 1,
		"download_count": 5,
		"state": 1
	}, {
		"zone_id": "430",
		"province_name": "澳门",
		"included_count": 1,
		"download_count": 10,
		"state": 1
	}, {
		"zone_id": "431",
		"province_name": "台湾",
		"included_count": 3,
		"download_count": 15,
		"state": 1
	}],
	"event_data": {
			  "downloaded": 10,
			  "download_limit": 20,
			  "viewed": 20,
			  "viewed_limit": 28
			},
		"event_rules": {
			"deadline": "截止时间：2016年5月18日",
			"rules": ["1.“全国优秀旅行社”查询系统登录帐号同时也可以登录旅游圈系统，换句话说，旅游圈和该服务采用的是同一套登录体系；", "2.每登录成功一次，您的帐号积分增加1分，首次同时登陆增加10分。", "3.查看某地区的“全国优秀旅行社”名单时，即消耗2分。如积分不足时则按实际消耗剩余积分，不足2分不可查看。", "4.本次活动截止时间为2016年5月18日，到期后不再增加积分。且积分永久有效，可一直使用。"]
		}
	 }
 */
public class TravelAgentCatalog extends BaseInfo {

    /**
     * zone_id is a String while the counts and state are ints, matching the quoted and bare values
     * in the sample.
     */
    public class Catalog extends BaseInfo {
        public String zone_id;
        public String province_name;
        /**
         * Several sample entries, such as 全国 and 北京市, have no included_count, and then it stays 0.
         */
        public int included_count;
        public int download_count;
        public int state;//是否参评
    }

    /**
     * rules is an ordered list of rule texts; deadline is one display string.
     */
    public class EventRules extends BaseInfo {
        public String deadline;
        public List<String> rules;
    }

    /**
     * event_share is not in the sample; when the response omits it the field stays null.
     */
    public class EventShare extends BaseInfo {
        public String weblink;
        public String imgurl;
        public String title;
        public String content;
    }

    /**
     * In the sample, downloaded is 10 of a download_limit of 20 and viewed is 20 of a viewed_limit
     * of 28.
     */
    public class EventData extends BaseInfo {
        public int downloaded;
        public int download_limit;
        public int viewed;
        public int viewed_limit;
    }

    public List<Catalog> catalog;
    public EventData event_data;
    public EventRules event_rules;
    public EventShare event_share;

}
