/*
 * Stand-in for ActionBar-PullToRefresh (uk.co.senab.actionbarpulltorefresh), not served by any registry:
 * the builder that wires pullable children and a listener to a PullToRefreshLayout.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Chained calls starting at from() collect pullable views and a listener; setup hands them to the
 * layout, falling back to all its children and to an Activity that implements OnRefreshListener.
 */
public final class ActionBarPullToRefresh {
    private ActionBarPullToRefresh() {
    }

    public static SetupWizard from(Activity activity) {
        return new SetupWizard(activity);
    }

    public static final class SetupWizard {
        private final Activity activity;
        private final List<View> children = new ArrayList<>();
        private boolean allChildren;
        private OnRefreshListener listener;

        SetupWizard(Activity activity) {
            this.activity = activity;
        }

        public SetupWizard theseChildrenArePullable(View... views) {
            for (View v : views) if (v != null) children.add(v);
            return this;
        }

        public SetupWizard allChildrenArePullable() {
            allChildren = true;
            return this;
        }

        public SetupWizard listener(OnRefreshListener l) {
            listener = l;
            return this;
        }

        /** Attaches the layout; without an explicit listener an Activity that is an OnRefreshListener gets the calls. */
        public void setup(PullToRefreshLayout layout) {
            if (layout == null) return;
            OnRefreshListener l = listener;
            if (l == null && activity instanceof OnRefreshListener) l = (OnRefreshListener) activity;
            List<View> pullable = new ArrayList<>(children);
            if (allChildren || pullable.isEmpty()) {
                for (int i = 0; i < layout.getChildCount(); i++) pullable.add(layout.getChildAt(i));
            }
            layout.attach(pullable, l);
        }
    }

}
