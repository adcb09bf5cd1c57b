/*
 * Turns an incoming push message into an Activity launch. setPushMsgItem starts from a MessageItem
 * and setPushJsonObject from a JSON string; both fill the shared pushMsgItem field and then switch
 * on its linktype. A linktype of 0 opens the message info screen, 1 opens the in-app browser at
 * url, and 2 picks a detail screen from itemtype and detailtype, falling back to the message info
 * screen when no pair matches. The JSON path tags every launched intent with the pushFlag extra
 * set to PUSHFLAG, while the MessageItem path sets that extra to an empty string. A linktype
 * outside 0 to 2 launches nothing.
 */
package com.syvafen.lhyz.service.baidupush;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.syvafen.lhyz.brower.ui.XweiBrowerActivity;
import com.syvafen.lhyz.logic.model.EventItem;
import com.syvafen.lhyz.logic.model.IntegralItem;
import com.syvafen.lhyz.logic.model.MessageItem;
import com.syvafen.lhyz.ui.activities.ActivitiesDetailActivity;
import com.syvafen.lhyz.ui.merchant.MerchantDetailActivity;
import com.syvafen.lhyz.ui.news.NewsDetailWebViewActivity;
import com.syvafen.lhyz.ui.news.NewsImagesActivity;
import com.syvafen.lhyz.ui.personal.MessageInfoActivity;
import com.syvafen.lhyz.ui.personal.event.EventDetailActivity;
import com.syvafen.lhyz.ui.personal.integral.IntegralDetailActivity;
import com.syvafen.lhyz.util.JsonUtils;
import com.syvafen.lhyz.util.LogX;

public class BaiduPushMessageProcessManager {

	/**
	 * Created on the first getIntance call and then kept in this static field; the constructor is
	 * private, so getIntance is the only way to obtain it.
	 */
	private static BaiduPushMessageProcessManager instance = null;
	/**
	 * One item is reused and overwritten by setPushMsgItem, while each JSON push starts from a
	 * fresh item. Fields that a path does not set keep their values from the previous message.
	 */
	private BaiduPushMsgItem pushMsgItem = null;
	/**
	 * Used both as the extra key and, on the JSON path, as its value, so a receiver sees
	 * "pushFlag" for JSON pushes and "" for MessageItem pushes.
	 */
	public static final String PUSHFLAG = "pushFlag";

	public static BaiduPushMessageProcessManager getIntance() {
		if (instance == null) {
			instance = new BaiduPushMessageProcessManager();
		}
		return instance;
	}

	private BaiduPushMessageProcessManager() {

	}

	/**
	 * 设置推送消息
	 * @param context
	 * @param pushItem
	 */
	public void setPushMsgItem(Context context, MessageItem pushItem) {
		// All eight fields are overwritten here, so on this path nothing from an earlier message
		// survives in the reused item.
		pushMsgItem = setPushMsgItem2Item(pushItem, pushMsgItem);
		// No default branch: any linktype other than 0, 1 or 2 returns without starting an
		// Activity.
		switch (pushMsgItem.linktype) {
		case BaiduPushMsgItem.LINKTYPE_0:
			jumpNoChain2MsgInfo(context, pushMsgItem, "");
			break;
		case BaiduPushMsgItem.LINKTYPE_1:
			jumpWChain2Browe(context, pushMsgItem, "");
			break;
		case BaiduPushMsgItem.LINKTYPE_2:
			jumpNChain2DetailPage(context, pushMsgItem, "");
			break;
		}
	}

	/***
	 * 通过json方式
	 */
	public void setPushJsonObject(Context context, String messageTitle,String json) {
		// The JSON supplies neither title nor date. The title comes from the argument, and date
		// stays unset on the fresh item.
		pushMsgItem = setPushMsg2Item(json, null);
		pushMsgItem.title = messageTitle;
		switch (pushMsgItem.linktype) {
		case BaiduPushMsgItem.LINKTYPE_0:
			jumpNoChain2MsgInfo(context, pushMsgItem, PUSHFLAG);
			break;
		case BaiduPushMsgItem.LINKTYPE_1:
			jumpWChain2Browe(context, pushMsgItem, PUSHFLAG);
			break;
		case BaiduPushMsgItem.LINKTYPE_2:
			jumpNChain2DetailPage(context, pushMsgItem, PUSHFLAG);
			break;
		}
	}

