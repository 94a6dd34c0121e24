/*
 * Lists every .mp4 and .3gp file found under FileHelper.ecloud_root in a grid and returns the
 * ticked path in the "paths" extra. loadVideos must run before initView, because the adapter is
 * built over allVideoList and shares that list. The adapter reports each tick to onImageSelect,
 * which enforces MAX_SELECT and refreshes the send and preview buttons. The send button calls
 * call(). Any other click routed to onClick removes the ticked videos from the list, while the
 * files stay on disk.
 */
package com.mirero.ecloud.im.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.multimage.MultiImageUtil;
import com.mirero.ecloud.utils.FileHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class VideoInfoListActivity extends BaseActivity implements VideoFolderListAdapter.ImageSelectListener, AdapterView.OnItemClickListener,
		View.OnClickListener {

	private String TAG = "VideoFolderListActivity";

	private Button sendButton, previewButton;
	private CheckBox originCheckBox;

	private long imageSize = 0;

	private VideoFolderListAdapter adapter;

	private List<VideoInfoItem> allVideoList = null;

	private String folderName;

	private GridView gridView;

	/**
	 * Upper limit of ticked videos, checked in onImageSelect.
	 */
	private int MAX_SELECT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_folder_list_layout);

		loadVideos();
		initView();
	}

	private void initView() {
		initHeader();
		setTopTitle(folderName);
		hiddenFunctionButton();
		// The header button stays unclickable until onImageSelect sees at least one ticked video.
		funTextButton.setClickable(false);
		originCheckBox = (CheckBox) findViewById(R.id.folder_list_item_check);
		previewButton = (Button) findViewById(R.id.pic_preview);
		sendButton = (Button) findViewById(R.id.pic_send);

		gridView = (GridView) findViewById(R.id.gallery_list_gridview);
		adapter = new VideoFolderListAdapter(this, allVideoList, gridView);
		gridView.setAdapter(adapter);

		adapter.setImageSelectListener(this);
		gridView.setOnItemClickListener(this);
		this.previewButton.setVisibility(View.VISIBLE);
		// Send stays hidden until refreshFunctionView finds a selection.
		sendButton.setVisibility(View.GONE);
		sendButton.setText(getResources().getString(R.string.chat_lable_send));
		previewButton.setOnClickListener(this);
		previewButton.setText(R.string.content1);
		sendButton.setOnClickListener(this);
	}

	@Override
	protected void call() {
		String paths = getSelectedPath(allVideoList);
		Intent intent = new Intent();
		intent.putExtra("paths", paths);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Returns the path of the last ticked item, or null when none is ticked. With MAX_SELECT at 1,
	 * at most one item can be ticked.
	 */
	private String getSelectedPath(List<VideoInfoItem> listData) {
		String selectPath = null;
		for (VideoInfoItem folderItem : listData) {

			if (folderItem.isSelected()) {
				selectPath = folderItem.getFilePath();
			}
		}
		return selectPath;
	}

	private void loadVideos() {
		folderName = getResources().getString(R.string.video_select_label);
		allVideoList = new ArrayList<VideoInfoItem>();
		getVideoFile(allVideoList, new File(FileHelper.ecloud_root));
	}

	private void getVideoFile(final List<VideoInfoItem> list, File file) {

		// listFiles is used only to visit entries. The filter adds matching videos to the list
		// itself and the returned array is discarded. Subdirectories are searched depth first, and
		// an unreadable directory simply adds nothing.
		file.listFiles(new FileFilter() {

			@Override
			public boolean accept(File file) {// 按扩展名收集文件，无扩展名的目录递归查找
				String tmp = file.getName();
				// The extension is taken from the last dot ("a.b.mp4" gives ".mp4"). A directory
				// with a dot in its name is not searched.
				int i = tmp.lastIndexOf('.');
				if (i != -1) {
					tmp = tmp.substring(i);
					// The comparison ignores case, so ".MP4" and ".3GP" are also collected.
					if (tmp.equalsIgnoreCase(".mp4") || tmp.equalsIgnoreCase(".3gp")) {
						VideoInfoItem info = new VideoInfoItem();
						info.setFilePath(file.getAbsolutePath());
						list.add(info);
						return true;
					}
					
				} else if (file.isDirectory()) {
					getVideoFile(list, file);
				}

				return false;
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.destroy();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	private void refreshFunctionView() {
		int count = getSelectedCount(allVideoList);
		if (count > 0) {
			previewButton.setBackgroundResource(R.drawable.button_image_enable);
			sendButton.setVisibility(View.VISIBLE);
		} else {
			sendButton.setVisibility(View.INVISIBLE);
			previewButton.setBackgroundResource(R.drawable.button_image_disable);
		}

		originCheckBox.setText((MultiImageUtil.formatImageSize(imageSize)));
	}

	private int getSelectedCount(List<VideoInfoItem> listData) {
		int count = 0;
		for (VideoInfoItem item : listData) {
			if (item.isSelected()) {
				count = count + 1;
			}
		}
		return count;
	}

	@Override
	public void onImageSelect(boolean isSelected, int position, CheckBox checkBox) {
		// The adapter has already stored the new tick in the model, so the count includes it.
		VideoInfoItem curModel = allVideoList.get(position);
		int count = getSelectedCount(allVideoList);
		// Example with MAX_SELECT 1: ticking a second video gives count 2, which is above 1. The
		// tick is undone in both the checkbox and the model, and the adapter then clears its
		// darkening.
		if (count > MAX_SELECT) {// 最多只能选择MAX_SELECT个
			checkBox.setChecked(false);
			curModel.setSelected(false);
			Toast.makeText(this, ECloudApp.i().getResources().getString(R.string.most_can_only_choose) + MAX_SELECT + ECloudApp.i().getResources().getString(R.string.video_number), Toast.LENGTH_SHORT).show();
			return;
		}
		curModel.setSelected(isSelected);
		boolean isClickable = true;
		// Count 0 means the last tick was just removed, so the header button stops answering.
		if (count == 0) {
			isClickable = false;
		}
		funTextButton.setClickable(isClickable);
		refreshFunctionView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pic_send) {
			call();
		} else {// 从列表中移除已选中的项
			// Reached from the preview button, whose listener is this activity.
			List<VideoInfoItem> selectedItems = new ArrayList<VideoInfoItem>();
			for (VideoInfoItem videoInfoItem : allVideoList) {
				if (videoInfoItem.isSelected()) {
					selectedItems.add(videoInfoItem);
				}
			}

			if (selectedItems.size() == 0) {
				return;
			}
			// The adapter holds this same list, so notifyDataSetChanged redraws the grid without
			// the removed items.
			allVideoList.removeAll(selectedItems);
			selectedItems.clear();
			adapter.notifyDataSetChanged();
			// Nothing is selected any more: send hides and the header button stops answering.
			funTextButton.setClickable(false);
			refreshFunctionView();
		}

	}

}
