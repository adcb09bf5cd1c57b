/*
 * Lets a logged-in user write a text post with an optional address and attach either up to six
 * pictures or one video, uploads the attachments, then sends the publish request. Pictures from
 * the camera or gallery pass through CompressPhotoActivity, and videos from the recorder or
 * gallery pass through CompressVideoActivity. Their results come back in onActivityResult, which
 * fills uploadImageList or videoPath and thumbPath and swaps the picker, picture grid and video
 * layouts. Pressing send queues upload tasks with FileUploadManager. The upload handlers collect
 * the returned ids and then call sendPublishRequest, whose reply goes to publishHandler.
 */
package com.syvafen.lhyz.ui.life;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.ImageItem;
import com.syvafen.lhyz.logic.model.UploadItem;
import com.syvafen.lhyz.logic.model.UserItem;
import com.syvafen.lhyz.logic.model.response.CommonResp;
import com.syvafen.lhyz.logic.model.response.ImageResp;
import com.syvafen.lhyz.logic.upload.FileUploadManager;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.ui.adapter.UploadPictureGridAdapter;
import com.syvafen.lhyz.ui.map.LocationMapActivity;
import com.syvafen.lhyz.ui.personal.LoginActivity;
import com.syvafen.lhyz.ui.photo.CompressPhotoActivity;
import com.syvafen.lhyz.ui.video.CompressVideoActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.SharedPreferencesUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.Util;
import com.syvafen.lhyz.widget.DeletePicturePopupWindow;
import com.syvafen.lhyz.widget.NetHandler;
import com.syvafen.lhyz.widget.UploadPicturePopupWindow;
import com.syvafen.lhyz.widget.UploadVideoPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：生活秀发布界面<br/>
 */
