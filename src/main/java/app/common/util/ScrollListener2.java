package app.common.util;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanvalio.sketch.shared.views.SharedViewsListActivity;

public class ScrollListener2 extends ListScrollListener {
    public ScrollListener2(SharedViewsListActivity activity, LinearLayoutManager layoutManager) {
        super(activity, layoutManager);
    }

    @Override
    public void loadNextPage() {
        SharedViewsListActivity views = (SharedViewsListActivity) activity;
        views.new ViewsLoadMoreTask(views.getApplicationContext()).execute();
    }
}
