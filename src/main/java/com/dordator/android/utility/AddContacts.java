/*
 * Saves one app contact into the phone's system contacts through the ContactsContract provider and
 * returns a message describing the result. queryContacts first rejects a blank phone; queryContact
 * then looks the number up and either attaches a photo to the existing entry or, through
 * addContact, inserts a new raw contact with name and mobile rows. The photo comes from a cached
 * file at path, or is downloaded, written to that file and then inserted by addPhoto. The
 * ContentResolver, the reusable ContentValues and msgString are fields shared by these steps.
 */
package com.dordator.android.utility;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.android.volley.VolleyError;
import com.dordator.android.DBmodel.Contact;
import com.dordator.android.Logic.ImageDownloadLogic;
import com.dordator.android.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Package: com.dordator.android.utility Description:向手机通讯录添加联系人
 */
public class AddContacts {
  private BitmapCache cache;
  private ContentResolver cr;
  private String name;
  private String phone;
  private String tel;
  private ContentValues values;
  private Uri dataUri;
  private String msgString = "";
  private String path;
  private Context context;
  private String avatar;
  private String imageDownloadTAG;

  /**
   * msgString starts as the add message and later steps overwrite it; path is the avatar value
   * appended to a fixed cache directory.
   */
  public AddContacts(String imageDownloadTAG, Context context, Contact contact) {
    dataUri = ContactsContract.Data.CONTENT_URI;
    this.imageDownloadTAG = imageDownloadTAG;
    this.context = context;
    msgString = context.getString(R.string.contact_add_phone);
    name = Utils.jointName(contact.last_name, contact.first_name);
    phone = contact.mobile;
    tel = contact.tel;
    avatar = contact.avatar;
    path = "/sdcard/huaxiaOaCache/" + avatar;
    values = new ContentValues();
  }


  /**
   * The literal string "null" counts as no phone. The returned message reflects only the
   * synchronous work, since a photo download may still be pending.
   */
  public String queryContacts() // 查询电话号码是否存在
  {

    if (phone != null && !phone.trim().equals("") && !phone.equals("null")) {
      queryContact();
    } else {
      msgString = context.getString(R.string.contact_add_phoneNUll);
    }
    return msgString;
  }

  public void queryContact() {
    // 获取contentResolver对象
    cr = context.getContentResolver();
    // 得到content://com.android.contacts/data/phones/filter/('+phoneNumber+')这样的一个URI对象
    Uri uri = Uri.parse(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI + "/" + phone);
    // 查询数据,返回一个cursor
    Cursor cursor =
        cr.query(uri, new String[] {
          ContactsContract.CommonDataKinds.Phone.CONTACT_ID
        }, null, null, null);
    String rawContactId = "";
    // Only the first matching contact is used; rawContactId stays "" when it has no raw contact.
    if (cursor.moveToFirst()) {
      String id = cursor.getString(0);// 获取联系人的id
      cursor.close();
      // 根据联系人id，进行查询
      Cursor rawContactCur =
          cr.query(ContactsContract.RawContacts.CONTENT_URI, null,
              ContactsContract.RawContacts.CONTACT_ID + "=?", new String[] {
                  id
              }, null);

      if (rawContactCur.moveToFirst()) {
        // 获取rawContactId
        rawContactId =
            rawContactCur.getString(rawContactCur
                .getColumnIndex(ContactsContract.RawContacts._ID));
      }
      rawContactCur.close();

      String photo_id = null;
      String selection = ContactsContract.Contacts._ID + " = " + id;
      Cursor cur =
          cr.query(ContactsContract.Contacts.CONTENT_URI,
              null,
              selection,
              null,
              null);
      if (cur.getCount() > 0) {
        cur.moveToFirst();
        photo_id = cur.getString(
            cur.getColumnIndex(ContactsContract.Contacts.PHOTO_ID)
        );
      }

      cur.close();

      // Both branches make the same call, so an existing photo_id does not change the outcome.
      if (photo_id == null) {
        loadHeadIcon(avatar, rawContactId);
      } else {
        loadHeadIcon(avatar, rawContactId);
      }

      // Set right away, before any avatar download has finished.
      msgString = context.getString(R.string.contact_update_phone);
    } else {
      addContact();
      cursor.close();
    }

  }

