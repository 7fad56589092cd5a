/*
 * Shows one message passed in by MessageActivity. onCreate sets the header and the news_details
 * layout that the news screen also uses, finds the three text views, and then initData fills them
 * from the "Message" extra.
 */
package com.dravira.asmfiredrill.Activity.TabNews;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.dravira.asmfiredrill.Activity.BaseActivity;
import com.dravira.asmfiredrill.Model.MsgListObject;
import com.dravira.asmfiredrill.R;

public class MsgDetailActivity extends BaseActivity {

    private TextView tv_title, tv_datetime, tv_content;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = MsgDetailActivity.this;

        setHeader(getString(R.string.app_title_news_message_details), true, null);

        setContentView(R.layout.news_details);
        tv_datetime = findViewById(R.id.tv_detail_datetime);
        tv_title = findViewById(R.id.tv_detail_title);
        tv_content = findViewById(R.id.tv_detail_content);

        initData();
    }

    private void initData() {
        // The launching Intent must carry extras with a MsgListObject under "Message"; if there
        // are no extras, getExtras() returns null and this line throws.
        MsgListObject message = (MsgListObject) getIntent().getExtras().get("Message");
        tv_datetime.setText(message.getDatetime());
        tv_title.setText(message.getTitle());
        tv_content.setText(message.getContent());
    }
}
