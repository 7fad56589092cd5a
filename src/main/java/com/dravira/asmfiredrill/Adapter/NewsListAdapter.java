/*
 * Fills news rows with each item's title, and its date and time as the detail line; the getters'
 * text passes through unchanged.
 */
package com.dravira.asmfiredrill.Adapter;

import android.content.Context;
import android.widget.TextView;

import com.dravira.asmfiredrill.Model.NewsListObject;

import java.util.List;

public class NewsListAdapter extends BaseListAdapter<NewsListObject> {

    public NewsListAdapter(Context context, List<NewsListObject> items) {
        super(context, items);
    }

    @Override
    protected void bind(TextView title, TextView detail, NewsListObject item) {
        title.setText(item.getTitle());
        detail.setText(item.getDatetime());
    }
}
