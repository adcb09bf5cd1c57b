/*
 * Provides a search screen that switches between a history list and a pull-to-refresh result list.
 * Typing shows the saved history filtered by the current text. Pressing search hides the keyboard,
 * saves the term to SharedPreferences, resets to page 1 and posts the keyword to
 * "search/business", and shopHandler then fills mShopList. The "flag" intent extra selects the
 * mode: only with a value other than "sh" is the merchant adapter created and the business search
 * sent. The field pageNum is shared by the pull handlers, the search button and the handler.
 */
package com.syvafen.lhyz.ui.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.SearchHistoryItem;
import com.syvafen.lhyz.logic.model.ShopItem;
import com.syvafen.lhyz.logic.model.response.ShopListResp;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.ui.merchant.MerchantDetailActivity;
import com.syvafen.lhyz.ui.merchant.adapter.MerchantListAdapter;
import com.syvafen.lhyz.ui.search.adapter.SearchHistoryListAdapter;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.SharedPreferencesUtil;
import com.syvafen.lhyz.util.Util;
import com.syvafen.lhyz.widget.view.PullToRefreshBase;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 搜索
 */
@SuppressLint("HandlerLeak")
public class SearchActivity extends BaseActivity implements View.OnClickListener {
	private ListView mListView;
	private ListView mHistoryListView;

	private MerchantListAdapter mShopAdapter;            //商家搜索适配器
	private SearchHistoryListAdapter mHistoryListAdapter;//历史搜索记录适配器
	private PullToRefreshListView mPullToRefreshListView;

	private View mBackView;//返回键
	private EditText mEditText;//搜索框
	private View mSearchView;//搜索按钮
	private TextView mClearView;//清空按钮
	private View mHistoryView;//搜索历史
	/**
	 * Null when the intent has no extra, and only the value "sh" changes behaviour.
	 */
	private String flag;                                //用于区分搜索类型
	private int pageNum = 1;                                 //开始的页数 
	private int ppp = 10;                           // 每页显示的记录条数

