/*
 * Shows one past exchange, passed in the intent as a MyExchangeItem, without making any network
 * request. getBundle stores the extra, and initViews builds the image options, binds the views and
 * calls initData. So the extra must already be stored when initViews runs, or nothing appears.
 * Image, score, shop name, description and tips come from the nested detailItem, while the
 * deduction amount and exchange time come from the record itself.
 */
package com.syvafen.lhyz.ui.personal.integral;

import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.MyExchangeDetailItem;
import com.syvafen.lhyz.logic.model.MyExchangeItem;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.LogX;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.TimeUtil;
import com.syvafen.lhyz.widget.NetHandler;

/**
 * 功能描述：
 * 积分商城兑换详情
 */
public class MyExchangeDetailActivity extends BaseActivity implements View.OnClickListener {
	//商品图片
	private ImageView eventImageView = null;
	//商品积分
	private TextView scoreTextView = null;
	//抵扣金额
	private TextView limnumTextView = null;
	//商品描述
	private TextView descriptionTextView = null;

	private MyExchangeItem integralItem = null;
	//商品提示
	private TextView tipsTextView = null;
	private DisplayImageOptions optionsPic = null;
	/**
	 * Shop name and exchange-time labels, filled only when their values are non-empty.
	 */
	private TextView txtShopName,txtExchangeTime;

	private NetHandler exchageHandler = new NetHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.dismissProgressDialog();
			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(Message msg) {
			showToast("兑换成功");
			finish();
		}

		@Override
		public void onFailed(String errCode, String errMsg, Message msg) {
			showToast(errMsg);
		}
	};

	@Override
	public void initViews() {
		optionsPic = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.lhyz_default_rect)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();

		CommonTitleUtil.initCommonTitle(this, "我的兑换", null, false, true);
		eventImageView = (ImageView) findViewById(R.id.event_imageview);
		scoreTextView = (TextView) findViewById(R.id.score_textview);
		limnumTextView = (TextView) findViewById(R.id.limnum_textview);
		txtShopName = (TextView) findViewById(R.id.shop_name_textview);
		txtExchangeTime = (TextView) findViewById(R.id.exchange_time_textview);
		descriptionTextView = (TextView) findViewById(R.id.description_textview);
		tipsTextView = (TextView) findViewById(R.id.tips_textview);
		// Runs last in initViews because initData writes to every view bound above and uses
		// optionsPic.
		initData();
	}
	
	private void initData() {
		if(integralItem != null) {
			// Without detailItem nothing is filled, even though mount and exchangeTime sit on the
			// record itself.
			if(integralItem.detailItem != null){
				MyExchangeDetailItem detailItem = integralItem.detailItem;
				String eventImageUrl = detailItem.shopUrl;
				String score = detailItem.score;
				//抵扣金额
				String mount = integralItem.mount;
				//商店名称
				String shopName = detailItem.shopName;
				//兑换时间
				String exchangeTime = integralItem.exchangeTime;
				String description = detailItem.description;
				String tips = detailItem.tips;

				if(!StringUtil.isEmpty(eventImageUrl)) {
					imageLoader.displayImage(eventImageUrl, eventImageView, optionsPic);
				}

				if(!StringUtil.isEmpty(score)) {
					scoreTextView.setText(score);
				}
				
				// Example: mount 12.5 shows 抵扣金额: 12.5元; 0, 0.00, an empty value or text that does
				// not parse shows 无抵扣.
				if(!StringUtil.isEmpty(mount) && !isDigitalZero(mount)) {
					limnumTextView.setText("抵扣金额: " + mount + "元");
				} else {
					limnumTextView.setText("无抵扣");
				}
				
				if(!StringUtil.isEmpty(shopName)) {
					txtShopName.setText(shopName);
				}
	
				if(!StringUtil.isEmpty(exchangeTime)) {
					txtExchangeTime.setText("兑换时间: " + TimeUtil.formatPHPTime(exchangeTime));
				}
				
				// Empty description and tips show placeholder text rather than being left unset.
				if(!StringUtil.isEmpty(description)) {
					descriptionTextView.setText(Html.fromHtml(description));
				} else {
					descriptionTextView.setText("暂无描述");
				}
	
				if(!StringUtil.isEmpty(tips)) {
					tipsTextView.setText(tips);
				} else {
					tipsTextView.setText("暂无提示");
				}
			}
		}
	}
	
	/**
	 * 功能描述：
	 * 通过字符判断价格是不是0，无法解析时也按0处理
	 */
	private boolean isDigitalZero(String price) {
		// Double.valueOf accepts forms such as 0.00, -0 or 1e2; the first two compare equal to 0
		// and give true, while 1e2 gives false.
		boolean isZero = true;
		try {
			double flag = 0;
			double parseDouble = Double.valueOf(price);
			flag = 1.0 * parseDouble;
			if(flag == 0) {
				isZero = true;
			} else {
				isZero = false;
			}
		} catch (Exception e) {
			// Parse errors are only logged, including the NullPointerException from null input,
			// and isZero keeps its initial true.
			LogX.getInstance().d("===MyExchangeDetailActivity===", e.toString());
		}
		return isZero;
	}

	@Override
	public void bindListener() {
	}

	@Override
	public int getActivityLayout() {
		return R.layout.my_exchange_detail_info_activity;
	}

	@Override
	public void initAdapter() {
	}

	@Override
	public void getBundle() {
		// The cast needs the extra to be a MyExchangeItem, which MyExchageActivity puts under this
		// key.
		integralItem = (MyExchangeItem) getIntent().getSerializableExtra("integralItem");
	}

	@Override
	public void onClick(View v) {
	}

}