public class LifePublishActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private EditText addressEditText;
	private EditText contentEditText;
	private View rightView;
	/**
	 * The handlers below swap selectImageLayout against uploadImageLayout or uploadVideoLayout as
	 * attachments are added or removed.
	 */
	private View selectImageLayout;
	private View uploadVideoLayout;
	private ImageView selectImageView;
	private View uploadImageLayout;
	private View uploadImageView;
	private ImageView uploadVideoView;
	private View addressLayout;
	private GridView pictureGridView;

	private UploadSelectPopupWindow uploadSelectPopupWindow;
	private UploadPicturePopupWindow uploadPicturePopupWindow;
	private UploadVideoPopupWindow uploadVideoPopupWindow;
	private DeletePicturePopupWindow deletePicturePopupWindow;

	/**
	 * Request codes for the camera and picker intents; onActivityResult checks them only when the
	 * result is RESULT_OK.
	 */
	private static final int CAMERA = 1;
	private static final int SELECT_PHOTO = 3;
	/**
	 * The location picker is also started with request code 0, but its result is recognised by
	 * result code 10000 in the non-OK branch.
	 */
	private static final int VIDEO = 0;
	private static final int SELECT_VIDEO = 2;
	private static final String TYPE_PHOTO = "image/*";
	private static final String TYPE_VIDEO = "video/*";

	private String content;
	private String address;
	// 记录地点经纬度信息
	private String point = "";

	/**
	 * Set by onItemClick and read by deleteItemsOnClick, which removes the grid cell at this
	 * index.
	 */
	private int selectedDeletePosition = 0;
	// 判断删除项的类型。1为点击取消cell项，2为删除视频。
	private int deleteType = 0;
	/**
	 * Static so the camera's output file outlives this instance; onSaveInstanceState also stores
	 * its path so onCreate can rebuild it when the static value is gone.
	 */
	private static File picFile;
	private static Uri picFileUri;
	private String picPath = "";
	// 0表示视频1表示图片2表示文字
	private String type = "";
	/**
	 * Filled by uploadVideoHandler and sent as target_id when type is "0".
	 */
	private String videoId = "";
	/**
	 * Ids returned for each uploaded picture, appended in the order the responses arrive; when its
	 * size equals uploadImageList's, publishing starts.
	 */
	private ArrayList<String> imageIdList = new ArrayList<String>();
	/**
	 * Grid cells: the chosen picture paths followed by empty strings, kept at six by the init,
	 * delete and result code paths.
	 */
	private ArrayList<String> imagePathList = new ArrayList<String>();
	/**
	 * Paths of compressed pictures that will be uploaded on send.
	 */
	private ArrayList<String> uploadImageList = new ArrayList<String>();

	private String videoPath;
	private String thumbPath;

	private UploadPictureGridAdapter uploadPictureGridAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output file only when the static field has been lost, for example
		// after the process was recreated; a live static value wins over the saved one.
		if (picFile == null && savedInstanceState != null) {
			String savedPicPath = savedInstanceState.getString("picFilePath");
			if (savedPicPath != null) {
				picFile = new File(savedPicPath);
				picFileUri = Uri.fromFile(picFile);
			}
		}
		// initPhotoAdapter dereferences pictureGridView, so it has to run after super.onCreate,
		// once the views are bound.
		initPhotoAdapter();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that a camera result arriving after recreation can still find the captured
		// file.
		if (picFile != null) {
			outState.putString("picFilePath", picFile.getAbsolutePath());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Acts only when the stored flag is the string "true": shows the video preview if a
		// thumbnail exists, then writes "false" so the work happens once per setting.
		String isFirst = SharedPreferencesUtil.getSharedPreferences(mContext, "sp_key_load_video_lib_data", "");
		if ("true".equals(isFirst)) {
			if (!TextUtils.isEmpty(thumbPath)) {
				uploadVideoLayout.setVisibility(View.VISIBLE);
				selectImageLayout.setVisibility(View.GONE);
				uploadVideoView.setImageBitmap(BitmapFactory.decodeFile(thumbPath));
			}
			SharedPreferencesUtil.saveSharedPreferences(
					getApplicationContext(),
					"sp_key_load_video_lib_data", "false");
		}
	}

	@Override
	public void initViews() {
		// The title's right-hand button, with the send drawable, becomes rightView and triggers
		// publishing.
		CommonTitleUtil.initCommonTitle(this, getString(R.string.life),
				R.drawable.send, false, false);
		rightView = findViewById(R.id.common_title_right);
		selectImageLayout = findViewById(R.id.life_publish_select_image_layout);
		selectImageView = (ImageView) findViewById(R.id.life_publish_select_imageview);
		uploadImageLayout = findViewById(R.id.life_publish_upload_image_layout);
		uploadImageView = findViewById(R.id.life_publish_upload_image_view);
		pictureGridView = (GridView) findViewById(R.id.life_publish_upload_image_gridview);
		uploadVideoLayout = findViewById(R.id.life_publish_upload_video_layout);
		uploadVideoView = (ImageView) findViewById(R.id.life_publish_video_imageview);
		addressLayout = findViewById(R.id.life_publish_address_layout);
		contentEditText = (EditText) findViewById(R.id.life_publish_content_edittext);
		addressEditText = (EditText) findViewById(R.id.life_publish_address_edittext);
	}

	@Override
	public void bindListener() {
		rightView.setOnClickListener(this);
		selectImageView.setOnClickListener(this);
		uploadImageView.setOnClickListener(this);
		uploadVideoView.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		pictureGridView.setOnItemClickListener(this);
	}

	@Override
	public void initAdapter() {
	}

	@Override
	public void getBundle() {
	}

	@Override
	public int getActivityLayout() {
		return R.layout.life_publish;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.common_title_right:
				// Without a login the user is sent to LoginActivity and nothing is uploaded; the
				// typed text stays in place.
				if (!LoginUtil.isLogin(mContext)) {
					Intent loginIntent = new Intent(mContext, LoginActivity.class);
					startActivity(loginIntent);
				} else {
					content = contentEditText.getText().toString().trim();
					address = addressEditText.getText().toString().trim();
					// Empty text blocks publishing even when pictures or a video are attached.
					if (StringUtil.isEmpty(content)) {
						Toast.makeText(mContext, "\u4eb2,\u8bf4\u70b9\u4ec0\u4e48\u5427", Toast.LENGTH_SHORT).show();
					} else {
						// Pictures take precedence: if both pictures and a video path are set,
						// only the pictures are uploaded and the post goes out as type "1".
						if (!ListUtil.isEmpty(uploadImageList)) {
							// Cleared so the count compared in uploadPictureHandler starts at zero
							// for this attempt; leftover ids from a failed attempt would otherwise
							// reach the target early.
							imageIdList.clear();
							ProgressUtil.showUploadProgressDialog(this, getString(R.string.ysh_upload_pic));
							// Reset so the handlers' error toasts are shown for this attempt.
							ProgressUtil.isUploadCancel = false;

							// One task per picture, all sharing uploadPictureHandler, which
							// publishes only after the last id arrives.
							for (int i = 0; i < uploadImageList.size(); i++) {
								String path = uploadImageList.get(i);
								UploadItem item = new UploadItem();
								item.handler = uploadPictureHandler;
								item.filePath = new String[] { path };
								item.uploadServer = LHYZApplication.getInstance().getRequestUploadPictureUrl();
								FileUploadManager.getInstance().addUploadTask(item);
							}
						} else if (!StringUtil.isEmpty(videoPath)) {
							ProgressUtil.showUploadProgressDialog(this, getString(R.string.ysh_upload_video));
							ProgressUtil.isUploadCancel = false;

							UploadItem item = new UploadItem();
							item.handler = uploadVideoHandler;
							item.filePath = new String[] { videoPath };
							item.uploadServer = LHYZApplication.getInstance().getRequestUploadVideoUrl();
							FileUploadManager.getInstance().addUploadTask(item);
						} else {
							// Text-only post: type "2" makes sendPublishRequest send an empty
							// target_id.
							type = "2";
							sendPublishRequest();
						}
					}
				}

				break;
			case R.id.life_publish_select_imageview:
				// This popup offers a choice between pictures and video; its clicks go to
				// selectPopWindowOnClick.
				uploadSelectPopupWindow = new UploadSelectPopupWindow(this,
						R.layout.upload_select_popwindow, selectPopWindowOnClick);
				uploadSelectPopupWindow.showWindow(findViewById(R.id.life_publish_layout));
				break;
			case R.id.life_publish_upload_image_view:
				uploadPicturePopupWindow = new UploadPicturePopupWindow(mContext,
						R.layout.upload_picture_popwindow, picturePopWindowOnClick);
				uploadPicturePopupWindow.showWindow(findViewById(R.id.life_publish_layout));
				break;
			case R.id.life_publish_video_imageview:
				// deleteType 2 tells deleteItemsOnClick to drop the video rather than a grid cell.
				deleteType = 2;
				deletePicturePopupWindow = new DeletePicturePopupWindow(mContext,
						R.layout.delete_pic_poupwindow, deleteItemsOnClick);
				deletePicturePopupWindow.showWindow(findViewById(R.id.life_publish_layout));
				break;
			case R.id.life_publish_address_layout:
				Intent intent = new Intent(this, LocationMapActivity.class);
				// Passes the previously chosen point; the address and new point come back with
				// result code 10000.
				intent.putExtra("data", point);
				startActivityForResult(intent, 0);
				break;
		}
	}

	/**
	 * 发送发布生活秀的请求
	 */
	private void sendPublishRequest() {
		// uid and token stay empty strings when no user item is loaded.
		String uid = "";
		String token = "";
		UserItem userItem = LHYZApplication.getInstance().loginUserItem;
		if (userItem != null) {
			uid = userItem.getUid();
			token = userItem.getToken();
		}

		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("type", type);
		reqMap.put("message", content);
		// The address key is left out entirely when the field is empty.
		if (!StringUtil.isEmpty(address)) {
			reqMap.put("address", address);
		}
		reqMap.put("uid", uid);
		reqMap.put("token", token);

		// target_id holds the video id for type "0", the comma-joined image ids for type "1", and
		// an empty string otherwise.
		String ids = "";
		if ("0".equals(type)) {
			ids = videoId;
		} else if ("1".equals(type)) {
			int size = imageIdList.size();
			for (int i = 0; i < size; i++) {
				String id = imageIdList.get(i);
				// For ids a, b, c this builds "a," then "a,b," then "a,b,c", so there is no
				// trailing comma; a single id gives just that id.
				if (i < (size - 1)) {
					ids = ids + id + ",";
				}
				if (i == (size - 1)) {
					ids = ids + id;
				}
			}
		}
		reqMap.put("target_id", ids);
		// The reply is parsed as CommonResp and delivered to publishHandler.
		HttpRequestUtil.sendHttpPostRequest(mContext, "liveshow/publish", reqMap,
				CommonResp.class, publishHandler);
	}

	@SuppressLint("HandlerLeak")
	private Handler publishHandler = new NetHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before the base handler processes the message, so every
			// response closes it.
			ProgressUtil.dismissProgressDialog();
			super.handleMessage(msg);
		};

		@Override
		public void onSuccess(Message msg) {
			// Only a CommonResp payload counts as success; it shows the confirmation, sets result
			// code 1000 for the caller and closes the screen.
			if (msg.obj != null && msg.obj instanceof CommonResp) {
				showToast("\u53d1\u5e03\u6210\u529f\uff0c\u6b63\u5728\u7b49\u5f85\u540e\u53f0\u5ba1\u6838\uff0c\u5728\u4e2a\u4eba\u4e2d\u5fc3\u2018\u6211\u7684\u751f\u6d3b\u79c0\u2019\u4e2d\u53ef\u4ee5\u67e5\u770b\u5ba1\u6838\u72b6\u6001");
				setResult(1000);
				finish();
			}
		}

		@Override
		public void onFailed(String errCode, String errMsg, Message msg) {
			// The server's message is shown as is; the form keeps its contents so the user can
			// send again.
			showToast(errMsg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler uploadPictureHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Upload failures close the dialog; the toast is skipped when
				// ProgressUtil.isUploadCancel reports that the user cancelled.
				case 500:
					ProgressUtil.dismissProgressDialog();
					if (!ProgressUtil.isUploadCancel) {
						Toast.makeText(mContext, R.string.system_error, Toast.LENGTH_SHORT).show();
					}
					break;
				case 502:
					ProgressUtil.dismissProgressDialog();
					if (!ProgressUtil.isUploadCancel) {
						Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
					break;
				// A finished upload delivers the response body as a JSON string in msg.obj.
				case 1008:
					String rspJson = (String) msg.obj;
					if (StringUtil.isEmpty(rspJson)) {
						ProgressUtil.dismissProgressDialog();
						showToast("\u56fe\u7247\u4e0a\u4f20\u5931\u8d25");
						return;
					}

					// Any parse exception is turned into a null result so it falls into the
					// failure branch below.
					Object object = null;
					try {
						Gson gson = new Gson();
						object = gson.fromJson(rspJson, ImageResp.class);
					} catch (Exception e) {
						object = null;
					}
					// An unparsable response closes the progress dialog and shows the failure toast.
					if (object == null || !(object instanceof ImageResp)) {
						ProgressUtil.dismissProgressDialog();
						showToast("\u56fe\u7247\u4e0a\u4f20\u5931\u8d25");
						return;
					}

					ImageResp resp = (ImageResp) object;
					if (resp != null) {
						// Only error "200" is treated as success. With three pictures, the first
						// two successes just add ids, and the third makes the sizes equal and
						// starts publishing.
						if (resp.getError().equals("200")) {
							ImageItem item = resp.getImageItem();
							if (item != null) {
								imageIdList.add(item.getImageid());
								if (imageIdList.size() == uploadImageList.size()) {
									ProgressUtil.dismissProgressDialog();
									// The upload dialog is replaced by a publishing dialog that
									// publishHandler closes.
									ProgressUtil.showProgressDialog(mContext, "\u6b63\u5728\u53d1\u5e03...");
									type = "1";
									sendPublishRequest();
								}
							}
						} else {
							// A non-200 reply closes the dialog; ids already collected remain
							// until the next send clears them.
							ProgressUtil.dismissProgressDialog();
							showToast("\u56fe\u7247\u4e0a\u4f20\u5931\u8d25");
						}
					}
					break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler uploadVideoHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Same failure handling as the picture handler.
				case 500:
					ProgressUtil.dismissProgressDialog();
					if (!ProgressUtil.isUploadCancel) {
						Toast.makeText(mContext, R.string.system_error, Toast.LENGTH_SHORT).show();
					}
					break;
				case 502:
					ProgressUtil.dismissProgressDialog();
					if (!ProgressUtil.isUploadCancel) {
						Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
					break;
				case 1008:
					String rspJson = (String) msg.obj;
					if (StringUtil.isEmpty(rspJson)) {
						ProgressUtil.dismissProgressDialog();
						showToast("\u89c6\u9891\u4e0a\u4f20\u5931\u8d25");
						return;
					}

					Object object = null;
					try {
						Gson gson = new Gson();
						// The video reply is also parsed as ImageResp, and the id is read through
						// getVideoid.
						object = gson.fromJson(rspJson, ImageResp.class);
					} catch (Exception e) {
						object = null;
					}
					if (object == null || !(object instanceof ImageResp)) {
						ProgressUtil.dismissProgressDialog();
						showToast("\u89c6\u9891\u4e0a\u4f20\u5931\u8d25");
						return;
					}

					ImageResp resp = (ImageResp) object;
					if (resp != null) {
						if (resp.getError().equals("200")) {
							ImageItem item = resp.getImageItem();
							// A single video upload publishes at once as type "0" with this id.
							if (item != null) {
								videoId = item.getVideoid();
								ProgressUtil.dismissProgressDialog();
								ProgressUtil.showProgressDialog(mContext, "\u6b63\u5728\u53d1\u5e03...");
								type = "0";
								sendPublishRequest();
							}
						} else {
							// A non-200 reply ends the attempt; videoPath is kept so send can
							// retry.
							ProgressUtil.dismissProgressDialog();
							showToast("\u89c6\u9891\u4e0a\u4f20\u5931\u8d25");
						}
					}
					break;
			}
		}
	};

	private View.OnClickListener selectPopWindowOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The popup is dismissed before handling the choice so it doesn't stay over the next
			// popup.
			uploadSelectPopupWindow.dismissWindow();
			switch (view.getId()) {
				case R.id.select_picture:
					// Choosing pictures empties all three picture lists, including the grid cells;
					// the grid is rebuilt when the next compressed picture returns with result
					// code 1000.
					imagePathList.clear();
					imageIdList.clear();
					uploadImageList.clear();
					uploadPicturePopupWindow = new UploadPicturePopupWindow(mContext,
							R.layout.upload_picture_popwindow, picturePopWindowOnClick);
					uploadPicturePopupWindow.showWindow(findViewById(R.id.life_publish_layout));
					break;
				case R.id.select_video:
					// Choosing video drops any earlier video path and thumbnail before a new one
					// is picked.
					videoPath = null;
					thumbPath = null;
					uploadVideoPopupWindow = new UploadVideoPopupWindow(mContext,
							R.layout.upload_video_popwindow, videoPopWindowOnClick);
					uploadVideoPopupWindow.showWindow(findViewById(R.id.life_publish_layout));
					break;
			}
		}
	};

	private View.OnClickListener picturePopWindowOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Camera capture goes through cameraImage and gallery picks go through selectPhoto;
			// both return to onActivityResult.
			uploadPicturePopupWindow.dismissWindow();
			switch (view.getId()) {
				case R.id.camara_picture:
					cameraImage();
					break;
				case R.id.select_picture:
					selectPhoto();
					break;
			}
		}
	};

	private View.OnClickListener videoPopWindowOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The gallery choice goes to selectVideo and the recorder to cameraVideo.
			uploadVideoPopupWindow.dismissWindow();
			switch (view.getId()) {
				case R.id.select_video:
					selectVideo();
					break;
				case R.id.camara_video:
					cameraVideo();
					break;
			}
		}
	};

	private View.OnClickListener deleteItemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			deletePicturePopupWindow.dismissWindow();
			switch (view.getId()) {
				case R.id.delete_picture:
					// For a grid cell, the path is removed from both lists and an empty cell is
					// appended so the grid keeps six cells. With cells a, b and four blanks,
					// deleting position 0 leaves b and five blanks and leaves uploadImageList
					// holding only b.
					if (deleteType == 1) {
						if (imagePathList.size() > selectedDeletePosition) {
							String path = imagePathList.remove(selectedDeletePosition);

							if (uploadImageList.contains(path)) {
								uploadImageList.remove(path);
							}
							imagePathList.add("");
							uploadPictureGridAdapter.setList(imagePathList);
							uploadPictureGridAdapter.notifyDataSetChanged();

							// With one to five pictures left the add button shows again; with none
							// left the grid is hidden and the picker comes back.
							if (!ListUtil.isEmpty(uploadImageList) && (uploadImageList.size() < 6)) {
								uploadImageView.setVisibility(View.VISIBLE);
							} else {
								uploadImageLayout.setVisibility(View.GONE);
								selectImageLayout.setVisibility(View.VISIBLE);
							}
						}
					} else if (deleteType == 2) {
						// Clearing videoPath stops send from uploading the video; thumbPath is
						// left as it was.
						videoPath = null;
						uploadVideoLayout.setVisibility(View.GONE);
						selectImageLayout.setVisibility(View.VISIBLE);
						uploadVideoView.setImageResource(R.drawable.lhyz_default_square);
					}

					break;
			}
		}
	};

	/**
	 * 图片选择项初始化
	 */
	private void initPhotoAdapter() {
		uploadPictureGridAdapter = new UploadPictureGridAdapter(this);
		pictureGridView.setAdapter(uploadPictureGridAdapter);

		// Six 80dp columns with 10dp gaps need 6 × 80 + 5 × 10 = 530dp, which fits the 6 × 90 =
		// 540dp width, and NO_STRETCH keeps the columns at 80dp.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dpToPixel(mContext, 90) * 6, LinearLayout.LayoutParams.MATCH_PARENT);
		pictureGridView.setLayoutParams(params);
		pictureGridView.setColumnWidth(Util.dpToPixel(mContext, 80));
		pictureGridView.setHorizontalSpacing(Util.dpToPixel(mContext, 10));
		pictureGridView.setStretchMode(GridView.NO_STRETCH);
		pictureGridView.setNumColumns(6);

		// The grid starts with six empty cells; onItemClick ignores clicks on empty cells.
		for (int i = 0; i < 6; i++) {
			imagePathList.add("");
		}
		uploadPictureGridAdapter.setList(imagePathList);
		uploadPictureGridAdapter.notifyDataSetChanged();
	}

	/**
	 * 使用系统照相
	 */
	private void cameraImage() {
		// Without an SD card only a toast is shown and no intent is started.
		if (!Util.isHasSDcard()) {
			Toast.makeText(mContext, getString(R.string.ysh_sdcard_message), Toast.LENGTH_SHORT).show();
		} else {
			// The capture target is fixed before launching the camera; onActivityResult then reads
			// picFile instead of the returned intent.
			File file = Util.makeDirs("/mnt/sdcard/com.syvafen.lhyz/Cache/");
			picFile = new File(file, Util.getFileNameByTime(0));
			picFileUri = Uri.fromFile(picFile);

			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra("orientation", 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, picFileUri);
			startActivityForResult(intent, CAMERA);
		}
	}

	/**
	 * 选择本地照片
	 */
	private void selectPhoto() {
		// Below API 19 a GET_CONTENT chooser for images is used; otherwise ACTION_PICK on the
		// external images table. Both report back under SELECT_PHOTO.
		if (Build.VERSION.SDK_INT < 19) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType(TYPE_PHOTO);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(Intent.createChooser(intent, getString(R.string.ysh_chose_pic)),
					SELECT_PHOTO);
		} else {
			Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pickIntent, SELECT_PHOTO);
		}
	}

	/**
	 * 使用系统照相机录制短视频
	 */
	private void cameraVideo() {
		if (!Util.isHasSDcard()) {
			Toast.makeText(mContext, mContext.getString(R.string.ysh_sdcard_message), Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			// Quality 0 asks the recorder for its low-quality setting.
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			startActivityForResult(intent, VIDEO);
		}
	}

	/**
	 * 选择本地视频
	 */
	private void selectVideo() {
		// Same API 19 split as selectPhoto, here for video, reporting under SELECT_VIDEO.
		if (Build.VERSION.SDK_INT < 19) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType(TYPE_VIDEO);
			startActivityForResult(Intent.createChooser(intent,
					getResources().getString(R.string.ysh_select_video)), SELECT_VIDEO);
		} else {
			Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pickIntent, SELECT_VIDEO);
		}
	}

	/**
	 * 获取视频及缩略图路径
	 */
	private void getVideoAndThumb(Intent intent) {
		// A null intent leaves videoPath and thumbPath unchanged.
		if (intent == null) {
			return;
		}
		Uri uri = intent.getData();
		// When the media store has a row for the uri, its _ID and DATA columns give the thumbnail
		// and file path; otherwise the uri's own path is used and the thumbnail is made from the
		// file.
		Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
		try {
			if (cursor != null && cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));
				videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
				Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(
						mContext.getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
				getThumbPath(bitmap);
			} else {
				// 媒体库中查不到时直接使用uri的路径
				videoPath = uri.getPath();
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
				getThumbPath(bitmap);
			}
		} finally {
			// The cursor is closed in finally, so it is released even if thumbnail creation
			// throws.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void getThumbPath(Bitmap bitmap) {
		// The thumbnail is written to a time-named file in the cache folder; thumbPath changes
		// only if the save succeeds, so after a failed save it keeps its previous value.
		File file = Util.makeDirs("/mnt/sdcard/com.syvafen.lhyz/Cache/");
		File thumbFile = new File(file, Util.getFileNameByTime(0));
		if (Util.saveFile(thumbFile, Util.bitmapToBytes(bitmap))) {
			thumbPath = thumbFile.getAbsolutePath();
		}
	}

	@Override
	public void onActivityResult(int requestcode, int resultCode, Intent intent) {
		super.onActivityResult(requestcode, resultCode, intent);
		// RESULT_OK results come from the camera and picker intents and are forwarded to the
		// compress screens; other result codes are matched in the else branch.
		if (resultCode == Activity.RESULT_OK) {
			if (requestcode == CAMERA) {
				Bundle bundle = new Bundle();
				// The camera result uses the file chosen before capture, passing both its path and
				// uri to CompressPhotoActivity.
				bundle.putString("path", picFile.getAbsolutePath());
				bundle.putString("uri", picFileUri.toString());

				Intent secondIntent = new Intent(mContext, CompressPhotoActivity.class);
				secondIntent.putExtras(bundle);
				startActivityForResult(secondIntent, 1000);
			} else if (requestcode == SELECT_PHOTO) {
				if (intent != null) {
					Uri originalUri = intent.getData();
					Bundle bundle = new Bundle();
					// A gallery pick passes only the content uri; CompressPhotoActivity gets no
					// path in this case.
					bundle.putString("uri", originalUri.toString());
					Intent secondIntent = new Intent(mContext, CompressPhotoActivity.class);
					secondIntent.putExtras(bundle);
					startActivityForResult(secondIntent, 1000);
				}
			} else if (requestcode == VIDEO) {
				if (intent != null) {
					// Recorded and picked videos share the same steps: resolve the path and
					// thumbnail, then hand both to CompressVideoActivity.
					getVideoAndThumb(intent);

					Bundle bundle = new Bundle();
					bundle.putString("path", videoPath);
					bundle.putString("thumb", thumbPath);

					Intent secondIntent = new Intent(mContext, CompressVideoActivity.class);
					secondIntent.putExtras(bundle);
					startActivityForResult(secondIntent, 2000);
				}
			} else if (requestcode == SELECT_VIDEO) {
				if (intent != null) {
					getVideoAndThumb(intent);

					Bundle bundle = new Bundle();
					bundle.putString("path", videoPath);
					bundle.putString("thumb", thumbPath);

					Intent secondIntent = new Intent(mContext, CompressVideoActivity.class);
					secondIntent.putExtras(bundle);
					startActivityForResult(secondIntent, 2000);
				}
			}
		} else {
			// Result code 1000 carries a compressed picture in the picPath extra; the grid is
			// rebuilt from uploadImageList. With two pictures the cells become p0, p1 and four
			// blanks.
			if (resultCode == 1000) {
				picPath = intent.getStringExtra("picPath");
				if (picPath != null) {
					uploadImageList.add(picPath);
					uploadImageLayout.setVisibility(View.VISIBLE);
					selectImageLayout.setVisibility(View.GONE);
				}

				imagePathList.clear();
				int upLoadSize = uploadImageList.size();
				for (int i = 0; i < 6; i++) {
					if (i >= upLoadSize) {
						imagePathList.add("");
					} else if ((i >= 0) && (i < upLoadSize)) {
						imagePathList.add(uploadImageList.get(i));
					}
				}
				// At six pictures the add button is hidden so no more can be chosen.
				if (!ListUtil.isEmpty(uploadImageList) && (uploadImageList.size() >= 6)) {
					uploadImageView.setVisibility(View.GONE);
				}
				uploadPictureGridAdapter.setList(imagePathList);
				uploadPictureGridAdapter.notifyDataSetChanged();
			} else if (resultCode == 2000) {
				// The video is shown only when a thumbnail was saved. Without one, the picker
				// stays visible even though videoPath is set; deleting a shown video clears it.
				if (!TextUtils.isEmpty(thumbPath)) {
					uploadVideoLayout.setVisibility(View.VISIBLE);
					selectImageLayout.setVisibility(View.GONE);
					uploadVideoView.setImageBitmap(BitmapFactory.decodeFile(thumbPath));
				}
			} else if (resultCode == 10000) {
				if (intent != null) {
					// The point is kept only to pass back to the map on its next launch;
					// sendPublishRequest does not send it.
					String address = intent.getStringExtra("address");
					point = intent.getStringExtra("point");

					if (!TextUtils.isEmpty(address)) {
						addressEditText.setText(address);
					} else {
						addressEditText.setText("\u672a\u77e5\u4f4d\u7f6e");
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position and deleteType are recorded before the popup opens, because
		// deleteItemsOnClick reads them when the user confirms.
		deleteType = 1;
		selectedDeletePosition = position;
		if (!"".equals(imagePathList.get(position))) {
			deletePicturePopupWindow = new DeletePicturePopupWindow(mContext,
					R.layout.delete_pic_poupwindow, deleteItemsOnClick);
			deletePicturePopupWindow.showWindow(findViewById(R.id.life_publish_layout));
		}
	}

}
