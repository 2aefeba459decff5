/*
 * Sets the page title: params are parsed into HybridParamTitle, the title is stored in two shared
 * utility maps, then an empty MCHybridTitle event is posted.
 */
package cncn.mochou.hybrid.action;

import cncn.mochou.hybrid.param.MCHybridTitle;
import cncn.mochou.hybrid.utils.MCHybridMoreToolUtil;
import cncn.mochou.hybrid.utils.MCHybridTitleToolUtil;

import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

public class MCHybridActionTitle extends MCHybridAction {

    @Override
    public void onAction(WebView webView, String params, String callbackId) {
        HybridParamTitle paramTitle = mGson.fromJson(params, HybridParamTitle.class);
        //  将title 的数据设置到全局的tool 中
        MCHybridMoreToolUtil.putMap("title", paramTitle.getTitle());
        //  将state 中保存的title 变成当前设置的 title
        MCHybridTitleToolUtil.putMap("stateTitle", paramTitle);
        // Both maps are written before this post so a handler reacting to the event can read the
        // new title from them.
        EventBus.getDefault().post(new MCHybridTitle());
    }

    //  数据
    public static class HybridParamTitle {
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
