/*
 * Lets the user compose a post of text, photos, an optional place and a visibility level, then
 * publishes it. Photos come from the camera or the gallery and pass through CompressPhotoActivity.
 * The compressed paths collect in uploadImageList, which is mirrored into the six-slot
 * imagePathList that feeds the grid. When the user publishes, each photo goes up as its own upload
 * task, and uploadPictureHandler gathers the returned image ids. Once the id count matches the
 * photo count, publishDynamic posts the text, visibility, address and the joined ids, and
 * publishHandler closes the screen on success. A post without photos skips the upload step and
 * goes straight to publishDynamic.
 */
package com.syvafen.lhyz.ui.personal.dynamic;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.ImageItem;
import com.syvafen.lhyz.logic.model.UploadItem;
import com.syvafen.lhyz.logic.model.response.CommonResp;
import com.syvafen.lhyz.logic.model.response.ImageResp;
import com.syvafen.lhyz.logic.upload.FileUploadManager;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.ui.adapter.UploadPictureGridAdapter;
import com.syvafen.lhyz.ui.map.LocationMapActivity;
import com.syvafen.lhyz.ui.photo.CompressPhotoActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.Util;
import com.syvafen.lhyz.widget.DeletePicturePopupWindow;
import com.syvafen.lhyz.widget.NetHandler;
import com.syvafen.lhyz.widget.UploadPicturePopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/**
 * 添加动态
 */