	private ArrayList<ShopItem> mShopList = new ArrayList<ShopItem>();		// 商家信息
	/**
	 * Reused across requests, and each sendRequest overwrites page, ppp and keyword.
	 */
	private Map<String, Object> paramsMap = new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getActivityLayout());

		// getBundle must run before initViews, because initViews reads flag to decide whether to
		// create the merchant adapter.
		getBundle();
		initViews();
		bindListener();
	}

	@Override
	public void initAdapter() {
		
	}

	@Override
	public void getBundle() {
		// 获取传递的搜索标记
		flag = getIntent().getStringExtra("flag");
	}

	@Override
	public void initViews() {
		// 初始化控件
		mBackView = findViewById(R.id.search_title_back);
		mEditText = (EditText) findViewById(R.id.search_title_edit);
		mSearchView = findViewById(R.id.search_title_search);

		mHistoryView = findViewById(R.id.search_history_view);
		mClearView = (TextView) findViewById(R.id.search_clear_view);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.search_listview);
		mListView = mPullToRefreshListView.getRefreshableView();

		// 初始化搜索记录列表
		mHistoryListView = (ListView) findViewById(R.id.search_history_listview);
		mHistoryListAdapter = new SearchHistoryListAdapter(mContext);
		mHistoryListView.setAdapter(mHistoryListAdapter);
		// History is shown first, and the result list stays hidden until a search is made.
		mHistoryView.setVisibility(View.VISIBLE);
		mPullToRefreshListView.setVisibility(View.GONE);

		// 初始化其他
		if (!"sh".equals(flag)) {
			mShopAdapter = new MerchantListAdapter(this);
			mShopAdapter.setListView(mListView);
			mShopAdapter.setList(mShopList);
			mListView.setAdapter(mShopAdapter);
		}
	}

	@Override
	public void bindListener() {
		//返回键、搜索、清除搜索记录
		mBackView.setOnClickListener(this);
		mSearchView.setOnClickListener(this);
		mClearView.setOnClickListener(this);
		//搜索列表添加刷新条目
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNum = 1;
				sendRequest();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNum++;
				sendRequest();
			}
		});

		//监听搜索框的输入变化
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any text change, including text filled in from a history tap, switches back to
				// the history view and filters it.
				mHistoryView.setVisibility(View.VISIBLE);
				mPullToRefreshListView.setVisibility(View.GONE);
				mHistoryListAdapter.performFiltering(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		//搜索历史列表条目监听
		mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SearchHistoryItem item = (SearchHistoryItem) mHistoryListAdapter.getItem(position);
				// A history tap only fills the box and does not start a search. The resulting text
				// change re-filters the history.
				mEditText.setText(item.getContent());
			}
		});
		
		//搜索列表条目监听
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With one header view, position 0 is the header and is ignored, and later rows
				// shift down by one to index mShopList.
				if (mListView.getHeaderViewsCount() == 1) {
					if (position == 0) {
						return;
					}
					position--;
				}
				Intent intent =new Intent();
				if (!"sh".equals(flag)) {
					intent.setClass(mContext, MerchantDetailActivity.class);
					// A shop ID is added only when the index holds a non-null item.
					if (mShopList !=null && (mShopList.size() > position)&& mShopList.get(position)!=null) {
						intent.putExtra("shopId",mShopList.get(position).getShopId());
					}
				}
				startActivity(intent);
			}
		});
	}

	@Override
	public int getActivityLayout() {
		return R.layout.search;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_title_back:
			finish();
			break;
		//搜索
		case R.id.search_title_search:
			// The check uses the untrimmed text, so input made only of spaces passes here, while
			// saveSearchHistory trims it and stores nothing.
			if (TextUtils.isEmpty(mEditText.getText())) {
				Toast.makeText(mContext, "搜索的内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			//隐藏输入法键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			mPullToRefreshListView.setVisibility(View.VISIBLE);//设置搜索列表容器可见
			mHistoryView.setVisibility(View.GONE);//搜索历史隐藏
			// The term is saved before the history adapter reloads, so the new entry is already
			// there next time the history is shown.
			saveSearchHistory();
			mHistoryListAdapter.initSearchHistory();
			
			// Old results are cleared and rebound before the request so they do not linger. The
			// null check covers "sh" mode.
			mShopList.clear();
			if (mShopAdapter != null) {
				mShopAdapter.setList(mShopList);
			}
			pageNum = 1;
			sendRequest();
			break;
			//删除历史记录
		case R.id.search_clear_view:
			mHistoryListAdapter.clearHistory();
			break;
		default:
			break;
		}
	}
	/**
	 * 请求网络：判断执行
	 */
	private void sendRequest() {
		// Sends the current page and page size, plus the raw box text (not trimmed) converted by
		// Util.chinaToUnicode.
		paramsMap.put("page", pageNum);
		paramsMap.put("ppp", ppp);
		paramsMap.put("keyword", Util.chinaToUnicode(mEditText.getText().toString()));
		if ("sh".equals(flag)) {
			sendSHRequest();
		} else {
			sendShopRequest();
		}
	}
	
	private void sendShopRequest() {
		HttpRequestUtil.sendHttpPostRequest(mContext, "search/business",
				paramsMap, ShopListResp.class, shopHandler);
	}

	private void sendSHRequest() {
		
	}
	
	/**
	 * 网络请求的回调方法
	 */
	private Handler shopHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Ends the refresh animation for every message, whatever its code.
			mPullToRefreshListView.onRefreshComplete();
			switch (msg.what) {
			// Codes other than 1000 and -1 only end the refresh.
			case 1000: // 成功
				if (msg.obj != null && msg.obj instanceof ShopListResp) {
					ShopListResp resp = (ShopListResp) msg.obj;
					if (resp.shopItemList != null) {
						// Page 1 clears the list before appending, so a pull-down replaces the
						// results while pull-up adds to them.
						if (pageNum == 1) {
							mShopList.clear();
						}
						mShopList.addAll(resp.shopItemList);
						mShopAdapter.setOtherJson(resp.other);
						mShopAdapter.setList(mShopList);
					} else {
						// Steps back a page that returned no list, for example 3 becomes 2, so the
						// next pull-up requests page 3 again.
						if (pageNum > 1) pageNum--;
						Toast.makeText(mContext, resp.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
				break;

			case -1:	//系统错误
				if (pageNum > 1) pageNum--;
				Toast.makeText(mContext, R.string.system_error, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 保存最近该搜索记录，所有搜索记录以字符串形式存放：每个词语以","隔开
	 */
	private void saveSearchHistory() {
		// Trims the text, and empty text is not saved.
		String text = mEditText.getText().toString().trim();
		//不能输入空格
		if (text.length() >= 1) {
			//以“sp_key_search_history_data” 为键读取出之前存的搜索记录
			String searchHistory = SharedPreferencesUtil.getSharedPreferences(mContext, "sp_key_search_history_data", "");
			//以逗号为分隔符生成数组
			String[] tmpHistory = searchHistory.split(",");
			//初始化一个新的数组（对应需存的搜索记录）
			ArrayList<String> history = new ArrayList<String>(Arrays.asList(tmpHistory));
			if (history.size() > 0) {
				//循环搜索记录的数组：判断如果与需要改存的记录相同就移除记录
				for (int i = 0; i < history.size(); i++) {
					if (text.equals(history.get(i))) {
						history.remove(i);
						break;
					}
				}
				history.add(0, text);//数组相应位置需要改存的记录
			}
			// Each entry is written followed by a comma, so [b, a] is stored as "b,a,". A single
			// entry is stored as the text plus a comma.
			if (history.size() > 1) {
				//重新生成字符串形式的记录并存回去
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < history.size(); i++) {
					sb.append(history.get(i) + ",");
				}
				SharedPreferencesUtil.saveSharedPreferences(mContext, "sp_key_search_history_data", sb.toString());
			}else {
				SharedPreferencesUtil.saveSharedPreferences(mContext, "sp_key_search_history_data", text+",");
			}
		}
	}

}
