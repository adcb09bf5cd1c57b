/*
 * Fetches the bicycle usage notes with a POST to "bicycle/usenotice" when the activity is created,
 * and shows the returned HTML in a WebView. sendRequest opens a progress dialog and hands the
 * handler to HttpRequestUtil. handleMessage closes the dialog for every result code, then renders
 * the note on 1000 or shows a toast for failure codes. Before rendering, img tags are rewritten so
 * images cannot exceed the page width.
 */
package com.syvafen.lhyz.ui.bicycle;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Toast;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.response.BicycleUserNoteResp;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自行车注意事项界面
 */
public class BicycleUseNotesActivity extends BaseActivity 
{
	/** 自行车注意事项信息 */
	private WebView txtUseNotes;
	/** 参数Map */
	private HashMap<String, Object> paramHashMap = new HashMap<String, Object>();
	/** 消息处理的handler */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			// Dismissing before the switch closes the dialog whatever code arrives.
			ProgressUtil.dismissProgressDialog();// 关闭进度条
			switch (msg.what)
			{
			case 1000:// 响应成功
				// A code-1000 message whose obj is not a BicycleUserNoteResp is dropped without
				// rendering or a toast.
				if (msg.obj != null && msg.obj instanceof BicycleUserNoteResp)
				{
					BicycleUserNoteResp resp = (BicycleUserNoteResp) msg.obj;
					handleDate(resp.userNote);
				}
				break;
			case 500:
				Toast.makeText(mContext, R.string.network_connect_fail, Toast.LENGTH_SHORT).show();
				break;
			case 2000:
				Toast.makeText(mContext, R.string.network_timeout, Toast.LENGTH_SHORT).show();
				break;
			case -1:// 系统异常
				Toast.makeText(mContext, R.string.system_error, Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(mContext, R.string.system_error, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initParamsMap();
		// Runs once per onCreate, and the result comes back later through handler.
		sendRequest();
	}
	
	@Override
	public void initViews() 
	{
		CommonTitleUtil.initCommonTitle(this, getString(R.string.bicycle), 0, false, true);
		txtUseNotes = (WebView) findViewById(R.id.lhyz_bike_use_notes_msg);
	}

	@Override
	public void initAdapter() {}

	@Override
	public void bindListener() {}

	@Override
	public int getActivityLayout() {
		return R.layout.lhyz_bicycle_use_notes_activity;
	}

	@Override
	public void getBundle() {}

	/**
	 * 将注意事项内容显示到WebView中
	 */
	private void handleDate(String userNote) 
	{
		// Notes containing "<img" get their image tags rewritten. Other non-empty notes are shown
		// as-is, and an empty note shows a placeholder string in a smaller 14px font.
		if (!StringUtil.isEmpty(userNote) && userNote.contains("<img"))
		{
			txtUseNotes.loadDataWithBaseURL("file:///android_asset/", 
					"<div style=\"color:#585858;font-size:16px;padding-top:10px;max-width:100%;\">" + 
							dealImgStr(userNote) + "</div></body>", "text/html", "UTF-8","");
		}else 
		{
			if (!StringUtil.isEmpty(userNote))
			{
				txtUseNotes.loadDataWithBaseURL("file:///android_asset/", 
						"<div style=\"color:#585858;font-size:16px;padding-top:10px;max-width:100%;\">" + 
								userNote + "</div></body>", "text/html", "UTF-8","");
			}else //数据为空
			{
				txtUseNotes.loadDataWithBaseURL("file:///android_asset/", 
						"<div style=\"color:#585858;font-size:14px;padding-top:10px;max-width:100%;\">" + 
								getString(R.string.lhyz_shop_intr_nothing) + "</div></body>", "text/html", "UTF-8","");
			}
		}
	}
	
	/**
	 * 将 img 标签替换为限制最大宽度的 img 标签
	 */
	private String dealImgStr(String img){
		if(img.contains("<img")) {
			String srcString = "";

			HashMap<String,String> urlMap = new HashMap<String,String>();

			// 获取到所有的 img 标签
			String regExImg = "<[Ii]mg([^>]*)>";
			// The pattern matches a whole tag, and group() returns it, for example <img
			// src="a.png" alt="x">.
			Pattern p = Pattern.compile(regExImg);
			Matcher m = p.matcher(img);

			while (m.find()) {
				srcString = m.group();

				//获取 src 的正则
				String regExSrc = "[Ss]rc=\"(.+?)\"";
				String replaceSrc = "";
				Pattern p1 = Pattern.compile(regExSrc);
				Matcher m1 = p1.matcher(srcString);
				while (m1.find()) {
					// That example becomes <img style="max-width:100%;" src="a.png"/>, so other
					// attributes are dropped. A tag without a double-quoted src gets no entry and
					// stays unchanged. If a tag has several src matches, the last one wins.
					replaceSrc = "<img style=\"max-width:100%;\" "+m1.group()+"/>";
					//得到了所有需要的字符串
					urlMap.put(srcString, replaceSrc);
				}
			}
			//遍历键值
			Set<String> set = urlMap.keySet();
			Iterator<String> iter = set.iterator();
			while(iter.hasNext()){
				String str = iter.next();
				img = img.replace(str, urlMap.get(str));
			}
			return img;
		}else{
			return img;
		}
	}
	
	/**
	 * 初始化参数Map
	 */
	private void initParamsMap()
	{
	}
	
	/**
	 * 发送注意事项请求
	 */
	private void sendRequest()
	{
		// The dialog stays up until handleMessage receives any result.
		ProgressUtil.showProgressDialog(mContext, getString(R.string.loading));
		HttpRequestUtil.sendHttpPostRequest(mContext, "bicycle/usenotice",paramHashMap, BicycleUserNoteResp.class, handler);
	}
}
