/*
 * Fills message rows with each message's title, and its date and time as the detail line; the
 * getters' text is shown as is, with no formatting.
 */
package com.dravira.asmfiredrill.Adapter;

import android.content.Context;
import android.widget.TextView;

import com.dravira.asmfiredrill.Model.MsgListObject;

import java.util.List;

public class MsgListAdapter extends BaseListAdapter<MsgListObject> {

    public MsgListAdapter(Context context, List<MsgListObject> items) {
        super(context, items);
    }

    @Override
    protected void bind(TextView title, TextView detail, MsgListObject item) {
        title.setText(item.getTitle());
        detail.setText(item.getDatetime());
    }
}
