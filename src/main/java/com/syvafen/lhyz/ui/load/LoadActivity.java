/*
 * Shows a splash screen for five seconds, then sends the user to the guide screen on the first
 * launch or to the main screen after that. The ad image shown here comes from a file cached on an
 * earlier run, and the ad request made now only refreshes that cache and the stored link and title
 * for the next launch. The clickAdImage and isBack flags tell the delayed task whether a tap or
 * the back key already decided what happens next. The stored preference keys link the response
 * handler, downloadImage and initLoadImageView across launches.
 */
package com.syvafen.lhyz.ui.load;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.brower.ui.XweiBrowerActivity;
import com.syvafen.lhyz.logic.global.GlobalVariable;
import com.syvafen.lhyz.logic.initialize.InitManager;
import com.syvafen.lhyz.logic.model.AdItem;
import com.syvafen.lhyz.logic.model.response.AdListResp;
import com.syvafen.lhyz.logic.model.response.CommonResp;
import com.syvafen.lhyz.service.baidupush.BaiduPushUtil;
import com.syvafen.lhyz.ui.kinds.KindsMainActivity;
import com.syvafen.lhyz.util.FileCacheManager;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.SharedPreferencesUtil;
import com.syvafen.lhyz.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 启动页面，检查用户是否第一次安装应用，并获取广告图片，同时判断是否进入广告
 */
public class LoadActivity extends Activity {  
	/**
	 * 广告图片下载链接
	 */
	private String imageUrl="";
	/**
	 * 广告图片显示
	 */
	private ImageView loadImageView=null;
	/**
	 * 广告点击跳过
	 */
	private TextView skipTextView=null;
	/**
	 * 是否点击跳过
	 */
	private boolean clickAdImage=false;
    
