/*
 * Fills check-in rows. The title is the colleague's name. The detail line is either the
 * not-checked-in text, or the checked-in text followed by a space and the time.
 */
package com.dravira.asmfiredrill.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.dravira.asmfiredrill.Model.CheckInListObject;
import com.dravira.asmfiredrill.R;

import java.util.List;

public class CheckInListAdapter extends BaseListAdapter<CheckInListObject> {

    public CheckInListAdapter(Context context, List<CheckInListObject> items) {
        super(context, items);
    }

    @Override
    protected void bind(TextView title, TextView detail, CheckInListObject item) {
        title.setText(item.Name);
        // TextUtils.isEmpty is true for both null and "", so either value counts as not yet
        // checked in.
        if (TextUtils.isEmpty(item.CheckInTime)) {
            detail.setText(mContext.getString(R.string.tv_not_checked_in));
        } else {
            detail.setText(mContext.getString(R.string.tv_checked_in) + " " + item.CheckInTime);
        }
    }
}
