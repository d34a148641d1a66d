package com.brarato.ui.base.list;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarato.R;
import com.brarato.base.ui.BaseActivity;
import com.brarato.filter.DropDownMenu;
import com.brarato.ui.adapter.decoration.CustomDividerDecoration;
import com.brarato.ui.fragment.SearchDialogFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import kotlin.Unit;

/**
 * A paged list screen with a filter menu: the toolbar shows {@link #setTitleName()}, the filter
 * menu is built by {@link #showDropDownMenu} (hidden when it returns false), and the rows come page
 * by page from {@link #getContentObservable} with the filters of {@link #requestMap}. A row that
 * was opened is reloaded when the screen comes back, if {@link #isNeedRefreshByPosition()}.
 * Written in Java so that subclasses may declare the map parameters as read-only or mutable, with
 * nullable values or not.
 */
public abstract class BaseListWithFilterActivity<T, E> extends BaseActivity {

    private static final int SEARCH_ID = 0x5ea4c4;

    /** The filters sent with every page request. */
    protected Map<String, Object> requestMap = new HashMap<>();
    protected BaseQuickAdapter<E, BaseViewHolder> baseQuickAdapter;
    protected RefreshLoadingHelper<T, E> refreshLoadingHelper;
    private SearchDialogFragment searchDialog;

    protected abstract String setTitleName();

    protected abstract Observable<T> getContentObservable(Map<String, Object> map);

    protected abstract List<E> getObservableResponseList(T t);

    protected abstract BaseQuickAdapter<E, BaseViewHolder> getAdapter();

    protected abstract void onItemClickListener(BaseQuickAdapter<E, BaseViewHolder> adapter, View view, int position);

    /** Builds the filter menu; false hides it. */
    protected boolean showDropDownMenu(DropDownMenu dropDownMenu, Map<String, Object> requestMap) {
        return false;
    }

    /** The search box's hint; null keeps the default. */
    protected String setSearchHint() {
        return null;
    }

    /** Whether the rows get the default divider. */
    protected boolean addDefaultDecoration() {
        return true;
    }

    /** Whether the toolbar offers a search, sent as searchKey. */
    protected boolean addSearchAction() {
        return false;
    }

    protected boolean isNeedRefreshByPosition() {
        return false;
    }

    /** False when the whole list comes in one response. */
    protected boolean isAllowLoadMore() {
        return true;
    }

    @Override
    public int buildView() {
        return R.layout.activity_base_list_with_filter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbar(setTitleName());
        refreshLoadingHelper = new RefreshLoadingHelper<>(this, requestMap, new Source());
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        initRecyclerView(recyclerView);
        baseQuickAdapter = getAdapter();
        baseQuickAdapter.setOnItemClickListener((adapter, view, position) -> {
            refreshLoadingHelper.position = position;
            onItemClickListener(baseQuickAdapter, view, position);
        });
        refreshLoadingHelper.attach(recyclerView, baseQuickAdapter);
        DropDownMenu dropDownMenu = findViewById(R.id.dropDownMenu);
        if (!showDropDownMenu(dropDownMenu, requestMap)) dropDownMenu.setVisibility(View.GONE);
        refreshFirstPage();
    }

    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (addDefaultDecoration()) recyclerView.addItemDecoration(new CustomDividerDecoration());
    }

    /** Loads the list again from its first page. */
    protected void refreshFirstPage() {
        refreshLoadingHelper.refresh();
    }

    /** Reloads the row at position as page pageNum of pageSize rows. */
    protected void againRequestItem(int position, int pageNum, int pageSize) {
        refreshLoadingHelper.againRequestItem(position, pageNum, pageSize);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (isNeedRefreshByPosition()) refreshLoadingHelper.refreshPosition();
    }

    protected void showContentDataRefresh(T t, int pageNum) {
        refreshLoadingHelper.showRows(getObservableResponseList(t), false);
    }

    protected void showContentDataMore(T t, int pageNum) {
        refreshLoadingHelper.showRows(getObservableResponseList(t), true);
    }

    protected void showContentEmptyView() {
        TextView empty = new TextView(this);
        empty.setText("暂无数据");
        empty.setGravity(android.view.Gravity.CENTER);
        empty.setTextColor(getResources().getColor(R.color.fontLight, null));
        refreshLoadingHelper.showEmpty(empty);
    }

    /** A reloaded row left the list; count rows remain. */
    protected void removeItem(int count) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (addSearchAction() && menu.findItem(SEARCH_ID) == null) {
            menu.add(Menu.NONE, SEARCH_ID, Menu.NONE, "搜索")
                    .setIcon(android.R.drawable.ic_menu_search)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == SEARCH_ID) {
            showSearch(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showSearch(MenuItem item) {
        if (searchDialog == null) {
            searchDialog = SearchDialogFragment.Companion.newInstance(findViewById(R.id.toolbar), item, setSearchHint(), key -> {
                if (key.isEmpty()) requestMap.remove("searchKey");
                else requestMap.put("searchKey", key);
                refreshFirstPage();
                return Unit.INSTANCE;
            });
        }
        if (!searchDialog.isAdded()) searchDialog.show(getSupportFragmentManager(), null);
    }

    private class Source implements RefreshLoadingHelper.Source<T, E> {

        @Override
        public Observable<T> request(Map<String, Object> map) {
            return getContentObservable(map);
        }

        @Override
        public List<E> rows(T response) {
            return getObservableResponseList(response);
        }

        @Override
        public boolean allowLoadMore() {
            return isAllowLoadMore();
        }

        @Override
        public void onFirstPage(T response, int pageNum) {
            showContentDataRefresh(response, pageNum);
        }

        @Override
        public void onMorePage(T response, int pageNum) {
            showContentDataMore(response, pageNum);
        }

        @Override
        public void onEmpty() {
            showContentEmptyView();
        }

        @Override
        public void onItemRemoved(int count) {
            removeItem(count);
        }
    }
}
