/*
 * A popup that shows a shop's coupons fetched from the server. The constructor builds and wires
 * the views, then at once posts a coupons/list request for the shop and page. The response arrives
 * as a Message on ticketsListHandler, which shows a toast for failure codes and passes a
 * successful MyCouponResp to updateView. updateView merges the returned items into couponItemList
 * and rebinds the list, or sends the user to LoginActivity when the server reports code 4004.
 */
package com.syvafen.lhyz.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.CouponItem;
import com.syvafen.lhyz.logic.model.UserItem;
import com.syvafen.lhyz.logic.model.response.MyCouponResp;
import com.syvafen.lhyz.ui.merchant.adapter.GetTicketsListAdapter;
import com.syvafen.lhyz.ui.personal.LoginActivity;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.ListUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @desc 我的优惠券数据
 * */
public class GetTicketsPopWindow extends MyPopupWindow {

	/**
	 * Page requested from the server; page 1 replaces the shown list, while later pages are
	 * appended to it.
	 */
	private int pageNum = 1;
	private int pageSize = 10;

	private ImageView dismissBt;
	private TextView shopName, typeName;
	private LinearLayout layout;
	private View.OnClickListener listener;
	private int shopId;
	private String mShopName = "";

	private ListView mListView;

	private Context mContext;

	private ArrayList<CouponItem> couponItemList = new ArrayList<CouponItem>();

	private GetTicketsListAdapter getTicketsListAdapter;

	public GetTicketsPopWindow(Context mContext, int layout, int shopId,
			String shopName) {
		super(mContext, layout);
		this.mContext = mContext;
		this.shopId = shopId;
		mShopName = shopName;
		initPopupWindow();
		initViews();
		bindLisener();
		sendRequest();
	}

	// 发送请求

	private void sendRequest() {
		// Uid and token stay empty when no user is logged in, and the request is sent anyway.
		String uid = "";
		String token = "";

		UserItem userItem = LHYZApplication.getInstance().loginUserItem;
		if (userItem != null) {
			uid = userItem.getUid();
			token = userItem.getToken();
		}

		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("uid", uid);
		reqMap.put("token", token);
		reqMap.put("bid", shopId);
		reqMap.put("page", pageNum);
		reqMap.put("ppp", pageSize);

		// The handler is a field initializer, so it already exists when the constructor calls this
		// method.
		HttpRequestUtil.sendHttpPostRequest(mContext, "coupons/list", reqMap,
				MyCouponResp.class, ticketsListHandler);

	}

	@Override
	public void initViews() {

		layout = (LinearLayout) view
				.findViewById(R.id.get_tickets_dismiss_bt_layout);

		dismissBt = (ImageView) view.findViewById(R.id.get_tickets_dismiss_bt);

		shopName = (TextView) view.findViewById(R.id.get_tickets_shop_name);

		typeName = (TextView) view.findViewById(R.id.get_tickets_type_name);

		mListView = (ListView) view.findViewById(R.id.get_tickets_listview);

		shopName.setText(mShopName);
		typeName.setText(mContext
				.getText(R.string.shop_info_get_ticket_content));
	}

	@Override
	public void bindLisener() {

		shopName.setOnClickListener(listener);

		typeName.setOnClickListener(listener);

		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissWindow();
			}
		});
	}

	/**
	 * 初始化adapter
	 * */
	private void initAdapter() {
		// The adapter is created once and reused; later calls only hand it the current list and
		// rebind it.
		if (getTicketsListAdapter == null) {
			getTicketsListAdapter = new GetTicketsListAdapter(mContext);
		}
		getTicketsListAdapter.setList(couponItemList);
		mListView.setAdapter(getTicketsListAdapter);
		getTicketsListAdapter.notifyDataSetChanged();
	}

	@SuppressLint("HandlerLeak")
	private Handler ticketsListHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case -1:
				Toast.makeText(mContext, R.string.system_error,
						Toast.LENGTH_SHORT).show();
				break;

			case 2000:

				Toast.makeText(mContext, R.string.network_timeout,
						Toast.LENGTH_SHORT).show();

				break;

			case 500:

				Toast.makeText(mContext, R.string.network_connect_fail,
						Toast.LENGTH_SHORT).show();

				break;

			case 1000:
				// On success, a MyCouponResp is passed on and any other payload is dropped; the
				// case then runs into default, which only breaks.
				if (msg.obj != null && msg.obj instanceof MyCouponResp) {
					MyCouponResp resp = (MyCouponResp) msg.obj;
					updateView(resp);
				}
			default:
				break;
			}

		};
	};

	/**
	 * 处理请求成功数据
	 * */
	private void updateView(MyCouponResp resp) {

		if (resp != null) {
			String errCode = resp.getError();
			String errMsg = resp.getMsg();
			if (errCode.equals("200")) {
				ArrayList<CouponItem> itemList = resp.getCouponItems();
				// An empty result leaves couponItemList as it was, but the adapter is still
				// rebound below; for page 1 with 3 items the list becomes exactly those 3, while
				// for page 2 they are added after the existing ones.
				if (!ListUtil.isEmpty(itemList)) {
					if (pageNum == 1) {
						couponItemList.clear();
						couponItemList.addAll(itemList);
					} else {
						couponItemList.addAll(itemList);
					}

				}
				initAdapter();

			} else if (errCode.equals("4004")) {
				// Code 4004 shows a toast and starts LoginActivity; the popup is not dismissed
				// here.
				Toast.makeText(mContext,
						mContext.getString(R.string.ysh_login_timeout),
						Toast.LENGTH_SHORT).show();
				// 跳转到登录界面
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			} else {
				Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