    /**
     * Receives the ad request result on the main thread; code 1000 carries the parsed AdListResp,
     * while 2000, 500 and -1 only show the timeout, network or system error message.
     */
    private Handler loadHandler=new Handler(){
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 1000:
    			if(msg.obj!=null){
    				AdListResp adListResp=(AdListResp) msg.obj;
    				String error=adListResp.getError();
    				if(error.equals("200")){
    					List<AdItem> list=adListResp.getAdItems();
    					if(!ListUtil.isEmpty(list)){
    						// Only the first ad in the list is used.
    						AdItem adImage=list.get(0);
    						if(adImage!=null){
    							imageUrl=adImage.getImage();
    							String adUrl=adImage.getAdUrl();
    							String title=adImage.getTitle();
    							if(!TextUtils.isEmpty(imageUrl)){
    	    						// The stored URL is the one whose image was last downloaded
    	    						// completely.
    	    						String url=SharedPreferencesUtil.getSharedPreferences(LoadActivity.this,
    	    								"sp_key_load_image_url", "");
    	    						if(!TextUtils.isEmpty(url)){
    	    							String path=FileCacheManager.getImagePath(url);
    	    							File file=new File(path);
    	    							// Same URL as before but the cached file is missing, so it
    	    							// is fetched again; for example, a stored and current URL
    	    							// both equal to A with no file on disk triggers a
    	    							// download, while a new URL B skips this block and is
    	    							// handled below.
    	    							if(file!=null&&!file.exists()&&imageUrl.equals(url)){
    	    								// The download runs on its own thread because this
    	    								// handler runs on the main thread.
    	    								new Thread(new Runnable() {
    											@Override
    											public void run() {
    												downloadImage(imageUrl);
    											}
    										}).start();
    	    							}
    	    						}
    	    						// This cannot overlap the block above, which needs equal URLs;
    	    						// an empty stored URL on a first run always lands here.
    	    						if(!imageUrl.equals(url)){
    	    							new Thread(new Runnable() {
											@Override
											public void run() {
												downloadImage(imageUrl);
											}
										}).start();
    	    						}
    							}
    							String url1=SharedPreferencesUtil.getSharedPreferences(LoadActivity.this,
    									"sp_key_web_url", "");
    							// Link and title are rewritten together only when the link
    							// changes, so a new title under an unchanged link is not saved.
    							if(!url1.equals(adUrl)){
    								SharedPreferencesUtil.saveSharedPreferences(LoadActivity.this,
    										"sp_key_web_url", adUrl);
    								SharedPreferencesUtil.saveSharedPreferences(LoadActivity.this,
    										"sp_key_web_title", title);
    							}
    						}
    					}
    				}else if("5011".equals(error)){
    					// Code 5011 empties all three ad keys, so the next launch shows the
    					// default background and a tap on it does nothing.
    					SharedPreferencesUtil.saveSharedPreferences(LoadActivity.this,
    							"sp_key_web_url", "");
    					SharedPreferencesUtil.saveSharedPreferences(LoadActivity.this,
    							"sp_key_web_title", "");
    					SharedPreferencesUtil.saveSharedPreferences(LoadActivity.this,
    							"sp_key_load_image_url", "");
    				}
    			}else{
    				// A null result is treated as a system error.
    				Toast.makeText(LoadActivity.this, R.string.system_error, Toast.LENGTH_SHORT).show();
    			}
    			break;
    		case 2000:
    			Toast.makeText(LoadActivity.this, R.string.network_timeout, Toast.LENGTH_SHORT).show();
    			break;
    		case 500:
    			Toast.makeText(LoadActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
    			break;
    		case -1:
    			Toast.makeText(LoadActivity.this, R.string.system_error, Toast.LENGTH_SHORT).show();
    			break;
    		}
    	}
    };
    
	/**
	 * 是否点击返回
	 */
    private boolean isBack=false;
    /**
     * 设置偏好配置
     */
	private SharedPreferences sharedPreferences = null;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        setContentView(R.layout.load);
        GlobalVariable.currentActivity=this;
        loadImageView=(ImageView) findViewById(R.id.load_imageview);
        skipTextView=(TextView) findViewById(R.id.skip_textview);
        // The view is filled from the cache before the request goes out, so this launch shows the
        // ad downloaded earlier.
        initLoadImageView();
		initBaiduPush();
        loadRequest();
        // After 5000 ms the client is initialised and the next screen is chosen; the activity
        // finishes in every case, including after a back press.
        new Handler().postDelayed(new Runnable() {				
			@Override
			public void run() {
                InitManager.getInstance().initClient(LoadActivity.this);
                // A back press during the wait means no next screen is started.
                if(!isBack){//表明不是返回退出
                	SharedPreferences sharedPreferences =getSharedPreferences("guide_view_preference_flag", 0);
               	 	// The flag defaults to true, so a fresh install sees the guide once and the
               	 	// flag is then written as false.
               	 	Boolean isFirst = sharedPreferences.getBoolean("guide_view_preference_flag", true);
               	 	if(isFirst) {
               	 		SharedPreferences.Editor editor = sharedPreferences.edit();
               	 		editor.putBoolean("guide_view_preference_flag", false);
               	 		editor.commit();
               	 		Intent intent = new Intent(LoadActivity.this,GuideViewActivity.class);
        		    	startActivity(intent);	          	          	 		
               	 	} else {//判断用户是否点击广告图片
               	 		// If the skip text or the ad already started a screen, the timer must not
               	 		// start a second one.
               	 		if(!clickAdImage){
               	 			Intent intent = new Intent(LoadActivity.this,KindsMainActivity.class);
        		    		startActivity(intent);	               	 			
               	 		}
               	 	}
                }
				finish();
            }
    	}, 5000);
        // Skip makes the timer's choice early. In the first-launch branch the activity is not
        // finished here; the timer later finds the flag false and clickAdImage true, so it starts
        // nothing and just finishes.
        skipTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SharedPreferences sharedPreferences =getSharedPreferences("guide_view_preference_flag", 0);
           	 	Boolean isFirst = sharedPreferences.getBoolean("guide_view_preference_flag", true);
           	 	if(isFirst) {
           	 		clickAdImage=true;
           	 		SharedPreferences.Editor editor = sharedPreferences.edit();
           	 		editor.putBoolean("guide_view_preference_flag", false);
           	 		editor.commit();
           	 		Intent intent = new Intent(LoadActivity.this,GuideViewActivity.class);
    		    	startActivity(intent);	          	          	 		
           	 	} else {
           	 		clickAdImage=true;
           	 		Intent intent = new Intent(LoadActivity.this,KindsMainActivity.class);
    		    	startActivity(intent);
    		    	finish();
           	 	}
			}			
		});
    }
    
    private void loadRequest(){
    	Map<String, Object> requestMap=new HashMap<String, Object>();
		requestMap.put("position", "0");
    	// Results come back through loadHandler.
    	HttpRequestUtil.sendHttpPostRequest(this, "adv/getadv", requestMap, AdListResp.class, loadHandler);
    }
    
	/**
	 * 初始化百度推送
	 */
	private void initBaiduPush() {
		// The stored push user id is sent to the server as the device token only when it is not
		// empty; the reply goes to a plain Handler and is not read.
		BaiduPushUtil.userId = BaiduPushUtil.getLogText(getApplicationContext());
		if (!TextUtils.isEmpty(BaiduPushUtil.userId)) {
			Map<String, Object> requestMap=new HashMap<String, Object>();
			requestMap.put("device_type", "android");
			requestMap.put("devicetoken", BaiduPushUtil.userId);
			HttpRequestUtil.sendHttpPostRequest(this, "updata/device", requestMap, CommonResp.class, new Handler());
		}
		sharedPreferences = getSharedPreferences("setting_prefence", MODE_APPEND);
		// Push starts, with location reporting, while share_my_location is "0", its default; any
		// other value stops push and unbinds the device.
		if(sharedPreferences.getString("share_my_location", "0").equals("0")){
			PushManager.startWork(getApplicationContext(),
					0,
					BaiduPushUtil.getMetaValue(this, "api_key"));	
			PushManager.enableLbs(getApplicationContext());
		} else {
			PushManager.stopWork(getApplicationContext());
		    PushManager.unbind(getApplicationContext());			
		}
	}
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// Every back key event, down or up, marks the exit as a back press; the event still goes
    	// on to normal handling.
    	if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
    		isBack=true;
    	}
    	return super.dispatchKeyEvent(event);
    }
    
    /**
     * 初始化广告显示
     */
    private void initLoadImageView(){
    	String url=SharedPreferencesUtil.getSharedPreferences(LoadActivity.this, "sp_key_load_image_url", "");
        final String webUrl=SharedPreferencesUtil.getSharedPreferences(this, "sp_key_web_url", "");
    	final String title=SharedPreferencesUtil.getSharedPreferences(this, "sp_key_web_title", "");
    	// The bundled background is used when no ad URL is stored, when the cached file is gone,
    	// or when its path lacks one of the four image extensions.
    	if(TextUtils.isEmpty(url)){
    		loadImageView.setImageResource(R.drawable.loading_bg);
    	}else{
    		String path=FileCacheManager.getImagePath(url);
    		File file=new File(path);
    		if(file!=null&&file.exists()){
    			if(path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".bmp")){
    				loadImageView.setImageBitmap(BitmapFactory.decodeFile(path));
    			}else{
    				loadImageView.setImageResource(R.drawable.loading_bg);
    			}
    		}else{
    			loadImageView.setImageResource(R.drawable.loading_bg);
    		}
    	}
    	loadImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a stored link the tap is ignored and the timer goes on as usual.
				if (StringUtil.isEmpty(webUrl)){
					return;
				}
				// Setting this stops the pending timer from opening a second screen.
				clickAdImage=true;
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(LoadActivity.this, XweiBrowerActivity.class);
				intent.setData(Uri.parse(webUrl));
				intent.putExtra("title", title);
				intent.putExtra("flag", "load");
				startActivity(intent);
				finish();
		   }
		});
    }
    
    /**
	 * 下载图片
	 * @param saveUrl 图片下载链接
	 */
	private void downloadImage(String saveUrl){
		String pathName = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		HttpURLConnection con = null;
		try {
			//建立网络链接，下载
			URL url = new URL(saveUrl);
			con = (HttpURLConnection) url.openConnection();
			// Waits at most 5 s to connect and 15 s between reads.
			con.setConnectTimeout(5 * 1000);
			con.setReadTimeout(15 * 1000);
			if (con.getInputStream() != null) {
				bis = new BufferedInputStream(con.getInputStream());
				//清除本地图片缓存
				FileCacheManager.cleanDir("/mnt/sdcard/com.syvafen.lhyz/Cache/");
				pathName = FileCacheManager.getImagePath(saveUrl);
				//根据图片下载连接，本地文件存储为文件名创建文件
				File imageFile = new File(pathName);
				FileOutputStream fos = new FileOutputStream(imageFile);
				bos = new BufferedOutputStream(fos);
				byte[] buffer=new byte[1024];
				int len = 0;
				while((len=bis.read(buffer))!=-1){
					bos.write(buffer, 0, len);
					bos.flush();
				}
				// The URL is stored only after the whole file is copied, so an interrupted
				// download keeps the previous URL; the next response then sees a different URL and
				// downloads again.
				SharedPreferencesUtil.saveSharedPreferences(this, "sp_key_load_image_url", saveUrl);
			}
		} catch (Exception e) {
			// Errors are only printed, and the stored URL stays as it was.
			e.printStackTrace();
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (bos != null) {
					bos.close();			
				}
				if (con != null) {
					con.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent records time spent on this
		// screen.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
