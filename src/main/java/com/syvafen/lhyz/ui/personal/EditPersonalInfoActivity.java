/*
 * Screen that shows the logged-in user's profile and lets them edit it and replace their avatar.
 * The title's right-hand text switches between view mode and edit mode; in edit mode a second tap
 * validates the fields, asks for confirmation and posts them to "user/edit", and editHandler
 * copies the accepted values into the shared loginUserItem and the "userinfo_preference" store.
 * The avatar follows a longer chain: camera or gallery, then CompressPhotoActivity, then an upload
 * task answered on uploadHandler, then an "attachment/bindimg" request answered on bindHandler.
 * The static picFile and picFileUri carry the camera output path across the camera round trip,
 * including activity recreation.
 */
package com.syvafen.lhyz.ui.personal;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.ImageItem;
import com.syvafen.lhyz.logic.model.UploadItem;
import com.syvafen.lhyz.logic.model.UserItem;
import com.syvafen.lhyz.logic.model.response.CommonResp;
import com.syvafen.lhyz.logic.model.response.ImageResp;
import com.syvafen.lhyz.logic.upload.FileUploadManager;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.ui.photo.CompressPhotoActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.util.MyDatePickDialog;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.Util;
import com.syvafen.lhyz.widget.CommonDialog;
import com.syvafen.lhyz.widget.GenderPopupWindow;
import com.syvafen.lhyz.widget.NetHandler;
import com.syvafen.lhyz.widget.UploadPicturePopupWindow;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/**修改个人信息
 */
