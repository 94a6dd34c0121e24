/*
 * Lets the user choose the app language: device default, Simplified Chinese or English, stored as
 * the int "Language" with values 0, 1 or 2. On open, the saved value checks one row and presets
 * the locale. Row taps only move the check mark and change the pending value and locale. The save
 * button persists the choice, reports it to IMManager unless the company setting is "1", applies
 * the locale, and returns to MainActivity.
 */
package com.dordator.android.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.mirero.ecloud.manager.IMManager;

import java.util.Locale;

/** 设备语言选择 */
public class LanguageActivity extends BaseActivity {

	private TextView tv_right;
	private RelativeLayout auto, china, english;
	private ImageView iv_auto, iv_china, iv_english;
	
	private int language;
	/**
	 * resource and config are fetched once in onCreate. config is then edited by both onCreate and
	 * the click handler, and it is applied to the resources only on save.
	 */
	Resources resource;		
	Configuration config;	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//1.获取Resources
		resource = this.getResources();
		//2.获取配置Configuration
		config = resource.getConfiguration();	
		
		setContentView(R.layout.activity_language);
		setHeadTitle(getString(R.string.setting_tv_language));
		setHeadBackBtn();
		
		tv_right = (TextView) findViewById(R.id.head_tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(getString(R.string.text_save));
		
		auto = (RelativeLayout) findViewById(R.id.language_auto);
		china = (RelativeLayout) findViewById(R.id.language_china);
		english = (RelativeLayout) findViewById(R.id.language_english);
		
		iv_auto = (ImageView) findViewById(R.id.language_iv_auto);
		iv_china = (ImageView) findViewById(R.id.language_iv_china);
		iv_english = (ImageView) findViewById(R.id.language_iv_english);
		
		// With no saved value this falls back to 0, so the automatic row is checked.
		language = getSaveIntData("Language", 0);
		
		switch (language) {
		case 0:
			iv_auto.setVisibility(View.VISIBLE);
			//3.设置为本地默认语言  
			config.locale = Locale.getDefault();	
			break;
		case 1:
			iv_china.setVisibility(View.VISIBLE);
			//3.设置为简体中文
			config.locale = Locale.CHINA;
			break;
		case 2:
			iv_english.setVisibility(View.VISIBLE);
			//3.设置为英文
			config.locale = Locale.ENGLISH;
			break;
		// A stored value outside 0 to 2 leaves every row unchecked and the locale unchanged.
		default:
			break;
		}
		
		auto.setOnClickListener(listener);
		china.setOnClickListener(listener);
		english.setOnClickListener(listener);
		tv_right.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.language_auto:
				iv_auto.setVisibility(View.VISIBLE);
				iv_china.setVisibility(View.INVISIBLE);
				iv_english.setVisibility(View.INVISIBLE);
				//3.设置为本地默认语言  
				config.locale = Locale.getDefault();
				language = 0;
				break;
			case R.id.language_china:
				iv_auto.setVisibility(View.INVISIBLE);
				iv_china.setVisibility(View.VISIBLE);
				iv_english.setVisibility(View.INVISIBLE);
				//3.设置为简体中文
				config.locale = Locale.CHINA;
				language = 1;
				break;
			case R.id.language_english:
				iv_auto.setVisibility(View.INVISIBLE);
				iv_china.setVisibility(View.INVISIBLE);
				iv_english.setVisibility(View.VISIBLE);
				//3.设置为英文
				config.locale = Locale.ENGLISH;
				language = 2;
				break;
			case R.id.head_tv_right:
				//保存语言类型
				saveData("Language", language);
				if (!GlobalPamas.COMPANY.equals("1")) {
					// Automatic (0) is sent to IMManager as 1, while 1 and 2 are sent unchanged;
					// for example, a choice of English sends 2.
					IMManager.getInstance().setLanguage(language == 0 ? 1 : language);
				}
				
				// Applies the pending locale to the base context's resources, so screens created
				// after this resolve strings in the new language.
				getBaseContext().getResources().updateConfiguration(config, null);	
				//更新语言后跳回首界面
				Intent intent=new Intent();
				intent.setClass(LanguageActivity.this, MainActivity.class);
				// If MainActivity is already in the back stack, the activities above it are
				// closed, and MainActivity comes back to the front.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				LanguageActivity.this.finish();
				break;

			default:
				break;
			}
		}
	};

	
}
