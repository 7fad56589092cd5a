/*
 * A shared RecyclerView adapter for the app's lists. Every row is inflated from list_row, and each
 * holder finds its two text views once; each subclass decides in bind what text goes into them.
 * The item list is held by reference, and resetItems swaps it and redraws all rows. One optional
 * listener hears row taps along with the row's current adapter position.
 */
package com.dravira.asmfiredrill.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravira.asmfiredrill.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items, each shown as a row with a title and a detail line; a tap goes to the
 * OnItemClickListener with the row's position.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<BaseListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    protected Context mContext;
    private List<T> mItems;
    private OnItemClickListener mOnItemClickListener;

    public BaseListAdapter(Context context, List<T> items) {
        mContext = context;
        // A null list at construction becomes an empty one, so getItemCount is 0 until resetItems
        // supplies items.
        mItems = items == null ? new ArrayList<T>() : items;
    }

    /**
     * Sets the title and detail line of an item's row.
     */
    protected abstract void bind(TextView title, TextView detail, T item);

    public void resetItems(List<T> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return mItems.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, parent only supplies the layout params, and the RecyclerView
        // attaches the row itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        bind(holder.tv_title, holder.tv_detail, getItem(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read when the tap happens, not captured at bind time, so a
                    // row that moved after binding reports where it is now; RecyclerView gives
                    // NO_POSITION (-1) while a row is being removed.
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_detail;

        ViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_row_title);
            tv_detail = itemView.findViewById(R.id.tv_row_detail);
        }
    }
}
