/*
 * A form screen for publishing a listing as either a sell post (type 10) or a buy post (type 20).
 * The user fills in the form and attaches up to six pictures, taken with the camera or picked from
 * the gallery; each picture goes through CompressPhotoActivity, and the compressed path it returns
 * is added to uploadImageList and shown in a six-slot grid. Tapping the title-bar send button
 * checks login and validates the fields. For a sell post with pictures, one upload task per
 * picture is queued; uploadPictureHandler collects the returned image ids and calls
 * sendPublishRequest once every picture has an id. Otherwise the request is sent at once.
 * publishHandler receives the server reply and closes the screen with result 1000 on success.
 */
package com.syvafen.lhyz.ui.tao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.ImageItem;
import com.syvafen.lhyz.logic.model.NewsCategotyItem;
import com.syvafen.lhyz.logic.model.PopuItem;
import com.syvafen.lhyz.logic.model.UploadItem;
import com.syvafen.lhyz.logic.model.UserItem;
import com.syvafen.lhyz.logic.model.response.CommonResp;
import com.syvafen.lhyz.logic.model.response.ImageResp;
import com.syvafen.lhyz.logic.model.response.NewsCategoryListResp;
import com.syvafen.lhyz.logic.upload.FileUploadManager;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.ui.adapter.UploadPictureGridAdapter;
import com.syvafen.lhyz.ui.personal.LoginActivity;
import com.syvafen.lhyz.ui.photo.CompressPhotoActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.SharedPreferencesUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.Util;
import com.syvafen.lhyz.widget.DeletePicturePopupWindow;
import com.syvafen.lhyz.widget.MyPopWindow;
import com.syvafen.lhyz.widget.NetHandler;
import com.syvafen.lhyz.widget.UploadPicturePopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 淘宝 发布
 * 
 * @ClassName TaoPublishActivity
 * 
 */
