package com.dordator.android.view.poplist;

public class SchedulePopListItem {
    /*
      * Menu Item Name
      */
    public String name;
    /*
     * Menu Item Business Type & Path
     */
    public String url;

    public boolean selected;

    public boolean isToday;


    public SchedulePopListItem(String url, String name) {
        this.url = url;
        this.name = name;
    }
}
