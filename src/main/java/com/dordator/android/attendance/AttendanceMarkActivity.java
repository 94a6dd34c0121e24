/*
 * Lets the user add or edit the remark on one attendance record. The record and its position come
 * from intent extras: the position sets the shown index (position + 1) and a flag sent to the
 * server that is true only for position 0. Saving calls updateMark when a record was passed and
 * addMark when not, shows a wait dialog, and on success finishes with RESULT_OK; on error it shows
 * the server message.
 */
package com.dordator.android.attendance;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dordator.android.Logic.AttendanceLogic;
import com.dordator.android.R;
import com.dordator.android.activity.BaseFragmentActivity;
import com.dordator.android.model.AttendanceRecord;
import com.dordator.android.model.response.RequestBaseResult;
import com.google.gson.Gson;

public class AttendanceMarkActivity extends BaseFragmentActivity {

    Button btn_save;

    Button btn_clear;

    EditText et_mark;

    TextView tv_record_number;

    TextView tv_record_time;

    TextView tv_record_address;

    // 签到记录数据
    private AttendanceRecord record;

    /**
     * Extra key for a Serializable AttendanceRecord; when the extra is absent, saving adds a new
     * mark.
     */
    public static final String KEY_RECORD = "AttendanceMarkActivity.KEY_RECORD";

    /**
     * Extra key for the record position; it defaults to 0 when missing.
     */
    public static final String KEY_POSITION = "AttendanceMarkActivity.KEY_POSITION";

    private int position;

    Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_add_mark);

        tv_record_number = (TextView) findViewById(R.id.tv_record_number);
        tv_record_time = (TextView) findViewById(R.id.tv_record_time);
        tv_record_address = (TextView) findViewById(R.id.tv_record_address);
        et_mark = (EditText) findViewById(R.id.et_mark);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_clear = (Button) findViewById(R.id.btn_clear);

        btn_save.setOnClickListener(onClickListener);
        btn_clear.setOnClickListener(onClickListener);

        // 获取数据
        getIntentData();

        // 更新界面
        updateUI();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // 保存
                case R.id.btn_save:
                    saveMark();
                    break;

                // 清空
                case R.id.btn_clear:
                    et_mark.setText("");
                    break;

                default:
                    break;
            }
        }
    };

    private void updateUI() {
        String numberStr = getString(R.string.attendance_record_index);
        // The index is passed as a String, e.g. position 2 formats "3" into
        // attendance_record_index.
        tv_record_number.setText(String.format(numberStr, position+1+""));
        // Without a record only the index is filled in; time and address stay as laid out.
        if (record != null) {
            tv_record_time.setText(record.getFormatRecordTime());
            tv_record_address.setText(record.getLocation());
        }

    }

    private void getIntentData() {
        record = (AttendanceRecord) getIntent().getSerializableExtra(KEY_RECORD);
        position = getIntent().getIntExtra(KEY_POSITION, 0);
    }

    private void saveMark() {
        showWaitDialog();
        // Newlines become spaces, so "a\nb" is sent as "a b".
        String mark = et_mark.getText().toString().replaceAll("\n", " ");
        AttendanceLogic attendanceLogic = new AttendanceLogic() {
            @Override
            public void updateUIBySucess(String result) {
                super.updateUIBySucess(result);

                // dismiss Dialog
                dismissDialog();

                // setResult
                setResult(RESULT_OK);

                // finish
                finish();
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                super.updateUIByError(result);

                // dismiss Dialog
                dismissDialog();

                // Show Confirm Dialog
                showConfirmDialog(result.msg);
            }
        };

        // Both calls pass true only for position 0, and the same mark text.
        if (record != null) {
            // Edit Mark
            attendanceLogic.updateMark(record.getId(), position == 0 ? true : false, mark);
        } else {
            // Add Mark
            attendanceLogic.addMark(position == 0 ? true : false, mark);
        }
    }
}
