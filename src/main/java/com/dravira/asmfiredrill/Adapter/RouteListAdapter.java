/*
 * Fills escape-route rows with the route's name only; bind never sets the detail line, so it keeps
 * whatever the list_row layout gives it.
 */
package com.dravira.asmfiredrill.Adapter;

import android.content.Context;
import android.widget.TextView;

import com.dravira.asmfiredrill.Model.RouteListObject;

import java.util.List;

public class RouteListAdapter extends BaseListAdapter<RouteListObject> {

    public RouteListAdapter(Context context, List<RouteListObject> items) {
        super(context, items);
    }

    @Override
    protected void bind(TextView title, TextView detail, RouteListObject item) {
        title.setText(item.getName());
    }
}