public class EditPersonalInfoActivity extends BaseActivity implements
		View.OnClickListener {
	/* 照相 */
	private static final int CAMERA = 1;
	/**
	 * MIME filter for the pre-API-19 gallery chooser; CAMERA and SELECT_PHOTO are request codes,
	 * while 1000 serves as both the request code and the result code for CompressPhotoActivity.
	 */
	private static final String TYPE_PHOTO = "image/*";
	/* 从相册中选择 */
	private static final int SELECT_PHOTO = 3;
	/** 存储照片名字 */
	private static File picFile;
	/** 保存图片的Uri */
	private static Uri picFileUri;
	/** 日历 */
	private static Calendar calendar = Calendar.getInstance(Locale.CHINA);
	/** 头像布局 */
	private LinearLayout userHeadLayout = null;
	/** 头像 */
	private ImageView headerImageView = null;
	/** 用户名布局 */
	private LinearLayout usernameLayout = null;
	/** 昵称 */
	private EditText nicknameEditText = null;
	/** 性别 */
	private TextView genderEditText = null;
	/** 出生 */
	private TextView birthdayEdittext = null;
	/** 手机号 */
	private TextView telphoneTextView = null;
	/** 邮箱 */
	private EditText emailEditText = null;
	/** 简介 */
	private EditText introEditText = null;
	/** 性别布局 */
	private LinearLayout genderLayout = null;
	/** 绑定手机号按钮 */
	private Button bindPhoneButton = null;
	/** 头像标题 */
	private TextView myHeaderTextView = null;
	/** 上传图片窗口 */
	private UploadPicturePopupWindow uploadPicturePopupWindow = null;
	/** 男女性别选择窗口 */
	private GenderPopupWindow genderPopupWindow = null;
	/** 性别 */
	private String gender = "";
	/** 上传图片路径 */
	private String picPath = "";
	/** 用户 */
	private UserItem userItem = null;
	/** 偏好 */
	private SharedPreferences preferences = null;
	/** 是否在编辑状态 */
	private boolean isEdit = false;
	/** 编辑 */
	private TextView rightTextView = null;
	/** 头像渲染参数 */
	private DisplayImageOptions options = null;
	
	/** 昵称 */
	private String nikename = "";
	/** 性别 */
	private String sex = "0";
	/** 生日 */
	private String birthday = "";
	/** 邮箱 */
	private String email = "";
	/** 简介 */
	private String intro = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera app can outlive this activity, so the static picFile may be gone when the
		// result comes back; it is rebuilt from the saved path only if the static value was lost,
		// so a live value is never overwritten.
		if(savedInstanceState != null && picFile == null) {
			String savedPicPath = savedInstanceState.getString("picFilePath");
			if(savedPicPath != null) {
				picFile = new File(savedPicPath);
				picFileUri = Uri.fromFile(picFile);
			}
		}
		/** 头像渲染设置 */
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ysh_default_user_pic)
		.displayer(new CircleBitmapDisplayer())
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the camera target path so onCreate can restore picFile and picFileUri before
		// onActivityResult reads them for the CAMERA request.
		super.onSaveInstanceState(outState);
		if(picFile != null) {
			outState.putString("picFilePath", picFile.getAbsolutePath());
		}
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		// Avatar is re-read from loginUserItem each time the screen returns to the foreground;
		// nickname and gender are re-read only when not in edit mode.
		initData();
	}

	@Override
	public void initViews() {
		CommonTitleUtil.initCommonTitle(EditPersonalInfoActivity.this, "个人资料", "编辑", false,
				false);
		rightTextView = (TextView) findViewById(R.id.common_title_right_text);
		userHeadLayout = (LinearLayout) findViewById(R.id.user_header_layout);
		headerImageView = (ImageView) findViewById(R.id.userheader_imageview);
		genderLayout = (LinearLayout) findViewById(R.id.gender_layout);
		usernameLayout = (LinearLayout) findViewById(R.id.nickname_layout);
		nicknameEditText = (EditText) findViewById(R.id.nickname_edittext);
		genderEditText = (TextView) findViewById(R.id.gender_textview);
		birthdayEdittext = (TextView) findViewById(R.id.birthday_textview);
		telphoneTextView = (TextView) findViewById(R.id.telphone_edittext);
		emailEditText = (EditText) findViewById(R.id.email_edittext);
		introEditText = (EditText) findViewById(R.id.intro_edittext);
		bindPhoneButton = (Button) findViewById(R.id.bind_telphone_button);
		myHeaderTextView = (TextView) findViewById(R.id.myheader_textview);
		
		// Fields start disabled for view mode; a disabled view does not fire its click listener,
		// so taps on the avatar, gender and birthday rows do nothing until edit mode.
		// usernameLayout and bindPhoneButton are not in this list and stay clickable.
		userHeadLayout.setEnabled(false);
		nicknameEditText.setEnabled(false);
		genderLayout.setEnabled(false);
		birthdayEdittext.setEnabled(false);
		emailEditText.setEnabled(false);
		introEditText.setEnabled(false);
		myHeaderTextView.setText("我的头像");
		
		// Fills the form once from the shared login user. A gender code of "1" shows 男 and "0"
		// shows 女; any other value leaves the text as it is. The gender field keeps the raw code,
		// which is what the edit request sends.
		UserItem userItem = LHYZApplication.getInstance().loginUserItem;
		if(userItem != null) {
			nicknameEditText.setText(userItem.getUsername());
			gender = userItem.getGender();
			if(gender.equals("1")) {
				genderEditText.setText("男");
			} else if(gender.equals("0")) {
				genderEditText.setText("女");
			}
			birthdayEdittext.setText(userItem.getBirthday());
			emailEditText.setText(userItem.getEmail());
			introEditText.setText(userItem.getIntro());
			
			//隐藏手机号为中间四位
			telphoneTextView.setText(Util.hidePhoneMiddle4(userItem.getTelphone()));
			//当用户登陆类型为2，并且没有绑定过手机号时，显示绑定手机号按钮
			if(userItem.getLoginType().equals("2") && StringUtil.isEmpty(userItem.getTelphone())) {
				// The bind button is shown only when login type is "2" and the stored phone is
				// empty; otherwise it keeps its layout visibility.
				bindPhoneButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**初始化数据
	 */
	private void initData() {
		// preferences is assigned here, on every resume, and bindHandler writes avatar URLs into
		// it, so it is set before any upload can finish.
		preferences  = getSharedPreferences("userinfo_preference", MODE_PRIVATE);
		userItem = LHYZApplication.getInstance().loginUserItem;
		if(userItem != null) {
			ImageItem imageItem = userItem.getImageItem();
			if(imageItem != null) {
				String url = imageItem.getSmallUrl();
				if(!StringUtil.isEmpty(url)) {
					// Uses the circular, cached display options built in onCreate; a missing image
					// item or an empty small URL falls back to the default avatar drawable.
					imageLoader.displayImage(url,headerImageView,options);
				} else {
					headerImageView.setImageResource(R.drawable.ysh_default_user_pic);
				}
			} else {
				headerImageView.setImageResource(R.drawable.ysh_default_user_pic);
			}
			
			// Skipping this in edit mode keeps unsaved nickname and gender text from being
			// overwritten when the screen resumes, for example after the camera or gallery
			// returns.
			if(!isEdit) {
				nicknameEditText.setText(userItem.getUsername());
				if(userItem.getGender().equals("1")) {
					genderEditText.setText(getString(R.string.ysh_man));
				} else {
					// Unlike initViews, any code other than "1", not only "0", is shown here as
					// the woman string.
					genderEditText.setText(getString(R.string.ysh_woman));
				}
			}
		}
	}
	
	@Override
	public void bindListener() {
		userHeadLayout.setOnClickListener(this);
		genderLayout.setOnClickListener(this);
		usernameLayout.setOnClickListener(this);
		rightTextView.setOnClickListener(this);
		birthdayEdittext.setOnClickListener(this);
		bindPhoneButton.setOnClickListener(this);
		
		introEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The resize is posted so it runs after the editor action has been handled and the
				// line count reflects the new layout. Height is 16 dp per line, so 3 lines give
				// dip2px(16) × 3 pixels.
				introEditText.post(new Runnable() {
					
					@Override
					public void run() {
						//输入框中内容的行数
						int lineCount = introEditText.getLineCount();
						int newHeight = dip2px(16.0F) * lineCount;
						ViewGroup.LayoutParams lp = introEditText.getLayoutParams();
						lp.height = newHeight;
						introEditText.setLayoutParams(lp);
					}
				});
				// Returning false leaves the action unconsumed, so the default IME handling still
				// runs.
				return false;
			}
		});
	}

	@Override
	public int getActivityLayout() {
		return R.layout.edit_personalinfo_activity;
	}
	
	@Override
	public void initAdapter() {
		
	}

	@Override
	public void getBundle() {
		
	}

	@Override
	public void onClick(View v) {
		if(v == rightTextView) {
			// The second tap collects and validates the trimmed fields. A nickname over 20
			// characters (for example 21) shows a toast and sends nothing, leaving edit mode on;
			// an empty nickname passes this check.
			if(isEdit) {
				//昵称
				nikename = nicknameEditText.getText().toString().trim();
				birthday = birthdayEdittext.getText().toString().trim();
				email = emailEditText.getText().toString().trim();
				intro = introEditText.getText().toString().trim();
				if(!StringUtil.isEmpty(nikename) && nikename.length() > 20) {
					showToast(getString(R.string.ysh_nikename_to_long));
				} else {
					hideSoftInputFromWindow(nicknameEditText);
					sendEditRequest();
				}
			} else {
				// The first tap enables the editable fields and relabels the title and avatar
				// caption; the same reset back to view mode appears in the dialog's cancel action
				// and in editHandler.onSuccess.
				isEdit = true;
				rightTextView.setText("完成");
				userHeadLayout.setEnabled(true);
				nicknameEditText.setEnabled(true);
				genderLayout.setEnabled(true);
				birthdayEdittext.setEnabled(true);
				emailEditText.setEnabled(true);
				introEditText.setEnabled(true);
				myHeaderTextView.setText("编辑头像");
			}
		} else if(v == userHeadLayout) {
			// A new popup is built on each tap; picItemsOnClick dismisses it before dispatching on
			// the tapped button's id.
			uploadPicturePopupWindow = new UploadPicturePopupWindow(this,R.layout.upload_picture_popwindow,picItemsOnClick);
			uploadPicturePopupWindow.showWindow(findViewById(R.id.personalinfo_view));
		} else if(v == usernameLayout) {
			// Passes the current username only when a user object has been loaded by initData.
			Intent intent = new Intent(this,ModifyUserNameActivity.class);
			if(userItem != null) {
				intent.putExtra("username", userItem.getUsername());
			}
			startActivity(intent);
		} else if(v == genderLayout) {
			genderPopupWindow = new GenderPopupWindow(this, R.layout.gender_popwindow, genderItemsOnClick);
			genderPopupWindow.showWindow(findViewById(R.id.personalinfo_view));
		} else if(v == birthdayEdittext) {
			showDateDialog();
		} else if(v == bindPhoneButton) {
			Intent intent = new Intent(this,BindTelphoneActivity.class);
			startActivity(intent);
		}
	}
	
	/**发送编辑编辑用户基本资料请求
	 */
	private void sendEditRequest() {
		// Cancel leaves edit mode without sending, but the edited text stays in the fields; OK
		// shows a progress dialog and posts the values captured in onClick.
		CommonDialog dialog = new CommonDialog(this, "提示",
				"确认要提交编辑后的个人资料？", new CommonDialog.CancelButton() {
					
					@Override
					public void click() {
						isEdit = false;
						rightTextView.setText("编辑");
						userHeadLayout.setEnabled(false);
						nicknameEditText.setEnabled(false);
						genderLayout.setEnabled(false);
						birthdayEdittext.setEnabled(false);
						emailEditText.setEnabled(false);
						introEditText.setEnabled(false);
						myHeaderTextView.setText("我的头像");
					}
				}, new CommonDialog.OkButton(){

					@Override
					public void click() {
						ProgressUtil.showProgressDialog(EditPersonalInfoActivity.this, "正在提交...");
						Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
						reqMap.put("username", nikename);
						// The gender code ("1" or "0") from initViews or the gender popup is sent
						// under the key "sex".
						reqMap.put("sex", gender);
						reqMap.put("birthday", birthday);
						reqMap.put("email", email);
						reqMap.put("description", intro);
						HttpRequestUtil.sendHttpPostRequest(
								EditPersonalInfoActivity.this, "user/edit",
								reqMap, CommonResp.class, editHandler);
					}
					
				});
		dialog.showDialog();
	}

	private Handler uploadHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 上传文件成功
			case 1008:
				ProgressUtil.dismissProgressDialog();
				String rspJson = (String) msg.obj;
				Gson gson = new Gson();
				Object obj = gson.fromJson(rspJson,
						ImageResp.class);
				if (obj instanceof ImageResp) {
					ImageResp resp = (ImageResp) obj;
					String errCode = resp.getError();
					String errMsg = resp.getMsg();
					showToast(errMsg);
					// 200上传图片成功
					if (errCode.equals("200")) {
						ProgressUtil.showProgressDialog(
								EditPersonalInfoActivity.this,
								"正在绑定用户头像...");
						ImageItem imageItem = resp.getImageItem();
						if (imageItem != null) {
							// 将上传图片绑定到自己的账号上
							Map<String, Object> reqMap = LoginUtil
									.getCheckLoginParams();
							reqMap.put("imgid", imageItem.getImageid());
							reqMap.put("target_id", userItem.getUid());
							reqMap.put("target_type", "headimg");
							HttpRequestUtil.sendHttpPostRequest(
									EditPersonalInfoActivity.this,
									"attachment/bindimg", reqMap,
									ImageResp.class, bindHandler);
						}
					}
				}
				break;
			// 上传文件失败
			case 500:
				ProgressUtil.dismissProgressDialog();
				// isUploadCancel is set when the user cancels the upload dialog, so that case gets
				// no system-error toast; it is reset to false before each new upload is queued.
				if (!ProgressUtil.isUploadCancel) {
					Toast.makeText(mContext, R.string.system_error,
							Toast.LENGTH_SHORT).show();
				}
				break;
			// 502 reports a network failure, with the same cancel check as 500.
			case 502:
				ProgressUtil.dismissProgressDialog();
				if (!ProgressUtil.isUploadCancel) {
					Toast.makeText(mContext, R.string.network_error,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};
	
	/**头像绑定到自己的账号上Handler
	 */
	private NetHandler bindHandler = new NetHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed before the base handler routes the message to
			// onSuccess or onFailed, so both outcomes close it.
			ProgressUtil.dismissProgressDialog();
			super.handleMessage(msg);
		}
		
		@Override
		public void onSuccess(Message msg) {
			// Here msg.obj is already a parsed ImageResp, unlike the raw JSON string uploadHandler
			// receives.
			ImageResp resp = (ImageResp) msg.obj;
			ImageItem imageItem = resp.getImageItem();
			if (imageItem != null) {
				String headerUrl = imageItem.getSmallUrl();
				// 图片缓存
				imageLoader.displayImage(headerUrl,
						headerImageView, options);
			} else {
				headerImageView.setImageResource(
						R.drawable.ysh_default_user_pic);
			}
			
			// 保存头像地址到本地SharedPreferences
			if (imageItem != null) {
				// Stores the id and every size variant of the new avatar URL; nothing is written
				// when the response has no image item.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("imageid", imageItem.getImageid());
				editor.putString("image_url", imageItem.getImageUrl());
				editor.putString("image_l_url", imageItem.getLagreUrl());
				editor.putString("image_m_url", imageItem.getMiddleUrl());
				editor.putString("image_s_url", imageItem.getSmallUrl());
				editor.commit();
			}
			
			// The image item, even null, is set on the shared login user, so initData's next
			// resume shows the new avatar or the default.
			userItem.setImageItem(imageItem);
			LHYZApplication.getInstance().loginUserItem = userItem;
		}
		
		@Override
		public void onFailed(String errCode, String errMsg, Message msg) {
			Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT)
			.show();
		}
	};
	
	/**编辑用户资料Handler
	 */
	private NetHandler editHandler = new NetHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.dismissProgressDialog();
			super.handleMessage(msg);
		};
		
		@Override
		public void onSuccess(Message msg) {
			showToast("编辑成功");
			// Returns to view mode, then merges the submitted values into memory and preferences
			// before closing the screen.
			isEdit = false;
			rightTextView.setText("编辑");
			userHeadLayout.setEnabled(false);
			nicknameEditText.setEnabled(false);
			genderLayout.setEnabled(false);
			birthdayEdittext.setEnabled(false);
			emailEditText.setEnabled(false);
			introEditText.setEnabled(false);
			myHeaderTextView.setText("我的头像");
			
			UserItem userItem = LHYZApplication.getInstance().loginUserItem;
			if(userItem != null) {
				// Only non-empty values are copied. A field the user cleared is sent to the server
				// as an empty string but keeps its previous value in loginUserItem and in the
				// preferences.
				if(!StringUtil.isEmpty(nikename)) {
					userItem.setUsername(nikename);
				}
				if(!StringUtil.isEmpty(gender)) {
					userItem.setGender(gender);
				}
				if(!StringUtil.isEmpty(birthday)) {
					userItem.setBirthday(birthday);
				}
				if(!StringUtil.isEmpty(email)) {
					userItem.setEmail(email);
				}
				if(!StringUtil.isEmpty(intro)) {
					userItem.setIntro(intro);
				}
			}
			// userItem is the same object read from the application just above, so this assignment
			// leaves the reference unchanged.
			LHYZApplication.getInstance().loginUserItem = userItem;
			SharedPreferences preferences = getSharedPreferences("userinfo_preference",MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			if(!StringUtil.isEmpty(nikename)) {
				editor.putString("username",nikename);
			}
			if(!StringUtil.isEmpty(gender)) {
				editor.putString("gender",gender);
			}
			if(!StringUtil.isEmpty(birthday)) {
				editor.putString("birthday",birthday);
			}
			if(!StringUtil.isEmpty(email)) {
				editor.putString("email",email);
			}
			if(!StringUtil.isEmpty(intro)) {
				editor.putString("description",intro);
			}
			editor.commit();
			// finish() runs only on success; on failure the screen stays in edit mode with the
			// user's text intact.
			finish();
		}
		
		@Override
		public void onFailed(String errCode, String errMsg, Message msg) {
			showToast(errMsg);
		}
	};
	
	/** 上传图片按钮的点击事件 */
	private View.OnClickListener picItemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The popup is dismissed first, so it is closed even if the tapped view matches
			// neither button.
			uploadPicturePopupWindow.dismissWindow();
			switch (v.getId()) {
			case R.id.camara_picture:
				cameraImage();
				break;
			case R.id.select_picture:
				selectPhoto();
				break;
			default:
				break;
			}
		}
	};
	
	/** 性别选择器按钮的点击事件 */
	private View.OnClickListener genderItemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			genderPopupWindow.dismissWindow();
			switch (v.getId()) {
			case R.id.man_button:
				// Only the local code and label change here; nothing is sent until the edit
				// request is confirmed.
				gender = "1";
				genderEditText.setText("男");
				break;
			case R.id.woman_button:
				gender = "0";
				genderEditText.setText("女");
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// With EXTRA_OUTPUT set, the camera writes to picFile and the returned intent is not
			// read; the path and URI come from the static fields, which onCreate may have
			// restored.
			if (requestCode == CAMERA) {
				Bundle bundle = new Bundle();
				bundle.putString("path", picFile.getAbsolutePath());
				bundle.putString("uri",picFileUri.toString());
				//跳转到图片压缩Activity
				Intent intent = new Intent(mContext,CompressPhotoActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1000);
			} else if (requestCode == SELECT_PHOTO) {
				if(data != null) {
					// Gallery results carry only a content URI; CompressPhotoActivity is given the
					// URI with no file path.
					Uri originalUri = data.getData();
					Bundle bundle = new Bundle();
					bundle.putString("uri",originalUri.toString());
					//跳转到图片压缩Activity
					Intent intent = new Intent(mContext,CompressPhotoActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1000);
				}
			}
		} else if (resultCode == 1000) {
			picPath = data.getStringExtra("picPath");
			ProgressUtil.showUploadProgressDialog(this, getString(R.string.ysh_upload_pic));
			ProgressUtil.isUploadCancel = false;
			String uploadServer = "http://" + LHYZApplication.getInstance()
					.getRequestUrl() + "/api/attachment/attachImg";
			UploadItem item = new UploadItem();
			item.handler = uploadHandler;
			item.filePath = new String[] { picPath };
			item.uploadServer = uploadServer;
			//上传文件
			FileUploadManager.getInstance().addUploadTask(item);
		}
	}
	
	/** 调用照相机 */
	private void cameraImage() {
		// Without external storage there is nowhere to write the photo, so a toast is shown and no
		// camera intent is sent.
		if(!Util.isHasSDcard()) {
			//没有sd
			Toast.makeText(mContext, getString(R.string.ysh_sdcard_message), Toast.LENGTH_SHORT).show();
		} else {
			// 目录，点击拍照 
			File makeDirs = Util.makeDirs("/mnt/sdcard/com.syvafen.lhyz/Cache/");
			// The file name comes from the current time, so each capture gets its own file in the
			// cache directory.
			picFile = new File(makeDirs,
					Util.getFileNameByTime(0));
			picFileUri = Uri.fromFile(picFile);
			Intent intent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra("orientation", 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, picFileUri);
			startActivityForResult(intent, CAMERA);
		}
	}
	
	/** 从相册中选择图片 */
	private void selectPhoto() {
		// Below API 19 a GET_CONTENT chooser restricted to openable images is used; from 19 on,
		// ACTION_PICK on the external image store. Both return the picked image as data.getData().
		if (Build.VERSION.SDK_INT < 19) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType(TYPE_PHOTO);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(Intent.createChooser(intent,
					getString(R.string.ysh_chose_pic)), SELECT_PHOTO);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, SELECT_PHOTO);
		}
	}
	
	/** 日历 */
	// 当前年
	private int currentYear;
	// 当前月
	private int currentMonth;
	// 当前日
	private int currentDay;

	/**
	 * 日期监听事件
	 */
	private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// DatePicker months are zero-based, so 1 is added; picking May 12, 1990 gives
			// "1990-5-12", with no zero padding, the same shape showDateDialog splits on "-".
			monthOfYear = monthOfYear + 1;
			currentMonth = currentMonth + 1;
			String date = year+"-"+monthOfYear+"-"+dayOfMonth;
			String currentDate = currentYear+"-"+currentMonth+"-"+currentDay;
			birthdayEdittext.setText(date);
		}
	};

	/**
	 * 显示日期控件
	 */
	private void showDateDialog() {
		// Defaults come from the static calendar, which holds the instant it was created, not a
		// fresh reading.
		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH);
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		int year = currentYear;
		int month = currentMonth;
		int day = currentDay;
		String date = birthdayEdittext.getText().toString().trim();
		// A stored date such as "1990-5-12" splits into three parts, giving year 1990, month 4
		// (zero-based) and day 12. Anything without exactly three numeric parts leaves the
		// calendar defaults; a number-format failure partway keeps the parts already parsed.
		if(!TextUtils.isEmpty(date) && date.contains("-")) {
			String[] strs = date.split("[-]");
			if(strs != null && strs.length == 3) {
				try {
					year = Integer.valueOf(strs[0]);
					month = Integer.valueOf(strs[1]) - 1;
					day = Integer.valueOf(strs[2]);
				} catch (Exception e) {
				}
			}
		}
		// The picker opens on the parsed or default date and reports the choice through
		// onDateSetListener, which only updates the text; the value is sent with the next
		// confirmed edit.
		MyDatePickDialog myDatePickDialog = new MyDatePickDialog(mContext,
				onDateSetListener, year,
				month, day);
		myDatePickDialog.show();
	}
}
