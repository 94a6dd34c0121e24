/*
 * Shows a message screen made of a header bar, a search field and one child-fragment container
 * that switches between a message list and a search screen. onCreateView reads the current user
 * id, binds the views in setForm (which also puts the message list into the container), and then
 * wires the listeners in setListener; setForm must run first because the listeners use the fields
 * it fills. Tapping the search box or typing swaps in a FragmentMessageSearch in history mode,
 * submitting a non-blank keyword saves it for the user and swaps in the results, and cancel puts
 * the list back. The list fragment is kept in fMessageList and reused across these swaps, and it
 * is refreshed when this fragment is shown again. The alert web view is closed and reloaded on
 * resume and on unhide when DesktopDao.queryDeskFirst returns false.
 */
package com.dordator.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.DBmodel.MessageSearchHistory;
import com.dordator.android.R;
import com.dordator.android.activity.BaseFragment;
import com.dordator.android.activity.CaptureActivity;
import com.dordator.android.activity.MainActivity;
import com.dordator.android.activity.MeActivity;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.DesktopDao;
import com.dordator.android.dbDao.MessageSearchHistoryDao;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.AlertWebview;

/**
 * 消息Fragment
 *
 */
public class FragmentFirst extends BaseFragment {
    /**
     * Root view inflated in onCreateView; every findViewById in setForm searches under it.
     */
    private View view;
    private EditText et_input;//输入框
    private TextView tv_cancel;//取消搜索
    private ImageView iv_delete;//清空输入框
    private TextView tv_title;
    private Button head_bt_left;
    private Button head_bt_right;
    private RelativeLayout head_layout;
    private LinearLayout ll_search_hint;
    private RelativeLayout rl_search_edit;
    private FrameLayout fl_edit_search;
    private AlertWebview alert_webview;
    private String TAG = "FragmentFirst";
    /**
     * Read once at creation and used as the owner key for saved search keywords.
     */
    private int userID;
    /**
     * Modes passed to FragmentMessageSearch.newInstance: this one goes with a null keyword to show
     * history, CASE_SEARCH_RESULT goes with the typed keyword.
     */
    public final static int CASE_SEARCH_HISTORY = 1;
    public final static int CASE_SEARCH_RESULT = 2;
    /**
     * Created lazily by the first loadMessageXListViewForm and then reused, so leaving search
     * shows the same list instance again.
     */
    private FragmentMessageList fMessageList;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root is not attached to or measured against the
        // container here.
        view = inflater.inflate(R.layout.fragment_message_reminder, null);
        userID = LoginInfo.getCurrentUserID(getActivity());
        setForm();
        setListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the alert check is repeated each time the screen comes back to
        // the foreground.
        loadAlertWebView();
    }

    private void loadAlertWebView() {
        // The alert is reloaded only when queryDeskFirst returns false; it is closed before
        // loadUrl so the view starts from a closed state.
        if (!new DesktopDao(getActivity()).queryDeskFirst()) {
            if (alert_webview != null) {
                alert_webview.close();
                alert_webview.loadUrl();
            }
        }
    }

    private void setForm() {
        head_bt_right = (Button) view.findViewById(R.id.head_bt_right);
        head_bt_right.setVisibility(View.VISIBLE);
        head_bt_left = (Button) view.findViewById(R.id.head_bt_left);
        head_bt_left.setVisibility(View.VISIBLE);
        tv_title = (TextView) view.findViewById(R.id.head_tv_title);
        LinearLayout head_bt_back = (LinearLayout) view.findViewById(R.id.head_bt_back);
        head_bt_back.setVisibility(View.GONE);
        tv_title.setText(getString(R.string.first_title));
        et_input = (EditText) view.findViewById(R.id.search_et_input);
        tv_cancel = (TextView) view.findViewById(R.id.search_cancel);
        iv_delete = (ImageView) view.findViewById(R.id.search_delete_input);
        head_layout = (RelativeLayout) view.findViewById(R.id.head_bar);
        ll_search_hint = (LinearLayout) view.findViewById(R.id.ll_search_hint);
        rl_search_edit = (RelativeLayout) view.findViewById(R.id.rl_search_edit);
        fl_edit_search = (FrameLayout) view.findViewById(R.id.fl_edit_search);

        // Needs head_layout, ll_search_hint and rl_search_edit, which are found just above, so
        // this call must stay after those lookups.
        loadMessageXListViewForm();
        alert_webview = (AlertWebview) view.findViewById(R.id.alert_webview);
    }

    /**
     * Worked example: 0 gives the plain title, 5 gives the title with "(5)", and 150 gives the
     * title with "(99+)".
     */
    public void updateTitle(int totalUnreadAccount) {
        if (totalUnreadAccount > 99) {
            tv_title.setText(getActivity().getString(R.string.first_title) + "(99+)");
        } else if (totalUnreadAccount == 0) {
            tv_title.setText(getActivity().getString(R.string.first_title));
        } else {
            tv_title.setText(getActivity().getString(R.string.first_title) + "(" + totalUnreadAccount + ")");
        }
    }

    public void setListener() {
        head_bt_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openCameraIntent = new Intent(getActivity(),
                        CaptureActivity.class);
                // Request code 0 falls into the else branch of onActivityResult, so coming back
                // from the scanner reloads the message list.
                startActivityForResult(openCameraIntent, 0);
            }
        });
        head_bt_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MeActivity when COMPANY equals "1"; otherwise it calls open() on the host,
                // and nothing happens if the host is not a MainActivity.
                if (GlobalPamas.COMPANY.equals("1")) {
                    Intent meIntent = new Intent(getActivity(), MeActivity.class);
                    startActivity(meIntent);
                } else if (getActivity() instanceof MainActivity) {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.open();
                }
            }
        });
        fl_edit_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the keyboard and replaces the container with the history screen in one
                // tap.
                showInput(et_input);
                loadMessageSearchForm(CASE_SEARCH_HISTORY, null);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires textWatcher with count 0, so no history screen is
                // loaded, and afterTextChanged hides the delete icon before the list comes back.
                et_input.setText("");
                hideInput(v);
                loadMessageXListViewForm();
            }
        });
        et_input.addTextChangedListener(textWatcher);
        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isAction = false;
                // Both the search action and the unspecified action id start a search; any other
                // action is left to the default handling.
                boolean isImeAction = (actionId == EditorInfo.IME_ACTION_SEARCH);
                boolean isUnspecifiedAction = (actionId == EditorInfo.IME_ACTION_UNSPECIFIED);
                if (isImeAction || isUnspecifiedAction) {
                    String keyword = et_input.getText().toString().trim();
                    // A blank keyword leaves isAction false, so the event is not consumed and
                    // nothing is saved or searched.
                    if (!keyword.trim().equals("")) {
                        hideInput(v);
                        isAction = true;
                        // The keyword is stored before the results screen replaces the history
                        // screen.
                        saveSearchKeyWord(keyword);
                        loadMessageSearchForm(CASE_SEARCH_RESULT, keyword);
                    }
                }
                return isAction;
            }
        });
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fires textWatcher with count 0, so the current search screen stays and only the
                // delete icon is hidden.
                et_input.setText("");
            }
        });
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // count is the number of characters inserted, so deletions do not reload; typing "ab"
            // one key at a time replaces the container twice with a fresh history screen.
            if (count > 0) {
                loadMessageSearchForm(CASE_SEARCH_HISTORY, null);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The delete icon is shown only while the field holds at least one character.
            if (!et_input.getText().toString().equals("")) {
                iv_delete.setVisibility(View.VISIBLE);
            } else {
                iv_delete.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 保存关键字
     *
     * @param keyword
     */
    public void saveSearchKeyWord(String keyword) {
        // Looks up a row by user and keyword: an existing row has its count raised and its time
        // refreshed, a new one starts at count 1. Searching the same word a third time saves count
        // 3.
        MessageSearchHistory msh = new MessageSearchHistoryDao(getActivity()).querySearchKeyWordExist(userID, keyword);
        if (msh == null) {
            msh = new MessageSearchHistory();
            msh.count = 1;
            msh.keyword = keyword;
            msh.userID = userID;
            msh.time = Utils.getCurrentTime();
        } else {
            msh.count++;
            msh.time = Utils.getCurrentTime();
        }
        Log.log(TAG, "搜索关键词count=" + msh.count + "\n" + "keyword=" + msh.keyword + "\n" + "userID=" + msh.userID);
        // The same save call handles both the new object and the updated existing one.
        new MessageSearchHistoryDao(getActivity()).saveMessageSearchHistory(msh);
    }

    /**
     * 加载消息搜索布局
     */
    public void loadMessageSearchForm(int searchType, String keyword) {
        // The header and hint are hidden and the edit bar is shown, which is the reverse of
        // loadMessageXListViewForm.
        head_layout.setVisibility(View.GONE);
        ll_search_hint.setVisibility(View.GONE);
        rl_search_edit.setVisibility(View.VISIBLE);
        // A new search fragment is built on every call, so each switch starts the search screen
        // fresh.
        FragmentMessageSearch fMessageSearch = FragmentMessageSearch.newInstance(searchType, keyword);
        // Uses commit(), which throws if the fragment manager's state is already saved; the list
        // form uses commitAllowingStateLoss instead.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_message_layout, fMessageSearch).commit();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On unhide, the list is refreshed only when it is the visible child, not while the search
        // screen is showing.
        if (!hidden) {
            if (fMessageList != null && fMessageList.isVisible()) {
                fMessageList.autoRefresh();
            }
            loadAlertWebView();
        }
    }

    public void loadMessageXListViewForm() {
        // Lazy creation keeps one list instance across every switch back from search.
        if (fMessageList == null) {
            fMessageList = new FragmentMessageList();
        }
        head_layout.setVisibility(View.VISIBLE);
        ll_search_hint.setVisibility(View.VISIBLE);
        rl_search_edit.setVisibility(View.GONE);
        // commitAllowingStateLoss lets this run even after state is saved, at the cost of losing
        // the transaction if the state is later restored.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_message_layout, fMessageList).commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101: result of the gesture lock screen
        if (requestCode == 101) {
            if (resultCode == getActivity().RESULT_OK) {
                // The time is stored under gesturelock_time only when gesturelock_iscb is true,
                // and it counts as true when it was never saved.
                if (getSaveBooleanData("gesturelock_iscb", true)) {
                    saveData("gesturelock_time", Utils.getTimeLong().longValue());
                }
                // After the lock screen succeeds, control passes to the list fragment's
                // intentActivity.
                fMessageList.intentActivity();
            }
        } else {
            // Every other request code, with any result code, reloads the message list form.
            loadMessageXListViewForm();
        }
    }
}
