package com.chad.library.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for BaseRecyclerViewAdapterHelper's 2.x BaseQuickAdapter: rows of one layout filled by
 * {@link #convert}, header rows above them, item clicks and page-by-page loading. A failed page
 * shows a last row that asks for it again when tapped.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /** Gets the index in the data list; header rows are not counted. */
    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    /** Asked for the next page when the last data row is shown. */
    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    protected Context mContext;
    private final int layoutResId;
    private final List<T> data;
    private final List<View> headers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnItemClickListener onItemClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreOn;
    // A page was asked for and its answer has not come yet.
    private boolean loading;
    // The last page failed: no page is asked for until the retry row is tapped.
    private boolean failed;

    /** The list is kept, not copied: the caller changes it and calls notifyDataSetChanged. */
    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data;
    }

    protected abstract void convert(K helper, T item);

    /**
     * Each header is its own row with its own view type here; the library's 2.x adapter puts all
     * header views in one LinearLayout row, so its header count there is only 0 or 1.
     */
    public void addHeaderView(View header) {
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headers.add(header);
        notifyItemInserted(headers.size() - 1);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        loadMoreListener = listener;
        loadMoreOn = true;
    }

    /** The list view is not needed: the request is posted to the main thread either way. */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        setOnLoadMoreListener(listener);
    }

    /** The page came: the next one may be asked for. */
    public void loadMoreComplete() {
        loading = false;
    }

    /** There are no more pages. */
    public void loadMoreEnd() {
        // Only stops further requests here; the library's loadMoreEnd() also shows an end row
        // below the data.
        loadMoreOn = false;
    }

    /** The page did not come: a retry row follows the data, as long as there is data. */
    public void loadMoreFail() {
        loading = false;
        failed = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return headers.size() + data.size() + (failed && !data.isEmpty() ? 1 : 0);
    }

    // Header rows have the view types 1..n, one per header view; data rows have type 0, the retry
    // row -1.
    @Override
    public int getItemViewType(int position) {
        return position < headers.size() ? position + 1 : position < headers.size() + data.size() ? 0 : -1;
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType < 0) {
            TextView retry = new TextView(mContext);
            retry.setText("加载失败，点击重试");
            // Without the row the last data row is bound again, and that asks for the page.
            retry.setOnClickListener(v -> {
                failed = false;
                notifyDataSetChanged();
            });
            return (K) new BaseViewHolder(retry);
        }
        if (viewType > 0) {
            return (K) new BaseViewHolder(headers.get(viewType - 1));
        }
        K holder = (K) new BaseViewHolder(LayoutInflater.from(mContext).inflate(layoutResId, parent, false));
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition() - headers.size();
            if (onItemClickListener != null && position >= 0) {
                onItemClickListener.onItemClick(this, v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (position < headers.size() || position >= headers.size() + data.size()) {
            return;
        }
        convert(holder, data.get(position - headers.size()));
        // Only binding the last data row asks for a page here, and no loading row is shown while
        // it waits; the library shows a loading footer row.
        if (position == getItemCount() - 1 && loadMoreListener != null && loadMoreOn && !loading && !failed) {
            loading = true;
            // Posted, so the listener does not change the data during this layout pass.
            handler.post(loadMoreListener::onLoadMoreRequested);
        }
    }
}
