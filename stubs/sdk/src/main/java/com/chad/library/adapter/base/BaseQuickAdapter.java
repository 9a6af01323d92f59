/* Stand-in for BaseRecyclerViewAdapterHelper 2.x: BaseQuickAdapter, a RecyclerView.Adapter over a
 * list. Every row is inflated from one layout and bound by convert(helper, item). It reports row
 * clicks, long clicks and child clicks (views registered with BaseViewHolder.addOnClickListener),
 * and asks its RequestLoadMoreListener for the next page when the last row is bound while loading
 * more is open. No header, footer, empty or animation support: the app uses none of it. */
package com.chad.library.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    /** The RecyclerView's context, set when the adapter is attached and when rows are created. */
    protected Context mContext;
    private final int mLayoutResId;
    /** The caller's list itself (not a copy), so the caller's later changes show after a notify. */
    private List<T> mData;

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;

    private RequestLoadMoreListener mRequestLoadMoreListener;
    /** A request has been made and neither loadMoreComplete nor loadMoreEnd has answered it. */
    private boolean mLoading;
    /** Another page may be asked for. */
    private boolean mNextLoadEnable = true;
    /** Set by loadMoreEnd(true): the end is final until setNewData. */
    private boolean mLoadEndGone;

    private Handler mMainHandler;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    /** Binds one row. item is the row's element (elements may be null). */
    protected abstract void convert(K helper, T item);

    // ---- data -------------------------------------------------------------------------------

    /** The adapter's list (the one last given to the constructor or setNewData). */
    public List<T> getData() {
        return mData;
    }

    /** The element at this position, or null when the position is outside the list. */
    public T getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    /**
     * Replaces the list (null means empty; the list itself is kept, not copied), redraws everything
     * and reopens loading more. Takes List<? extends T> so that Kotlin callers holding the adapter
     * as BaseQuickAdapter<Any, ...> (the listeners' adapter argument) can pass a typed list.
     */
    @SuppressWarnings("unchecked")
    public void setNewData(List<? extends T> data) {
        mData = data == null ? new ArrayList<T>() : (List<T>) data;
        if (mRequestLoadMoreListener != null) {
            mNextLoadEnable = true;
            mLoading = false;
            mLoadEndGone = false;
        }
        notifyDataSetChanged();
    }

    /** Appends to the list and shows the new rows. */
    public void addData(Collection<? extends T> newData) {
        if (newData == null || newData.isEmpty()) {
            return;
        }
        int start = mData.size();
        mData.addAll(newData);
        notifyItemRangeInserted(start, newData.size());
    }

    /** Removes the element at this position and its row. */
    public void remove(int position) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        mData.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mData.size() - position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    // ---- rows -------------------------------------------------------------------------------

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mContext = recyclerView.getContext();
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        K holder = createBaseViewHolder(view);
        holder.adapter = this;
        bindRowClicks(holder);
        return holder;
    }

    @SuppressWarnings("unchecked")
    private K createBaseViewHolder(View view) {
        // Every adapter of the app uses BaseViewHolder itself as K.
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        holder.adapter = this;
        bindRowClicks(holder);
        convert(holder, getItem(position));
        if (position == mData.size() - 1) {
            requestLoadMoreIfOpen();
        }
    }

    /** Row click and long click, installed once a listener exists; the listener is read per click. */
    private void bindRowClicks(final K holder) {
        final View row = holder.itemView;
        if (mOnItemClickListener != null && !holder.rowClickBound) {
            holder.rowClickBound = true;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                    }
                }
            });
        }
        if (mOnItemLongClickListener != null && !holder.rowLongClickBound) {
            holder.rowLongClickBound = true;
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getAdapterPosition();
                    return position != RecyclerView.NO_POSITION && mOnItemLongClickListener != null
                            && mOnItemLongClickListener.onItemLongClick(BaseQuickAdapter.this, v, position);
                }
            });
        }
    }

    /** Called by BaseViewHolder when one of its registered child views is clicked. */
    void dispatchChildClick(BaseViewHolder holder, View view) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (mOnItemChildClickListener != null) {
            mOnItemChildClickListener.onItemChildClick(this, view, position);
        }
        ViewParent parent = holder.itemView.getParent();
        if (parent instanceof RecyclerView) {
            for (RecyclerView.OnItemTouchListener listener : touchListenersOf((RecyclerView) parent)) {
                if (listener instanceof com.chad.library.adapter.base.listener.OnItemChildClickListener) {
                    ((com.chad.library.adapter.base.listener.OnItemChildClickListener) listener)
                            .onSimpleItemChildClick(this, view, position);
                }
            }
        }
    }

    /**
     * The item touch listeners added to this RecyclerView. RecyclerView keeps them private, so they
     * are read from its field; an empty list if that fails.
     */
    @SuppressWarnings("unchecked")
    private static List<RecyclerView.OnItemTouchListener> touchListenersOf(RecyclerView recyclerView) {
        try {
            Field field = RecyclerView.class.getDeclaredField("mOnItemTouchListeners");
            field.setAccessible(true);
            Object value = field.get(recyclerView);
            if (value instanceof List) {
                return new ArrayList<>((List<RecyclerView.OnItemTouchListener>) value);
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // fall through
        }
        return new ArrayList<>();
    }

    // ---- listeners --------------------------------------------------------------------------

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    // ---- load more --------------------------------------------------------------------------

    /**
     * Opens loading more: whenever the last row is bound and no request is pending, the listener's
     * onLoadMoreRequested() is called (posted to the main looper). The caller answers with
     * loadMoreComplete() (more may follow) or loadMoreEnd(gone). recyclerView is the list the
     * adapter is (or will be) shown in; the stand-in needs nothing from it.
     */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        mRequestLoadMoreListener = listener;
        mNextLoadEnable = true;
        mLoading = false;
        mLoadEndGone = false;
    }

    /** The pending page has arrived; the next bind of the last row may ask again. */
    public void loadMoreComplete() {
        if (mRequestLoadMoreListener == null) {
            return;
        }
        if (!mNextLoadEnable && mLoadEndGone) {
            // loadMoreEnd(true) is final until setNewData.
            return;
        }
        mLoading = false;
        mNextLoadEnable = true;
    }

    /**
     * There are no more pages. gone = true closes loading more until setNewData; gone = false only
     * marks the end as shown, so a following loadMoreComplete() opens it again.
     */
    public void loadMoreEnd(boolean gone) {
        if (mRequestLoadMoreListener == null) {
            return;
        }
        mLoading = false;
        mNextLoadEnable = false;
        mLoadEndGone = gone;
    }

    private void requestLoadMoreIfOpen() {
        if (mRequestLoadMoreListener == null || !mNextLoadEnable || mLoading || mData.isEmpty()) {
            return;
        }
        mLoading = true;
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                RequestLoadMoreListener listener = mRequestLoadMoreListener;
                if (listener != null && mLoading) {
                    listener.onLoadMoreRequested();
                }
            }
        });
    }
}
