/*
 * Shows one points-mall item and lets a logged-in user with a bound phone spend points on it.
 * getBundle takes the item and an optional type from the intent, and every onResume posts the
 * item's id to mall/detail. detailHandler then replaces integralItem with the server copy, reads
 * status and exnum from the response's other data, and calls initData to fill the views. Tapping
 * the exchange button checks login and phone binding, asks for confirmation, and posts
 * credit/exchange, closing the screen on success. Both handlers dismiss the progress dialog before
 * handing the message to NetHandler's own handling.
 */
package com.syvafen.lhyz.ui.personal.integral;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.IntegralItem;
import com.syvafen.lhyz.logic.model.response.CommentResp;
import com.syvafen.lhyz.logic.model.response.IntegralDetailResp;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.ui.personal.BindTelphoneActivity;
import com.syvafen.lhyz.ui.personal.LoginActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.JsonUtils;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.widget.CommonDialog;
import com.syvafen.lhyz.widget.NetHandler;

import java.util.Map;

/**
 * 功能描述：
 * 积分商城详情
 */
public class IntegralDetailActivity extends BaseActivity implements View.OnClickListener {
	//商品图片
	private ImageView eventImageView = null;
	//商品积分
	private TextView scoreTextView = null;
	//兑换数量
	private TextView limnumTextView = null;
	//剩余数量
	private TextView exnumTextView = null;
	//商品描述
	private TextView descriptionTextView = null;
	//兑换按钮
	private Button exchageButton = null;
	/**
	 * Starts as the intent extra and is replaced by the item from each successful detail response;
	 * sendDetailRequest and sendExchageRequest both dereference it, so the extra must be present.
	 */
	private IntegralItem integralItem = null;
	//商品提示
	private TextView tipsTextView = null;
	/**
	 * Bottom bar whose visibility initData sets from type and status; it stays hidden until a
	 * detail response arrives.
	 */
	private LinearLayout buttomView = null;
	private DisplayImageOptions optionsPic = null;
	//type：会挂在intent值，me说明是兑换过的商品，不是其它的
	private String type = "";
	//商品状态
	private int status = 0;
	//当前商品兑换的数量
	private int exnum = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Requesting here rather than in onCreate reloads the details each time the screen comes
		// back to the front, for example after the login or phone-binding screen.
		sendDetailRequest();
	}

	@Override
	public void initViews() {
		optionsPic = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.lhyz_default_rect)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		CommonTitleUtil.initCommonTitle(this, "积分商城", null, false, true);
		eventImageView = (ImageView) findViewById(R.id.event_imageview);
		scoreTextView = (TextView) findViewById(R.id.score_textview);
		limnumTextView = (TextView) findViewById(R.id.limnum_textview);
		exnumTextView = (TextView) findViewById(R.id.exnum_textview);
		descriptionTextView = (TextView) findViewById(R.id.description_textview);
		tipsTextView = (TextView) findViewById(R.id.tips_textview);
		exchageButton = (Button) findViewById(R.id.exchange_button);
		buttomView = (LinearLayout) findViewById(R.id.buttom_view);
		buttomView.setVisibility(View.GONE);
	}
	
	/**
	 * Fills the views from integralItem plus the status and exnum fields set by detailHandler; an
	 * empty string leaves that view's previous text in place.
	 */
	private void initData() {
		if(integralItem != null) {
			String eventImageUrl = integralItem.getImageUrl();
			String score = integralItem.getScore();
			//限兑数量
			int limnum = integralItem.getLimitnum();
			String description = integralItem.getDescription();
			String tips = integralItem.getTips();
			
			if(!StringUtil.isEmpty(eventImageUrl)) {
				imageLoader.displayImage(eventImageUrl, eventImageView, optionsPic);
			}
			
			if(!StringUtil.isEmpty(score)) {
				scoreTextView.setText(score);
			}
			
			if(!StringUtil.isEmpty(description)) {
				descriptionTextView.setText(Html.fromHtml(description));
			}
			
			if(!StringUtil.isEmpty(tips)) {
				tipsTextView.setText(tips);
			}
			
			if(!StringUtil.isEmpty(type) && type.equals("me")) {
				buttomView.setVisibility(View.GONE);
			} else {
				// A limnum of 0 means no limit, so only the exchanged count is given a number.
				if(limnum == 0) {
					limnumTextView.setText(exnum + "已兑换");
					exnumTextView.setText("剩余人数不限");
				} else if(limnum > 0 && exnum > 0) {
					// Example: limnum 5 and exnum 3 show 3已兑换 and 剩余2人; exnum 5 or more falls to
					// the else branch and shows 剩余0人.
					if (limnum > 0 && exnum < limnum) {
						limnumTextView.setText(exnum + "已兑换");
						exnumTextView.setText("剩余" + (limnum - exnum)+ "人");
					} else {
						limnumTextView.setText(exnum + "已兑换");
						exnumTextView.setText("剩余" + 0 + "人");
					}
				} else{
					// With a positive limnum this is reached when exnum is 0, so the remainder
					// equals limnum, e.g. limnum 5 shows 剩余5人.
					limnumTextView.setText(exnum + "已兑换");
					exnumTextView.setText("剩余" + (limnum - exnum) + "人");
				} 
			}
			
			//商品的状态 1、可以兑换 2、已经兑换完了 3、已经兑换过，不能重复兑换 4、已经过期，不能兑换 
			if(status == 1) {
				//可以兑换
				buttomView.setVisibility(View.VISIBLE);
			} else if(status == 2) {
				//已经兑换完了
				showToast("该商品已经全部兑换完了");
				buttomView.setVisibility(View.GONE);
			} else if(status == 3) {
				//已经兑换过，不能重复兑换
				showToast("您已经兑换过该商品，不能重复兑换");
				buttomView.setVisibility(View.GONE);
			} else if(status == 4) {
				//已经过期，不能兑换
				showToast("该商品已经过期，不能兑换。");
				buttomView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void bindListener() {
		exchageButton.setOnClickListener(this);
		initPushLeftView();
	}

	@Override
	public int getActivityLayout() {
		return R.layout.integral_info_activity;
	}

	@Override
	public void initAdapter() {
	}

	@Override
	public void getBundle() {
		integralItem = (IntegralItem) getIntent().getSerializableExtra("integralItem");
		// getStringExtra gives null when the caller sets no type.
		type = getIntent().getStringExtra("type");
		getIntentPushFlagValue();
	}

	@Override
	public void onClick(View v) {
		// Order of checks: not logged in opens the login screen; logged in without a phone shows a
		// toast and opens the binding screen; otherwise the confirm dialog appears.
		if(v == exchageButton) {
			//兑换
			if(LoginUtil.isLogin(this)) {
				String telphone = LHYZApplication.getInstance().loginUserItem.getTelphone();
				if(!StringUtil.isEmpty(telphone)) {
					//当前登录的帐号已经绑定过手机
					//兑换
					exchange();
				} else {
					showToast("当前登录账号尚未绑定手机，请先绑定手机后才能进行下一步操作。");
					Intent intent = new Intent(this, BindTelphoneActivity.class);
					startActivity(intent);
				}
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Only the OK callback sends the exchange request; the cancel callback does nothing.
	 */
	private void exchange() {
		//提示用户
		CommonDialog dialog = new CommonDialog(this, "提示", "兑换此商品将扣除您" + integralItem.getScore() + "积分，确认要兑换吗？", new CommonDialog.CancelButton() {
			
			@Override
			public void click() {
			}
		}, new CommonDialog.OkButton() {
			@Override
			public void click() {
				sendExchageRequest();
			}
		});
		dialog.showDialog();
	}

	private NetHandler exchageHandler = new NetHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			// Dismissing here closes the progress dialog for every reply, success or failure,
			// before the message is dispatched.
			ProgressUtil.dismissProgressDialog();
			super.handleMessage(msg);
		}
		
		@Override
		public void onSuccess(Message msg) {
			showToast("兑换成功");
			// Closing the screen after a successful exchange returns the user to the previous
			// screen.
			finish();
		}

		@Override
		public void onFailed(String errCode, String errMsg, Message msg) {
			showToast(errMsg);
		}
	};

	/**
	 * 兑换数据
	 */
	private void sendExchageRequest() {
		// Non-cancelable so the dialog cannot be dismissed while the exchange is in flight.
		ProgressUtil.showProgressDialogNCancelable(this, "正在兑换积分...");
		Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
		reqMap.put("extype", "credit_mall");
		reqMap.put("phone", LHYZApplication.getInstance().loginUserItem.getTelphone());
		// The id is preferred and sid is the fallback, the same rule sendDetailRequest uses.
		if(!StringUtil.isEmpty(integralItem.getId())) {
			reqMap.put("resourceid", integralItem.getId());
		} else {
			reqMap.put("resourceid", integralItem.getSid());
		}
		
		//兑换的话需要告诉后台，兑换积分是多少
		reqMap.put("score", integralItem.getScore());
		HttpRequestUtil.sendHttpPostRequest(this, "credit/exchange", reqMap, CommentResp.class, exchageHandler);
	}

	private NetHandler detailHandler = new NetHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.dismissProgressDialog();
			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(Message msg) {
			IntegralDetailResp resp = (IntegralDetailResp)msg.obj;
			IntegralItem item = resp.getItem();
			// A null item leaves the previous data and views untouched.
			if(item != null) {
				// Per-item values sit in resp.other under a key built from the id, e.g. id 12
				// gives creditgood12.
				integralItem = item;
				//判断兑换是否已经结束，如果兑换结束，就提示用户
				status = JsonUtils.getOtherIntValue(resp.other, "creditgood" + item.getId(), "status");
				//返回的兑换数量
				exnum = JsonUtils.getOtherIntValue(resp.other, "creditgood" + item.getId(), "exnum");
				initData();
			}
		}

		@Override
		public void onFailed(String errCode, String errMsg, Message msg) {
			showToast(errMsg);
		}
	};
	
	private void sendDetailRequest() {
		// Cancelable, unlike the exchange dialog; detailHandler dismisses it when the reply
		// arrives.
		ProgressUtil.showProgressDialog(this, "正在加载数据...");
		Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
		if(!StringUtil.isEmpty(integralItem.getId())) {
			reqMap.put("id", integralItem.getId());
		} else {
			reqMap.put("id", integralItem.getSid());
		}
		HttpRequestUtil.sendHttpPostRequest(this, "mall/detail", reqMap, IntegralDetailResp.class, detailHandler);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		super.lauchApp();
	}
}
