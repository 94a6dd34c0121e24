/*
 * Shows the options of a web title-bar dropdown as a single-choice list and returns the tapped
 * one. The options come from a comma-separated string, and the current choice is pre-checked when
 * its index is in range. The result code is the request code passed in the intent, and the text
 * and index go in the result data.
 */
package com.dordator.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dordator.android.webview.WebViewConstant;

/**
 * 网页标题栏下拉框（TitleBarView 的 ls 控件）的选项列表：data 为逗号分隔的选项，
 * 选中一项后以请求码为结果码带回选中的文字和下标
 */
public class HtmlTopDialog extends Activity implements AdapterView.OnItemClickListener {

    private String[] items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String data = getIntent().getStringExtra(WebViewConstant.INTENT_DIALOG_DATAS);
        // Missing data gives an empty list. String.split also drops trailing empty entries, so
        // "a,b," gives two items.
        items = data == null ? new String[0] : data.split(",");
        ListView listView = new ListView(this);
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, items));
        int selected = getIntent().getIntExtra(WebViewConstant.INTENT_DIALOG_SELECTEDINDEX, 0);
        if (selected >= 0 && selected < items.length) {
            listView.setItemChecked(selected, true);
        }
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        data.putExtra(WebViewConstant.INTENT_DIALOG_CLICKDATA, items[position]);
        data.putExtra(WebViewConstant.INTENT_DIALOG_SELECTEDINDEX, position);
        // Falls back to RESULT_OK when no request code was passed.
        setResult(getIntent().getIntExtra(WebViewConstant.INTENT_DIALOG_REQUESTCODE, RESULT_OK), data);
        finish();
    }
}
