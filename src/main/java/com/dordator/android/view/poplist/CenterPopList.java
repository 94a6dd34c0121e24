/*
 * Shows a list of SchedulePopListItem entries in a focusable popup anchored below a view. The
 * constructor inflates the layout and builds the adapter, list and PopupWindow at once, so
 * setOnItemClickListener, show and dissmiss can be called right after construction. show toggles
 * the popup open or closed.
 */
package com.dordator.android.view.poplist;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dordator.android.R;

import java.util.List;

public class CenterPopList {

    private Context context;
    private List<SchedulePopListItem> popList;
    private ListView listView;
    private BaseAdapter adapter;
    private PopupWindow popupWindow;
    private AdapterView.OnItemClickListener onItemClickListener;


    public CenterPopList(Context context, List<SchedulePopListItem> popList) {
        this.popList = popList;
        this.context = context;
        setupPopwindow();
    }

    private void setupPopwindow() {
        View popView = LayoutInflater.from(context).inflate(R.layout.views_center_poplist, null);

        adapter = new SchedulePopListAdapter(context, popList);

        listView = (ListView) popView.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);

        // A non-null background is what lets PopupWindow react to outside touches and the back key
        // and dismiss itself.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setContentView(popView);

    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Toggles the popup: a second call while it is open closes it instead of showing it again, so
     * one anchor button can both open and close it.
     */
    public void show(View parent, int xoff, int yoff) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(parent, xoff, yoff);
        }
    }

    public void dissmiss() {
        if (popupWindow.isShowing())
            popupWindow.dismiss();
    }
}
