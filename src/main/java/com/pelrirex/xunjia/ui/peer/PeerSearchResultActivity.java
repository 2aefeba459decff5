/*
 * Shows contact search results for criteria passed in the launching intent. getExtra stores the
 * criteria in fields. init wires a ListGroupPresenter from a RecycleListViewImpl, the inner
 * PeerSearchResultManager as data source, a PeerSearchResultAdapter and a LoadingPage, then places
 * the presenter's root view in rlContent. The manager reads the stored criteria each time it
 * loads, and a tap on a result opens that contact's profile.
 */
package com.pelrirex.xunjia.ui.peer;

import com.pelrirex.xunjia.common.mine.OtherHomePageActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.pelrirex.api.manager.ContactsManager;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.SearchContact;
import com.pelrirex.api.manager.model.db.ContactInfo;
import com.pelrirex.api.manager.model.db.PeerNewInfo;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.basemodule.listview.ListGroupPresenter;
import com.pelrirex.basemodule.listview.listview.RecycleListViewImpl;
import com.pelrirex.basemodule.listview.manager.BaseGroupListManager;
import com.pelrirex.basemodule.listview.model.ListData;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.group.LoadingPage;
import com.pelrirex.xunjia.group.Scene;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.pelrirex.xunjia.widget.RecycleViewDivider;

import rx.Observable;
import rx.functions.Func1;

// 人脉搜索
public class PeerSearchResultActivity extends BaseTitleBarActivity {

    String mSearchKey;
    int mZoneCode;
    String mSearchBusiType;
    String mSearchPosition;

    private ListGroupPresenter presenter;


    @Override
    public void getExtra() {
        mSearchKey = getIntent().getStringExtra("SEARCH_KEY");
        // A missing ZONE_CODE extra becomes 0. Missing string extras stay null and are passed to
        // the search as they are.
        mZoneCode = getIntent().getIntExtra("ZONE_CODE", 0);
        mSearchBusiType = getIntent().getStringExtra("SEARCH_BUSI_TYPE");
        mSearchPosition = getIntent().getStringExtra("SEARCH_POSITION");
    }

    @Override
    public void init() {
        RelativeLayout rlContent = (RelativeLayout) findView(R.id.rlContent);
        LoadingPage loadingPage = new LoadingPage(PeerSearchResultActivity.this, Scene.DEFAULT);
        RecycleListViewImpl btListView = new RecycleListViewImpl<ContactInfo>(true, true);
        PeerSearchResultAdapter resultAdapter = new PeerSearchResultAdapter(this);

        // The presenter gets the list view, data manager, adapter and loading page together. The
        // activity keeps it in a field.
        presenter = ListGroupPresenter.create(this, btListView, new PeerSearchResultManager(), resultAdapter, loadingPage);
        btListView.getRecyclerView().addItemDecoration(new RecycleViewDivider(PeerSearchResultActivity.this,LinearLayoutManager.VERTICAL, 0, getResources().getColor(R.color.transparent)));
        // The list fills the width of rlContent, and its height wraps the content.
        rlContent.addView(presenter.getRootView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        resultAdapter.setOnItemClickListener(new PeerMayKnowAdapter.ICall() {
            @Override
            public void callOtherHomePage(ContactInfo contactInfo) {
                Bundle bundle = new Bundle();
                // Only the uid is filled in. The profile screen receives it under the same
                // "peerNewInfo" key that PeerNewActivity uses.
                PeerNewInfo peerNewInfo = new PeerNewInfo();
                peerNewInfo.setUid(contactInfo.getUid());
                bundle.putSerializable("peerNewInfo",peerNewInfo);
                LaunchUtil.launchActivity(PeerSearchResultActivity.this, OtherHomePageActivity.class,bundle);
            }

            @Override
            public void callRelate(ContactInfo contactInfo) {

            }
        });
    }

    @Override
    public void initTitleBar(BaseTitleBar titleBar) {
        titleBar.setTitleText(R.string.search_contacts_result_title);
    }

    @Override
    public void setListener() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.common_recyclelist;
    }


    /**
     * An inner class, so getData can read the activity's search fields at the moment each load
     * runs.
     */
    class PeerSearchResultManager extends BaseGroupListManager<ContactInfo> {

        @Override
        protected Observable<ListData<ContactInfo>> getData(Context context) {
            // Each call builds a new request for the current user's uid with the stored criteria,
            // so a reload repeats the same search.
            return ContactsManager.getInstance().searchContact(UserManager.getInstance().getUser().uid, mSearchKey, mZoneCode, mSearchBusiType, mSearchPosition, 0, 0)
                    .flatMap(new Func1<SearchContact, Observable<? extends ListData<ContactInfo>>>() {
                        @Override
                        public Observable<? extends ListData<ContactInfo>> call(SearchContact contact) {
                            ListData<ContactInfo> result = new ListData<ContactInfo>();
                            result.list = contact.list;
                            result.next_page = contact.next_page;
                            result.total = contact.total;
                            return Observable.just(result);
                        }
                    });
        }
    }
}
