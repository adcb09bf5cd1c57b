/*
 * Builds a tabbed list of listings. sendRequest fetches the categories, mCategotyHander stores
 * them, and initNewsCategory creates one TaoPagerView page per category behind a ViewPager and tab
 * indicator. All pages share the type field: the popup click sets it, and each page reads it
 * through setType before requesting data. The inherited listView field is repointed to the list of
 * whichever page is being loaded, and currentItemPostion records the selected tab for the popup to
 * act on. The add button opens the publish screen.
 */
package com.syvafen.lhyz.ui.tao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.NewsCategotyItem;
import com.syvafen.lhyz.logic.model.response.NewsCategoryListResp;
import com.syvafen.lhyz.ui.news.adapter.NewsPagerAdapter;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.widget.AbsListViewBaseActivity;
import com.syvafen.lhyz.widget.TabPageIndicator;
import com.syvafen.lhyz.widget.TopRightPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one tab per listing category, each backed by a TaoPagerView. The type filter chosen in the
 * popup reloads the visible tab, and each other tab when it is next selected.
 */
public class TaoMainActivity extends AbsListViewBaseActivity implements View.OnClickListener {
	/**
	 * Starts at 0, so a filter chosen before any swipe applies to the first page.
	 */
	private int currentItemPostion;  //当前滑动到的位置
	private ViewPager mViewPager;
	private TabPageIndicator mTabPageIndicator;
	private List<View> mViews;
	private MyPageChangeListener mPageChangeListener;
	private View rightAddView;
	private View rightSelectView;
	
	/**
	 * -1 is the value of the first popup entry; the popup handler maps the three entries to -1, 10
	 * and 20.
	 */
	private int type = -1;
	private TopRightPopupWindow typePopupWindow;
	
