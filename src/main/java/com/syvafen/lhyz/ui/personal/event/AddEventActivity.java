/*
 * Screen for creating a new event: it collects a title, head count, start date, body text, a
 * visibility level and up to six photos, then posts them as one request. Photos come from the
 * camera or the gallery, go through CompressPhotoActivity, and return as file paths in
 * uploadImageList, which also drives the six-slot grid. On send, each photo is queued with
 * FileUploadManager; uploadPictureHandler gathers the returned image ids and calls publishEvent
 * once every photo has an id. With no photos, publishEvent runs at once. publishHandler ends the
 * screen with result code 1000 on success.
 */
package com.syvafen.lhyz.ui.personal.event;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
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
import com.syvafen.lhyz.ui.photo.CompressPhotoActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.util.MyDatePickDialog;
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
 * <p>ClassName: AddEventActivity</p>
 * <p>Description:创建活动界面</p>
 *
 */
public class AddEventActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Request code for the camera intent; onActivityResult tests against the literal 1, which has
     * the same value.
     */
    private final static int CAMERA = 1;
    /**
     * Request code for the gallery intent; the compress screen uses a third code, 1000, for both
     * its request and its result.
     */
    private final static int SELECT_PHOTO = 3;
    /**
     * MIME filter for the pre-KitKat content picker, matching any image subtype.
     */
    private final static String TYPE_PHOTO = "image/*";
    // 标题
    private EditText titleEditText = null;
    // 人数
    private EditText numberEditText = null;
    // 日期
    private TextView dateTextView = null;
    // 内容
    private EditText contentEditText = null;
    // 摄像机标附
    private ImageView cameraImageView = null;
    // 图片GridView
    private GridView pictureGridView = null;
    // 右边布局事件
    private View rightView = null;
    // 显示图片所属布局
    private HorizontalScrollView mHorizontalScrollView = null;
    // 拍照和选择相册的popupwindow
    private UploadPicturePopupWindow uploadPicturePopupWindow = null;
    // 删除图片的popupwindow
    private DeletePicturePopupWindow deletePicturePopupWindow = null;
    // 可见类型
    private RadioGroup visbaleGroup = null;
    // 所有人可见
    private RadioButton allRadioButton = null;
    // 好友可见
    private RadioButton onlyFriendRadioButton = null;
    // 只自己可见
    private RadioButton onlyMeRadioButton = null;
    // 图片GridView适配器
    private UploadPictureGridAdapter uploadPictureGridAdapter = null;
    // 图片
    private ArrayList<String> imagePathList = new ArrayList<String>();
    // 传递给后台图片列表
    private ArrayList<String> uploadImageList = new ArrayList<String>();
    /**
     * Static, so the capture target outlives a recreated activity in the same process;
     * onSaveInstanceState also stores its path for when the process is restarted.
     */
    private static File picFile;
    /**
     * File URI of picFile, handed to the camera as EXTRA_OUTPUT and later to the compress screen.
     */
    private static Uri picFileUri;
    /**
     * Path returned by CompressPhotoActivity in the extra named picPath; null when the extra is
     * absent.
     */
    private String picPath = "";
    /**
     * Server ids of the uploaded photos, in response order; cleared before each upload run and
     * joined by commas in publishEvent.
     */
    private ArrayList<String> imageIdList = new ArrayList<String>();
    // 当前选中position
    private int selectedPosition = 0;
    // 设置可见
    private int display = 10;

    /**
     * The four inputs are trimmed and stored on send, so publishEvent still sees them when the
     * upload handler calls it later.
     */
    private String title = "";
    private String number = "";
    private String date = "";
    private String content = "";

    /*********************** 日期选择 *******************************/
    private static Calendar calendar = Calendar.getInstance(Locale.CHINA);
    /**
     * Filled from the static calendar each time the date dialog opens; that calendar is created
     * once when the class loads, so it holds that moment, not the current time.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class runs first; the camera file is rebuilt only when the static field was
        // lost and a saved path exists.
        super.onCreate(savedInstanceState);
        // Restores the capture target after the process was killed while the camera app was in
        // front, so the CAMERA result can still read picFile.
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
        // Nothing is saved unless a capture was started, so a restore finds no key and leaves
        // picFile null.
        if (picFile != null) {
            outState.putString("picFilePath", picFile.getAbsolutePath());
        }
    }

    @Override
    public void initViews() {
        CommonTitleUtil.initCommonTitle(this, "发布召集", R.drawable.send, false,
                false);
        // The title bar's right-hand area is the send button; onClick compares against this view.
        rightView = (RelativeLayout) findViewById(R.id.common_title_right);
        // 标题
        titleEditText = (EditText) findViewById(R.id.title_edittext);
        // 人数
        numberEditText = (EditText) findViewById(R.id.number_edittext);
        // 召开时间
        dateTextView = (TextView) findViewById(R.id.date_textview);
        // 内容
        contentEditText = (EditText) findViewById(R.id.content_edittext);
        // 摄像机
        cameraImageView = (ImageView) findViewById(R.id.photo_imageview);
        // 图片所属布局
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.photo_view);
        // 图片Grid
        pictureGridView = (GridView) findViewById(R.id.photo_grid_view);
        // 可见
        visbaleGroup = (RadioGroup) findViewById(R.id.visable_radiogroup);
        allRadioButton = (RadioButton) findViewById(R.id.all_radiobutton);
        onlyFriendRadioButton = (RadioButton) findViewById(R.id.only_friend_radiobutton);
        onlyMeRadioButton = (RadioButton) findViewById(R.id.only_me_radiobutton);
        // All users is checked at start, and display is set to match because setChecked here comes
        // before bindListener adds the change listener.
        allRadioButton.setChecked(true);
        display = 10;
        // 拍照和选择相册popupwindow
        uploadPicturePopupWindow = new UploadPicturePopupWindow(this,
                R.layout.upload_picture_popwindow, picturePopWindowOnClick);
        // 删除图片popuwindow
        deletePicturePopupWindow = new DeletePicturePopupWindow(this,
                R.layout.delete_pic_poupwindow, deleteItemsOnClick);
        // Builds the grid with six empty slots before any photo exists.
        initPhotoAdapter();
    }

    private void initPhotoAdapter() {
        uploadPictureGridAdapter = new UploadPictureGridAdapter(this);
        pictureGridView.setAdapter(uploadPictureGridAdapter);
        // 设置GridView的条目总宽度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dpToPixel(mContext, 90) * 6, LinearLayout.LayoutParams.FILL_PARENT);
        // The grid is 90dp × 6 wide: six 80dp columns plus five 10dp gaps need 530dp, so the width
        // leaves room, and the HorizontalScrollView scrolls it when the screen is narrower.
        pictureGridView.setLayoutParams(params);
        // 设置GridView列宽度
        pictureGridView.setColumnWidth(Util.dpToPixel(mContext, 80));
        // 设置GridView条目之间宽度的大小
        pictureGridView.setHorizontalSpacing(Util.dpToPixel(mContext, 10));
        // 设置GridView的一共拉伸方向
        pictureGridView.setStretchMode(GridView.NO_STRETCH);
        // 设置但前的GridView由几列组成
        pictureGridView.setNumColumns(6);
        // 设置默认无图片加载
        for (int i = 0; i < 6; i++) {
            // An empty string marks a free slot; onItemClick and the delete flow both rely on this
            // marker.
            imagePathList.add("");
        }
        // 设置gridview资源列表
        uploadPictureGridAdapter.setList(imagePathList);
        // 告知gridview适配器更新数据
        uploadPictureGridAdapter.notifyDataSetChanged();
    }

    @Override
    public void bindListener() {

        // The date text is read-only from the keyboard's view; tapping it opens the picker.
        dateTextView.setOnClickListener(this);
        cameraImageView.setOnClickListener(this);
        // 显示图片GridView的点击事件
        pictureGridView.setOnItemClickListener(this);
        // Tapping the send area validates the form and starts upload or publish.
        rightView.setOnClickListener(this);

        // 内容edittext随着键盘输入对应变更
        contentEditText
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event) {
                        // Posting defers the measurement until the current editor action has been
                        // handled, then sets the height to dip2px(16) per line, e.g. 4 lines give
                        // four times that value.
                        contentEditText.post(new Runnable() {
                            public void run() {
                                int line = contentEditText.getLineCount();
                                int newheight = dip2px(16) * line;
                                ViewGroup.LayoutParams layoutParams = contentEditText
                                        .getLayoutParams();
                                layoutParams.height = newheight;
                                contentEditText.setLayoutParams(layoutParams);
                            }
                        });
                        // Returning false leaves the editor action to its default handling.
                        return false;
                    }
                });

        visbaleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button to the server's display code: 10 all users, 20 friends
                // only, 30 only me.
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
                    // Any other id falls back to the all-users code.
                    default:
                        display = 10;
                        break;
                }
            }
        });
    }

    @Override
    public int getActivityLayout() {
        return R.layout.add_event_activity;
    }

    @Override
    public void initAdapter() {
    }

    @Override
    public void getBundle() {
    }

    @Override
    public void onClick(View v) {
        // Validation stops at the first empty field in the order title, number, date, content, and
        // shows one toast for it.
        if (v == rightView) {
            title = titleEditText.getText().toString().trim();
            number = numberEditText.getText().toString().trim();
            date = dateTextView.getText().toString().trim();
            content = contentEditText.getText().toString().trim();
            // 标题
            if (StringUtil.isEmpty(title)) {
                showToast("请输入召集标题");
            } else if (StringUtil.isEmpty(number)) {
                showToast("请输入召集人数");
            } else if (StringUtil.isEmpty(date)) {
                showToast("请选择开始时间");
            } else if (StringUtil.isEmpty(content)) {
                showToast("请选择召集内容");
            } else {
                // With photos attached, publishing is deferred to uploadPictureHandler, which
                // starts it once every upload has returned an id.
                if (!ListUtil.isEmpty(uploadImageList)) {
                    ProgressUtil.showUploadProgressDialog(this,
                            getString(R.string.ysh_upload_pic));
                    // Resets the shared cancel flag so error toasts from this run are shown unless
                    // the user cancels again.
                    ProgressUtil.isUploadCancel = false;
                    // 重新上传前清除上次的图片id
                    imageIdList.clear();
                    // One upload task per photo, each carrying a single path and reporting to the
                    // same handler, so responses may arrive in any order.
                    for (int i = 0; i < uploadImageList.size(); i++) {
                        String imgPath = uploadImageList.get(i);
                        UploadItem uploadItem = new UploadItem();
                        uploadItem.handler = uploadPictureHandler;// 添加处理消息Handler
                        uploadItem.filePath = new String[] { imgPath };
                        uploadItem.uploadServer = LHYZApplication
                                .getInstance().getRequestUploadPictureUrl();
                        FileUploadManager.getInstance().addUploadTask(
                                uploadItem);
                    }
                } else {
                    // Without photos the keyboard is closed and the request goes out at once.
                    hideSoftInputFromWindow(titleEditText);
                    publishEvent();
                }
            }
        } else if (v == dateTextView) {
            showDateDialog();
        } else if (v == cameraImageView) {
            // 弹出拍照和选择相册的popupwindow
            uploadPicturePopupWindow.showWindow(findViewById(R.id.add_event_view));
        }
    }

    // 弹出日期选择
    private void showDateDialog() {
        // Defaults to the class-load date when the text holds no parsable date.
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        int year = currentYear;
        int monthOfYear = currentMonth;
        int dayOfMonth = currentDay;

        // Text written by onDateSet has the form year-month-day with a 1-based month, so it is
        // parsed back to reopen the picker on the chosen day.
        String dateString = dateTextView.getText().toString().trim();
        if (!TextUtils.isEmpty(dateString) && dateString.contains("-")) {
            String[] ymd = dateString.split("[-]");
            if (ymd != null && ymd.length == 3) {
                try {
                    year = Integer.valueOf(ymd[0]);
                    // DatePicker months are zero-based: a month field of 3 becomes picker index 2.
                    monthOfYear = Integer.valueOf(ymd[1]) - 1;
                    dayOfMonth = Integer.valueOf(ymd[2]);
                } catch (Exception e) {
                }
            }
        }

        // If a part fails to parse, the exception is swallowed and fields already assigned keep
        // their parsed values, while the rest keep the calendar defaults.
        MyDatePickDialog myDatePickDialog = new MyDatePickDialog(mContext,
                onDateSetListener, year, monthOfYear, dayOfMonth);
        myDatePickDialog.show();
    }

    /**
     * 选择完日期动作监听
     * **/
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            // Converts the picker's zero-based month back to 1-based for the text, e.g. index 2 is
            // written as 3.
            monthOfYear = monthOfYear + 1;
            currentMonth = currentMonth + 1;
            // No zero padding is applied, so month 3 day 9 gives text ending in -3-9;
            // showDateDialog and the server both receive this form.
            String dateString = String.valueOf(year) + "-"
                    + String.valueOf(monthOfYear) + "-"
                    + String.valueOf(dayOfMonth);
            String curDate = String.valueOf(currentYear) + "-"
                    + String.valueOf(currentMonth) + "-"
                    + String.valueOf(currentDay);

            // Only the text view holds the chosen date; onClick reads it from there when sending.
            dateTextView.setText(dateString);
        }
    };

    /*********************** 图片选择和拍摄 ********************************/
    private void cameraImage() {
        // Without external storage there is nowhere to write the photo, so only a toast is shown.
        if (Util.isHasSDcard()) {
            // The photo goes into a fixed cache directory under the SD card mount, named by
            // Util.getFileNameByTime.
            File fileDir = Util.makeDirs("/mnt/sdcard/com.syvafen.lhyz/Cache/");
            // 用当前时间给照片命名
            picFile = new File(fileDir, Util.getFileNameByTime(0));
            // 将文件转换成Uri
            picFileUri = Uri.fromFile(picFile);
            // 调用自带照相机拍照
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
            // With EXTRA_OUTPUT set, the camera writes the full image to picFile, and the result
            // is read from that file instead of the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, picFileUri);
            startActivityForResult(intent, CAMERA);
        } else {
            Toast.makeText(mContext,
                    getString(R.string.ysh_sdcard_message),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void selectPhoto() {
        // API 19 is Android 4.4; older versions use the generic content picker wrapped in a
        // chooser.
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(TYPE_PHOTO);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent,
                    getString(R.string.ysh_chose_pic)), SELECT_PHOTO);
        } else {
            // 安卓4.4之后打开图库
            Intent intent = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, SELECT_PHOTO);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the camera and gallery arrive with RESULT_OK; the compress screen instead
        // answers with the custom result code 1000 and its own branch.
        if (resultCode == RESULT_OK) {
            // The camera branch passes both the file path and URI; the gallery branch below passes
            // only the content URI from data.getData.
            if (requestCode == 1) {
                // 将照片的绝对路径和uri传递给下一个界面
                Bundle bundle = new Bundle();
                bundle.putString("path", picFile.getAbsolutePath());
                bundle.putString("uri", picFileUri.toString());
                Intent intent = new Intent(mContext,
                        CompressPhotoActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1000);
            } else if (SELECT_PHOTO == requestCode) {
                if (data != null) {
                    Uri originalUri = data.getData();
                    Bundle bundle = new Bundle();
                    bundle.putString("uri", originalUri.toString());
                    Intent intent = new Intent(mContext,
                            CompressPhotoActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1000);
                }
            }
        } else if (resultCode == 1000) {
            // Reply from CompressPhotoActivity: the compressed path is appended, and the grid is
            // rebuilt from uploadImageList.
            picPath = data.getStringExtra("picPath");
            if (picPath != null) {
                uploadImageList.add(picPath);
                mHorizontalScrollView.setVisibility(View.VISIBLE);
            }
            // 总共显示六张图片，不足六张以空位补充
            imagePathList.clear();
            // Rebuilds exactly six slots: with two photos the list becomes p1, p2 and four empty
            // strings; photos past the sixth are not shown.
            int upLoadSize = uploadImageList.size();
            for (int i = 0; i < 6; i++) {
                if (i >= upLoadSize) {
                    imagePathList.add("");
                } else {
                    if (i >= 0 && i < upLoadSize) {
                        imagePathList.add(uploadImageList.get(i));
                    }
                }
            }
            // 设置摄像机
            if (!ListUtil.isEmpty(uploadImageList)) {
                // At six photos the camera icon is hidden, so no further photo can be added until
                // one is deleted.
                if (uploadImageList.size() >= 6) {
                    cameraImageView.setVisibility(View.GONE);
                }
            }
            // 设置gridview资源列表
            uploadPictureGridAdapter.setList(imagePathList);
            // 告知gridview适配器更新数据
            uploadPictureGridAdapter.notifyDataSetChanged();
        }
    }

    /*********************** 移除照片 ****************************/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (parent == pictureGridView) {
            this.selectedPosition = position;
            // Only filled slots open the delete popup; an empty slot does nothing, and
            // selectedPosition records the slot for deleteItemsOnClick.
            if (!imagePathList.get(position).equals("")) {
                deletePicturePopupWindow.showWindow(findViewById(R.id.add_event_view));
            }
        }
    }

    /**
     * Both popup choices close the window first, then start the camera or the gallery flow.
     */
    private View.OnClickListener picturePopWindowOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 点击后消失pop
            uploadPicturePopupWindow.dismissWindow();

            switch (v.getId()) {
                case R.id.camara_picture:
                    cameraImage();
                    break;
                case R.id.select_picture:
                    selectPhoto();
                    break;
            }
        }
    };

    private View.OnClickListener deleteItemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deletePicturePopupWindow.dismissWindow();
            // 获取popupwindow的id并设置条目点击事件
            switch (v.getId()) {
                case R.id.delete_picture:
                    // Removing by index shifts later slots left, e.g. deleting slot 0 from a, b
                    // and four blanks leaves b followed by four blanks.
                    String path = imagePathList.remove(selectedPosition);
                    imagePathList.remove(path); // 移除删除图片的路径
                    // Removes the first equal path from the upload list, so the next send skips
                    // this photo.
                    uploadImageList.remove(path);
                    // Appending a blank restores the grid to six slots.
                    imagePathList.add(""); // 补充为加号
                    uploadPictureGridAdapter.setList(imagePathList);
                    uploadPictureGridAdapter.notifyDataSetChanged();
                    // Deleting frees a slot, so the camera icon shows again.
                    cameraImageView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * 图片上传返回Handler
     * **/
    @SuppressLint("HandlerLeak")
    private Handler uploadPictureHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1008 carries the upload server's JSON; 500 and 502 report system and network errors.
            switch (msg.what) {
                case 1008:// 图片上传返回
                    String json = (String) msg.obj;
                    // An empty response counts as a failed upload: the progress dialog is closed
                    // and nothing is published.
                    if (StringUtil.isEmpty(json)) {
                        ProgressUtil.dismissProgressDialog();
                        showToast("图片上传失败");
                    } else {
                        Object obj = null;
                        try {
                            Gson gson = new Gson();
                            obj = gson.fromJson(json, ImageResp.class);
                        } catch (Exception e) {
                            ProgressUtil.dismissProgressDialog();
                            showToast("图片上传失败");
                        }
                        // If the JSON cannot be parsed, the progress is stopped and a failure
                        // toast is shown.
                        if (obj != null && obj instanceof ImageResp) {
                            ImageResp imageBean = (ImageResp) obj;
                            if (imageBean != null) {
                                // Only error code "200" counts as success; any other code closes
                                // the progress dialog and cancels the publish.
                                if (imageBean.getError().equals("200")) {
                                    ImageItem imageItem = imageBean.getImageItem();
                                    if (imageItem != null) {
                                        imageIdList.add(imageItem.getImageid());
                                        // Publishing starts only when the id count equals the
                                        // number of queued photos: with three photos, the third
                                        // successful response triggers it.
                                        int size = imageIdList.size();
                                        int imgSize = uploadImageList.size();
                                        if (size == imgSize) {
                                            ProgressUtil.dismissProgressDialog();
                                            ProgressUtil
                                                    .showProgressDialog(
                                                            mContext,
                                                            "正在发布...");
                                            // 上传图片全部成功后提交行为
                                            publishEvent();
                                        }
                                    }
                                } else {
                                    ProgressUtil.dismissProgressDialog();
                                    showToast("图片上传失败");
                                }
                            }
                        }
                    }
                    break;
                case 500:
                    ProgressUtil.dismissProgressDialog();
                    // The error toast is skipped when the user cancelled the upload dialog; a
                    // duration of 0 is Toast.LENGTH_SHORT.
                    if (!ProgressUtil.isUploadCancel) {
                        Toast.makeText(mContext, R.string.system_error, 0).show();
                    }
                    break;
                case 502:
                    ProgressUtil.dismissProgressDialog();
                    if (!ProgressUtil.isUploadCancel) {
                        Toast.makeText(mContext, R.string.network_error, 0).show();
                    }
                    break;
            }
        };
    };

    private void publishEvent() {
        ProgressUtil.showProgressDialog(this, "正在发布新召集...");
        // Starts from the login parameters returned by LoginUtil and adds the event fields.
        Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
        reqMap.put("title", title);// 标题
        reqMap.put("content", content);// 内容
        reqMap.put("limitnum", number);// 人数
        reqMap.put("starttime", date);// 召开日期
        reqMap.put("display", display);
        // Joins the ids with commas and no trailing comma: ids 7, 8, 9 give "7,8,9"; with no
        // photos, imgid is sent as an empty string.
        String ids = "";
        int size = imageIdList.size();
        for (int i = 0; i < size; i++) {
            String id = imageIdList.get(i);
            if (i < (size - 1)) { // 不是最后一个
                ids = ids + id + ",";
            }
            if (i == (size - 1)) { // 最后一个
                ids = ids + id;
            }
        }
        reqMap.put("imgid", ids);
        // Posts to the zhaoji/new endpoint, parses the reply as CommonResp and reports to
        // publishHandler.
        HttpRequestUtil.sendHttpPostRequest(this, "zhaoji/new", reqMap,
                CommonResp.class, publishHandler);
    }

    private NetHandler publishHandler = new NetHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            // Every reply closes the progress dialog before the message is passed to NetHandler's
            // own handling.
            ProgressUtil.dismissProgressDialog();
            super.handleMessage(msg);
        };

        @Override
        public void onSuccess(Message msg) {
            showToast("发布成功");
            // Result code 1000 is returned to the activity that started this screen.
            setResult(1000);
            finish();
        };

        @Override
        public void onFailed(String errCode, String errMsg, Message msg) {
            // Shows the server's error message as given, and the screen stays open so the user can
            // retry.
            showToast(errMsg);
        };
    };
}
