package com.brarato.ui.base.list;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.billy.android.swipe.SmartSwipeRefresh;
import com.brarato.R;
import com.brarato.base.mvp.BasePresenter;
import com.brarato.filter.DropDownMenu;
import com.brarato.ui.adapter.decoration.CustomDividerDecoration;
import com.brarato.ui.base.BaseMyFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/**
 * A paged list with a filter menu, as a fragment: the layout holds a recyclerView and may hold a
 * dropDownMenu, filled by {@link #showDropDownMenu} (hidden when it returns false). Rows come
 * page by page from {@link #getContentObservable} with the filters of {@link #requestMap}; a row
 * that was opened is reloaded when the fragment resumes, if {@link #isNeedRefreshByPosition()}.
 * Written in Java so that subclasses may declare the map parameters as read-only or mutable, with
 * nullable values or not.
 */
public abstract class BaseListWithFilterFragment<T, E> extends BaseMyFragment<Object, BasePresenter<Object>> {

    /** The filters sent with every page request. */
    protected Map<String, Object> requestMap = new HashMap<>();
    public BaseQuickAdapter<E, BaseViewHolder> baseQuickAdapter;
    protected RefreshLoadingHelper<T, E> refreshLoadingHelper;
    /** The pull-to-refresh state, finished after each load. */
    protected SmartSwipeRefresh refresh;

    protected abstract Observable<T> getContentObservable(Map<String, Object> map);

    protected abstract List<E> getObservableResponseList(T t);

    protected abstract BaseQuickAdapter<E, BaseViewHolder> getContentAdapter();

    protected abstract void onItemClickListener(BaseQuickAdapter<E, BaseViewHolder> adapter, View view, int position);

    /** Builds the filter menu; false hides it. */
    protected boolean showDropDownMenu(DropDownMenu dropDownMenu, Map<String, Object> requestMap) {
        return false;
    }

    protected boolean addDefaultDecoration() {
        return true;
    }

    protected boolean isNeedRefreshByPosition() {
        return false;
    }

    /** False when the whole list comes in one response. */
    protected boolean isAllowLoadMore() {
        return true;
    }

    @Nullable
    @Override
    protected View buildView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_list_with_filter, container, false);
    }

    @Nullable
    @Override
    public BasePresenter<?> createPresenter() {
        return null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLoadingHelper = new RefreshLoadingHelper<>(this, requestMap, new Source());
        refresh = refreshLoadingHelper.smartRefresh;
        initRecyclerView();
        baseQuickAdapter = getContentAdapter();
        baseQuickAdapter.setOnItemClickListener((adapter, v, position) -> {
            refreshLoadingHelper.position = position;
            onItemClickListener(baseQuickAdapter, v, position);
        });
        refreshLoadingHelper.attach(recyclerView(), baseQuickAdapter);
        DropDownMenu dropDownMenu = view.findViewById(R.id.dropDownMenu);
        if (dropDownMenu != null && !showDropDownMenu(dropDownMenu, requestMap)) dropDownMenu.setVisibility(View.GONE);
        refreshFirstPage();
    }

    private RecyclerView recyclerView() {
        return requireView().findViewById(R.id.recyclerView);
    }

    /** Sets up the layout's recyclerView; the adapter is not set yet. */
    protected void initRecyclerView() {
        RecyclerView recyclerView = recyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getFragmentContext()));
        if (addDefaultDecoration()) recyclerView.addItemDecoration(new CustomDividerDecoration());
    }

    /** Shown in place of the list when it is empty. */
    protected View getAdapterEmptyView() {
        TextView empty = new TextView(getFragmentContext());
        empty.setText("暂无数据");
        empty.setGravity(Gravity.CENTER);
        empty.setTextColor(getResources().getColor(R.color.fontLight, null));
        return empty;
    }

    /** Loads the list again from its first page. */
    protected void refreshFirstPage() {
        refreshLoadingHelper.refresh();
    }

    /** The same as {@link #refreshFirstPage()}, as a pull does it. */
    protected void onRefresh() {
        refreshFirstPage();
    }

    /** Reloads the row at position as page pageNum of pageSize rows. */
    protected void againRequestItem(int position, int pageNum, int pageSize) {
        refreshLoadingHelper.againRequestItem(position, pageNum, pageSize);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshLoadingHelper != null && isNeedRefreshByPosition()) refreshLoadingHelper.refreshPosition();
    }

    protected void showContentDataRefresh(T t, int pageNum) {
        refreshLoadingHelper.showRows(getObservableResponseList(t), false);
    }

    protected void showContentDataMore(T t, int pageNum) {
        refreshLoadingHelper.showRows(getObservableResponseList(t), true);
    }

    protected void showContentEmptyView() {
        refreshLoadingHelper.showEmpty(getAdapterEmptyView());
    }

    /** A reloaded row left the list; count rows remain. */
    protected void removeItem(int count) {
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
