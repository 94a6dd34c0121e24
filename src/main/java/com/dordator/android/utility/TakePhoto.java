/*
 * Prepares camera or gallery intents, then loads the chosen picture from disk, scales and rotates
 * it with ImageTools, writes it back as JPEG (often with a "thumb_" copy beside it) and describes
 * it in an AttachmentEntity. The constructor creates the picture cache folder with a .nomedia
 * marker. setIntent or setName must run before either getPhotos overload, because those read the
 * path, name and fileName set there. getPhoto and getThumbPhoto(String) instead reset path to the
 * fixed cache folder. bitmap and newBitmap are scratch fields that each method overwrites, so one
 * instance handles one image at a time.
 */
package com.dordator.android.utility;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.dordator.android.model.AttachmentEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TakePhoto {
	/**
	 * Filled by getPhoto and both getThumbPhoto overloads; the no-argument getPhotos returns a new
	 * entity instead of storing it here.
	 */
	AttachmentEntity attachment;

	/**
	 * Scratch bitmaps overwritten by every loading method: bitmap holds the decoded source,
	 * newBitmap the scaled result.
	 */
	Bitmap bitmap, newBitmap;

	private final String TAG = "TakePhoto";
	/**
	 * path ends with a separator and fileName is always path + name, as set by setIntent or
	 * setName.
	 */
	private String path, name, fileName;
	private File destination;

	private int size;
	/**
	 * Creates the cache folder and an empty .nomedia marker in it; a failure to create the marker
	 * is only printed.
	 */
	public TakePhoto(int size) {
		this.size = size;
		File dir = new File( "/sdcard/huaxiaOaCache/picture/" );
		if (!dir.exists() || !dir.isDirectory()) {
			dir.mkdirs();
		}
		File nomediafile = new File( dir , ".nomedia" );  //这个文件用来过滤
		if ( !nomediafile.exists() ) {
			try {
				nomediafile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public AttachmentEntity getAttachment() {
		return attachment;
	}

	public int getSize() {
		return size;
	}

	public String getName() {
		return name;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Takes up a file name that setIntent chose before, as setIntent leaves it (path ends with a
	 * separator).
	 */
	public void setName(String path, String name) {
		this.path = path;
		this.name = name;
		fileName = path + name;
	}

	/**
	 * source 0 returns a camera intent and source 1 a gallery picker; any other value returns null. path
	 * must end with a separator because fileName is path + name. The name comes from the current
	 * millis, so two calls in the same millisecond reuse one file.
	 */
	public Intent setIntent(Context context, String path, int source) {
		Intent intent = null;
		this.path = path;
		name = Long.toString( System.currentTimeMillis() ) + ".jpg";
		fileName = path + name;
		if (!new File( path ).exists()) {
			new File( path ).mkdirs();
		}
		// Kept so the camera intent can be told to write its full-size picture to this file.
		destination=new File(fileName);
		if (source == 0) {
			intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
			Uri uri;
			if (Build.VERSION.SDK_INT >= 24) {
				//FileProvider是一种特殊的内容提供者，使用了和内容提供者差不多的机制来对数据进行保护，可以选择性的将封装过的Uri共享给外部，这也提高了应用的安全性。
				uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", destination);
				//授予uri临时读权限
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				uri = Uri.fromFile(destination);
			}
			intent.putExtra( MediaStore.EXTRA_OUTPUT, //指定图片输出地址
					uri );//把文件地址转换成Uri格式
		} else if (source == 1) {
			// The picker returns the chosen image's content Uri in the result Intent; this branch
			// writes nothing to fileName.
			intent = new Intent( Intent.ACTION_PICK );
			intent.setDataAndType( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*" );//第一个参数 数据 第二个参数 类型
		}
		return intent;
	}

	/**
	 * 缩放图片并获取实体
	 * @return
	 */
	public AttachmentEntity getPhotos() {
		try {
			// revitionImageSize samples by a power of two until the width is at most 1000, then
			// the scale targets 800 pixels. For example, a width of 3000 samples by 4 to 750, and
			// scal = 750 / 800 = 0.9375, so zoomBitmap enlarges it to 800 wide. For 90 or 270
			// degrees the height sets the scale instead.
			bitmap = revitionImageSize( fileName, 1000 );
			//检查图片是否旋转,首先获取图片角度
			int degree = ImageTools.readPictureDegree( fileName );
			float scale = 800;
			float scal = bitmap.getWidth() / scale;
			//判断图片角度是否是为横宽...
			if (degree == 90 || degree == 270) {
				scal = bitmap.getHeight() / scale;
			}
			newBitmap = ImageTools.zoomBitmap( bitmap, bitmap.getWidth() / scal, bitmap.getHeight() / scal, degree );
			//回收bitmap,清空数据
			bitmap.recycle();
			//压缩并保存图片
			ImageTools.savePhotoToSDCard( newBitmap, path, name, 90 );
			// ThumbnailUtils centre-crops to a square whose side is 3/8 of the width (800 wide
			// gives 300x300). It is saved at quality 50 and its path is stored as urlPre.
			Bitmap thumb = ThumbnailUtils.extractThumbnail(newBitmap, newBitmap.getWidth() * 3 / 8, newBitmap.getWidth() * 3 / 8);
			ImageTools.savePhotoToSDCard(thumb,path,"thumb_"+name,50);
			thumb.recycle();
			newBitmap.recycle();
			AttachmentEntity attachmentEntity = new AttachmentEntity();
			attachmentEntity.setName( name );
			attachmentEntity.setUrl( fileName );
			attachmentEntity.setUrlPre( path +"thumb_"+ name );
			return attachmentEntity;
		} catch (IOException e) {
			e.printStackTrace();

		}
		return null;
	}
	/**
	 * Same flow as getPhotos() but targets a width of scale pixels. The thumbnail keeps the aspect
	 * ratio at 3/8 of each side with no further rotation. The scaled bitmap is returned unrecycled
	 * for the caller to use.
	 */
	public Bitmap getPhotos(int scale) {
		try {
			bitmap = revitionImageSize( fileName, 1000 );
			//检查图片是否旋转,首先获取图片角度
			int degree = ImageTools.readPictureDegree( fileName );
			float scal = bitmap.getWidth() / (float) scale;
			//判断图片角度是否是为横宽...
			if (degree == 90 || degree == 270) {
				scal = bitmap.getHeight() / (float) scale;
			}
			newBitmap = ImageTools.zoomBitmap( bitmap, bitmap.getWidth() / scal, bitmap.getHeight() / scal, degree );
			//回收bitmap,清空数据
			bitmap.recycle();
			//压缩并保存图片
			ImageTools.savePhotoToSDCard( newBitmap, path, name, 90 );
			Bitmap thumb = ImageTools.zoomBitmap(newBitmap, newBitmap.getWidth() * 3 / 8, newBitmap.getHeight() * 3 / 8,0);
			ImageTools.savePhotoToSDCard(thumb,path,"thumb_"+name,50);
			thumb.recycle();

			return newBitmap;
		} catch (IOException e) {
			e.printStackTrace();

		}
		return null;
	}
	/**
	 * 获取缩放之后的Icon,保持比例不变形
	 * @param path
	 * @param name
	 * @return
	 */
	public Bitmap getThumbPhoto(String path,String name){
		// Caps the width at 300 keeping the ratio (1200x900 gives scal 4, so 300x225) and
		// overwrites the source file at quality 100.
		bitmap=BitmapFactory.decodeFile(path+name);
		if(bitmap.getWidth()>300){
			float scal=bitmap.getWidth()/300f;
			newBitmap=ImageTools.zoomBitmap(bitmap, bitmap.getWidth()/ scal,bitmap.getHeight()/scal, 0);
		}else{
			newBitmap=bitmap;
		}
		ImageTools.savePhotoToSDCard(newBitmap, path, name,100);
		attachment =new AttachmentEntity();
		attachment.setName( name);
		attachment.setUrl( path +name );
		return newBitmap;
	}
	/**
	 * Shrinks in two stages and then rewrites the file near kb kilobytes. For example, with
	 * 2500x1000 and minsize 1000, b = 2.5 gives inSampleSize 2 and 1250x500; a second b = 1.25
	 * then zooms it to 1000x400.
	 */
	public Bitmap getPhoto(String name,int kb,int minsize) {
		path = "/sdcard/huaxiaOaCache/picture/";
		String filePath = path + name;
		//文件路径
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeFile(filePath, newOpts);// 此时返回bm为空
		// 得到原始图片的宽高
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		newOpts.inJustDecodeBounds = false;
		Log.log(TAG, "W:" + w + "H:" + h);
		// 判断图片是需要缩放
		if(w>minsize||h>minsize){
			float b;
			if (w > h) {
				b = (float) w / minsize;
			} else {
				b = (float) h / minsize;
			}
			// The decoder may round inSampleSize down to a power of two, so the sampled size can
			// still exceed minsize; the check below catches that.
			newOpts.inSampleSize = (int) b;//一般是2的倍数
			//获取资源图片
			newOpts.inPurgeable = true;// 同时设置才会有效  
            newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收  
            Bitmap sampledBitmap = BitmapFactory.decodeFile( filePath, newOpts);
            //转回原来的角度  
            int degree=ImageTools.readPictureDegree(filePath);
            bitmap=ImageTools.rotaingImageView(degree, sampledBitmap);

            // After a real decode, outWidth and outHeight hold the sampled size, not the original
            // one.
            if (newOpts.outWidth>minsize||newOpts.outHeight>minsize) { 
				if(newOpts.outWidth>newOpts.outHeight){
					b=(float)newOpts.outWidth/minsize;
				}else{
					b=(float)newOpts.outHeight/minsize;
				}
            	Log.log(TAG, "B:"+b);
            	newBitmap=ImageTools.zoomBitmap(bitmap, bitmap.getWidth()/ b,bitmap.getHeight()/b, 0);
            	Log.log(TAG, "newBitmap:" + newBitmap.getWidth() + "newBitmap:" + newBitmap.getHeight());

			}else{
				// 采样后已在 minsize 之内：用上面转正的图
				newBitmap=bitmap;
			}
		}else{
			// Small enough already: decoded at full size and only turned upright.
			bitmap=ImageTools.rotaingImageView(ImageTools.readPictureDegree(filePath), BitmapFactory.decodeFile(filePath, newOpts));
			newBitmap=bitmap;
		}
		if (newBitmap == null) {
			return null;
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
			newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			// Quality is estimated linearly from the full-quality size. For example, 400 KB with
			// kb = 100 gives options 25, and it stays within 10..100 (a picture already under kb keeps 100).
			int bitSize = baos.toByteArray().length / 1024;
			int options=Math.min(100,kb*100/Math.max(1,bitSize));
			Log.log(TAG,"bitSize="+bitSize+"options："+options);
			if(options<10){
				options=10;
			}
				// 清空baos，只保存按options压缩后的数据
				baos.reset();
				newBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
				// Overwrites the source file with the compressed bytes; a write failure is only
				// printed and the bitmap is still returned.
				try{ 
					FileOutputStream out = new FileOutputStream(filePath); 
					out.write(baos.toByteArray()); 
					out.flush(); 
					out.close(); 
				} catch(Exception e) { 
					e.printStackTrace(); 
				} 
			
			Log.log(TAG, "" + newBitmap.getByteCount());
			attachment =new AttachmentEntity();
			attachment.setName( name);
			attachment.setUrl( path +name );

			return newBitmap;
		}
	}


	/**
	 * 获取缩放之后的Icon,保持比例不变形
	 * @param name
	 * @return
	 */
	public Bitmap getThumbPhoto(String name) {
		// Caps the longer side at 800 (1600x1200 gives scal 2, so 800x600) and overwrites the file
		// at quality 100.
		path = "/sdcard/huaxiaOaCache/picture/";
		bitmap = BitmapFactory.decodeFile(path + name);
		if ((bitmap.getWidth() > 800) || (bitmap.getHeight() > 800)) {
			float scal;
			if (bitmap.getWidth() > bitmap.getHeight()) {
				scal = bitmap.getWidth() / 800f;
			} else {
				scal = bitmap.getHeight() / 800f;
			}
			newBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / scal, bitmap.getHeight() / scal, 0);
		} else {
			newBitmap = bitmap;
		}
		ImageTools.savePhotoToSDCard(newBitmap, path, name, 100);
		attachment =new AttachmentEntity();
		attachment.setName( name);
		attachment.setUrl( path +name );
		return newBitmap;
	}

	public Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;// 这里设置高度为800f
		float ww = 800f;// 这里设置宽度为800f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// be is truncated, so a 1500-wide image gives 1 (no sampling) and 2400 gives 3. A square
		// image matches neither branch and stays at 1.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		return compressImage(bitmap);
	}
	public Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		Log.log(TAG, "image:" + image.getByteCount());
		// Sizes are whole kilobytes, so up to 100 KB plus 1023 bytes passes. Quality steps 100,
		// 90, 80 and so on.
		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			options -= 10;// 每次都减少10
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		Log.log(TAG, "\u56fe\u7247\u5927\u5c0f\uff1a" + baos.toByteArray().length);
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		// Returns a new bitmap decoded from the compressed bytes; the input image is left as it
		// was.
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		Log.log(TAG, "Bitmap:" + image.getByteCount());
		return bitmap;
	}


	/**
	 * Reads only the bounds, then finds the smallest i with width >> i <= size and decodes with
	 * inSampleSize 2^i. For example, a width of 3000 with size 1000 gives i = 2, sample 4, 750
	 * wide. Only the width is checked. The file is opened twice because the first stream is
	 * consumed by the bounds read.
	 */
	public Bitmap revitionImageSize(String path, int size) throws IOException {
		InputStream temp = new FileInputStream( new File( path ) );
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream( temp, null, options );
		temp.close();
		int i = 0;
		Bitmap bit = null;
		while (true) {
			if ((options.outWidth >> i <= size)) {
				break;
			}
			i += 1;
		}
		temp = new FileInputStream( new File( path ) );
		options.inSampleSize = (int) Math.pow( 2.0D, i );
		options.inJustDecodeBounds = false;
		bit = BitmapFactory.decodeStream( temp, null, options );
		temp.close();
		return bit;
	}
}