	/**
	 * 根据链接类型(性质)跳转
	 * 
	 * @param context
	 */
	private void jumpNChain2DetailPage(Context context,
			BaiduPushMsgItem pushMsgItem, String pushFlag) {
		// Only the itemtype and detailtype pairs handled below start a detail screen and return;
		// anything else, such as news with detailtype "1" or event with a null detailtype, reaches
		// the final call that opens the message info screen instead. The itemtypes "business" and
		// "credit_mall" ignore detailtype.
		if (BaiduPushMsgItem.NEWS.equals(pushMsgItem.itemtype)) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				    Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("newsId", pushMsgItem.itemid);
			// Concatenating with "" turns a null detailtype into the string "null" rather than a
			// null extra.
			intent.putExtra("newsType", pushMsgItem.detailtype + "");
			intent.putExtra(PUSHFLAG, pushFlag);
			if (BaiduPushMsgItem.DETAILTYPE_2.equals(pushMsgItem.detailtype)) { // 详情类型（新闻详情为2,图库为3）
				intent.setClass(context, NewsDetailWebViewActivity.class);
				context.startActivity(intent);
				return;
			} else if (BaiduPushMsgItem.DETAILTYPE_3.equals(pushMsgItem.detailtype)) {
				intent.setClass(context, NewsImagesActivity.class);
				context.startActivity(intent);
				return;
			}
		} else if (BaiduPushMsgItem.SHOP.equals(pushMsgItem.itemtype)) {
			Intent intent = new Intent(context, MerchantDetailActivity.class);
			Bundle bundle = new Bundle();
			// The shop id travels as an int, so an itemid of "" or "12a" arrives as 0 (see
			// parseString2Int).
			bundle.putInt("shopId", parseString2Int(pushMsgItem.itemid));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				    Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(bundle);
			intent.putExtra(PUSHFLAG, pushFlag);
			context.startActivity(intent);
			return;
		} else if (BaiduPushMsgItem.EVENT.equals(pushMsgItem.itemtype)) {
			if (BaiduPushMsgItem.DETAILTYPE_2.equals(pushMsgItem.detailtype)) {
				Intent intent = new Intent(context,
						ActivitiesDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					    Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("eventId", pushMsgItem.itemid);
				intent.putExtra(PUSHFLAG, pushFlag);
				context.startActivity(intent);
				return;
			} else if (BaiduPushMsgItem.DETAILTYPE_3.equals(pushMsgItem.detailtype)) {
				Intent intent = new Intent(context,
						EventDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					    Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The EventItem carries only the id; the receiving screen gets no other event data
				// from the push.
				EventItem eventItem = new EventItem();
				eventItem.setId(pushMsgItem.itemid);
				intent.putExtra("eventItem", eventItem);
				intent.putExtra("event_type", "friend");
				intent.putExtra(PUSHFLAG, pushFlag);
				context.startActivity(intent);
				return;
			}
		} else if (BaiduPushMsgItem.CREDIT_MALL.equals(pushMsgItem.itemtype)) {
			Intent intent = new Intent(context,
					IntegralDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK	|
				    Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// As with events, only the id is set on the item passed along.
			IntegralItem integralItem = new IntegralItem();
			integralItem.setId(pushMsgItem.itemid);
			intent.putExtra("integralItem", integralItem);
			intent.putExtra(PUSHFLAG, pushFlag);
			context.startActivity(intent);
			return;
		}

		// 如果没有符合其条件的，直接跳转到消息页面
		jumpNoChain2MsgInfo(context, pushMsgItem, pushFlag);

	}

	/**
	 * Returns 0 for null or empty input and for any text Integer.valueOf rejects, logging the
	 * exception in the last case; "42" gives 42, while "42x" and "3000000000" (past the int range)
	 * both give 0.
	 */
	private int parseString2Int(String str) {
		if (!TextUtils.isEmpty(str)) {
			try {
				return Integer.valueOf(str);
			} catch (Exception e) {
				LogX.getInstance().e("===BaiduPushMessageProcessManager===", e.toString());
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	 * 跳转到无链接消息页面
	 * 
	 * @param context
	 * @param pushMsgItem
	 */
	private void jumpNoChain2MsgInfo(Context context,
			BaiduPushMsgItem pushMsgItem, String pushFlag) {
		// Rebuilds a MessageItem from title, content and date so the message info screen can show
		// the push text; the type extra is always 0 here.
		Intent intent = new Intent();
		MessageItem messageItem = new MessageItem();
		messageItem.setTitle(pushMsgItem.title);
		messageItem.setContent(pushMsgItem.content);
		messageItem.setDate(pushMsgItem.date);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
			    Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, MessageInfoActivity.class);
		intent.putExtra("messageItem", messageItem);
		intent.putExtra("type", 0);
		intent.putExtra(PUSHFLAG, pushFlag);
		context.startActivity(intent);
	}

	/**
	 * 外链方式处理,到浏览器页面
	 * 
	 * @param context
	 * @param pushMsgItem
	 */
	private void jumpWChain2Browe(Context context,
			BaiduPushMsgItem pushMsgItem, String pushFlag) {
		Intent intent = new Intent();
		String url = pushMsgItem.url;
		if (!(url.startsWith("http://") || url
				.startsWith("https://"))) {
			url = "http://" + url;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
			    Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, XweiBrowerActivity.class);
		intent.setData(Uri.parse(url));
		intent.putExtra(PUSHFLAG, pushFlag);
		context.startActivity(intent);
	}

	/**
	 * 设置推送消息参数
	 * 
	 * @param msgItem
	 * @param pushMsgItem
	 * @return
	 */
	private BaiduPushMsgItem setPushMsgItem2Item(MessageItem msgItem,
			BaiduPushMsgItem pushMsgItem) {
		// Reuses the caller's item when one is given, creating one only when the field is still
		// null on the first call.
		if (pushMsgItem == null) {
			pushMsgItem = new BaiduPushMsgItem();
		}
		pushMsgItem.linktype = msgItem.linktype;
		pushMsgItem.url = msgItem.url;
		pushMsgItem.content = msgItem.getContent();
		pushMsgItem.itemtype = msgItem.itemtype;
		pushMsgItem.itemid = msgItem.itemid;
		pushMsgItem.detailtype = msgItem.detailtype;
		pushMsgItem.title = msgItem.getTitle();
		pushMsgItem.date = msgItem.getDate();
		return pushMsgItem;
	}

	/**
	 * linktype(链接类型)为 0(无链接),1(外链),2(内链)类型 itemtype(单项类型)为news,business,event,credit_mall
	 */
	private BaiduPushMsgItem setPushMsg2Item(String msgItem,
			BaiduPushMsgItem pushMsgItem) {
		if (pushMsgItem == null) {
			pushMsgItem = new BaiduPushMsgItem();
		}
		// Each field is looked up by the matching key constant of BaiduPushMsgItem; the raw JSON
		// string is passed to every lookup rather than parsed once.
		pushMsgItem.linktype = JsonUtils.getJsonIntValue(msgItem, BaiduPushMsgItem.LINKTYPE);
		pushMsgItem.url = JsonUtils.getJsonStringValue(msgItem, BaiduPushMsgItem.URL);
		pushMsgItem.content = JsonUtils.getJsonStringValue(msgItem, BaiduPushMsgItem.CONTENT);
		pushMsgItem.itemtype = JsonUtils.getJsonStringValue(msgItem, BaiduPushMsgItem.ITEMTYPE);
		pushMsgItem.itemid = JsonUtils.getJsonStringValue(msgItem, BaiduPushMsgItem.ITEMID);
		pushMsgItem.detailtype = JsonUtils.getJsonStringValue(msgItem, BaiduPushMsgItem.DETAILTYPE);
		return pushMsgItem;
	}
	
}
