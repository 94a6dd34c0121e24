/*
 * Shows one contact, passed in the launching intent under "icon", as an enlarged avatar with the
 * joined name under it. The picture is fetched by an ImageDownloadLogic registered under this
 * screen's TAG. It tries the big avatar URL first, then the normal avatar, and otherwise shows a
 * default drawable chosen by gender. onDestroy cancels every request under that tag. A tap on the
 * background closes the screen with a custom animation, and the keep button saves the contact to
 * the device contacts once WRITE_CONTACTS is held.
 */
package com.dordator.android.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dordator.android.DBmodel.Contact;
import com.dordator.android.Logic.ImageDownloadLogic;
import com.dordator.android.R;
import com.dordator.android.utility.AddContacts;
import com.dordator.android.utility.BitmapCache;
import com.dordator.android.utility.Utils;

/** 大头像 */
public class IconBGActivity extends BaseActivity {

	/**
	 * Also the tag under which image requests are registered, so onDestroy can cancel them by it.
	 */
	public final String TAG = "IconBGActivity";
	
	private LinearLayout ll_icon_big;
	private ImageView icon_bg;
	private TextView icon_name;
	private Button icon_keep;
	
	private Contact personsEntity;
	private String name;
	private String avatar;
	private String reminder;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_icon_bg);
		Intent intent = getIntent();
		// Must be read before init, which reads the contact's name, avatar and gender.
		personsEntity = (Contact) intent.getSerializableExtra("icon");
		init();
		isNeedLogin=false;
	}
	
	private void init() {
		ll_icon_big = (LinearLayout) findViewById(R.id.ll_icon_big);
		icon_bg = (ImageView) findViewById(R.id.icon_bg);
		icon_name = (TextView) findViewById(R.id.icon_name);
		icon_keep = (Button) findViewById(R.id.icon_keep);
		icon_keep.setOnClickListener(listener);
		ll_icon_big.setOnClickListener(listener);
		
		name = Utils.jointName(personsEntity.last_name, personsEntity.first_name);
		avatar = personsEntity.avatar;
		icon_name.setText(name);
		
		// Runs after avatar is assigned, because iconDate falls back to that field when there is
		// no big avatar.
		iconDate();
	}
	
	View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		   if(v.getId() == R.id.ll_icon_big){
			   finish();
			   overridePendingTransition(R.anim.icon_in_out,R.anim.icon_big_out);
		   }
		   
		   if(v.getId() == R.id.icon_keep){
			   //获取联系人权限
			   if (ActivityCompat.checkSelfPermission(IconBGActivity.this, Manifest.permission.WRITE_CONTACTS)
					   != PackageManager.PERMISSION_GRANTED) {
				   // This branch only asks for the permission, with request code 1; the save runs
				   // in the else branch, on a tap made while the permission is held.
				   ActivityCompat.requestPermissions(IconBGActivity.this,
						   new String[]{Manifest.permission.WRITE_CONTACTS},1);
			   }else{
				   // AddContacts returns the message that the untitled confirm dialog then shows.
				   reminder = new AddContacts(TAG,getApplicationContext(), personsEntity).queryContacts();
				   showConfirmDialog(null, reminder);
			   }
		   }
		   
	   }
    };
    
    ImageDownloadLogic image;

 	private void iconDate() {
		
		// Each callback calls super first and then updates the ImageView; a failed download shows
		// the gender default instead of leaving the view empty.
		image = new ImageDownloadLogic(TAG, BitmapCache.getInstance()) {

			@Override
			public void UpdateUIBySucess(Bitmap bitmap) {
				super.UpdateUIBySucess(bitmap);
				icon_bg.setImageBitmap(bitmap);
			}

			@Override
			public void UpdateUIByError(VolleyError error) {
				super.UpdateUIByError(error);
				iconDefault();
			}
		};

		if (personsEntity != null) {
			// A blank value such as "  " trims to "" and counts as missing, so the normal avatar
			// URL is tried next.
			if (personsEntity.avatar_big != null && !personsEntity.avatar_big.trim().equals("")) {
				image.downloadImage(personsEntity.avatar_big);
			} else if(avatar != null && !avatar.trim().equals("")){
				image.downloadImage(avatar);
			}else{
				iconDefault();
			}
		}else{
			iconDefault();
		}
    }
 	
 	private void iconDefault(){
 		// Gender 0 maps to the boy drawable, 1 to the girl drawable, and any other value to the
 		// neutral one.
 		if (personsEntity.gender == 0) {
 			icon_bg.setImageResource(R.drawable.default_boy);
 		} else if (personsEntity.gender == 1) {
 			icon_bg.setImageResource(R.drawable.default_girl);
 		}else{
 			icon_bg.setImageResource(R.drawable.default_no_sex);
 		}
 	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageDownloadLogic.cancelRequest(TAG);
	}

}
