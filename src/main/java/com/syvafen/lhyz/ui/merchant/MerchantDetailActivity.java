/*
 * Shows one merchant's details and comments. onCreate fires a shop-info request and a comment-list
 * request, and their replies arrive on infoHandler and commentListHandler. Those fill a list
 * header (name, counts, intro, image pager) and the first three comments. The image pager pairs
 * mViewList with mImageUrlList by index and loads each picture only when its page is shown. Header
 * taps share the shop or open coupons, the comment list, a phone dialog or a map, and the input
 * bar posts a comment whose success reloads the list.
 */
package com.syvafen.lhyz.ui.merchant;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.album.ViewPagerAlbumActivity;
import com.syvafen.lhyz.logic.model.CommentCountItem;
import com.syvafen.lhyz.logic.model.MerchantCommentItem;
import com.syvafen.lhyz.logic.model.ShopItem;
import com.syvafen.lhyz.logic.model.ShopPhoneItem;
import com.syvafen.lhyz.logic.model.UserItem;
import com.syvafen.lhyz.logic.model.response.BicycleUserNoteResp;
import com.syvafen.lhyz.logic.model.response.CommonResp;
import com.syvafen.lhyz.logic.model.response.MerchantCommentListResp;
import com.syvafen.lhyz.logic.model.response.ShopInfoResp;
import com.syvafen.lhyz.ui.merchant.adapter.MerchantCommentAdapter;
import com.syvafen.lhyz.ui.personal.LoginActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.JsonUtils;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.Util;
import com.syvafen.lhyz.widget.AbsListViewBaseActivity;
import com.syvafen.lhyz.widget.DailPhoneDialog;
import com.syvafen.lhyz.widget.GetTicketsPopWindow;
import com.syvafen.lhyz.widget.NetHandler;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;
import com.syvafen.lhyz.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MerchantDetailActivity extends
        AbsListViewBaseActivity  implements View.OnClickListener{
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private MerchantCommentAdapter commentAdapter = null;
	/**
	 * Holds the list from the last comment-list reply; the adapter may be showing only its first
	 * three entries.
	 */
	private ArrayList<MerchantCommentItem> commentItems = new ArrayList<MerchantCommentItem>();

	/* 图像数组显示框 */
	private ViewPager mViewPager;
	private ArrayList<ImageView> mViewList;
	private DisplayImageOptions mOptions;
	/**
	 * Image URLs kept in the same order as mViewList, and handed whole to the album screen.
	 */
	private ArrayList<String> mImageUrlList = new ArrayList<String>();
	private TextView mPagerIndexView;
	private View mImagesLayout;
	/**
	 * Debounce flag shared by the map entry and the pager images: a tap sets it false, and
	 * clickHandler sets it back to true 2000 ms or 500 ms later.
	 */
	private boolean click = true;
	/**
	 * Filled by getBundle from the intent extra "shopId", defaulting to 0; it is sent as "bid" in
	 * every request, and coupons open only when it is above 0.
	 */
	private int shopId = 0;
	private ShopItem shopItem;
	/**
	 * The reply's "other" object, from which showInfo reads the view, comment and phone counts.
	 */
	private JSONObject otherJsonObj;

	private View headerView;
	private TextView txtShopName;
	private TextView txtShopCoupons;
	private TextView txtShopViews;
	private TextView txtShopPhone;
	private TextView txtPhoneCount;
	private TextView txtShopAddr;
	private TextView txtShopInstr;
	private WebView webView;
	private TextView txtCommentTitle;
	private RatingBar rateShop;
	private ImageView attestationImageview = null;
	private EditText commentEditText = null;
	private Button sendCommentButton = null;
	private View titleRightView = null;
	private View bodyView = null;
	private RatingBar commentRatingBar = null;
	private int level = 0;
	/**
	 * Page number and page size for comment/commentlist; a posted comment resets page to 1 before
	 * reloading.
	 */
	private int page = 1;
	private int ppp = 10;
	// 评论的id
	private String replyId = "";

	/**
	 * Replaces commentItems with the reply's list, or an empty list if it is null, and shows at
	 * most three: with 5 comments the adapter gets a new list of items 0 to 2 while commentItems
	 * keeps all 5. Failures do nothing, so the old comments stay on screen.
	 */
	private NetHandler commentListHandler = new NetHandler(this) {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

		public void onSuccess(Message msg) {
			MerchantCommentListResp resp = (MerchantCommentListResp) msg.obj;
			if (resp != null) {
				CommentCountItem item = resp.getItem();
				if (item != null) {

					ArrayList<MerchantCommentItem> items = item
							.getCommentItemList();
					if (items == null) {
						items = new ArrayList<MerchantCommentItem>();
					}
					commentItems.clear();
					commentItems = items;
					if (commentItems.size() > 3) {
						ArrayList<MerchantCommentItem> fristThreeItems = new ArrayList<MerchantCommentItem>();
						for (int i = 0; i < 3; i++) {
							fristThreeItems.add(commentItems.get(i));
						}
						setAdapter(fristThreeItems);
					} else {
						setAdapter(commentItems);

					}
				}
			}
		}

		public void onFailed(String errCode, String errMsg, Message msg) {
		};

	};

	private NetHandler sendCommentHandler = new NetHandler(this) {

		// The progress dialog from sendCommentRequest is dismissed for every reply, success or
		// failure, before super.handleMessage runs.
		public void handleMessage(android.os.Message msg) {
			ProgressUtil.dismissProgressDialog();
			super.handleMessage(msg);
		};

		// Resets the input bar to its start state (no reply target, rating 4, empty text) and
		// reloads comments from page 1 so the new comment appears.
		public void onSuccess(Message msg) {
			showToast("评论成功");
			replyId = "";
			commentRatingBar.setRating(4);
			commentEditText.setText("");
			commentEditText.setHint("发表评论");
			hideSoftInputFromWindow(commentEditText);
			page = 1;
			commentListRequest();
		}

		public void onFailed(String errCode, String errMsg, Message msg) {
			showToast(errMsg);
		}

	};

	/**
	 * Target of the user/dial request in userDailShopPhone; its reply is not acted on.
	 */
	@SuppressLint("HandlerLeak")
	private Handler dailHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
		};
	};
	
	// 延时恢复点击状态
	@SuppressLint("HandlerLeak")
	private Handler clickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message restores clicks; each sender chooses its own delay.
			click = true;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both requests send shopId, which getBundle reads from the intent. Each reply goes to its
		// own handler, so the two may complete in either order.
		sendShopInfoRequest();
		commentListRequest();
	}

	@Override
	public void initViews() {
		CommonTitleUtil.initCommonTitle(this,
				getString(R.string.merchant_detail_title),
				R.drawable.news_share_icon, false, false);
		// Used for every pager image load; besides the caching and placeholder it also applies
		// EXIF orientation.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.showImageOnLoading(R.drawable.ysh_transparent_img)
				// 设置图片在下载期间显示的图片
				.cacheOnDisk(true).considerExifParams(true).build();
		// The header is inflated without a parent and added to the comment ListView in
		// initAdapter, so its views are looked up on headerView, while the input bar is found in
		// the activity layout.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.merchant_detail_header, null);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.bis_comment_listview);
		mListView = mPullToRefreshListView.getRefreshableView();

		mViewPager = (ViewPager) headerView
				.findViewById(R.id.merchant_info_image_viewpager);
		mPagerIndexView = (TextView) headerView
				.findViewById(R.id.merchant_viewpager_index);
		mImagesLayout = headerView
				.findViewById(R.id.merchant_info_images_layout);
		txtShopName = (TextView) headerView
				.findViewById(R.id.lhyz_shop_detail_name);
		txtShopCoupons = (TextView) headerView
				.findViewById(R.id.lhyz_shop_detail_coupons);
		txtShopViews = (TextView) headerView
				.findViewById(R.id.lhyz_shop_detail_views);
		txtShopPhone = (TextView) headerView
				.findViewById(R.id.lhyz_shop_detail_phone);
		txtPhoneCount = (TextView) headerView
				.findViewById(R.id.lhyz_shop_detail_dail_count);

		txtShopAddr = (TextView) headerView
				.findViewById(R.id.lhyz_shop_detail_address);
		txtShopInstr = (TextView) headerView
				.findViewById(R.id.lhyz_shop_detail_introduce);
		webView = (WebView) headerView
				.findViewById(R.id.lhyz_shop_detail_introduce_webview);
		txtCommentTitle = (TextView) headerView
				.findViewById(R.id.lhyz_shop_detail_comment_title);
		layoutPhone = (LinearLayout) headerView
				.findViewById(R.id.lhyz_shop_detail_phone_layout);
		layoutMapLocation = (LinearLayout) headerView
				.findViewById(R.id.lhyz_shop_detail_map_location_layout);

		rateShop = (RatingBar) headerView.findViewById(R.id.lhyz_shop_info_rating_bar);
		attestationImageview  = (ImageView) headerView.findViewById(R.id.attestation_imageview);
		commentEditText = (EditText)findViewById(R.id.lhyz_shop_detail_comment_input);
		sendCommentButton = (Button)findViewById(R.id.lhyz_comment_shop_submit);
		commentRatingBar = (RatingBar)findViewById(R.id.lhyz_comment_rating_bar);
		// The rating bar starts hidden at 4 stars; the layout listener in bindListener shows it
		// only while the soft keyboard is open.
		commentRatingBar.setVisibility(View.GONE);
		commentRatingBar.setRating(4);
		titleRightView = findViewById(R.id.common_title_right);

		// Hands the comment ListView to the inherited listView field.
		listView = mListView;
		bodyView = findViewById(R.id.merchant_detail_layout);
	}

	private String shopName;

	/**
	 * Fills the header from shopItem and otherJsonObj; infoHandler calls it only when the reply
	 * carried a shop. It relies on bindListener having set the pager adapter, since it calls
	 * notifyDataSetChanged on it.
	 */
	private void showInfo() {

		shopName = shopItem.getName();
		txtShopName.setText(shopName);

		// The counts come from otherJsonObj under shopItem's father name, with keys viewnum,
		// comnum and phonenum, and overwrite what shopItem held.
		shopItem.setVistorCounts(JsonUtils.getOtherIntValue(otherJsonObj,
				shopItem.getOtherJsonFatherName(), "viewnum"));
		shopItem.commentcount = JsonUtils.getOtherIntValue(otherJsonObj,
				shopItem.getOtherJsonFatherName(), "comnum");
		shopItem.setPhoneCounts(JsonUtils.getOtherIntValue(otherJsonObj,
				shopItem.getOtherJsonFatherName(), "phonenum"));

		int phoneCount = shopItem.getPhoneCounts();
		// Zero and negative counts both show 0次; a count of 7 shows 7次.
		if (phoneCount > 0) {
			txtPhoneCount.setText(phoneCount + "次");
		} else {
			txtPhoneCount.setText("0次");
		}

		// The coupon link is shown only for a flag of exactly 1.
		if (shopItem.getIsHasCoupons() == 1) {
			txtShopCoupons.setVisibility(View.VISIBLE);
		} else {
			txtShopCoupons.setVisibility(View.GONE);
		}
		txtShopViews.setText(mContext.getString(R.string.shop_info_view_count,
				Util.getPhoneCountStr(shopItem.getVistorCounts())));

		rateShop.setRating(shopItem.getLevel());
		txtShopPhone.setText(shopItem.getPhone());
		txtShopAddr.setText(shopItem.getAddress());
		// Content with an <img tag goes to the WebView, with its images narrowed by dealImgStr and
		// relative paths resolved against the app assets. Other non-empty content is rendered as
		// simple HTML in the TextView, and empty content shows the placeholder string.
		if(!StringUtil.isEmpty(shopItem.getContent()) && shopItem.getContent().contains("<img")) {
			webView.loadDataWithBaseURL("file:///android_asset/", "<div style=\"color:#585858;font-size:16px;padding-top:10px;max-width:100%;\">"
					+ dealImgStr(shopItem.getContent())+ "</div></body>", "text/html", "UTF-8", "");
			txtShopInstr.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		} else if(!StringUtil.isEmpty(shopItem.getContent())){
			txtShopInstr.setText(Html.fromHtml(shopItem.getContent()));
			txtShopInstr.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		} else {
			txtShopInstr.setText(R.string.lhyz_shop_intr_nothing);
			txtShopInstr.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		}
		txtCommentTitle.setText(mContext.getString(
				R.string.shop_info_comments_title,
                shopItem.commentcount + ""));

		// The badge is hidden only for auth 0; any other value shows it.
		int auth = shopItem.getAuth();
		if (auth == 0) {
			attestationImageview.setVisibility(View.GONE);
		} else {
			attestationImageview.setVisibility(View.VISIBLE);
		}

		String[] images = shopItem.getImageUrlArrays();
		// With no images the method ends here, leaving the image area as the layout set it.
		if (images == null || images.length <= 0) {
			return;
		}
		if (images == null || images.length <= 0) {
			return;
		}
		mImagesLayout.setVisibility(View.VISIBLE);
		mPagerIndexView.setText("1/" + images.length);
		if (mViewList == null) {
			mViewList = new ArrayList<ImageView>();
		} else {
			mViewList.clear();
		}
		// Creates one placeholder ImageView per URL; pictures are fetched only when a page is
		// instantiated or selected.
		for (int i = 0; i < images.length; i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setBackgroundResource(R.drawable.lhyz_default_rect);
			mViewList.add(imageView);
			mImageUrlList.add(images[i]);
		}
		// getAdapter() is the MyPageAdapter set in bindListener, so after this the pager reports
		// mViewList.size() pages.
		mViewPager.getAdapter().notifyDataSetChanged();

	}

	/**处理webview加载图片的细节
	 * @param imgStr img String
	 */
	private String dealImgStr(String imgStr){
		// Each <img ...> tag, which ends at its first >, is rebuilt with only its double-quoted
		// src and a max-width of 100% so it fits the WebView: <img width="600" src="a.jpg">
		// becomes <img style="max-width:100%;" src="a.jpg"/>. Tags without such a src are left
		// unchanged.
		if(imgStr.contains("<img")) {
			HashMap<String, String> map = new HashMap<String, String>();
			// 利用正则替换掉img标签
			String regEx_img = "<[Ii]mg([^>]*)>";
			// 图片标签
			Pattern p = Pattern.compile(regEx_img);
			Matcher m = p.matcher(imgStr);
			while (m.find()) {
				String s = m.group();
				String regex = "[Ss]rc=\"(.+?)\"";
				Pattern p1 = Pattern.compile(regex);
				Matcher m1 = p1.matcher(s);
				while (m1.find()) {
					String replaceStr = "<img style=\"max-width:100%;\" " + m1.group() + "/>";
					// Keyed by the whole original tag, so repeated identical tags are all replaced
					// by one String.replace; if a tag holds several src matches, the last one
					// wins.
					map.put(s, replaceStr);
				}
			}

			Set<String> set = map.keySet();
			Iterator<String> iter = set.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				imgStr = imgStr.replace(key, map.get(key));
			}
		}
		return imgStr;
	}

	@Override
	public void bindListener() {
		// showInfo depends on this adapter being set before it calls notifyDataSetChanged.
		mViewPager.setAdapter(new MyPageAdapter());
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
		txtShopCoupons.setOnClickListener(this);
		layoutPhone.setOnClickListener(this);
		layoutMapLocation.setOnClickListener(this);
		sendCommentButton.setOnClickListener(this);
		txtCommentTitle.setOnClickListener(this);
		titleRightView.setOnClickListener(this);

		// Detects the soft keyboard: body height plus status-bar height equals the root height
		// while the body fills the window, and a keyboard shrinking the body breaks that equality.
		// With a 1920 root, a 72 status bar and an 1848 body, the rating bar hides; when the
		// keyboard shrinks the body to 1100, it shows.
		bodyView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect frame = new Rect();
						getWindow().getDecorView()
								.getWindowVisibleDisplayFrame(frame);
						int statusBarHeight = frame.top;
						// 应用区域高度
						int viewportHeight = bodyView.getRootView()
								.getHeight();
						// 应用可见区域高度
						int bodyViewheight = bodyView.getHeight();
						if (viewportHeight == bodyViewheight + statusBarHeight) {
							commentRatingBar.setVisibility(View.GONE);
						} else {
							// 根据布局情况就能分析出软键盘的状态
							commentRatingBar.setVisibility(View.VISIBLE);
						}
					}
				});

		initPushBackView();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.common_title_right:
			intent = new Intent(this, WXEntryActivity.class);
			// A null name, as before the shop reply arrives, becomes empty so the share text still
			// formats.
			shopName = shopName == null ? "" : shopName;
			String shareContent = String.format(getString(R.string.share_shop_content), shopName);
			intent.putExtra("shareContent", shareContent);
			startActivity(intent);
			break;
		case R.id.lhyz_comment_shop_submit:
			String content = commentEditText.getText().toString().trim();
			// The rating is truncated: 3.5 stars are sent as score 3.
			int level = (int) commentRatingBar.getRating();
			if (StringUtil.isEmpty(content)) {
				showToast("请输入评论内容");
			} else {
				sendCommentRequest(content, level, replyId);
			}
			break;
		case R.id.lhyz_shop_detail_coupons:
			// A shopId of 0 means no shop was passed, so no coupon window opens.
			if (shopId > 0) {
				getTicketsPopWindow = new GetTicketsPopWindow(
						mContext, R.layout.lhyz_get_tickets_popwindow,
						shopId, shopName);
				getTicketsPopWindow
						.showWindow(findViewById(R.id.lhyz_shop_detail_coupons));
			}
			break;
		case R.id.lhyz_shop_detail_comment_title:
			intent = new Intent(this, MerchantCommentListActivity.class);
			intent.putExtra("shopId", shopId);
			startActivity(intent);
			break;
		case R.id.lhyz_shop_detail_phone_layout:
			if (shopItem != null) {
				// When the shop has extra numbers, that list itself is used and the main phone is
				// inserted at its front; otherwise a new list holds just the main phone.
				ArrayList<ShopPhoneItem> mList = shopItem.morewayList;
				if(mList == null || mList.isEmpty()){
					mList = new ArrayList<ShopPhoneItem>();
				}
				
				// The dialog is built once and reused, so the main phone is added to the list only
				// on the first tap.
				if(dialog1 == null){
					if (shopItem != null) {
						String telphone = shopItem.getPhone();
						ShopPhoneItem item = new ShopPhoneItem();
						item.phone = telphone;
						mList.add(0, item);
					}
					dialog1 = new DailPhoneDialog(mContext, mList, new DailPhoneDialog.CancelDailButton() {
						
						@Override
						public void click() {
							
						}
					}, new DailPhoneDialog.OkDailButton() {
						
						@Override
						public void click(ShopPhoneItem item) {
							// Reports the dial to the server with the logged-in user's phone, or
							// an empty string when nobody is logged in, then places the call
							// directly with ACTION_CALL.
							if (item != null) {
								String telphone = item.phone;
								if (!StringUtil.isEmpty(telphone)) {
									UserItem userItem = LHYZApplication.getInstance().loginUserItem;
									String userPhone = "";
									if (userItem != null) {
										userPhone = userItem.getTelphone();
									}
									userDailShopPhone(userPhone);
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telphone));
									startActivity(intent);

								}
							}
						}
					});
				}
				dialog1.showDialog();
			}
			break;
		case R.id.lhyz_shop_detail_map_location_layout:

			// Debounced for 2000 ms, so repeated taps open the map only once.
			if (click) {
				click = false;
				clickHandler.sendMessageDelayed(new Message(), 2000);
				intent.setClass(this, ShopAddressMapActivity.class);
				intent.putExtra("flag", "merchant");
				if (shopItem != null) {
					String latitude = shopItem.getLatitude();
					String longitude = shopItem.getLongitude();
					intent.putExtra("titleName", shopItem.getName());
					// Coordinates are sent as integer millionths of a degree joined by a comma:
					// latitude 31.2304 gives 31230400. Both strings must parse as doubles; without
					// them the map opens with only the flag and title.
					if (!StringUtil.isEmpty(latitude)
							&& !StringUtil.isEmpty(longitude)) {
						// 经纬度乘以1E6,并转换为整型
						intent.putExtra("data", (int) (Double
								.valueOf(latitude) * 1e6)
								+ ","
								+ (int) (Double.valueOf(longitude) * 1e6));
					}
				}
				startActivity(intent);

			}

			break;
		default:
			break;
		}
	}

	private DailPhoneDialog dialog1 = null;
	private GetTicketsPopWindow getTicketsPopWindow;
	private LinearLayout layoutPhone, layoutMapLocation;

	@SuppressLint("HandlerLeak")
	private Handler infoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog from sendShopInfoRequest is dismissed before any outcome is
			// handled.
			ProgressUtil.dismissProgressDialog();
			// Code 1000 carries the ShopInfoResp. Codes -1, 500 and 2000 show the system-error,
			// connection-failure and timeout toasts, and other codes are ignored.
			switch (msg.what) {
			case 1000:
				if (msg.obj != null && msg.obj instanceof ShopInfoResp) {
					ShopInfoResp resp = (ShopInfoResp) msg.obj;
					shopItem = resp.shopItem;
					// A reply without a shop leaves the header unfilled.
					if (shopItem != null) {
						otherJsonObj = resp.other;
						showInfo();
					}
				}
				break;
			case -1:
				Toast.makeText(mContext, R.string.system_error,
						Toast.LENGTH_SHORT).show();
				break;
			case 500:
				Toast.makeText(mContext, R.string.network_connect_fail,
						Toast.LENGTH_SHORT).show();
				break;
			case 2000:
				Toast.makeText(mContext, R.string.network_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each page is the ImageView in mViewList itself, so isViewFromObject compares identity; the
	 * count stays 0 until showInfo builds the list.
	 */
	class MyPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mViewList == null ? 0 : mViewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mViewList.get(arg1));
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mViewList.get(arg1));
			// Only page 0 is loaded here, because no page-selected event fires for the first page;
			// other pages load in onPageSelected.
			if (arg1 == 0 && mImageUrlList.size() > 0) {
				imageLoader.displayImage(mImageUrlList.get(arg1),
						mViewList.get(arg1), mOptions);
			}
			mViewList.get(arg1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the album at the current page with the whole URL list, then blocks
					// further taps for 500 ms.
					if (!ListUtil.isEmpty(mImageUrlList) && click == true) {

						click = false;
						clickHandler.sendMessageDelayed(new Message(), 500);

						Intent intent = new Intent();
						intent.setClass(mContext, ViewPagerAlbumActivity.class);
						intent.putExtra("index", mViewPager.getCurrentItem());
						intent.putStringArrayListExtra("imageUrlList",
								mImageUrlList);
						startActivity(intent);

					}
				}
			});
			return mViewList.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to restore.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}

	}

	/**
	 * 头部图片栏切换监听
	 */
	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// The index text is one-based: selecting page 2 of 5 shows 3/5. The image for that
			// page is requested each time it is selected.
			mPagerIndexView.setText((arg0 + 1) + "/" + mViewList.size());

			ImageView imageView = mViewList.get(arg0);
			imageLoader.displayImage(mImageUrlList.get(arg0), imageView,
					mOptions);
		}

	}

	private void sendShopInfoRequest() {
		// The progress dialog shown here is dismissed by infoHandler; the login-check parameters
		// are extended with the shop id as bid.
		ProgressUtil.showProgressDialog(mContext, getString(R.string.loading));
		Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
		reqMap.put("bid", shopId);
		HttpRequestUtil.sendHttpPostRequest(mContext, "shop/shopInfo",
				reqMap, ShopInfoResp.class, infoHandler);

	}

	@Override
	public int getActivityLayout() {
		return R.layout.merchant_detail_activity;
	}

	@Override
	public void initAdapter() {
		// The reply callback does nothing, so replyId stays empty and comments are posted without
		// to_commid.
		commentAdapter = new MerchantCommentAdapter(this,
				new MerchantCommentAdapter.CommentReply() {
					
					@Override
					public void reply(MerchantCommentItem commentItem) {
					}
				});
		// The header is added before setAdapter, as older ListView versions require, and passing
		// false makes it unselectable.
		mListView.addHeaderView(headerView, null, false);
		mListView.setAdapter(commentAdapter);
		// Starts with the empty commentItems until commentListHandler supplies comments.
		setAdapter(commentItems);
	}

	private void setAdapter(ArrayList<MerchantCommentItem> items) {
		commentAdapter.setList(items);
		commentAdapter.notifyDataSetChanged();

	}

	@Override
	public void getBundle() {
		// A missing extra gives shopId 0.
		shopId = getIntent().getExtras().getInt("shopId", 0);
		getIntentPushFlagValue();
	}

	/**
	 * 用户拨打商户电话
	 * 
	 * @param userPhone
	 *            用户电话
	 */
	private void userDailShopPhone(String userPhone) {
		// Sent without the login-check parameters that the shop and comment requests use.
		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("phone", userPhone);
		reqMap.put("bid", shopId);
		HttpRequestUtil.sendHttpPostRequest(this, "user/dial",
				reqMap, BicycleUserNoteResp.class, dailHandler);
	}

	private void commentListRequest() {
		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("bid", shopId);
		reqMap.put("page", page);
		reqMap.put("ppp", ppp);
		HttpRequestUtil.sendHttpPostRequest(this, "comment/commentlist",
				reqMap, MerchantCommentListResp.class, commentListHandler);

	}

	private void sendCommentRequest(String content, int level, String replyId) {
		// Without a login the comment is not sent and the login screen opens; the typed text stays
		// in the box.
		if (LoginUtil.isLogin(this)) {
			ProgressUtil.showProgressDialog(this, "正在发送评论...");
			Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
			reqMap.put("bid", shopId);
			reqMap.put("score", level);
			reqMap.put("content", content);
			// to_commid is added only when the comment replies to another comment.
			if (!StringUtil.isEmpty(replyId)) {
				reqMap.put("to_commid", replyId);
			}
			
			HttpRequestUtil.sendHttpPostRequest(this,
					"comment/addcomment", reqMap, CommonResp.class,
					sendCommentHandler);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}

	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		super.lauchApp();
	}
	
}