  /**
   * Returns without inserting when the cached file cannot be decoded; otherwise inserts one photo
   * data row for the raw contact.
   */
  public void addPhoto(String rawContactId) {
    byte[] photo = getDrawableToByte(path);
    if (photo == null) { // 缓存的头像不是图片：不加头像
      return;
    }
    values.clear();
    values.put(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, rawContactId);
    values.put(ContactsContract.Data.MIMETYPE,
        ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
    values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photo);
    cr.insert(dataUri, values);
    values.clear();
  }

  /**
   * Adds the tel field as a home number row for the given raw contact.
   */
  public void addTel(String rawContactId) {
    values.clear();
    values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactId);
    values.put(ContactsContract.Data.MIMETYPE,
        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
    values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, tel);
    // 电话类型
    values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
        ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
    cr.insert(dataUri, values);
    values.clear();
  }

  public void addContact() {
    try {
      // 创建一个空的ContentValues
      Uri rawContactUri = cr.insert(ContactsContract.RawContacts.CONTENT_URI, values);

      // 获取新增的rawcontact id
      long rawContact_Id = ContentUris.parseId(rawContactUri);

      // Removes every "null" substring, so "nullAnn" becomes "Ann".
      if (name.contains("null")) {
        name = name.replace("null", "");
      }
      // 向data表插入姓名数据
      values.clear();
      values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContact_Id);
      values.put(ContactsContract.Data.MIMETYPE,
          ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
      // The whole joined name is stored as the given name only.
      values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name);
      cr.insert(dataUri, values);
      values.clear();

      // 向data表插入电话数据
      values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContact_Id);
      values.put(ContactsContract.Data.MIMETYPE,
          ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
      values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
      // 电话类型
      values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
          ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
      cr.insert(dataUri, values);
      values.clear();

      loadHeadIcon(avatar, rawContact_Id + "");
    } catch (Exception e) {
      msgString = context.getString(R.string.contact_add_phone_failed);
    }
  }

  /**
   * 保存头像
   *
   * @param avatar 头像地址
   * @param rawContactId 联系人的rawContactId
   */
  public void loadHeadIcon(String avatar, String rawContactId) {
    // A null or blank avatar means no photo; a cached file is reused, otherwise the image is
    // downloaded and saved before addPhoto runs.
    if (avatar != null && !avatar.trim().equals("")) {
      File file = new File(path);
      if (!file.exists()) {
        File dirFile = new File("/sdcard/huaxiaOaCache/");
        if (!dirFile.exists() || !dirFile.isDirectory()) {
          dirFile.mkdir();
        }
        cache = BitmapCache.getInstance();
        ImageDownloadLogic idLogic = new ImageDownloadLogic(imageDownloadTAG, cache) {
          @Override
          public void UpdateUIBySucess(Bitmap bitmap) {
            // Runs when the download succeeds; on error nothing is written or inserted.
            super.UpdateUIBySucess(bitmap);
            // 保存头像到本地
            if (bitmap != null) {
              try {
                ImageUtils.copyImage(bitmap, AddContacts.this.path);
                AddContacts.this.addPhoto(rawContactId);
              } catch (Exception e) {
                e.printStackTrace();
              }

            }

          }

          @Override
          public void UpdateUIByError(VolleyError errorMsg) {
            super.UpdateUIByError(errorMsg);
          }
        };
        idLogic.downloadImage(avatar);
      } else {
        addPhoto(rawContactId);
      }
    }
  }

  /**
   * 把Bitmap转byte；文件读不出图片时为 null
   */
  private byte[] getDrawableToByte(String iconPath) {
    // decodeFile returns null for a missing or non-image file. PNG is lossless, so the quality of
    // 100 is ignored.
    Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
    if (bitmap == null) {
      return null;
    }
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
    byte[] photo = os.toByteArray(); // bitmap to byte[]
    try {
      os.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return photo;
  }

}
