/*
 * Shows one news item on the same news_details layout used for messages. It reads a NewsListObject
 * from the launching Intent and copies its date, title and content into the three text views.
 */
package com.dravira.asmfiredrill.Activity.TabNews;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.dravira.asmfiredrill.Activity.BaseActivity;
import com.dravira.asmfiredrill.Model.NewsListObject;
import com.dravira.asmfiredrill.R;

public class NewsDetailActivity extends BaseActivity {

    private TextView tv_title, tv_datetime, tv_content;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = NewsDetailActivity.this;

        setHeader(getString(R.string.app_title_news_detail), true, null);

        setContentView(R.layout.news_details);
        tv_datetime = findViewById(R.id.tv_detail_datetime);
        tv_title = findViewById(R.id.tv_detail_title);
        tv_content = findViewById(R.id.tv_detail_content);

        initData();
    }

    private void initData() {
        // The launcher must put a NewsListObject under the key "News"; if there are no extras,
        // getExtras() returns null and initData throws.
        NewsListObject news = (NewsListObject) getIntent().getExtras().get("News");
        tv_datetime.setText(news.getDatetime());
        tv_title.setText(news.getTitle());
        tv_content.setText(news.getContent());
    }
}