	private ArrayList<NewsCategotyItem> mCategotyItems = new ArrayList<NewsCategotyItem>();
	/**
	 * The order matters: the one_view, two_view and three_view cases in the popup handler map to
	 * these labels in this order.
	 */
	private ArrayList<String> typeList = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTypeList();
		sendRequest();
	}
	
	private void initTypeList() {
		typeList.add("不限");
		typeList.add("出售");
		typeList.add("求购");
	}
	
	@Override
	public void initViews() {

		CommonTitleUtil.initCommonTitle(this, getString(R.string.tao), R.drawable.event_more, false, false);
		rightAddView = findViewById(R.id.common_title_right_add_layout);
		rightSelectView = findViewById(R.id.common_title_right);
		mViewPager = (ViewPager) findViewById(R.id.tao_viewpager);
		mTabPageIndicator = (TabPageIndicator) findViewById(R.id.tao_title_indicator);
	}

	@Override
	public void bindListener() {

		rightAddView.setOnClickListener(this);
		rightSelectView.setOnClickListener(this);
	}

	@Override
	public int getActivityLayout() {
		return R.layout.tao_main_activity;
	}

	@Override
	public void initAdapter() {
	}

	@Override
	public void getBundle() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the page list so it no longer holds the page views after the activity is
		// destroyed.
		if (mViews != null) {
			mViews.clear();
			mViews = null;
		}
	}

	/**
	 * 显示类别
	 */
	private void initNewsCategory() {
		// Null categories get no page, and mViews is created only once a non-null category is
		// found.
		if (!ListUtil.isEmpty(mCategotyItems)) {
			for (int i = 0; i < mCategotyItems.size(); i++) {
				NewsCategotyItem categotyItem = mCategotyItems.get(i);
				if (categotyItem != null) {
					if (mViews == null) {
						mViews = new ArrayList<View>();
					}
					TaoPagerView taoPagerView = new TaoPagerView(mContext);
					taoPagerView.setCategotyItem(categotyItem);
					// The first page is loaded here because setCurrentItem(0) below fires no
					// selection for it, since the change listener is attached only afterwards.
					if (i == 0) {
						listView = taoPagerView.getListView();
						taoPagerView.setType(type);
						taoPagerView.initParamsMap();
						taoPagerView.requestData();
					}
					mViews.add(taoPagerView);
				}
			}
		}
		mViewPager.setAdapter(new NewsPagerAdapter(mViews, mCategotyItems));
		mTabPageIndicator.setViewPager(mViewPager);
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The listener given to setMyPageChangeListener runs before the page loads, and
				// only if one was set.
				if (mPageChangeListener != null) {
					mPageChangeListener.onPageSelected(position);
				}
				// A page loads when first selected and again after a filter change; a page already
				// loaded under the current type keeps its rows and its paging.
				TaoPagerView taoPagerView = (TaoPagerView) mViews.get(position);
				listView = taoPagerView.getListView();
				taoPagerView.setType(type);
				taoPagerView.requestData();
				mTabPageIndicator.setCurrentItem(position);
				// Remembered so the type popup reloads the tab on screen rather than the first
				// one.
				currentItemPostion = position;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	public interface MyPageChangeListener {
		public void onPageSelected(int position); 
	}
	
	public void setMyPageChangeListener(MyPageChangeListener listener) {
		mPageChangeListener = listener;
	}
	
	private void sendRequest() {
		ProgressUtil.showProgressDialog(mContext, getString(R.string.loading));
		// No parameters are posted; the response is parsed into NewsCategoryListResp and handled
		// by mCategotyHander.
		HttpRequestUtil.sendHttpPostRequest(mContext, "taobao/types", null, NewsCategoryListResp.class, mCategotyHander, "isFromTao");
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mCategotyHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message ends the progress dialog, while error codes only show a toast, so no
			// pages are built on failure.
			ProgressUtil.dismissProgressDialog();
			switch (msg.what) {
			case -1: //系统内部错误
				Toast.makeText(mContext, R.string.system_error, Toast.LENGTH_SHORT).show();
				break;
			case 500: // 没有网络
				Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
				break;
			case 1000: // 操作成功
				// The old categories are dropped before the check, so a success message without a
				// usable list rebuilds the pager from an empty category list.
				mCategotyItems.clear();
				if (msg.obj != null && msg.obj instanceof NewsCategoryListResp) {
					NewsCategoryListResp response = (NewsCategoryListResp) msg.obj;
					if (response != null && response.getNewsCategotyItemList() != null) {
						mCategotyItems.addAll(response.getNewsCategotyItemList());
					}
				}
				initNewsCategory();
				break;
			case 2000: // 操作超时
				Toast.makeText(mContext, R.string.network_timeout, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_right:
			// A new popup is built on each tap and given the current type along with the three
			// labels.
			typePopupWindow = new TopRightPopupWindow(this, type, R.layout.tao_select_type_popwindow, typeList, selectPopWindowOnClick);
			typePopupWindow.showAsDropDown(findViewById(R.id.common_title_right));
			break;
		case R.id.common_title_right_add_layout:
			Intent intent = new Intent(mContext, TaoPublishActivity.class);
			// Started with request code 0.
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	private android.view.View.OnClickListener selectPopWindowOnClick = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			typePopupWindow.dismissWindow();
			switch (v.getId()) {
			// An id outside these three leaves type unchanged, but the current page is still reset
			// and reloaded below.
			case R.id.one_view:  //不限
				type = -1;
				break;
			case R.id.two_view:   //出售
				type = 10;
				break;
			case R.id.three_view:  //求购
				type = 20;
				break;
			default:
				break;
			}
			// Worked case: choosing the third entry on tab 2 sets type 20 and reloads tab 2 with
			// it now, while tabs 0 and 1 reload with 20 when next selected; the size check skips
			// everything when the pages were never built.
			if (mViews != null && mViews.size() > currentItemPostion) {
				TaoPagerView taoPagerView = (TaoPagerView) mViews.get(currentItemPostion);
				listView = taoPagerView.getListView();
				taoPagerView.setType(type);
				// Every page is reset with setInit(false): the visible one reloads now, the others
				// when next selected, unlike a plain page switch.
				for (View view : mViews) {
					((TaoPagerView) view).setInit(false);
				}
				// As for the first page at build time, initParamsMap runs before requestData here,
				// whereas a plain page switch does not call it.
				taoPagerView.initParamsMap();
				taoPagerView.requestData();
			}
		}
	};
}
