/*
 * Shows a paged list of people the current user may know. init builds a LoadingPage state view, a
 * RecyclerView-based list view, an adapter and the inner PeerMayKnowManager, joins them in a
 * ListGroupPresenter, and adds the presenter's root view to rlContent. The manager fetches each
 * page from ContactsManager.contactPotential and repackages the SearchContact reply as ListData.
 * Tapping an item's home-page action opens OtherHomePageActivity with a PeerNewInfo that carries
 * only the uid.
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
import com.pelrirex.xunjia.ui.peer.type.TypePotential;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.pelrirex.xunjia.widget.RecycleViewDivider;

import rx.Observable;
import rx.functions.Func1;

public class PeerMayKnowActivity extends BaseTitleBarActivity {

    /**
     * Built once in init. It ties the list view, the data manager, the adapter and the loading
     * state view together.
     */
    private ListGroupPresenter presenter;

    @Override
    public void init() {
        RelativeLayout rlContent = (RelativeLayout)findView(R.id.rlContent);
        final LoadingPage stateView = new LoadingPage(this, Scene.DEFAULT);
        RecycleListViewImpl listView = new RecycleListViewImpl<>(true, true);
        PeerMayKnowAdapter peerMayKnowAdapter = new PeerMayKnowAdapter(this);
        presenter = ListGroupPresenter.create(this, listView, new PeerMayKnowManager(), peerMayKnowAdapter, stateView);
        // The decoration is added to the same list view instance that was handed to the presenter.
        // It uses vertical orientation to match a linear list and is drawn with the transparent
        // colour resource.
        listView.getRecyclerView().addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 0, getResources().getColor(R.color.transparent)));
        // The presenter's root view fills the width of rlContent and takes the height of its own
        // content.
        rlContent.addView(presenter.getRootView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        peerMayKnowAdapter.setOnItemClickListener(new PeerMayKnowAdapter.ICall() {
            @Override
            public void callRelate(ContactInfo contactInfo) {

            }

            @Override
            public void callOtherHomePage(ContactInfo contactInfo) {
                Bundle bundle = new Bundle();
                // Only the uid is copied from the ContactInfo; every other PeerNewInfo field keeps
                // its default. The object is passed under the "peerNewInfo" key.
                PeerNewInfo info = new PeerNewInfo();
                info.setUid(contactInfo.getUid());
                bundle.putSerializable("peerNewInfo", info);
                LaunchUtil.launchActivity(PeerMayKnowActivity.this, OtherHomePageActivity.class, bundle);
            }
        });
    }

    @Override
    public void initTitleBar(BaseTitleBar baseTitleBar) {
        baseTitleBar.setTitleText("可能认识");
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_recyclelist;
    }

    @Override
    public void setListener() {

    }


    /**
     * Supplies list pages to the presenter. getData is called per page and reads currentPage from
     * the base manager to choose which page to request.
     */
    class PeerMayKnowManager extends BaseGroupListManager<ContactInfo> {
        @Override
        protected Observable<ListData<ContactInfo>> getData(Context context) {
            // Every request uses the logged-in user's uid, the POTENTIAL_ALL filter code and the
            // current page. flatMap turns each SearchContact reply into a single ListData
            // emission.
            return ContactsManager.getInstance().contactPotential(UserManager.getInstance().getUser().uid, TypePotential.POTENTIAL_ALL.getCode(), currentPage).flatMap(new Func1<SearchContact, Observable<? extends ListData<ContactInfo>>>() {
                @Override
                public Observable<? extends ListData<ContactInfo>> call(SearchContact searchContact) {
                    // Copies list, next_page and total across unchanged, so paging follows
                    // whatever the server reports. For example, a reply with next_page 0 and total
                    // 12 yields a ListData with the same two values.
                    ListData listData = new ListData();
                    listData.list = searchContact.list;
                    listData.next_page = searchContact.next_page;
                    listData.total = searchContact.total;
                    return Observable.just(listData);
                }
            });
        }
    }
}
