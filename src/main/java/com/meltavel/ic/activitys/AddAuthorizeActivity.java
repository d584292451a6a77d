/*
 * Collects the details of a person the current owner authorizes (name, relationship, phone, ID
 * number and photos of both ID card sides) and posts them to the "person/authorization" endpoint.
 * Text watchers keep phoneIsOK and sfzIsOK current as the user types. The contact picker (request
 * 1) fills name and phone. Image results 2 and 3 and camera results 4 and 5 each set frontStr or
 * backStr to a Base64 JPEG and show a scaled preview. The agreed flag is reread from the "agree"
 * preferences in onResume, and the submit click sends only when every check passes; onSuccess then
 * toasts and closes the screen.
 */
package com.meltavel.ic.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltavel.ic.R;
import com.meltavel.ic.common.ContextManager;
import com.meltavel.ic.common.HttpManager;
import com.meltavel.ic.app.BaseActivity;
import com.meltavel.ic.view.PhotoPickDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddAuthorizeActivity extends BaseActivity implements HttpManager.HttpCallback {
	// 授权人view
	@ViewInject(R.id.get_tongxunlu)
	private ImageView mAJia;
	@ViewInject(R.id.sfz_zm_img)
	private ImageView mSfzZImg;
	@ViewInject(R.id.sfz_bm_img)
	private ImageView mSfzbImg;
	@ViewInject(R.id.image_agree)
	private ImageView mAgreeImg;
	@ViewInject(R.id.sq_phoneNum)
	private EditText mSqPhoneNum;
	@ViewInject(R.id.sq_name)
	private EditText mSqName;
	@ViewInject(R.id.sfz)
	private EditText mSfz;
	@ViewInject(R.id.sq_guanxi)
	private EditText mSqGuanxi;
	@ViewInject(R.id.authorize)
	private TextView mAuthorize;
	@ViewInject(R.id.ll_sfzzm)
	private RelativeLayout idcardFront;
	@ViewInject(R.id.ll_sfzbm)
	private RelativeLayout idcardBack;
	@ViewInject(R.id.agree_tk)
	private LinearLayout agreeTK;
	/**
	 * Set by the phone text watcher on every edit and read at submit; it starts false, so a field
	 * never typed in fails validation.
	 */
	private boolean phoneIsOK;
	/**
	 * Set by the ID-number text watcher; same rules as phoneIsOK.
	 */
	private boolean sfzIsOK;
	private TextView titleTextView;

	// 是否同意协议
	private SharedPreferences prefs_agree;
	/**
	 * Boxed flag read from preferences in onResume, which runs before any click, so it is non-null
	 * when the submit check unboxes it.
	 */
	private Boolean agreed;

	private HttpManager networkManager;
	/**
	 * Base64 JPEG of the ID card front, null until a photo is chosen or taken; sent with backStr
	 * as the two-element "photos" array.
	 */
	private String frontStr;
	private String backStr;

	private Context context;
	@ViewInject(R.id.rl_back)
	private RelativeLayout rl_back;
	private SharedPreferences sharedPreferences_session;
	private ContextManager roomManager;

	private SharedPreferences sharedPreferences_user;
	private ArrayList<String> contactList; // 电话集合
	private String username;
	/**
	 * Timestamped name made on each ID-card click; the camera result rebuilds its path from it, so
	 * it is saved and restored across recreation.
	 */
	private String photoFileName;

	private String mPhotoPath = "";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_authorize);
		// Same preferences file and key that AgreeTKActivity writes when the user agrees.
		prefs_agree = getSharedPreferences("agree", Context.MODE_PRIVATE);
		initViews();

		initTextWatchers();
		if (savedInstanceState != null) {
			// Without this, a recreated activity would have a null name and camera results 4 and 5
			// could not find the captured file.
			photoFileName = savedInstanceState.getString("photoFileName");
		}
		LogUtils.i("已重建");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app may outlast this screen; its result needs the file name.
		outState.putString("photoFileName", photoFileName);
	}

	private void initViews() {
		context = this;
		// Fills every @ViewInject field; those fields are null until this runs, so it must come
		// before the listener calls below.
		ViewUtils.inject(this);
		sharedPreferences_user = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		// Owner name used at submit to look up the current room through ContextManager.
		username = sharedPreferences_user.getString("username", "");
		rl_back.setOnClickListener(this);
		titleTextView = (TextView) findViewById(R.id.rl_title).findViewById(
				R.id.title);
		titleTextView.setText(R.string.addAuthorize);

		roomManager = new ContextManager(context);

		mAuthorize.setOnClickListener(this);
		mAJia.setOnClickListener(this);
		idcardFront.setOnClickListener(this);
		idcardBack.setOnClickListener(this);
		agreeTK.setOnClickListener(this); // 授权条款
	}

	private void initTextWatchers() {
		contactList = new ArrayList<>();
		mSfz.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whole-string match of 15 or 18 characters: 14 or 17 digits, then one digit or
				// letter. For example, "12345678901234567X" passes, and a 16-character entry
				// fails.
				String regExp = "(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])";
				Pattern p = Pattern.compile(regExp);
				Matcher m = p.matcher(s);
				if (m.matches()) {
					sfzIsOK = true;
				} else {
					System.out.println("您输入的并不是身份证号");
					sfzIsOK = false;
				}
			}
		});
		mSqPhoneNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Eleven digits starting 13x, 15x with a third digit other than 4, or 18x. For
				// example, "13812345678" passes and "15412345678" fails.
				String regExp = "^((13[0-9])|(15[^4,\\D])|(18[0,0-9]))\\d{8}$";
				Pattern p = Pattern.compile(regExp);
				Matcher m = p.matcher(s);
				if (m.matches()) {
					phoneIsOK = true;
				} else {
					System.out.println("您输入的并不是手机号");
					phoneIsOK = false;
				}
			}
		});
	}

	// 点击监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Request 1 picks a contact; its row is read in onActivityResult case 1.
		case R.id.get_tongxunlu:
			// 获取本地电话簿
			Intent phoneBookIntent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(phoneBookIntent, 1);
			break;
		case R.id.ll_sfzzm:
			// 拍照上传或相册上传身份证正面
			photoFileName = getPhotoFileName();
			File file = new File(
					Environment.getExternalStorageDirectory(), "/DCIM/Camera/");
			if (!file.exists()) {
				file.mkdirs();
			}
			mPhotoPath = (new File(file, photoFileName)).getPath();
			// Request 2 is handled as a picked image and 4 as the camera file, both for the front
			// side.
			MyDialog("上传身份证正面照片", 2, 4, photoFileName);
			break;
		case R.id.ll_sfzbm:
			// 拍照上传或相册上传身份证背面
			photoFileName = getPhotoFileName();
			File file1 = new File(
					Environment.getExternalStorageDirectory(),
					"/DCIM/Camera/");
			if (!file1.exists()) {
				file1.mkdirs();
			}
			mPhotoPath = (new File(file1, photoFileName)).getPath();
			// Back side uses request 3 for a picked image and 5 for the camera file.
			MyDialog("上传身份证背面照片", 3, 5, photoFileName);
			break;
		case R.id.agree_tk:
			// 授权条款
			Intent intent = new Intent(AddAuthorizeActivity.this, AgreeTKActivity.class);
			startActivity(intent);
			break;
		case R.id.authorize:
			// 授权业主的操作
			sharedPreferences_session = getSharedPreferences("session_info",
					Context.MODE_PRIVATE);
			// Session stored as a JSON string; it is parsed and sent as the request's "session"
			// object.
			String ses = sharedPreferences_session.getString("session_info", "");
			String roomID = roomManager.getRoomID(username); // 当前业主的room_ID
			String name = mSqName.getText().toString().trim();
			String phone = mSqPhoneNum.getText().toString().trim(); // 手机号
			LogUtils.i("roomID:" + roomID);
			LogUtils.i("name:" + name);
			LogUtils.i("phone:" + phone);
			String[] photos = new String[] { frontStr, backStr };
			// Checks run in this order; the first failing one shows its toast and nothing is sent.
			if (roomID == null || "".equals(roomID)) {
				Toast.makeText(context, "请选择小区", Toast.LENGTH_SHORT).show();
			} else if (mSqName.getText().toString().trim().equals("")) {
				Toast.makeText(context, "被授权人不能为空.", Toast.LENGTH_SHORT)
						.show();
			} else if (mSqGuanxi.getText().toString().trim().equals("")) {
				Toast.makeText(context, "与业主关系不能为空.", Toast.LENGTH_SHORT)
						.show();
			} else if (phoneIsOK == false) {
				Toast.makeText(context, "请核对手机号.", Toast.LENGTH_SHORT).show();
			} else if (sfzIsOK == false) {
				Toast.makeText(context, "请核对身份证.", Toast.LENGTH_SHORT).show();
			} else if (frontStr == null || backStr == null) {
				Toast.makeText(context, "请确认身份证照片", Toast.LENGTH_SHORT).show();
			} else if (!agreed) {
				Toast.makeText(context, "请查阅授权声明.", Toast.LENGTH_SHORT).show();
			} else {
				// Request body shape: {"data":{"authorization":{roomId, userName, phoneNumber,
				// identification, relationship, photos}},"session":{...}}.
				JSONObject dataJsonObject = new JSONObject();
				dataJsonObject.put("roomId", roomID);
				dataJsonObject.put("userName", name);
				dataJsonObject.put("phoneNumber", phone);
				dataJsonObject.put("identification", mSfz.getText().toString()
						.trim());
				dataJsonObject.put("relationship", mSqGuanxi.getText()
						.toString().trim());

				dataJsonObject.put("photos", photos);
				JSONObject authorization = new JSONObject();
				authorization.put("authorization", dataJsonObject);
				JSONObject json = new JSONObject();
				json.put("data", authorization);
				json.put("session", JSON.parseObject(ses));
				networkManager = HttpManager.getInstance();
				// This activity is the callback, so the reply arrives in onSuccess or onFailure.
				networkManager.send(context, "person/authorization",
						"正在加载数据...",
						true,json.toJSONString(), this);
			}
			break;
		case R.id.rl_back:
			finish();
			break;
		default:
			break;
		}
	}

	// 拍照和获取相册刷新页面
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// 将通讯录姓名和号码导入到编辑框中
				Uri contactData = data.getData();
				// The picked contact row is positioned first; getPhoneNumber reads
				// HAS_PHONE_NUMBER and _ID from it.
				Cursor cursor = managedQuery(contactData, null, null, null,
						null);
				cursor.moveToFirst();
				String num = this.getPhoneNumber(cursor);
				// Strips punctuation and spaces, so "138-1234 5678" becomes "13812345678". Setting
				// it below makes the watcher re-evaluate phoneIsOK.
				String phone = AddAuthorizeActivity.phoneformat(num);
				int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
				String contact = cursor.getString(nameFieldColumnIndex);
				mSqName.setText("");
				mSqName.setText(contact);
				mSqPhoneNum.setText(phone);
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				// MyActivityResult chooses frontStr or backStr from the ImageView's id.
				MyActivityResult(data, mSfzZImg);
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				MyActivityResult(data, mSfzbImg);
			}
			break;
		// Camera cases decode the expected file only for RESULT_OK, so a cancelled capture keeps
		// the photo chosen before.
		case 4:
			if (resultCode != RESULT_OK) {
				break;
			}
			// Rebuilds the directory and file name used when the dialog opened, so the path points
			// at the file the camera wrote.
			File file = new File(Environment.getExternalStorageDirectory(),
					"/DCIM/Camera/");
			if (!file.exists()) {
				file.mkdirs();
			}
			LogUtils.i(photoFileName);
			File file1 = new File(file, photoFileName);
			mPhotoPath = file1.getPath();
			LogUtils.i(mPhotoPath + "====mPhotoPathbitmap");
			// imgToBase64 replaces this bitmap with its own scaled decode, because the path it
			// receives is non-empty.
			Bitmap bitmap = BitmapFactory
					.decodeFile(mPhotoPath);
			LogUtils.i(bitmap + "------bitmap");
			frontStr = imgToBase64(mPhotoPath, bitmap);
			decodeScaledBitmap(mSfzZImg, mPhotoPath);
			break;
		case 5:
			if (resultCode != RESULT_OK) {
				break;
			}
			File file2 = new File(Environment.getExternalStorageDirectory(),
					"/DCIM/Camera/");
			if (!file2.exists()) {
				file2.mkdirs();
			}
			LogUtils.i(photoFileName);
			File file3 = new File(file2, photoFileName);
			mPhotoPath = file3.getPath();
			LogUtils.i(mPhotoPath + "====mPhotoPathbitmap");
			Bitmap bitmap1 = BitmapFactory
					.decodeFile(mPhotoPath, null);
			LogUtils.i(bitmap1 + "------bitmap");
			backStr = imgToBase64(mPhotoPath, bitmap1);
			decodeScaledBitmap(mSfzbImg, mPhotoPath);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private String getPhoneNumber(Cursor cursor) {
		String num = "";
		// When several numbers exist, the loop prefers the mobile (TYPE_MOBILE), else keeps the first row's
		// number; a contact with none yields "".
		int hasPhone = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
		// A second query runs only for contacts flagged as having a number. The caller must
		// already have moved this cursor to its row.
		int isHasPhone = cursor.getInt(hasPhone);
		if (isHasPhone > 0) {
			// 获得联系人的ID号
			int idFiled = cursor.getColumnIndex(ContactsContract.Contacts._ID);
			String contactId = cursor.getString(idFiled);
			// 获得联系人电话的cursor
			Cursor phone = getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
							+ contactId, null, null);
			if (phone.moveToFirst()) {
				for (; !phone.isAfterLast(); phone.moveToNext()) {
					int index = phone
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					int phone_type = phone
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
					int phoneType = phone.getInt(phone_type);
					String phoneNumber = phone.getString(index);
					if (num.isEmpty()) {
						num = phoneNumber;
					}
					switch (phoneType) {
					case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
						num = phoneNumber;
						break;

					default:
						break;
					}
				}
				if (!phone.isClosed()) {
					phone.close();
				}
			}
		}
		return num;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reread every time the screen returns, so agreeing in AgreeTKActivity updates both the
		// check image and the submit check.
		agreed = prefs_agree.getBoolean("agree", false);
		mAgreeImg.setSelected(agreed);
	}

	// 网络访问相关方法
	@Override
	public void onSuccess(String result) {
		Toast.makeText(context, "授权成功！", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onFailure() {

	}

	/**
	 * The two request codes and the file name go to PhotoPickDialog, which is shown at the bottom
	 * of the window.
	 */
	public void MyDialog(String message, int startForResultCode1, int startForResultCode2, String photoFileName) {
		PhotoPickDialog authDialog = new PhotoPickDialog(context,
				message, startForResultCode1, startForResultCode2,
				photoFileName);
		authDialog.getWindow().setGravity(Gravity.BOTTOM);
		authDialog.show();
	}

	// 选择图片成功之后
	public void MyActivityResult(Intent data, ImageView iv) {
		Uri selectedImage = data.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		// Queries the picked URI for the MediaStore DATA column to get a file path for decoding.
		Cursor cursor = getContentResolver().query(selectedImage,
				filePathColumn, null, null, null);
		cursor.moveToFirst();

		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String picturePath = cursor.getString(columnIndex);

		// The view's id decides which side's string is set; any other view only gets the preview.
		if (iv.getId() == R.id.sfz_zm_img) {
			frontStr = imgToBase64(picturePath, null);
		}
		if (iv.getId() == R.id.sfz_bm_img) {
			backStr = imgToBase64(picturePath, null);
		}
		cursor.close();
		AddAuthorizeActivity
				.decodeScaledBitmap(iv, picturePath);
	}

	// 生成名字
	@SuppressLint("SimpleDateFormat")
	public String getPhotoFileName() {
		// Names look like IMG_yyyyMMdd_HHmmss.jpg at one-second resolution, so two picks in the
		// same second share a name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	// 图片转换成Base64字符串
	public static String imgToBase64(String imgPath, Bitmap bitmap) {
		String result = null;
		ByteArrayOutputStream out = null;
		// A non-empty path overrides the bitmap argument with a scaled decode; the argument is
		// used only when the path is null or empty.
		if (imgPath != null && imgPath.length() > 0) {
			bitmap = decodeScaledBitmap(null, imgPath);
		}
		if (bitmap != null) {
			try {
				out = new ByteArrayOutputStream();
				// JPEG at quality 50, then Base64 with NO_WRAP, so the string has no line breaks
				// and fits into JSON. The result stays null when no bitmap decodes.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);

				byte[] imageBytes = out.toByteArray();
				System.out.println("bitmap图片的大小2：" + imageBytes.length);
				out.flush();
				out.close();
				result = Base64
						.encodeToString(imageBytes, Base64.NO_WRAP);
			} catch (Exception e) {
			} finally {

				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	// 将ImageView中图片显示，给出位图等等
	private static Bitmap decodeScaledBitmap(ImageView iv, String path) {
		Bitmap bitmap = null;
		if (path == null || path.equals(""))
			;
		else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image dimensions into options, without allocating
			// pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			float width = 300;
			@SuppressWarnings("deprecation")
			int sampleSize = (int) (options.outWidth / width);
			if (sampleSize <= 0)
				sampleSize = 1;

			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, options);
			// imgToBase64 passes null to get only the scaled bitmap, without a preview.
			if (iv != null) {
				iv.setImageBitmap(bitmap);
				iv.setMaxHeight(100);
			}
		}
		return bitmap;
	}

	// 格式化手机号
	public static String phoneformat(String str) {
		// Removes every character in the class (ASCII and full-width punctuation, space and
		// hyphen); digits and letters stay.
		String reg = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-]";
		return str.replaceAll(reg, "");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.i("已销毁");
	}

}
