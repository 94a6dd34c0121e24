/*
 * Shows one of two lists, chosen by the searchType argument: the current user's past search
 * keywords, or the local messages that searchMessages returns for a keyword. newInstance packs the
 * type and keyword into the arguments bundle, and onCreateView reads them back, queries the
 * matching DAO and fills the list. The fragment therefore has to be created through newInstance,
 * or getArguments() returns null. In history mode a tap hands the keyword to the parent
 * FragmentFirst, which saves it and switches to result mode. In result mode a tap marks the
 * message read and opens it in HtmlViewActivity.
 */
package com.dordator.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.DBmodel.Message;
import com.dordator.android.DBmodel.MessageSearchHistory;
import com.dordator.android.R;
import com.dordator.android.activity.BaseFragment;
import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.adapter.OAorMailListAdapter;
import com.dordator.android.dbDao.MessageOperateDao;
import com.dordator.android.dbDao.MessageSearchHistoryDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息搜索（FragmentFirst 中）：CASE_SEARCH_HISTORY 列出搜索过的关键字，点一个即按它搜索；
 * CASE_SEARCH_RESULT 列出标题或内容含关键字的本机消息，点一条打开网页
 */
public class FragmentMessageSearch extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String ARG_TYPE = "searchType";
    private static final String ARG_KEYWORD = "keyword";

    /**
     * Set in onCreateView and read again in onItemClick to decide what a tap means. Any value
     * other than FragmentFirst.CASE_SEARCH_RESULT is handled as history mode.
     */
    private int searchType;
    /**
     * Backs the history adapter, so a tapped position indexes straight into this list; it stays
     * empty in result mode.
     */
    private List<String> keywords = new ArrayList<String>();
    /**
     * Backs the result adapter, so a tapped position indexes straight into this list; it stays
     * empty in history mode.
     */
    private List<Message> results = new ArrayList<Message>();

    public static FragmentMessageSearch newInstance(int searchType, String keyword) {
        FragmentMessageSearch fragment = new FragmentMessageSearch();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, searchType);
        args.putString(ARG_KEYWORD, keyword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_search, container, false);
        ListView listView = (ListView) view.findViewById(R.id.msg_search_list);
        searchType = getArguments().getInt(ARG_TYPE);
        int userID = LoginInfo.getCurrentUserID(getActivity());
        if (searchType == FragmentFirst.CASE_SEARCH_RESULT) {
            results = new MessageOperateDao(getActivity()).searchMessages(userID, getArguments().getString(ARG_KEYWORD));
            listView.setAdapter(new OAorMailListAdapter(results, getActivity()));
            // The empty hint is only managed in result mode; an empty keyword history just shows
            // an empty list.
            view.findViewById(R.id.msg_search_empty).setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            for (MessageSearchHistory history : new MessageSearchHistoryDao(getActivity()).querySearchHistory(userID)) {
                keywords.add(history.keyword);
            }
            listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, keywords));
        }
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (searchType != FragmentFirst.CASE_SEARCH_RESULT) {
            // The cast requires this fragment to be nested inside FragmentFirst; any other parent
            // makes the cast fail.
            FragmentFirst first = (FragmentFirst) getParentFragment();
            first.saveSearchKeyWord(keywords.get(position));
            first.loadMessageSearchForm(FragmentFirst.CASE_SEARCH_RESULT, keywords.get(position));
            return;
        }
        Message msg = results.get(position);
        Intent intent = new Intent(getActivity(), HtmlViewActivity.class);
        // The extra carries the read flag from before the tap, so the opened page still sees an
        // unread message as unread. The local copy is then set to 1 and the adapter redrawn, so
        // the row shows as read at once.
        intent.putExtra("isRead", msg.is_read);
        msg.is_read = 1;
        ((OAorMailListAdapter) parent.getAdapter()).notifyDataSetChanged();
        intent.putExtra("moduleName", msg.getModuleName());
        intent.putExtra("title", msg.title);
        intent.putExtra("gotoURL", msg.goto_url);
        intent.putExtra("notificationID", msg.id);
        intent.putExtra("bizModuleID", msg.biz_module_id);
        intent.putExtra("todoType", msg.todo_type);
        intent.putExtra("toUserID", msg.receiver_person_id);
        intent.putExtra("boolean_collect", true);
        startActivity(intent);
    }
}
