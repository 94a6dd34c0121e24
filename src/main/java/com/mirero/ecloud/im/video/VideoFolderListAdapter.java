/*
 * Binds a grid of videos, showing each file's first frame beside a checkbox whose state lives in
 * the VideoInfoItem model. Frames are decoded on demand in getView and cached by file path behind
 * soft references. The garbage collector may clear those, and a cleared frame is decoded again on
 * the next bind. destroy recycles whatever the cache still holds. A checkbox click writes the new
 * state to the model and updates the darkening, then lets the ImageSelectListener accept or undo
 * the selection.
 */
package com.mirero.ecloud.im.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.mirero.ecloud.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class VideoFolderListAdapter extends BaseAdapter {
	public interface ImageSelectListener {
		/**
		 * The listener receives the position and the checkbox so it can undo a selection the
		 * adapter has already stored in the model.
		 */
		void onImageSelect(boolean isSelect, int position, CheckBox check);
	}

	private List<VideoInfoItem> listData;
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	private LayoutInflater inflater;
	private ImageSelectListener imageSelectListener;

	public VideoFolderListAdapter(Context context, List<VideoInfoItem> listData, View view) {
		this.listData = listData;
		this.inflater = LayoutInflater.from(context);
	}

	public void setImageSelectListener(ImageSelectListener imageSelectListener) {
		this.imageSelectListener = imageSelectListener;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private class ViewHolder {
		public ImageView imageView;
		public CheckBox checkBox;
	}
	
	/**
	 * Recycles every cached bitmap still reachable and empties the cache. It should run only once
	 * the grid is no longer drawn, because rows may still show these bitmaps.
	 */
	public void destroy(){
		for (SoftReference<Bitmap> softReference : imageCache.values()) {
			Bitmap bitmap = softReference.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		System.gc();
		imageCache.clear();
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final VideoInfoItem model = listData.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.video_info_list_item, null);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.folder_list_item_img);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.folder_list_item_check);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Bitmap bmp = null;
		// A cached entry can return null once its soft reference is cleared, which falls through
		// to decoding again.
		if (imageCache.containsKey(model.getFilePath())) {
			SoftReference<Bitmap> reference = imageCache.get(model.getFilePath());
			bmp = reference.get();
		}
		if (bmp == null) {
			bmp = getFirstFrame(model.getFilePath());
			// A null frame, for example from a missing file, is not cached, so it is looked up
			// again on every bind.
			if (bmp != null) {
				imageCache.put(model.getFilePath(), new SoftReference<Bitmap>(bmp));
			}
		}
		
		if (bmp != null) {
			viewHolder.imageView.setImageBitmap(bmp);
		} else {
			// Clears the image a reused row may still be showing from another video.
			viewHolder.imageView.setImageBitmap(null);
		}
		// Rows are reused, so the checkbox state and the darkening are taken from the model on
		// every bind.
		viewHolder.checkBox.setChecked(model.isSelected());
		if (model.isSelected()) {
			// The multiply filter scales each colour channel by 0x88/0xFF, about 53%, to darken
			// selected thumbnails.
			viewHolder.imageView.setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
		} else {
			viewHolder.imageView.clearColorFilter();
		}
		final ImageView img = viewHolder.imageView;
		final CheckBox checkBox = viewHolder.checkBox;
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox has already toggled itself when onClick runs, so isChecked is the
				// new state.
				boolean isCheck = checkBox.isChecked();
				model.setSelected(isCheck);
				if (isCheck) {
					img.setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
				} else {
					img.clearColorFilter();
				}
				// Re-syncs the checkbox with the model before the listener gets a chance to change
				// the model.
				checkBox.setChecked(model.isSelected());
				if (imageSelectListener != null) {
					imageSelectListener.onImageSelect(model.isSelected(), position, checkBox);
				}
				// A selection the listener rejected is not left darkened.
				if (!model.isSelected()) {
					img.clearColorFilter();
				}
			}
		});
		return convertView;
	}
	
	
	/**
	 * 读取视频的第一帧，文件不存在时返回null
	 */
	@SuppressLint("NewApi")
	private Bitmap getFirstFrame(String videoPath) {
		// Returns null for a missing file; otherwise it returns a frame chosen by the retriever,
		// which may itself be null.
		File file = new File(videoPath);
		if (!file.exists()) {
			return null;
		}
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		media.setDataSource(videoPath);
		Bitmap frame = media.getFrameAtTime();
		try {
			media.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return frame;
	}

}
