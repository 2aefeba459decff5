package com.pelrirex.xunjia.lyt.main;

/**
 * 青城（belong_to "qingcheng"）商户的首页：与陌愁商户首页相同的消息页签。
 */
public class QCMainActivity extends MCMainActivity {
}