public class AddDynamicActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * 摄像头
     */
    private static final int CAMERA = 1;
    /**
     * 相册
     */
    private static final int SELECT_PHOTO = 3;
    /**
     * 日历
     */
    private static Calendar calendar = Calendar.getInstance(Locale.CHINA);
    /**
     * 图片类型
     */
    private static final String TYPE_PHOTO = "image/*";

    /**
     * 用于缓存照片的文件地址
     */
    private static File picFile = null;
    /**
     * 用于缓存照片的 URI
     */
    private static Uri picFileUri = null;
    /**
     * Renders imagePathList; an empty string in that list is drawn as a free slot.
     */
    private UploadPictureGridAdapter uploadPictureGridAdapter;
    private ImageView cameraImageView = null;
    private EditText contentEditText = null;
    private GridView pictureGridView = null;
    /**
     * 地址编辑框
     */
    private EditText addressEditText = null;
    /**
     * 点击查看位置
     */
    private LinearLayout addressView = null;
    /**
     * 标题栏右侧发布按钮
     */
    private View rightView = null;

    /**
     * 保存图片Path缓存
     */
    private ArrayList<String> imagePathList = new ArrayList<>();

    /**
     * Path of the most recent compressed photo, as returned by CompressPhotoActivity.
     */
    private String picPath = "";

    /**
     * Server image ids, one per successful upload response, in the order the responses arrive;
     * publishDynamic joins them into the request.
     */
    private ArrayList<String> imageIdList = new ArrayList<>();
    /**
     * Grid slot last tapped; the delete menu removes the photo at this index.
     */
    private int selectedPosition = 0;
    /**
     * 能见度<br>
     * 10:所有<br>
     * 20：仅好友<br>
     * 30：仅自己<br>
     */
    private int display = 10;
    /**
     * 内容
     */
    private String content = "";
    /**
     * 地址
     */
    private String address = "";
    /**
     * 地址经纬度
     */
    private String point = "";
    /**
     * Created during construction of the activity, so it handles the upload task messages on the
     * activity's own thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler uploadPictureHandler = new Handler() {
        public void handleMessage(Message msg) {
            // 500 and 502 are failure replies from an upload task; 1008 carries one image's upload
            // result.
            switch (msg.what) {
                // 系统错误
                case 500:
                    ProgressUtil.dismissProgressDialog();
                    // After the user cancels the upload dialog, the failure toast is suppressed.
                    if (!ProgressUtil.isUploadCancel) {
                        Toast.makeText(mContext, R.string.system_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // 网络错误
                case 502:
                    ProgressUtil.dismissProgressDialog();
                    if (!ProgressUtil.isUploadCancel) {
                        Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // 图片上传完成
                case 1008:
                    // The raw JSON body of one upload response.
                    String rspJson = (String) msg.obj;
                    if (StringUtil.isEmpty(rspJson)) {
                        ProgressUtil.dismissProgressDialog();
                        showToast("图片上传失败");
                        break;
                    }
                    Object object = null;
                    try {
                        Gson gson = new Gson();
                        // A parse failure ends the attempt, dismissing the dialog with a failure
                        // toast.
                        object = gson.fromJson(rspJson, ImageResp.class);
                    } catch (Exception e) {
                        ProgressUtil.dismissProgressDialog();
                        showToast("图片上传失败");
                        break;
                    }
                    if (object != null && object instanceof ImageResp) {
                        ImageResp resp = (ImageResp) object;
                        if (resp != null) {
                            // Only an error field of "200" counts as success; any other value
                            // dismisses the dialog and ends the attempt with a toast.
                            if (resp.getError().equals("200")) {
                                ImageItem item = resp.getImageItem();
                                if (item != null) {
                                    imageIdList.add(item.getImageid());
                                    // Each photo sends its own 1008 message, so publishing starts
                                    // only when the last one arrives. For example, with three
                                    // photos the third id brings the sizes to 3 == 3 and the post
                                    // is published.
                                    if (imageIdList.size() == uploadImageList.size()) {
                                        ProgressUtil.dismissProgressDialog();
                                        ProgressUtil.showProgressDialog(mContext, "正在发布...");
                                        publishDynamic();
                                    }
                                }
                            } else {
                                ProgressUtil.dismissProgressDialog();
                                showToast("图片上传失败");
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 发布动态的回调
     */
    private NetHandler publishHandler = new NetHandler(this) {

        // Closes the progress dialog for every reply before the base NetHandler handles the
        // message.
        public void handleMessage(android.os.Message msg) {
            ProgressUtil.dismissProgressDialog();
            super.handleMessage(msg);
        }

        @Override
        public void onSuccess(Message msg) {
            showToast("添加成功");
            // A successful publish leaves the screen.
            finish();
        }

        @Override
        public void onFailed(String errCode, String errMsg, Message msg) {
            showToast(errMsg);
        }
    };
    /**
     * 所有
     */
    private RadioButton allRadioButton = null;
    /**
     * 仅好友
     */
    private RadioButton onlyFriendRadioButton = null;
    /**
     * 仅自己
     */
    private RadioButton onlyMeRadioButton = null;
    private android.view.View.OnClickListener picturePopWindowOnClick = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The menu is closed before the chosen action starts another activity.
            uploadPicturePopupWindow.dismissWindow();

            switch (v.getId()) {
                // 相机
                case R.id.camara_picture:
                    cameraImage();
                    break;
                // 相册
                case R.id.select_picture:
                    selectPhoto();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 处理删除Item操作的View点击事件
     */
    private android.view.View.OnClickListener deleteItemsOnClick = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            deletePicturePopupWindow.dismissWindow();

            switch (v.getId()) {
                // 删除图片
                case R.id.delete_picture:
                    // Removes the tapped slot's path and then the same path from uploadImageList,
                    // so the grid and the upload list stay in step.
                    String path = (String) imagePathList.remove(selectedPosition);
                    imagePathList.remove(path);
                    uploadImageList.remove(path);
                    // Appends an empty slot at the end, so the remaining thumbnails shift left and
                    // free slots stay at the tail.
                    imagePathList.add("");
                    uploadPictureGridAdapter.setList(imagePathList);
                    uploadPictureGridAdapter.notifyDataSetChanged();
                    // With a slot freed, the add-photo button is shown again, since it is hidden
                    // once six photos are chosen.
                    cameraImageView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    /**
     * 选择图片列表
     */
    private ArrayList<String> uploadImageList = new ArrayList<String>();
    /**
     * 选择图片的菜单
     */
    private UploadPicturePopupWindow uploadPicturePopupWindow;


    /*
     * (non-Javadoc)
     *
     * @see
     * com.syvafen.lhyz.ui.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static fields are reset when the process is recreated while the camera is open. The
        // saved path restores picFile and picFileUri so the camera result can still be found, but
        // only when picFile has actually been lost.
        if (picFile == null && savedInstanceState != null) {
            String savedPicPath = savedInstanceState.getString("picFilePath");
            if (savedPicPath != null) {
                picFile = new File(savedPicPath);
                picFileUri = Uri.fromFile(picFile);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        if (picFile != null) {
            outState.putString("picFilePath", picFile.getAbsolutePath());
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.syvafen.lhyz.ui.BaseActivity#initViews()
     */
    @Override
    public void initViews() {
        // 设置标题栏
        CommonTitleUtil.initCommonTitle(this, "添加动态", R.drawable.send, false, false);
        rightView = (RelativeLayout) findViewById(R.id.common_title_right);
        contentEditText = (EditText) findViewById(R.id.content_edittext);
        cameraImageView = (ImageView) findViewById(R.id.photo_imageview);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.photo_view);
        pictureGridView = (GridView) findViewById(R.id.photo_grid_view);
        addressEditText = (EditText) findViewById(R.id.address_edittext);
        addressView = (LinearLayout) findViewById(R.id.address_view);
        visbaleGroup = (RadioGroup) findViewById(R.id.visable_radiogroup);
        allRadioButton = (RadioButton) findViewById(R.id.all_radiobutton);
        onlyFriendRadioButton = (RadioButton) findViewById(R.id.only_friend_radiobutton);
        onlyMeRadioButton = (RadioButton) findViewById(R.id.only_me_radiobutton);
        // Visibility defaults to everyone, matching the checked radio button.
        allRadioButton.setChecked(true);
        display = 10;
        // 图片调用菜单
        uploadPicturePopupWindow = new UploadPicturePopupWindow(this, R.layout.upload_picture_popwindow,
                picturePopWindowOnClick);
        // 删除图片菜单
        deletePicturePopupWindow = new DeletePicturePopupWindow(this, R.layout.delete_pic_poupwindow,
                deleteItemsOnClick);
        // 图片上传框
        initPhotoAdapter();
    }

    /**
     * 初始图片列表
     */
    private void initPhotoAdapter() {
        uploadPictureGridAdapter = new UploadPictureGridAdapter(this);
        pictureGridView.setAdapter(uploadPictureGridAdapter);
        // Six columns of 80 dp plus 10 dp spacing give 90 dp each. At density 2 that is 180 px per
        // column and 1080 px in total, which is wide enough for the HorizontalScrollView to
        // scroll.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dpToPixel(mContext, 90) * 6, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
        pictureGridView.setLayoutParams(params);
        pictureGridView.setColumnWidth(Util.dpToPixel(mContext, 80));
        pictureGridView.setHorizontalSpacing(Util.dpToPixel(mContext, 10));
        pictureGridView.setStretchMode(GridView.NO_STRETCH);
        pictureGridView.setNumColumns(6);
        // Six empty strings create the six placeholder slots that onActivityResult and the delete
        // handler later refill.
        for (int i = 0; i < 6; i++) {
            imagePathList.add("");
        }
        uploadPictureGridAdapter.setList(imagePathList);
        uploadPictureGridAdapter.notifyDataSetChanged();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.syvafen.lhyz.ui.BaseActivity#bindListener()
     */
    @Override
    public void bindListener() {
        addressView.setOnClickListener(this);
        cameraImageView.setOnClickListener(this);
        pictureGridView.setOnItemClickListener(this);
        rightView.setOnClickListener(this);
        contentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Posted so the line count is read after the text has been laid out.
                contentEditText.post(new Runnable() {
                    @Override
                    public void run() {
                        int line = contentEditText.getLineCount();//当前行数
                        // The height is the number of lines times 16 dp; for example, 3 lines
                        // gives 48 dp, converted to pixels by dip2px.
                        int newHeight = line * dip2px(16.0F);
                        // 刷新布局
                        ViewGroup.LayoutParams params = contentEditText.getLayoutParams();
                        params.height = newHeight;

                        contentEditText.setLayoutParams(params);
                    }
                });
                // Returning false leaves the editor action to its default handling.
                return false;
            }
        });
        visbaleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each button to the display code sent with the post: 10 for all, 20 for
                // friends only, 30 for the user only.
                switch (checkedId) {
                    case R.id.all_radiobutton:
                        display = 10;
                        break;
                    case R.id.only_friend_radiobutton:
                        display = 20;
                        break;
                    case R.id.only_me_radiobutton:
                        display = 30;
                        break;
                    default:
                        display = 10;
                        break;
                }
            }
        });
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syvafen.lhyz.ui.BaseActivity#getActivityLayout()
     */
    @Override
    public int getActivityLayout() {
        return R.layout.add_dynamic_activity;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syvafen.lhyz.ui.BaseActivity#initAdapter()
     */
    @Override
    public void initAdapter() {
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syvafen.lhyz.ui.BaseActivity#getBundle()
     */
    @Override
    public void getBundle() {
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        /** 确定 */
        if (v == rightView) {
            // The trimmed text is kept in fields because publishDynamic may run later from
            // uploadPictureHandler, after all the uploads finish.
            content = contentEditText.getText().toString().trim();
            address = addressEditText.getText().toString().trim();
            // Text is required. Photos are optional and decide whether to upload first or publish
            // at once.
            if (StringUtil.isEmpty(content)) {
                showToast("请输入动态内容");
            } else if (!ListUtil.isEmpty(uploadImageList)) {
                ProgressUtil.showUploadProgressDialog(this, getString(R.string.ysh_upload_pic));
                // Reset so that failure toasts from this new attempt are shown.
                ProgressUtil.isUploadCancel = false;
                // 重新上传时清空上次的图片ID
                imageIdList.clear();
                for (int i = 0; i < uploadImageList.size(); i++) {
                    String path = uploadImageList.get(i);
                    UploadItem item = new UploadItem();
                    item.handler = uploadPictureHandler;
                    // Each task carries a single file, so every photo produces its own response to
                    // uploadPictureHandler.
                    item.filePath = new String[]{path};
                    item.uploadServer = LHYZApplication.getInstance().getRequestUploadPictureUrl();
                    FileUploadManager.getInstance().addUploadTask(item);
                }
            } else {
                // 发布按钮，隐藏软键盘
                hideSoftInputFromWindow(contentEditText);
                // With no photos, imageIdList is empty and the post is sent with an empty imgid.
                publishDynamic();
            }
        } else if (v == addressView) {
            Intent intent = new Intent(this, LocationMapActivity.class);
            // The last chosen coordinates are passed to the map. Its reply comes back through
            // onActivityResult with result code 10000.
            intent.putExtra("data", point);
            startActivityForResult(intent, 0);
        }
        /** 添加图片 */
        else if (v == cameraImageView) {
            uploadPicturePopupWindow.showWindow(findViewById(R.id.add_event_view));
        }
    }

    /**
     * 拍照
     */
    private void cameraImage() {
        // 判断SD卡是否存在
        if (!Util.isHasSDcard()) {
            Toast.makeText(mContext, getString(R.string.ysh_sdcard_message), Toast.LENGTH_SHORT).show();
        } else {
            // The photo goes to a cache directory under a file named from the current time.
            File tempFile = Util.makeDirs("/mnt/sdcard/com.syvafen.lhyz/Cache/");
            picFile = new File(tempFile, Util.getFileNameByTime(0));
            picFileUri = Uri.fromFile(picFile);
            Intent loIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            loIntent.putExtra("orientation", 0);
            // With EXTRA_OUTPUT the camera writes the image to picFile, so the result handler
            // reads picFile rather than the returned intent.
            loIntent.putExtra(MediaStore.EXTRA_OUTPUT, picFileUri);
            startActivityForResult(loIntent, CAMERA);
        }
    }

    /**
     * 从相册选择图片
     */
    private void selectPhoto() {
        // Below API 19 a GET_CONTENT chooser for images is used; from 19 on, the pick goes
        // straight to the shared image store.
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(TYPE_PHOTO);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.ysh_chose_pic)), SELECT_PHOTO);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, SELECT_PHOTO);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK, returned by the camera and the gallery picker.
        if (resultCode == -1) {
            /** 相机 */
            if (requestCode == CAMERA) {
                Bundle loBundle = new Bundle();
                // Relies on picFile being set by cameraImage or restored in onCreate.
                loBundle.putString("path", picFile.getAbsolutePath());
                loBundle.putString("uri", picFileUri.toString());
                Intent loIntent = new Intent(mContext, CompressPhotoActivity.class);
                loIntent.putExtras(loBundle);
                // Both sources pass through the compressor under request code 1000.
                startActivityForResult(loIntent, 1000);
            }
            /** 相册 */
            else if (requestCode == SELECT_PHOTO) {
                if (data != null) {
                    // The gallery returns a content URI, which goes to the compressor as a string.
                    Uri originalUri = data.getData();
                    Bundle bun = new Bundle();
                    bun.putString("uri", originalUri.toString());
                    Intent intent = new Intent(mContext, CompressPhotoActivity.class);
                    intent.putExtras(bun);
                    startActivityForResult(intent, 1000);
                }
            }
        } else {
            // 图片压缩完成
            if (resultCode == 1000) {
                picPath = data.getStringExtra("picPath");
                // A null path adds nothing, but the grid is still rebuilt below.
                if (picPath != null) {
                    uploadImageList.add(picPath);
                    mHorizontalScrollView.setVisibility(View.VISIBLE);
                }

                // 更新UI
                imagePathList.clear();
                int upLoadSize = uploadImageList.size();
                for (int i = 0; i < 6; i++) {
                    if (i >= upLoadSize) {
                        imagePathList.add("");
                    } else if (i >= 0 && i < upLoadSize) {
                        imagePathList.add(uploadImageList.get(i));
                    }
                }
                if (!ListUtil.isEmpty(uploadImageList)) {
                    // At six photos every slot is full, so the add button is hidden.
                    if (uploadImageList.size() >= 6) {
                        cameraImageView.setVisibility(View.GONE);
                    }
                }
                uploadPictureGridAdapter.setList(imagePathList);
                uploadPictureGridAdapter.notifyDataSetChanged();
            }
            // 地址定位
            else if (resultCode == 10000) {
                if (data != null) {
                    String address = data.getStringExtra("address");
                    // Kept for the next map launch. The local address only fills the edit box; the
                    // address field is read from that box at publish time.
                    point = data.getStringExtra("point");
                    if (!TextUtils.isEmpty(address)) {
                        addressEditText.setText(address);
                    } else {

                        // An empty place name from the map shows as an unknown location.
                        addressEditText.setText("未知位置");
                    }
                }
            }
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only tracks grid taps; every tap updates selectedPosition.
        if (parent == pictureGridView) {
            selectedPosition = position;
            // Empty slots have no photo, so the delete menu opens only for filled ones.
            if (!imagePathList.get(position).equals("")) {
                deletePicturePopupWindow.showWindow(findViewById(R.id.add_event_view));
            }
        }
    }

    /**
     * 删除图片的菜单
     */
    private DeletePicturePopupWindow deletePicturePopupWindow = null;
    /**
     * Hidden until the first compressed photo arrives, then shown.
     */
    private HorizontalScrollView mHorizontalScrollView = null;
    /**
     * Its checked button sets display.
     */
    private RadioGroup visbaleGroup = null;

    /**
     * 发布动态
     */
    private void publishDynamic() {
        // This dialog is dismissed by publishHandler when the reply arrives.
        ProgressUtil.showProgressDialog(this, "正在添加新动态..");
        // The request starts from the login check parameters, with the post fields added on top.
        Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
        reqMap.put("content", content);
        reqMap.put("display", display);
        // The address is sent only when the user entered one.
        if (!StringUtil.isEmpty(address)) {
            reqMap.put("address", address);
        }
        // Joins the ids with commas and no trailing comma. For example, ids a, b and c give
        // "a,b,c", and an empty list gives "".
        String ids = "";
        int size = imageIdList.size();
        for (int i = 0; i < size; i++) {
            String id = imageIdList.get(i);
            if (i < size - 1) {
                ids = ids + id + ",";
            }
            if (i == size - 1) {
                ids = ids + id;
            }
        }
        reqMap.put("imgid", ids);
        // The reply is parsed as CommonResp and routed to publishHandler.
        HttpRequestUtil.sendHttpPostRequest(this, "feed/newfeeds", reqMap, CommonResp.class,
                publishHandler);
    }

}
