/*
 * Binds a list of items to ListView rows built from one layout. getView inflates a row only when
 * the ListView offers none to reuse; otherwise it takes the ViewHolder kept in the recycled row's
 * tag. It then records the position and lets the subclass's convert fill the row. setData swaps
 * the whole list and redraws.
 */
package com.xy.sxsdk.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter for one row layout; subclasses fill a row in convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context context;
    protected int layoutId;
    protected List<T> data = new ArrayList<>();

    public CommonAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    protected abstract void convert(ViewHolder holder, T item);

    public List<T> getData() {
        return data;
    }

    /**
     * Replaces the rows; null empties the list.
     */
    public void setData(List<T> data) {
        // A null list is turned into an empty one, so getCount and getView see zero rows instead
        // of a null list.
        this.data = data != null ? data : new ArrayList<T>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        } else {
            // The ViewHolder constructor put itself in the tag, so every row this adapter inflated
            // carries its holder.
            holder = (ViewHolder) convertView.getTag();
        }
        // This is set before convert, so the subclass reads the row's current position from the
        // holder.
        holder.setPosition(position);
        convert(holder, data.get(position));
        return holder.getConvertView();
    }
}
