/*
 * Shows the logged-in user's chat file records in a searchable list where each file can be opened,
 * downloaded, forwarded or deleted. GetFilesTask loads the records from ChatDAO in the background
 * into the full list `files` and copies them into `files_search`. `files_search` is the list
 * FileAdapter shows and every action reads. Search, batch mode and the row actions all change
 * `files_search` and refresh the adapter. Downloads report progress through DownloadListener and
 * DownloaderHandler, which update the row's progress bar on the UI thread and refresh the list
 * when a download finishes.
 */
package com.mirero.ecloud.im.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.collection.BaseDialog;
import com.mirero.ecloud.im.collection.ChooseDialog;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatFileModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.utils.ChatContentDownLoad;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;
import com.mirero.ecloud.utils.OpenFiles;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileHelperActivity extends BaseActivity {
	public static final String TAG = "FileHelperActivity";
	private FileAdapter fileAdapter;
	/**
	 * The filtered list shown on screen; the adapter, the search filter and all row and batch
	 * actions share this one instance.
	 */
	private List<ChatFileModel> files_search;
	/**
	 * The full set of file records from the database. Search filters from it, and it is reloaded
	 * after each delete so later searches skip removed records.
	 */
	private List<ChatFileModel> files;

	private ECloudApp app;
	private ChatDAO chatDAO;
	private int userId;

	private Button btnBack;

	private TextView tvTitle;
	private TextView tv_delete;
	private TextView tv_forwarding;
	private TextView tv_download;
	private EditText editSearch;
	private ListView listFile;
	private ProgressBar progressBar;

	private LinearLayout layoutButton;

	/**
	 * Maps a message id to the first row view built for it, so a download started from a button or
	 * from batch mode can find a progress bar to drive.
	 */
	private Map<Long, View> views;
	/**
	 * Created in onCreate, so its messages are handled on the main thread. That lets download
	 * callbacks touch views through it.
	 */
	private DownloaderHandler downloaderHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_helper);
        // Views must be found in init before setListener attaches listeners to them.
        init();	
        setListener();
        
        // The list adapter is created only when this task finishes, in onPostExecute.
        new GetFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void init() {
        app=(ECloudApp)getApplicationContext();
        chatDAO = ChatDAO.getInstance();
        // Used to load and reload only this user's file records.
        userId=app.getLoginInfo().getUserid();
        files_search = new ArrayList<ChatFileModel>();
        views=new HashMap<Long, View>();      
        downloaderHandler=new DownloaderHandler();
        
        initHeader();
        
        setTopTitle(R.string.file_selection);
        setFunctionText(getString(R.string.batch));

        tv_download = (TextView) findViewById(R.id.tv_download);
        tv_forwarding = (TextView) findViewById(R.id.tv_forwarding);
        tv_delete = (TextView) findViewById(R.id.tv_delete); 
        
        layoutButton=(LinearLayout)findViewById(R.id.layout_button);
        editSearch=(EditText)findViewById(R.id.et_search);
        listFile=(ListView)findViewById(R.id.list_file);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
    }
    
    private void setListener() {
    	tv_download.setOnClickListener(clickListener);
    	tv_forwarding.setOnClickListener(clickListener);
    	tv_delete.setOnClickListener(clickListener);
    	
    	editSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Case-insensitive substring match on the file name: typing "rep" keeps
				// "Report.doc" and "my_rep.txt". An empty key keeps every file.
				String key=s.toString().toLowerCase();
				
	 			files_search.clear();
				for (int i = 0; i < files.size(); i++) {
					ChatFileModel chatFile=files.get(i);
					if (chatFile.getFileName().toLowerCase().contains(key)) {
						files_search.add(chatFile);
					}	
				}
				
				fileAdapter.notifyDataSetChanged();	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
    }
    
	@Override
	protected String getTAG() {
		return TAG;
	}

	/**
	 * The header function button toggles batch mode, and its current label decides which mode to
	 * enter. A new adapter is built over the same `files_search` list, so selection flags stored
	 * on the models carry over between modes.
	 */
	@Override
	protected void call() {
		super.call();
		
		//批量
		if (getString(R.string.batch).equals(funTextButton.getText())) {
			layoutButton.setVisibility(View.VISIBLE);
			setFunctionText(getString(R.string.cancel));
			fileAdapter=new FileAdapter(FileHelperActivity.this, files_search, true);
			listFile.setAdapter(fileAdapter);
		} else {
			layoutButton.setVisibility(View.GONE);
			setFunctionText(getString(R.string.batch));
			fileAdapter=new FileAdapter(FileHelperActivity.this, files_search, false);
			listFile.setAdapter(fileAdapter);
		}
	}
	
    /**
     * Hides the soft keyboard opened by the search box.
     */
    private void hideSoftInput(){
    	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
    }
     
	/**
	 * A touch-down on the activity background closes the keyboard; the event is still passed on.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hideSoftInput();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Handles the batch action buttons (download, forward, delete) and the back button.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.btn_back) {
				finish();
			} else if (v.getId() == R.id.tv_download) {//下载
				// Counts only files that are selected and not yet downloaded. A file is downloaded
				// only if a row view was registered for its message id, since that view holds the
				// progress bar.
				int count = 0;
				for (ChatFileModel chatFileModel : files_search) {
					if (chatFileModel.isSelect() && !chatFileModel.isDownload()) {
						count += 1;
						View itemView = views.get(chatFileModel.getMessageid());
						if (itemView != null) {
							download(itemView, chatFileModel);
						}
					}
				}
				
				// The toast shows only when nothing qualified and the list is not empty, so an
				// empty result list stays silent.
				if (count == 0 && files_search.size() > 0) {
					Toast.makeText(FileHelperActivity.this, ECloudApp.i().getResources().getString(R.string.select_already_download), Toast.LENGTH_SHORT).show();
				}
			} else if (v.getId() == R.id.tv_forwarding) {//转发
				if (files_search.size() >= 1) {
					// Each selected file becomes one map, and the whole list is passed to
					// ForwardActivity under "batch_forward" with content type 4.
					ArrayList<HashMap<String, Object>> batchFiles = new ArrayList<HashMap<String, Object>>();
					for (ChatFileModel chatFileModel : files_search) {
						if(chatFileModel.isSelect()){
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("value", chatFileModel.getFilePath());
							map.put("filesize", chatFileModel.getFileSize());
							map.put("name", chatFileModel.getFileName());
							// An expire flag of 0 forwards by server URL. Any other value, set by
							// FileValidThread when the server check fails, forwards the local path
							// instead.
							if (chatFileModel.getExpireFlag() == 0) {
								map.put("url", chatFileModel.getFileUrl());
							} else {//for local file
								map.put("filepath", chatFileModel.getFilePath());
							}
							
							batchFiles.add(map);
						}
					}
					if (batchFiles.size() >= 1) {
						Intent forwardIntent = new Intent(
								FileHelperActivity.this,
								ForwardActivity.class);
						forwardIntent.putExtra("contentType", 4);
						forwardIntent.putExtra("batch_forward", batchFiles);
						startActivity(forwardIntent);
					}
				}
			} else if (v.getId() == R.id.tv_delete) {//删除
				// Asks for confirmation before deleting the selected files from disk and the
				// database.
				ChooseDialog.Builder builder = new ChooseDialog.Builder(FileHelperActivity.this);
				builder.setContent(ECloudApp.i().getResources().getString(R.string.confirm_file_delete)).setTitle(ECloudApp.i().getResources().getString(R.string.hint))
						.setPositiveBtn(ECloudApp.i().getResources().getString(R.string.delete_lable),new BaseDialog.BaseDialogClickListener.OnActionListener() {			
							@Override
							public void onClick() {
								
								// Walks `files_search` by index because items are removed during
								// the loop.
								for(int i=0;i<files_search.size();i++){
									ChatFileModel chatFile=files_search.get(i);
									if(chatFile.isSelect()){
										//删除文件
										File file=new File(chatFile.getFilePath());
										if (file != null) {
											file.delete();
										}
										files_search.remove(i);
										
										// After a removal the next item shifts into slot i, so i
										// is stepped back. With [A selected, B], A is removed at
										// i=0, i becomes -1 then 0, and B is still checked.
										i--;
										//删除文件对应的数据库表记录
										chatDAO.deleteChatFile(chatFile.getId());
									}
								}
								
								// 刷新数据
								fileAdapter.notifyDataSetChanged();
								
								//重新加载文件数据
								files.clear();
								// Reloads the full list from the database so the search filter no
								// longer sees deleted records.
								files=chatDAO.loadChatFile(userId);
								
							}
						})
						.setNegativeBtn(ECloudApp.i().getResources().getString(R.string.cancel),new BaseDialog.BaseDialogClickListener.OnCancelListener() {					
							@Override
							public void onClick() {
								
							}
						}).build().show();
			}
		}
	};
	
	/**
	 * Creates a separate downloader for each file. The listener is attached before the item is
	 * queued, so progress and completion reach this row's progress bar.
	 */
	private void download(View view, ChatFileModel fileModel) {
		ChatContentDownLoad downloader = new ChatContentDownLoad(
				FileHelperActivity.this, ECloudApp.i().getLoginInfo());
		downloader.startDownload();
		DownloadListener downloaderListener = new DownloadListener(view);
		downloader.setDownloadListener(downloaderListener);
		
		downloader.addDownload(fileModel.toChatContentModel());
		
	}
	
    /**
     * Returns true when the string ends with any of the given endings. The match is
     * case-sensitive: an entry ".pdf" would not match "a.PDF".
     */
    private boolean checkEndsWithInStringArray(String checkItsEnd,
    		String[] fileEndings) {
    	for(String aEnd : fileEndings){
    		if(checkItsEnd.endsWith(aEnd))
    			return true;
    		}
    	return false;
    }
	/**
	 * Opens a downloaded file with a handler chosen by its path ending.
	 */
	private void open(ChatFileModel fileModel){
		
		File currentPath = new File(fileModel.getFilePath());
		Context context = getApplicationContext();
		
		// A record can point to a path that is no longer on disk; that case only shows a toast.
		if (!currentPath.exists()) {
			Toast.makeText(context, ECloudApp.i().getResources().getString(R.string.file_not_exist),
					Toast.LENGTH_SHORT).show();
		} else {
			String path = currentPath.toString();
			try {
				// The ending arrays are tried in a fixed order and the first match wins. Images
				// open in ImageViewActivity, and every other type gets an intent from OpenFiles.
				if (checkEndsWithInStringArray(path, context
						.getResources().getStringArray(R.array.fileEndingImage))) {//打开图片
		 			Intent imageViewIntent = new Intent(context,ImageViewActivity.class);
		 			imageViewIntent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
		 			imageViewIntent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, fileModel.getFilePath());
		 			imageViewIntent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, fileModel.getId());
		 			context.startActivity(imageViewIntent);
				} else if (checkEndsWithInStringArray(path,
						context.getResources().getStringArray(
								R.array.fileEndingWebText))) {//网页
					Intent intent = OpenFiles.getHtmlFileIntent(currentPath);
					context.startActivity(intent);
				} else if (checkEndsWithInStringArray(path, context
						.getResources().getStringArray(R.array.fileEndingPackage))) {//安装包
					Intent intent = OpenFiles.getApkFileIntent(this, currentPath);
					context.startActivity(intent);
				} else if (checkEndsWithInStringArray(path, context
						.getResources().getStringArray(R.array.fileEndingAudio))) {//音频
					Intent intent = OpenFiles
							.getAudioFileIntent(this, currentPath);
					context.startActivity(intent);
				} else if (checkEndsWithInStringArray(path, context
						.getResources().getStringArray(R.array.fileEndingVideo))) {//视频
					Intent intent = OpenFiles
							.getVideoFileIntent(this, currentPath);
					context.startActivity(intent);
				} else if (checkEndsWithInStringArray(path, context
						.getResources().getStringArray(R.array.fileEndingText))) {
					Intent intent = OpenFiles
							.getTextFileIntent(this, currentPath);
					context.startActivity(intent);
				} else if (checkEndsWithInStringArray(path, context
						.getResources().getStringArray(R.array.fileEndingPdf))) {
					Intent intent = OpenFiles
							.getPdfFileIntent(this, currentPath);
					context.startActivity(intent);
				} else if (checkEndsWithInStringArray(path, context
						.getResources().getStringArray(R.array.fileEndingWord))) {//word文档
					Intent intent = OpenFiles.getWordFileIntent(
							this, currentPath);
					context.startActivity(intent);
				} else if (checkEndsWithInStringArray(path, context
						.getResources().getStringArray(R.array.fileEndingExcel))) {//excel文档
					Intent intent = OpenFiles.getExcelFileIntent(
							this, currentPath);
					context.startActivity(intent);
				} else if (checkEndsWithInStringArray(path, context
						.getResources().getStringArray(R.array.fileEndingPPT))) {//ppt文档
					Intent intent = OpenFiles.getPPTFileIntent(this,
							currentPath);
					context.startActivity(intent);
				} else {
					// No ending array matched, so there is no handler for this type.
					Toast.makeText(context, ECloudApp.i().getResources().getString(R.string.file_cannot_open),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// Any failure while building or starting the intent ends in the same "cannot open"
				// toast.
				Toast.makeText(context, ECloudApp.i().getResources().getString(R.string.file_cannot_open),
						Toast.LENGTH_SHORT).show();
			}
		}
	
	}
	/**
	 * 监测 文件是否存在于服务器
	 */
	public static class FileValidThread extends Thread {
		/**
		 * The record whose server URL is checked. Its expire flag is changed in place, so the
		 * batch forward later sees the result.
		 */
		private ChatFileModel model;

		public FileValidThread(ChatFileModel model) {
			this.model = model;
		}

		@Override
		public void run() {
			super.run();
			// Runs on this worker thread, so the network check stays off the UI thread.
			boolean isValid = ChatContentDownLoad.isFileValidInServer(model.getFileUrl());
			
			// Only a failed check changes the flag, to 1. A valid file keeps whatever flag it had.
			if (!isValid) {
				model.setExpireFlag(1);
			}
		}
	}
	
	/**
	 * Opens a small dialog of actions for one row when it is long-pressed. The row's model and
	 * list position are captured when the row is bound.
	 */
	class RowLongClickListener implements View.OnLongClickListener {
		private ChatFileModel model;
		private int position;

		public RowLongClickListener(ChatFileModel model, int position) {
			this.model = model;
			this.position = position;
		}

		public boolean onLongClick(View v) {
			View view = View.inflate(FileHelperActivity.this,
					R.layout.im_dialog_list, null);

			final Dialog dialog = new Dialog(FileHelperActivity.this,
					R.style.white_dialog);
			dialog.setCancelable(true);
			dialog.getWindow().setGravity(Gravity.CENTER);
			
			dialog.addContentView(view, new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
			dialog.show();

			TextView dialogtitle = (TextView) view.findViewById(R.id.dialog_title);
			dialogtitle.setText("请选择");

			ListView listview = (ListView) view
					.findViewById(R.id.dialog_content_listview);
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					FileHelperActivity.this, R.layout.im_dialog_list_item,
					R.id.dialog_list_item_tv);

			// The middle option is "open" for downloaded files and "download" otherwise, so the
			// list always has three entries.
			adapter.add(FileHelperActivity.this.getResources().getString(R.string.chat_delete_lable));
			if (model.isDownload()) {
				adapter.add(FileHelperActivity.this.getResources().getString(R.string.open));
			} else {
				adapter.add(FileHelperActivity.this.getResources().getString(R.string.down));
			}
			adapter.add(FileHelperActivity.this.getResources().getString(R.string.forwarding));
			
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int optionPosition, long arg3) {
					// The chosen action is found by comparing the item's label text with the same
					// string resources.
					String order = adapter.getItem(optionPosition);
					System.out.print(position);
					dialog.dismiss();  
	                // Open and delete look the file up in `files_search` by the captured position.
	                // Download and forward use the captured model.
	                if (FileHelperActivity.this.getResources().getString(R.string.open).equals(order)) {
	                	open(files_search.get(position));
	                } else if (FileHelperActivity.this.getResources().getString(R.string.down).equals(order)) {
	                	View itemView = views.get(model.getMessageid());
	                	if (itemView != null) {
	                		download(itemView, model);
						}	         
					} else if(FileHelperActivity.this.getResources().getString(R.string.forwarding).equals(order)){//转发
						Intent forwardIntent = new Intent(
								FileHelperActivity.this,
								ForwardActivity.class);
						forwardIntent.putExtra("contentType", 4);
						forwardIntent.putExtra("value", model.getFilePath());
						forwardIntent.putExtra("filesize", model.getFileSize());
						forwardIntent.putExtra("name", model.getFileName());
						forwardIntent.putExtra("url", model.getFileUrl());
						
						startActivity(forwardIntent);
					} else if (FileHelperActivity.this.getResources().getString(R.string.chat_delete_lable).equals(order)) {//删除
						// Single delete: removes the file from disk, from the shown list and from
						// the database, then reloads `files` for searching.
						ChatFileModel chatFile = files_search.get(position);
						//删除文件
						File file = new File(chatFile.getFilePath());
						if (file != null) {
							file.delete();
						}
						
						files_search.remove(position);//移除文件
						
						
						//删除文件对应的数据库表记录
						chatDAO.deleteChatFile(chatFile.getId());
						
						//刷新数据
						fileAdapter.notifyDataSetChanged();
						
						//重新加载文件数据
						files.clear();
						files=chatDAO.loadChatFile(userId);
					}
				}
			});

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
				}
			});

			return true;
		}

	}
	
	/**
	 * Binds file records to rows. `batch` decides whether each row shows a checkbox for selection
	 * or an open/download button.
	 */
	private class FileAdapter extends BaseAdapter {
		private List<ChatFileModel> files;
		private Context context;
		/**
		 * Shows month, day and time without the year.
		 */
		private SimpleDateFormat format=new SimpleDateFormat("MM/dd  HH:mm");
		private boolean batch;
		
		public FileAdapter(Context context,List<ChatFileModel> files,boolean batch) {
			this.context = context;
			this.files = files;
			this.batch=batch;
		}
		
		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, not record ids.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder holder;
			// Reuses recycled row views and caches their child views in a ViewHolder stored as the
			// view's tag.
			if (convertView == null) {
				convertView=LayoutInflater.from(context).inflate(R.layout.list_item_file_helper, null,true);
				holder=new ViewHolder();
				holder.img_type=(ImageView)convertView.findViewById(R.id.img_type);
				holder.img_action=(ImageView)convertView.findViewById(R.id.img_action);	
				holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
				holder.tv_size=(TextView)convertView.findViewById(R.id.tv_size);
				holder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
				holder.tv_from=(TextView)convertView.findViewById(R.id.tv_from);
				holder.cb_file=(CheckBox)convertView.findViewById(R.id.cb_file);
				holder.btnOpen=(Button)convertView.findViewById(R.id.btn_open);
								
				convertView.setTag(holder);
			} else {
				holder=(ViewHolder)convertView.getTag();
			}
			
			ChatFileModel fileModel=files.get(position);
			long messageId=fileModel.getMessageid();
			// Only the first view seen for a message id is stored. Later binds of the same id do
			// not replace it.
			if (!views.containsKey(messageId)) {
				views.put(messageId, convertView);
			}

			//设置文件图标
			String filename=fileModel.getFileName();
			holder.img_type.setBackgroundResource(ImageUtil.getFileIcon(filename, app));			
			holder.tv_name.setText(filename);
			holder.tv_size.setText(ECloudApp.i().getResources().getString(R.string.file_size)+"    "+FileHelper.getFormatSize(fileModel.getFileSize()));
			
			//设置时间
			long time=fileModel.getSenderTime()*1000L;
			holder.tv_time.setText(format.format(new Date(time)));
			
			//设置checkbox状态
			holder.cb_file.setChecked(fileModel.isSelect());
			// The checkbox ignores direct taps; selection is toggled by the row click listener so
			// that the model flag and the box stay in step.
			holder.cb_file.setClickable(false);
			
			//显示checkbox
			if (batch) {
				// Batch mode swaps the open/download button for the checkbox.
				holder.cb_file.setVisibility(View.VISIBLE);
				holder.btnOpen.setVisibility(View.GONE);
			} else {
				holder.cb_file.setVisibility(View.GONE);
				holder.btnOpen.setVisibility(View.VISIBLE);
			}
			
			//设置文件来源
			ChatModel chat=chatDAO.getChatModel(fileModel.getChatid(),userid);
			// A chat type of 1 is labelled as coming from a group chat; any other type uses the
			// single-chat label with the chat subject.
			if (chat.getChattype() == 1) {//群聊		
				holder.tv_from.setText(ECloudApp.i().getResources().getString(R.string.file_from_group)+"："+chat.getSubject());
			} else {//单聊
				holder.tv_from.setText(ECloudApp.i().getResources().getString(R.string.file_from)+"："+chat.getSubject());
			}
			
			//是否已下载
			if (fileModel.isDownload()) {
				holder.btnOpen.setText(ECloudApp.i().getResources().getString(R.string.open));
			} else {
				holder.btnOpen.setText(ECloudApp.i().getResources().getString(R.string.down));
			}
			
			// Bound per bind with the current position, so a recycled view always acts on the file
			// it now shows.
			holder.btnOpen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button's parent must be the row root carrying the ViewHolder tag, and
					// that root also holds the progress bar used by the download.
					View itemView=(View) (v.getParent());
					ViewHolder itemHolder=(ViewHolder) itemView.getTag();
					// The button's own label ("open" or "down", set above from the download flag)
					// decides whether to open or download.
					if (ECloudApp.i().getResources().getString(R.string.open).equals(itemHolder.btnOpen.getText())) {
						open(files_search.get(position));
					} else {
						download(itemView, files_search.get(position));
					}
				}
			});
			
			// In batch mode a row click flips both the checkbox and the model's select flag; in
			// either mode it hides the keyboard.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					if(batch){//如果是批量选择
						CheckBox checkBox=(CheckBox)v.findViewById(R.id.cb_file);
						
						boolean selected=checkBox.isChecked();
						checkBox.setChecked(!selected);
						
						//选中文件状态
						files.get(position).setSelect(selected ? false : true);
						// Only a newly selected file is checked against the server. The result
						// arrives asynchronously through the expire flag.
						if (!selected) {
							FileValidThread validThread = new FileValidThread(files.get(position));
					   		validThread.start();
						}
					}
					hideSoftInput();
				}
			});
			
			// Long press opens the action dialog for this row's model and position.
			convertView.setOnLongClickListener(new RowLongClickListener(fileModel, position));			
			
			return convertView;
		}
		
		private class ViewHolder {
			ImageView img_type;
			ImageView img_action;
			TextView tv_name;
			TextView tv_size;
			TextView tv_time;	
			TextView tv_from;
			CheckBox cb_file;
			Button btnOpen;
		}

	}
	
	/**
	 * Applies download events on the main thread. what 0 means done (hide the bar and refresh the
	 * rows), 1 means progress (arg1 is the value), and 2 means error (hide the bar).
	 */
	private class DownloaderHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each message carries the progress bar of the row being downloaded as its obj.
			ProgressBar p=(ProgressBar) msg.obj;
			if (msg.what == 0) {
				p.setVisibility(View.GONE);			
				fileAdapter.notifyDataSetChanged();
			} else if(msg.what==1){
				p.setProgress(msg.arg1);
			} else if(msg.what==2){//下载出错
				p.setVisibility(View.GONE);
			}

		}
	}
	
	/**
	 * Bridges one download's callbacks to the handler, carrying the progress bar of the row it
	 * started from.
	 */
	private class DownloadListener implements ChatContentDownLoad.ContentDownloadListener {
		View view;
		ProgressBar progressBar;

		DownloadListener(View v) {
			this.view = v;
			// The progress bar is found inside the row view and shown as soon as a download is set
			// up.
			progressBar = (ProgressBar) v.findViewById(R.id.progressbar_chat_item_file);
			progressBar.setVisibility(View.VISIBLE);
		}

		/**
		 * Records the finished download in both the attachment and the file tables before telling
		 * the UI.
		 */
		@Override
		public void onComplete(ChatContentModel model) {
			//更新文件下载成功状态
			chatDAO.updateAttachmentByUrl(model.getAttachmentUrl(), model.getAttachment(), ChatContentModel.ATTACHMENT_DOWNLOADED);
			
			//改变下载文件状态
			ChatFileModel fileModel=model.getFileModel();
			// Marking the model downloaded switches the row button to "open" on the next refresh.
			fileModel.setDownload(true);
			fileModel.setFilePath(model.getAttachment());
			chatDAO.updateChatFile(fileModel);
			
			// Sent last, so the list refresh it causes sees the model already downloaded.
			Message msg = downloaderHandler.obtainMessage();
			msg.what = 0;
			msg.obj = progressBar;
			downloaderHandler.sendMessage(msg);
		}

		/**
		 * Forwards the transferred amount to the handler as arg1, where it is set as the bar's
		 * progress.
		 */
		@Override
		public void onTransferred(int num, ChatContentModel model) {
			Message msg = downloaderHandler.obtainMessage();
			msg.what = 1;
			msg.arg1 = num;
			msg.obj = progressBar;
			downloaderHandler.sendMessage(msg);
		}

		/**
		 * On failure only the bar is hidden; the file stays marked as not downloaded.
		 */
		@Override
		public void onError(ChatContentModel model) {
			Message msg = downloaderHandler.obtainMessage();
			msg.what = 2;
			msg.obj = progressBar;
			downloaderHandler.sendMessage(msg);				
		}
	}
	
	/**
	 * Loads the file records off the UI thread, then builds the first non-batch adapter.
	 */
	private class GetFilesTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			//获取文件
			files = chatDAO.loadChatFile(userId);
			
			// At first the shown list holds every record, because no search has run yet.
			files_search.addAll(files);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Hides the loading spinner once the records are ready.
			progressBar.setVisibility(View.GONE);
			// Starts in normal mode, with open/download buttons and no checkboxes.
			fileAdapter=new FileAdapter(FileHelperActivity.this, files_search, false);
			listFile.setAdapter(fileAdapter);
		}
	}
	
}
