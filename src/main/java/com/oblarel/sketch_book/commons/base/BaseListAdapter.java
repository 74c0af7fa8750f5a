/*
 * Adapts a List<D> to a RecyclerView. onCreateViewHolder inflates the subclass's getLayoutId() and
 * passes the view to createViewHolder. onBindViewHolder hands each position's item to the holder's
 * bind. setItems stores the list reference without calling any notify method.
 */
package com.oblarel.sketch_book.commons.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.util.List;

public abstract class BaseListAdapter<D, VH extends BaseListAdapter.ListViewHolder<D>> extends RecyclerView.Adapter<VH> {
  private List<D> items;

  @Override
  public VH onCreateViewHolder(ViewGroup parent, int viewType) {
    return createViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false));
  }

  protected abstract int getLayoutId();

  protected abstract VH createViewHolder(View view);

  @Override
  public void onBindViewHolder(VH holder, int position) {
    // Positions past the end of the list are skipped, so the holder keeps its earlier content.
    if (position < items.size())
      holder.bind(position, items.get(position));
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty, so onBindViewHolder is not reached with null items.
    return items != null ? items.size() : 0;
  }

  public List<D> getItems() {
    return items;
  }

  public void setItems(List<D> items) {
    this.items = items;
  }

  public static abstract class ListViewHolder<D> extends RecyclerView.ViewHolder {
    public ListViewHolder(View itemView) {
      super(itemView);
      // Binds the holder subclass's annotated fields to views inside itemView.
      ButterKnife.bind(this, itemView);
    }

    protected abstract void bind(int pos, D entity);
  }
}