public class TaoPublishActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending camera target that onSaveInstanceState stored, so the CAMERA branch
        // of onActivityResult can still read picFile after the activity is recreated. A static
        // picFile that is already set is left untouched.
        if (savedInstanceState != null && picFile == null) {
            String savedPath = savedInstanceState.getString("pic_file_path");
            if (savedPath != null) {
                picFile = new File(savedPath);
                picFileUri = Uri.fromFile(picFile);
            }
        }
        // These calls need pictureGridView to be assigned already. They fill the grid
        // placeholders, the category list and the price-unit list that the popups and onItemClick
        // read later.
        initPhotoAdapter();
        initCategoryList();
        initPriceList();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The path is written only while a camera capture target exists. The key must match the
        // one read back in onCreate.
        if (picFile != null) {
            outState.putString("pic_file_path", picFile.getAbsolutePath());
        }
    }

    @Override
    public void initViews() {
        // The title-bar right view gets the send icon; onClick treats a tap on common_title_right
        // as the publish action.
        CommonTitleUtil.initCommonTitle(this, getString(R.string.tao), R.drawable.send, false, false);
        rightView = findViewById(R.id.common_title_right);
        selectImageLayout = findViewById(R.id.tao_publish_select_image_layout);
        selectImageView = (ImageView)findViewById(R.id.tao_publish_select_imageview);

        uploadImageLayout = findViewById(R.id.tao_publish_upload_image_layout);
        uploadImageView = findViewById(R.id.tao_publish_upload_image_view);
        pictureGridView = (GridView)findViewById(R.id.tao_publish_upload_image_gridview);

        sellLayout = (LinearLayout)findViewById(R.id.tao_publish_sell_layout);
        buyLayout = (LinearLayout)findViewById(R.id.tao_publish_buy_layout);

        categoryLayout = (LinearLayout)findViewById(R.id.tao_publish_category_layout);
        categoryTextView = (TextView)findViewById(R.id.tao_publish_category_textview);

        addressLayout = findViewById(R.id.tao_publish_address_layout);
        addressEditText = (EditText)findViewById(R.id.tao_publish_address_edittext);

        titleEditText = (EditText)findViewById(R.id.tao_publish_title_edittext);

        priceUnitLayout = findViewById(R.id.tao_publish_price_unit_layout);
        priceUnitTextView = (TextView)findViewById(R.id.tao_publish_price_unit_textview);
        priceEditText = (EditText)findViewById(R.id.tao_publish_price_edittext);

        contentEditText = (EditText)findViewById(R.id.tao_publish_content_edittext);

        peopleEditText = (EditText)findViewById(R.id.tao_publish_people_edittext);
        phoneEditText = (EditText)findViewById(R.id.tao_publish_phone_edittext);

        personalLayout = findViewById(R.id.tao_publish_personal_layout);
        personalImageView = (ImageView)findViewById(R.id.tao_publish_personal_imageview);
        agentImageView = (ImageView)findViewById(R.id.tao_publish_agent_imageview);
    }
    
    @Override
    public void bindListener() {
        // Every clickable view is routed to the single onClick switch by view id. Grid item taps
        // go to onItemClick, which decides whether a delete popup is shown.
        rightView.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);

        selectImageView.setOnClickListener(this);
        uploadImageView.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        priceUnitLayout.setOnClickListener(this);

        sellLayout.setOnClickListener(this);
        buyLayout.setOnClickListener(this);

        personalImageView.setOnClickListener(this);
        agentImageView.setOnClickListener(this);

        pictureGridView.setOnItemClickListener(this);
    }

    @Override
    public int getActivityLayout() {
        return R.layout.tao_publish;
    }

    /**
     * No intent extras are read, so each visit starts from the field defaults: sell type, personal
     * poster and unit 元.
     */
    @Override
    public void getBundle() {

    }

    @Override
    public void initAdapter() {

    }

    /**
     * 初始化分类列表数据
     */
    private void initCategoryList() {
        // Categories come from JSON cached under "sp_key_category_data". When nothing is cached,
        // the empty default skips parsing and categoryList stays empty, so the category popup has
        // no entries to pick.
        String jsonStr = SharedPreferencesUtil.getSharedPreferences(mContext, "sp_key_category_data", "");
        if (!TextUtils.isEmpty(jsonStr)) {
            Gson gson = new Gson();
            NewsCategoryListResp newsCategoryListResp = gson.fromJson(jsonStr, NewsCategoryListResp.class);
            if (newsCategoryListResp != null) {
                ArrayList<NewsCategotyItem> newsCategotyItemList = newsCategoryListResp.getNewsCategotyItemList();
                if (!ListUtil.isEmpty(newsCategotyItemList)) {
                    for (int i = 0; i < newsCategotyItemList.size(); i++) {
                        PopuItem popuItem = new PopuItem();
                        // Each category becomes a PopuItem. Its id is later sent as catid and its
                        // name is shown in categoryTextView.
                        popuItem.setId(newsCategotyItemList.get(i).getCateId());
                        popuItem.setName(newsCategotyItemList.get(i).getCateName());
                        categoryList.add(popuItem);
                    }
                }
            }
        }
    }

    /**
     * 初始化价格单位列表
     */
    private void initPriceList() {
        // 默认使用元,价格单位0=元、 1=万元、2=面议

        PopuItem yuanPopu = new PopuItem();
        yuanPopu.setName("元");

        PopuItem wanyuanPopu = new PopuItem();
        wanyuanPopu.setName("万元");

        PopuItem mianyiPopu = new PopuItem();
        mianyiPopu.setName("面议");

        // The insertion order matters: priceItemClickListener treats position 2 as 面议 and uses the
        // names at positions 0 and 1 as the unit suffix appended to the price.
        priceList.add(yuanPopu);
        priceList.add(wanyuanPopu);
        priceList.add(mianyiPopu);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_right:
                /* 判断用户是否登录 */
                if (!LoginUtil.isLogin(mContext)) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // The trimmed inputs are copied into fields because sendPublishRequest may run
                    // later from uploadPictureHandler, and it reads these copies rather than the
                    // views.
                    categoryName = categoryTextView.getText().toString().trim();
                    address = addressEditText.getText().toString().trim();
                    title = titleEditText.getText().toString().trim();
                    price = priceEditText.getText().toString().trim();
                    content = contentEditText.getText().toString().trim();
                    people = peopleEditText.getText().toString().trim();
                    phone = phoneEditText.getText().toString().trim();
                    if (StringUtil.isEmpty(categoryName)) {
                        Toast.makeText(mContext, "请选择分类", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The address is required only for sell posts; buy mode hides the address row.
                    if (type == 10 && StringUtil.isEmpty(address)) {
                        Toast.makeText(mContext, "请输入地址", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (StringUtil.isEmpty(title)) {
                        Toast.makeText(mContext, "请输入标题", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (StringUtil.isEmpty(price)) {
                        Toast.makeText(mContext, "请输入价格", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (StringUtil.isEmpty(content)) {
                        Toast.makeText(mContext, "请输入宝贝描述", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (StringUtil.isEmpty(people)) {
                        Toast.makeText(mContext, "请输入联系人", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (StringUtil.isEmpty(phone)) {
                        Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The format check runs only after the empty check, so a blank number gets the
                    // "请输入手机号" message rather than the format message.
                    if(!Util.isPhone(phone)){
                        Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only a sell post with at least one picture uploads first. A buy post, or a
                    // sell post without pictures, publishes immediately with whatever imageIdList
                    // holds.
                    if(!ListUtil.isEmpty(uploadImageList) && type == 10){
                        ProgressUtil.showUploadProgressDialog(TaoPublishActivity.this, getString(R.string.ysh_upload_pic));
                        // The cancel flag is reset so that the error toasts in
                        // uploadPictureHandler show for this run.
                        ProgressUtil.isUploadCancel = false;
                        // 每次发布重新收集本次上传的图片ID
                        imageIdList.clear();
                        // The ids are cleared before queuing because uploadPictureHandler
                        // publishes when imageIdList.size() equals uploadImageList.size(). Ids
                        // left over from an earlier attempt would make that match happen before
                        // this run's uploads finish.
                        for (int i = 0; i < uploadImageList.size(); i++) {
                            String path = uploadImageList.get(i);
                            UploadItem uploadItem = new UploadItem();
                            uploadItem.handler = uploadPictureHandler;
                            // Each task carries a single path and reports back to
                            // uploadPictureHandler, so the handler receives one completion message
                            // per picture.
                            uploadItem.filePath = new String[]{path};
                            uploadItem.uploadServer = LHYZApplication.getInstance().getRequestUploadPictureUrl();
                            FileUploadManager.getInstance().addUploadTask(uploadItem);
                        }
                    }else{
                        sendPublishRequest();
                    }
                }

                break;
            case R.id.tao_publish_sell_layout:
                // Sell mode shows the address, picture and personal/agent rows again. isPrivate is
                // left at whatever was chosen last.
                type = 10;
                sellLayout.setBackgroundResource(R.drawable.ysh_tab_press);
                buyLayout.setBackgroundResource(R.drawable.ysh_tab_normal);
                addressLayout.setVisibility(View.VISIBLE);
                selectImageLayout.setVisibility(View.VISIBLE);
                personalLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tao_publish_buy_layout:
                type = 20;
                // Buying forces isPrivate to 10 and hides the personal/agent row, so a buy post is
                // always sent as personal; the row shows 个人 again when selling is chosen.
                isPrivate = 10;
                personalImageView.setBackgroundResource(R.drawable.choose_press);
                agentImageView.setBackgroundResource(R.drawable.choose_normal);
                sellLayout.setBackgroundResource(R.drawable.ysh_tab_normal);
                buyLayout.setBackgroundResource(R.drawable.ysh_tab_press);
                addressLayout.setVisibility(View.GONE);
                selectImageLayout.setVisibility(View.GONE);
                personalLayout.setVisibility(View.GONE);
                break;
            case R.id.tao_publish_select_imageview:
            case R.id.tao_publish_upload_image_view:
                // The same popup serves both the first-picture button and the add button. It is
                // rebuilt on every tap, and its buttons are handled by picturePopWindowOnClick.
                uploadPicturePopupWindow = new UploadPicturePopupWindow(mContext, R.layout.upload_picture_popwindow, picturePopWindowOnClick);
                uploadPicturePopupWindow.showWindow(findViewById(R.id.tao_publish_layout));
                break;
            case R.id.tao_publish_category_layout:
                // The popup is created fresh each time from the current categoryList. A pick
                // updates categoryId and categoryName through categoryItemClickListener.
                categoryPopupWindow = new MyPopWindow(mContext, R.layout.tao_publish_my_popwindow, categoryItemClickListener, categoryList);
                categoryPopupWindow.showAsDropDown(findViewById(R.id.tao_publish_category_layout));
                break;
            case R.id.tao_publish_price_unit_layout:
                pricePopupWindow = new MyPopWindow(mContext, R.layout.tao_publish_my_popwindow, priceItemClickListener, priceList);
                pricePopupWindow.showAsDropDown(findViewById(R.id.tao_publish_price_unit_layout));
                break;
            case R.id.tao_publish_personal_imageview:
                // 10 marks a personal poster and 20 an agent; the value is sent as isprivate, and
                // the two icons are toggled to show which is selected.
                isPrivate = 10;
                personalImageView.setBackgroundResource(R.drawable.choose_press);
                agentImageView.setBackgroundResource(R.drawable.choose_normal);
                break;
            case R.id.tao_publish_agent_imageview:
                isPrivate = 20;
                personalImageView.setBackgroundResource(R.drawable.choose_normal);
                agentImageView.setBackgroundResource(R.drawable.choose_press);
                break;
        }
    }

    /**
     * 发送发布请求
     */
    private void sendPublishRequest() {
        // Without a logged-in user item, uid and token are sent as empty strings.
        String uid = "";
        String token = "";
        UserItem userItem = LHYZApplication.getInstance().loginUserItem;
        if (userItem != null) {
            uid = userItem.getUid();
            token = userItem.getToken();
        }

        Map<String, Object> reqMap = new HashMap<String, Object>();
        reqMap.put("uid", uid);// 用户ID
        reqMap.put("token", token);// 用户密钥
        reqMap.put("type", type);// 类型
        reqMap.put("catid", categoryId);// 分类ID
        reqMap.put("title", title);// 标题
        reqMap.put("subject", content);// 内容
        reqMap.put("contact", people);// 联系人
        reqMap.put("phone", phone);// 联系电话
        if (!StringUtil.isEmpty(address)) {
            reqMap.put("address", address);// 地址
        }
        // The unit is appended to the price text. For example "5" with unit 万元 is sent as "5万元".
        // For 面议 the unit is "" and the text field holds 面议, so the price sent is "面议".
        reqMap.put("price", price + unit);// 价格
        reqMap.put("isprivate", isPrivate);// 10个人 20中介

        // The ids are joined with commas and no trailing separator. For example ids a, b and c
        // become "a,b,c"; an empty list gives "".
        String ids = "";
        int size = imageIdList.size();
        for (int i = 0; i < size; i++ ) {
            String id = imageIdList.get(i);
            if (i < size - 1) {
                ids += id + ",";
            }
            if (i == size - 1) {
                ids += id;
            }
        }
        reqMap.put("imgid", ids);// 图片ID
        // The post runs asynchronously, and its outcome is delivered to publishHandler.
        HttpRequestUtil.sendHttpPostRequest(mContext, "taobao/newtaobao", reqMap, CommonResp.class, publishHandler);

    }

    /**
     * handleMessage dismisses any progress dialog for every message before passing it to
     * NetHandler, so both the upload dialog and the "正在发布..." dialog are closed whatever the
     * outcome.
     */
    @SuppressLint("HandlerLeak")
    private Handler publishHandler = new NetHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            ProgressUtil.dismissProgressDialog();
            super.handleMessage(msg);
        }

        @Override
        public void onSuccess(Message msg) {
            // Success requires the payload to be a CommonResp. Result code 1000 is set for the
            // calling screen before the activity finishes.
            if (msg.obj != null && msg.obj instanceof CommonResp) {
                showToast("发布成功");
                setResult(1000);
                finish();
            }
        }

        @Override
        public void onFailed(String errCode, String errMsg, Message msg) {
            showToast("发布失败");
        }
    };

    /**
     * This is the grid slot last tapped; onItemClick writes it and deleteItemsOnClick reads it.
     */
    private int selectedDeletePosition = 0;
    private String picPath = "";
    private String categoryId = "";
    private String categoryName = "";
    /**
     * The default unit matches the first entry in priceList. It becomes "" while 面议 is selected.
     */
    private String unit = "元";
    /**
     * 10 means a sell post and 20 a buy post. The value is sent as type and also decides whether
     * the address and pictures are required or uploaded.
     */
    private int type = 10;
    private int isPrivate = 10;
    /**
     * These are the server image ids gathered during one publish attempt, in the order the uploads
     * finish.
     */
    private ArrayList<String> imageIdList = new ArrayList<String>();
    /**
     * The grid's backing list, kept at six entries, where "" marks an empty slot. It is rebuilt
     * from uploadImageList.
     */
    private ArrayList<String> imagePathList = new ArrayList<String>();
    /**
     * The compressed local paths in the order they were added. Its size is the target count for
     * publishing after upload.
     */
    private ArrayList<String> uploadImageList = new ArrayList<String>();

    private ArrayList<PopuItem> priceList = new ArrayList<PopuItem>();
    private ArrayList<PopuItem> categoryList = new ArrayList<PopuItem>();
    /**
     * Static, so the capture target outlives this instance. It is set by cameraImage and read when
     * the camera returns.
     */
    private static File picFile;
    private static Uri picFileUri;
    private UploadPicturePopupWindow uploadPicturePopupWindow;
    private DeletePicturePopupWindow deletePicturePopupWindow;
    private MyPopWindow pricePopupWindow;
    private MyPopWindow categoryPopupWindow;

    private View rightView;
    private View selectImageLayout;
    private ImageView selectImageView;
    private View uploadImageLayout;
    private View uploadImageView;
    private GridView pictureGridView;
    private LinearLayout sellLayout;
    private LinearLayout buyLayout;
    private LinearLayout categoryLayout;
    private TextView categoryTextView;
    private View addressLayout;
    private EditText addressEditText;
    private EditText titleEditText;
    private View priceUnitLayout;
    private TextView priceUnitTextView;
    private EditText priceEditText;
    private EditText contentEditText;
    private EditText peopleEditText;
    private EditText phoneEditText;
    private View personalLayout;
    private ImageView personalImageView;
    private ImageView agentImageView;

    private String title;
    private String price;
    private String content;
    private String people;
    private String phone;
    private String address;
    /**
     * 上传图片的adapter
     */
    private UploadPictureGridAdapter uploadPictureGridAdapter;
    /**
     * 选择拍摄图片类型
     */
    private static final String TYPE_PHOTO = "image/*";
    /**
     * 来自相机拍摄/来自相册选择
     */
    private static final int CAMERA = 1, SELECT_PHOTO = 3;
    private AdapterView.OnItemClickListener categoryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The popup is closed first. Then the chosen item's id and name become the category
            // that is sent and the one that validation checks.
            categoryPopupWindow.dismissWindow();

            categoryId = categoryList.get(position).getId();
            categoryName = categoryList.get(position).getName();

            categoryTextView.setText(categoryName);
        }
    };
    /**
     * Position 2 (面议) fills the price field with its own name and locks it, so the empty-price
     * check passes and the unit suffix is dropped.
     */
    private AdapterView.OnItemClickListener priceItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            pricePopupWindow.dismissWindow();
            String priceUnit = priceList.get(position).getName();
            if (position == 2) {
                priceEditText.setEnabled(false);
                priceUnitTextView.setVisibility(View.INVISIBLE);
                priceEditText.setText(priceUnit);
                unit = "";
            } else {
                priceEditText.setEnabled(true);
                // Choosing a real unit clears the field, which also removes a leftover 面议, and
                // re-enables typing. The unit label shows the chosen name.
                priceEditText.getEditableText().clear();
                priceEditText.requestFocus();
                priceUnitTextView.setVisibility(View.VISIBLE);
                priceUnitTextView.setText(priceUnit);
                unit = priceUnit;
            }
        }
    };

    /**
     * 上传图片 Handler
     */
    @SuppressLint("HandlerLeak")
    private Handler uploadPictureHandler = new Handler() {
        // Message 1008 ends one upload, with the response JSON in obj; 500 and 502 report system
        // and network errors. Every upload task sends its messages to this one handler.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1008:// 上传结束
                    String json = (String)msg.obj;
                    // An empty response closes the dialog and aborts. No publish follows, because
                    // imageIdList can no longer reach the picture count.
                    if (StringUtil.isEmpty(json)) {
                        ProgressUtil.dismissProgressDialog();
                        showToast("图片上传失败");
                        return;
                    }
                    Object respObj = null;
                    try {
                        Gson gson = new Gson();
                        // A parse exception is swallowed and leaves respObj null, which the next
                        // check reports as an upload failure.
                        respObj = gson.fromJson(json, ImageResp.class);
                    } catch (Exception e) {
                    }
                    if (respObj == null || !(respObj instanceof ImageResp)) {
                        ProgressUtil.dismissProgressDialog();
                        showToast("图片上传失败");
                        return;
                    }
                    ImageResp imageResp = (ImageResp)respObj;
                    if (imageResp == null) {
                        return;
                    }
                    // Only an error code of "200" counts as success. Any other code dismisses the
                    // dialog and stops the publish.
                    if (imageResp.getError().equals("200")) {
                        // 上传成功
                        ImageItem imageItem = imageResp.getImageItem();
                        if (imageItem != null) {
                            imageIdList.add(imageItem.getImageid());
                            // 上传完了最后一张图片就执行发布请求
                            if (imageIdList.size() == uploadImageList.size()) {
                                ProgressUtil.dismissProgressDialog();
                                ProgressUtil.showProgressDialog(mContext, "正在发布...");
                                sendPublishRequest();

                            }
                        }
                    } else {
                        ProgressUtil.dismissProgressDialog();
                        showToast("图片上传失败");
                        return;
                    }
                    break;
                case 500:// 系统错误

                    ProgressUtil.dismissProgressDialog();
                    // If the user cancelled the upload, the dialog is still closed but the error
                    // toast is suppressed.
                    if (!ProgressUtil.isUploadCancel) {
                        Toast.makeText(mContext, R.string.system_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 502:// 网络错误

                    ProgressUtil.dismissProgressDialog();
                    if (!ProgressUtil.isUploadCancel) {
                        Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 上传图片的PopupWindow 点击事件
     */
    private OnClickListener picturePopWindowOnClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The chooser closes before the camera or the gallery is launched.
            uploadPicturePopupWindow.dismissWindow();
            switch (v.getId()) {
                case R.id.camara_picture:
                    // 拍照
                    cameraImage();
                    break;
                case R.id.select_picture:
                    // 从相册选取
                    selectPhoto();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 删除图片的PopupWindow 点击事件
     */
    private OnClickListener deleteItemsOnClick = new OnClickListener() {
        public void onClick(View v) {
            deletePicturePopupWindow.dismissWindow();
            switch (v.getId()) {
                case R.id.delete_picture:
                    // The size check guards against a stale position. Both lists drop the same
                    // path, so grid order keeps following uploadImageList.
                    if (imagePathList.size() > selectedDeletePosition) {
                        String pathStr = imagePathList.remove(selectedDeletePosition);
                        if (uploadImageList.contains(pathStr)) {
                            uploadImageList.remove(pathStr);
                        }
                        // An empty slot is appended to keep six entries. For example, deleting
                        // slot 1 of [p0,p1,p2,"","",""] gives [p0,p2,"","","",""].
                        imagePathList.add("");
                        uploadPictureGridAdapter.setList(imagePathList);
                        uploadPictureGridAdapter.notifyDataSetChanged();
                        // While some pictures remain and there are fewer than six, the add button
                        // is shown again. Removing the last picture switches back to the single
                        // select-image layout.
                        if(!ListUtil.isEmpty(uploadImageList) && uploadImageList.size() < 6){
                            uploadImageView.setVisibility(View.VISIBLE);
                        } else {
                            uploadImageLayout.setVisibility(View.GONE);
                            selectImageLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 初始化图片和Adapter
     */
    private void initPhotoAdapter() {
        // The grid must already be found by initViews before this runs.
        uploadPictureGridAdapter = new UploadPictureGridAdapter(TaoPublishActivity.this);
        pictureGridView.setAdapter(uploadPictureGridAdapter);
        // 按6列设置图片网格宽度
        LinearLayout.LayoutParams params = new LayoutParams(Util.dpToPixel(mContext, 90) * 6, LayoutParams.MATCH_PARENT);
        pictureGridView.setLayoutParams(params);
        pictureGridView.setColumnWidth(Util.dpToPixel(mContext, 80));
        pictureGridView.setHorizontalSpacing(Util.dpToPixel(mContext, 10));
        pictureGridView.setStretchMode(GridView.NO_STRETCH);
        pictureGridView.setNumColumns(6);
        // Six "" placeholders start the grid empty; onItemClick ignores taps on them.
        for (int i = 0; i < 6; i++ ) {
            imagePathList.add("");
        }
        uploadPictureGridAdapter.setList(imagePathList);
        uploadPictureGridAdapter.notifyDataSetChanged();
    }
    /**
     * 拍照
     */
    private void cameraImage() {
        // 判断是否有sdcard
        if (!Util.isHasSDcard()) {
            // 没有外部存储卡
            Toast.makeText(mContext, getString(R.string.ysh_sdcard_message), Toast.LENGTH_SHORT).show();
        } else {
            // 有外部存存储卡
            File dir = Util.makeDirs("/mnt/sdcard/com.syvafen.lhyz/Cache/");
            // 拍照的文件名
            picFile = new File(dir, Util.getFileNameByTime(0));
            // The file URI is stored in the static picFileUri, so onActivityResult can pass both
            // the path and the URI on to compression.
            picFileUri = Uri.fromFile(picFile);
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra("orientation", 0);
            // EXTRA_OUTPUT makes the camera write the full image to picFile instead of returning
            // it in the result intent.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, picFileUri);
            startActivityForResult(takePictureIntent, CAMERA);
        }
    }

    /**
     * 选择照片
     */
    private void selectPhoto() {
        // Before KitKat, a GET_CONTENT chooser limited to openable images is used. From KitKat on,
        // images are picked straight from MediaStore. Both report back under SELECT_PHOTO.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(TYPE_PHOTO);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            Intent wrapperIntent = Intent.createChooser(intent, getString(R.string.ysh_chose_pic));
            startActivityForResult(wrapperIntent, SELECT_PHOTO);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, SELECT_PHOTO);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // RESULT_OK from the camera or gallery sends the picture on to CompressPhotoActivity with
        // request 1000. That activity's own result arrives as resultCode 1000 with a "picPath"
        // extra.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA) {
                Bundle bd = new Bundle();
                // The camera branch passes both the file path and the URI; the gallery branch has
                // only the content URI to pass.
                bd.putString("path", picFile.getAbsolutePath());
                bd.putString("uri", picFileUri.toString());

                Intent imgScaleIntent = new Intent(mContext, CompressPhotoActivity.class);
                imgScaleIntent.putExtras(bd);
                startActivityForResult(imgScaleIntent, 1000);

            } else if (requestCode == SELECT_PHOTO) {
                if (null != intent) {
                    Uri originalUri = intent.getData();

                    Bundle bd = new Bundle();
                    bd.putString("uri", originalUri.toString());
                    Intent imgScaleIntent = new Intent(mContext, CompressPhotoActivity.class);
                    imgScaleIntent.putExtras(bd);
                    startActivityForResult(imgScaleIntent, 1000);
                }
            }

        } else if (resultCode == 1000) {

            // 压缩后的图片
            picPath = intent.getStringExtra("picPath");
            // A null picPath adds nothing, but the grid is still rebuilt below.
            if (picPath != null) {
                uploadImageList.add(picPath);
                uploadImageLayout.setVisibility(View.VISIBLE);
                selectImageLayout.setVisibility(View.GONE);
                
            }
            // The grid list is rebuilt from uploadImageList, padded to six. For example, two
            // pictures give [p0,p1,"","","",""], and anything past six is not shown.
            imagePathList.clear();
            int upLoadSize = uploadImageList.size();
            for (int i = 0; i < 6; i++ ) {
                if (i >= upLoadSize) {
                    imagePathList.add("");
                } else {
                    if (i >= 0 && i < upLoadSize) {
                        imagePathList.add(uploadImageList.get(i));
                    }
                }
            }
            // Once six pictures are held, the add button is hidden so no further picture can be
            // started.
            if(!ListUtil.isEmpty(uploadImageList) && uploadImageList.size() >= 6){
                uploadImageView.setVisibility(View.GONE);
            }
            
            uploadPictureGridAdapter.setList(imagePathList);
            uploadPictureGridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // 记录选中的Item
        selectedDeletePosition = position;
        // 点击如果不是添加新的图片就 popupwindow
        if (!"".equals(imagePathList.get(position))) {
            deletePicturePopupWindow = new DeletePicturePopupWindow(mContext, R.layout.delete_pic_poupwindow, deleteItemsOnClick);
            deletePicturePopupWindow.showWindow(findViewById(R.id.tao_publish_layout));
            return;
        }
    }
}
