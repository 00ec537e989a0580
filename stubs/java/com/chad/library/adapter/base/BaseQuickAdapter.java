// Stand-in for BaseRecyclerViewAdapterHelper 2.x BaseQuickAdapter (JitPack-only library).
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Rows in order: one header row (all header views), the data rows, one footer row, and a
 * load-more row while a load-more listener is set, load-more is enabled and there is data.
 * Positions given to convert's callers and to the click listeners are data positions.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    static final int HEADER = -0x111, LOAD_MORE = -0x222, FOOTER = -0x333, SECTION_HEAD = -0x444;
    private static final int IDLE = 0, LOADING = 1, FAIL = 2, END = 3;

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
    }

    protected Context mContext;
    protected List<T> mData;
    private final int mLayoutResId;
    private LinearLayout mHeaderLayout, mFooterLayout;
    private RecyclerView mRecyclerView;
    private RequestLoadMoreListener mLoadMoreListener;
    private boolean mLoadMoreEnable = true;
    private int mLoadState = IDLE;
    private OnItemClickListener mOnItemClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<>() : data;
    }

    protected abstract void convert(K helper, T item);

    int getDefItemViewType(int index) {
        return 0;
    }

    int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    void bind(K holder, T item) {
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(this, v, holder.getLayoutPosition() - getHeaderLayoutCount());
            });
        }
        convert(holder, item);
    }

    void onChildClick(View v, int layoutPosition) {
        if (mOnItemChildClickListener != null) {
            mOnItemChildClickListener.onItemChildClick(this, v, layoutPosition - getHeaderLayoutCount());
        }
    }

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /** Replaces the list (null empties it) and makes load-more idle again. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<>() : data;
        // Only the load state goes back to idle, so load-more that setEnableLoadMore switched off
        // stays off. The library's setNewData also turns load-more back on when a listener is set.
        mLoadState = IDLE;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void addHeaderView(View header) {
        mHeaderLayout = addTo(mHeaderLayout, header, -1);
    }

    /** Replaces the first header view, or adds it when there is none. */
    public void setHeaderView(View header) {
        if (getHeaderLayoutCount() > 0) mHeaderLayout.removeViewAt(0);
        mHeaderLayout = addTo(mHeaderLayout, header, 0);
    }

    public void removeAllHeaderView() {
        if (mHeaderLayout != null) {
            mHeaderLayout.removeAllViews();
            notifyDataSetChanged();
        }
    }

    public void removeAllFooterView() {
        if (mFooterLayout != null) {
            mFooterLayout.removeAllViews();
            notifyDataSetChanged();
        }
    }

    public void addFooterView(View footer) {
        mFooterLayout = addTo(mFooterLayout, footer, -1);
    }

    private LinearLayout addTo(LinearLayout layout, View view, int index) {
        if (layout == null) {
            layout = new LinearLayout(view.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        layout.addView(view, index);
        notifyDataSetChanged();
        return layout;
    }

    private int getHeaderLayoutCount() {
        return mHeaderLayout != null && mHeaderLayout.getChildCount() > 0 ? 1 : 0;
    }

    private int getFooterLayoutCount() {
        return mFooterLayout != null && mFooterLayout.getChildCount() > 0 ? 1 : 0;
    }

    private int getLoadMoreViewCount() {
        return mLoadMoreListener != null && mLoadMoreEnable && !mData.isEmpty() ? 1 : 0;
    }

    /** A null listener takes the load-more row away. */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        mLoadMoreListener = listener;
        if (recyclerView != null) mRecyclerView = recyclerView;
        mLoadMoreEnable = true;
        mLoadState = IDLE;
        notifyDataSetChanged();
    }

    public void setEnableLoadMore(boolean enable) {
        if (mLoadMoreEnable != enable) {
            mLoadMoreEnable = enable;
            notifyDataSetChanged();
        }
    }

    /** Turns load-more off, then back on once laid out rows are seen to overflow the list. */
    public void disableLoadMoreIfNotFullPage() {
        setEnableLoadMore(false);
        if (mRecyclerView == null) return;
        mRecyclerView.postDelayed(() -> {
            if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager m = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                if (m.findFirstCompletelyVisibleItemPosition() > 0 || m.findLastCompletelyVisibleItemPosition() + 1 < getItemCount()) {
                    setEnableLoadMore(true);
                }
            }
        }, 50);
    }

    public boolean isLoading() {
        return mLoadState == LOADING;
    }

    public void loadMoreComplete() {
        setLoadState(IDLE);
    }

    public void loadMoreEnd() {
        setLoadState(END);
    }

    public void loadMoreFail() {
        setLoadState(FAIL);
    }

    private void setLoadState(int state) {
        mLoadState = state;
        if (getLoadMoreViewCount() > 0) notifyItemChanged(getItemCount() - 1);
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + mData.size() + getFooterLayoutCount() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        int index = position - getHeaderLayoutCount();
        if (index < 0) return HEADER;
        if (index < mData.size()) return getDefItemViewType(index);
        return index - mData.size() < getFooterLayoutCount() ? FOOTER : LOAD_MORE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        if (viewType == HEADER) {
            view = mHeaderLayout;
        } else if (viewType == FOOTER) {
            view = mFooterLayout;
        } else if (viewType == LOAD_MORE) {
            // The load-more row is a plain TextView with fixed messages. The library inflates its
            // LoadMoreView layout, which has a progress indicator and an end view that can be
            // hidden.
            TextView text = new TextView(mContext);
            text.setGravity(Gravity.CENTER);
            int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
            text.setPadding(0, pad, 0, pad);
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // A failed load is retried by tapping the row.
            text.setOnClickListener(v -> {
                if (mLoadState == FAIL) setLoadState(IDLE);
            });
            view = text;
        } else {
            view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        }
        K holder = (K) new BaseViewHolder(view);
        holder.adapter = this;
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type == LOAD_MORE) {
            // The row coming into view asks for the next page once; the caller reports back
            // through loadMoreComplete/End/Fail.
            if (mLoadState == IDLE) {
                mLoadState = LOADING;
                mRecyclerView.post(() -> {
                    if (mLoadMoreListener != null) mLoadMoreListener.onLoadMoreRequested();
                });
            }
            ((TextView) holder.itemView).setText(mLoadState == FAIL ? "読み込みに失敗しました。タップして再読み込み" : mLoadState == END ? "これ以上データはありません" : "読み込み中…");
        } else if (type != HEADER && type != FOOTER) {
            bind(holder, mData.get(position - getHeaderLayoutCount()));
        }
    }
}
