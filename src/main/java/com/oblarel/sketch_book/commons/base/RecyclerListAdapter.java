/*
 * Base RecyclerView adapter that keeps a list of items and pairs each list edit with the matching
 * RecyclerView change notification. It routes taps and long presses on a whole row or on child
 * views (chosen by view id) to listeners, and reports when scrolling stops at the top or bottom
 * edge. Click listeners are stored on the adapter and read by each inner ViewHolder when it is
 * built, so they must be set before the adapter is attached. The scroll watcher is added to the
 * RecyclerView when the adapter is attached and removed when it is detached.
 */
package com.oblarel.sketch_book.commons.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerListAdapter<T, VH extends RecyclerListAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * The adapter's item list, or null until data arrives; setData stores the caller's list
     * itself, so later edits here also change that list.
     */
    private List<T> mData;
    private Context mContext;
    /**
     * Non-null only while attached; click setters use it as the "already attached" flag.
     */
    private RecyclerView mRecyclerView;
    private OnItemClickListener mItemClickListener;
    private OnItemLongClickListener mItemLongClickListener;
    /**
     * Child click listeners keyed by view id; created on the first registration.
     */
    private SparseArray<OnChildClickListener> mChildClickListeners;
    private SparseArray<OnChildLongClickListener> mChildLongClickListeners;
    /**
     * The scroll callback that the user supplied; ScrollStateListener reads it on every scroll
     * state change.
     */
    private OnScrollListener mScrollListener;
    private ScrollStateListener mScrollStateListener;

    public RecyclerListAdapter(Context context) {
        mContext = context;
    }

    /**
     * ViewHolders bind their click listeners only in their constructor, so a listener set after
     * attachment would miss rows that already exist.
     */
    private void checkNotAttached() {
        if (mRecyclerView != null){
            throw new IllegalStateException("Binding adapters is not allowed before setting listeners");
        }
    }

    protected Drawable getDrawable(@DrawableRes int id) {
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            drawable = mContext.getDrawable(id);
        }else{
            drawable = mContext.getResources().getDrawable(id);
        }
        return drawable;
    }

    public void clear(){
        if(mData == null || mData.size() == 0){
            return;
        }
        mData.clear();
        notifyDataSetChanged();
    }

    public Context getContext() {
        return mContext;
    }

    public List<T> getData() {
        return mData;
    }

    public RecyclerView getRecyclerView(){
        return mRecyclerView;
    }

    /**
     * The id is just the position, so an item's id changes whenever items are inserted or removed
     * before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    protected Resources getResources() {
        return mContext.getResources();
    }

    /**
     * An empty or null argument does nothing.
     */
    public void addAll(List<T> data) {
        if(data == null || data.size() == 0){
            return;
        }
        // With no current items, the whole list is adopted and refreshed instead of being
        // appended.
        if(mData == null || mData.size() == 0){
            setData(data);
        }else{
            mData.addAll(data);
            // Range start is the old size: 3 items plus 2 added gives size 5, so the range starts
            // at 5 - 2 = 3 with a count of 2.
            notifyItemRangeInserted(mData.size() - data.size(), data.size());
        }
    }

    public void setData(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData == null?0: mData.size();
    }

    protected int getColor(@ColorRes int id) {
        //需要API超过23兼容
        int color;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            color = mContext.getColor(id);
        }else{
            color = mContext.getResources().getColor(id);
        }
        return color;
    }

    public String getString(@StringRes int textId) {
        return mContext.getString(textId);
    }

    /**
     * The location must be an existing index of a non-null list, or the list's own exception is
     * thrown.
     */
    public void removeItemAt(int location) {
        mData.remove(location);
        notifyItemRemoved(location);
    }

    /**
     * Replaces an existing index; the position must already be inside the list.
     */
    public void setItem(int position, T data){
        if (mData == null){
            mData = new ArrayList<>();
        }
        mData.set(position, data);
        notifyItemChanged(position);
    }

    public void insertItem(int position, T data){
        if (mData == null){
            mData = new ArrayList<>();
        }
        // A position at or past the end appends instead, and the notified position is corrected:
        // size 3 and position 10 add at index 3 and notify 3.
        if (position < mData.size()){
            mData.add(position, data);
        }else{
            mData.add(data);
            position = mData.size() - 1;
        }
        notifyItemInserted(position);
    }

    public T getItem(int position){
        return mData.get(position);
    }

    /**
     * getItemCount equals the list size here, so this always appends.
     */
    public void addItem(T data){
        insertItem(getItemCount(), data);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Kept so the click callbacks can pass the parent view and the setters can detect
        // attachment.
        mRecyclerView = recyclerView;
        // A scroll listener set while detached is registered here.
        if (mScrollStateListener != null){
            mRecyclerView.addOnScrollListener(mScrollStateListener);
        }
        // A layout manager that is already set is kept; if createLayoutManager returns null, none
        // is set.
        if(mRecyclerView.getLayoutManager() == null){
            RecyclerView.LayoutManager layoutManager = createLayoutManager(mContext);
            if(layoutManager != null){
                mRecyclerView.setLayoutManager(layoutManager);
            }
        }
    }

    /**
     * Finds the first equal item through indexOf; an item that is not present is ignored.
     */
    public void removeItem(T entity) {
        int position = mData.indexOf(entity);
        if(position != -1){
            removeItemAt(position);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        if (mScrollStateListener != null){
            mRecyclerView.removeOnScrollListener(mScrollStateListener);
        }
        // Clearing this lets the click setters be used again until the next attach.
        mRecyclerView = null;
    }

    /**
     * subclass may override this method to create a RecyclerView.LayoutManager
     * 子类可重写该方法去创建一个RecyclerView.LayoutManager
     * @param context context
     * @return RecyclerView.LayoutManager
     */
    protected RecyclerView.LayoutManager createLayoutManager(Context context){
        return new LinearLayoutManager(context);
    }

    /**
     * Throws IllegalStateException while attached; see checkNotAttached.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        checkNotAttached();
        mItemClickListener = listener;
    }

    /**
     * Registering the same view id again replaces the earlier listener.
     */
    public void setOnChildClickListener(@IdRes int viewId, OnChildClickListener listener){
        checkNotAttached();
        if (mChildClickListeners == null){
            mChildClickListeners = new SparseArray<>();
        }
        mChildClickListeners.put(viewId, listener);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener){
        checkNotAttached();
        mItemLongClickListener = listener;
    }

    public void setOnChildLongClickListener(@IdRes int viewId, OnChildLongClickListener listener){
        checkNotAttached();
        if (mChildLongClickListeners == null){
            mChildLongClickListeners = new SparseArray<>();
        }
        mChildLongClickListeners.put(viewId, listener);
    }

    /**
     * Unlike the click setters, this works while attached, and a single ScrollStateListener
     * instance is reused.
     */
    public void setScrollListener(OnScrollListener listener){
        mScrollListener = listener;
        if (mScrollStateListener == null){
            mScrollStateListener = new ScrollStateListener();
        }else if (mRecyclerView != null){
            mRecyclerView.removeOnScrollListener(mScrollStateListener);
        }
        if (mRecyclerView != null){
            mRecyclerView.addOnScrollListener(mScrollStateListener);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(RecyclerView parent, View itemView, int position);
    }

    public interface OnChildClickListener{
        void onChildClick(RecyclerView parent, View itemView, int position);
    }

    public interface OnItemLongClickListener{
        /**
         * The returned value becomes the row's onLongClick result, so returning true consumes the
         * press.
         */
        boolean onItemLongClick(RecyclerView parent, View itemView, int position);
    }

    public interface OnChildLongClickListener{
        void onChildLongClick(RecyclerView parent, View itemView, int position);
    }

    public interface OnScrollListener{

        /**
         * called when the scroll bar is at the bottom, you may want shot a request to get more data
         * 当滚动条处于底端，调用此方法，通常用于去请求更多的数据
         */
        void onScrolledToBottom(RecyclerView parent);

        /**
         * called when the scroll bar is at the top
         * 当滚动条处于顶端，调用此方法
         */
        void onScrolledToTop(RecyclerView parent);

        /**
         * called when the scroll bar is dragging
         * 当滚动条正在被拖动（滚动），调用此方法
         */
        void onScrollDragging(RecyclerView parent);
    }

    /**
     * A non-static inner class, so it reads the adapter's listener fields and mRecyclerView
     * directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Caches child lookups by id; weak references let a discarded view be collected, after
         * which it is looked up again.
         */
        private SparseArray<WeakReference<View>> viewCache = new SparseArray<>();

        public ViewHolder(View itemView) {
            super(itemView);
            bindClickListeners();
        }

        public ViewHolder(ViewGroup parent, int layout) {
            this(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        }

        public final View getItemView(){
            return this.itemView;
        }

        /**
         * Only views that have a registered listener get this holder as their handler; child ids
         * not found in the layout are skipped.
         */
        protected void bindClickListeners() {

            if (mItemClickListener != null){
                this.getItemView().setOnClickListener(this);
            }

            if (mItemLongClickListener != null){
                this.getItemView().setOnLongClickListener(this);
            }

            if (mChildClickListeners != null){
                for (int i = 0; i < mChildClickListeners.size(); i++){
                    View child = findChildView(mChildClickListeners.keyAt(i));
                    if (child != null){
                        child.setOnClickListener(this);
                    }
                }
            }

            if (mChildLongClickListeners != null){
                for (int i = 0; i < mChildLongClickListeners.size(); i++){
                    View child = findChildView(mChildLongClickListeners.keyAt(i));
                    if (child != null){
                        child.setOnLongClickListener(this);
                    }
                }
            }
        }

        /**
         * The cast is unchecked, so the caller's V must match the real view type or the cast fails
         * at the point of use. A null lookup is cached too but is retried, because its reference
         * reads as null.
         */
        public final <V extends View> V findChildView(@IdRes int viewId) {
            WeakReference<View> weakReference = viewCache.get(viewId);
            if (weakReference != null && weakReference.get() != null){
                return (V) weakReference.get();
            }
            V child = getItemView().findViewById(viewId);
            viewCache.put(viewId, new WeakReference<>(child));
            return child;
        }

        @Override
        public void onClick(View v) {
            // The row view is checked first; any other view is matched by its id against the child
            // listeners.
            if (v == getItemView() && mItemClickListener != null){
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while layout is pending,
                // and that value is passed on as is.
                mItemClickListener.onItemClick(mRecyclerView, v, getAdapterPosition());
            }else if (mChildClickListeners != null){
                OnChildClickListener listener = mChildClickListeners.get(v.getId());
                if (listener != null){
                    listener.onChildClick(mRecyclerView, v, getAdapterPosition());
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (v == getItemView() && mItemLongClickListener != null){
                return mItemLongClickListener.onItemLongClick(mRecyclerView, v, getAdapterPosition());
            }else if (mChildLongClickListeners != null){
                OnChildLongClickListener listener = mChildLongClickListeners.get(v.getId());
                if (listener != null){
                    listener.onChildLongClick(mRecyclerView, v, getAdapterPosition());
                }
            }
            // Child long presses, and presses with no matching listener, report that the event was
            // not consumed.
            return false;
        }
    }

    /**
     * Reports scroll edges only when a scroll comes to rest (SCROLL_STATE_IDLE), and dragging when
     * a drag begins; SCROLL_STATE_SETTLING is ignored.
     */
    private class ScrollStateListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            if (mScrollListener == null){
                return;
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE){
                // canScrollVertically(1) being false means nothing is left below. Bottom is tested
                // first, so content shorter than the view, which can scroll neither way, reports
                // bottom and never top.
                if (!recyclerView.canScrollVertically(1)){
                    mScrollListener.onScrolledToBottom(recyclerView);
                }else if (!recyclerView.canScrollVertically(-1)){
                    mScrollListener.onScrolledToTop(recyclerView);
                }
            }else if (newState == RecyclerView.SCROLL_STATE_DRAGGING){
                mScrollListener.onScrollDragging(recyclerView);
            }
        }
    }
}
