/*
 * Builds a meeting's participant list and hands it, together with the "chatid" extra, to the base
 * class's createMeeting. It collects the person_id_mdm of every contact id in the "userids" extra.
 * When that list is absent or empty, the single participant is instead looked up by parsing chatid
 * as an integer.
 */
package com.dordator.android.activity;

import android.os.Bundle;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.R;
import com.dordator.android.dbDao.ContactDao;

import java.util.ArrayList;
import java.util.List;

public class FloatActivity extends BaseFragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float);
        isNeedLogin = false;


        ArrayList<Integer> userIds = this.getIntent().getIntegerArrayListExtra("userids");
        String chatid = this.getIntent().getStringExtra("chatid");
        Contact person = new Contact();
        List<String> userNames = new ArrayList<String>();
        if(null != userIds && userIds.size() > 0) {
            for (int i = 0; i < userIds.size(); i++) {
                person = new ContactDao(this.getApplicationContext()).queryUserIdData(userIds.get(i));
                // Ids with no matching contact are skipped, so the list may be shorter than
                // userIds.
                if(null != person) {
                    userNames.add(person.person_id_mdm);
                }
            }
        }
        else {
            person = new ContactDao(this.getApplicationContext()).getZXContact(Integer.parseInt(chatid));
            userNames.add(person.person_id_mdm);
        }
        createMeeting(userNames,chatid);


    }



}
