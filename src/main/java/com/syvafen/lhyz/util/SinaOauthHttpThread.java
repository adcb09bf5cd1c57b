/*
 * Runnable that trades a Weibo OAuth2 authorization code for an access token by POSTing to the
 * token endpoint. It blocks on network I/O, so it is meant to run off the main thread. On HTTP 200
 * it parses uid, access_token and expires_in, fills the given or a new Oauth2AccessToken, and
 * saves it through AccessTokenKeeper. It then sends 0 to oAuthHandler and 1 to uiHandler. Any
 * other status, and any caught protocol, parse, I/O or JSON error, is logged and sends 1 to
 * oAuthHandler.
 */
package com.syvafen.lhyz.util;

import android.content.Context;
import android.os.Handler;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：新浪微博授权线程</br>
 */
public class SinaOauthHttpThread implements Runnable {
    private static final String TAG = "===SinaOauthHttpThread===";
    /**
     * oAuthHandler gets 0 on success and 1 on failure, while uiHandler only ever gets 1, on
     * success; either may be null and is then skipped.
     */
    private Handler oAuthHandler;
    private Handler uiHandler;
    private Context mContext;
    private String code;
    private Oauth2AccessToken mSinaAccessToken;

    public SinaOauthHttpThread(Context context, Handler oAuthHandler, String code, Handler uiHandler, Oauth2AccessToken oauth2AccessToken) {
        mContext = context;
        this.oAuthHandler = oAuthHandler;
        this.code = code;
        this.uiHandler = uiHandler;
        mSinaAccessToken = oauth2AccessToken;
    }

    @Override
    public void run() {
        try {
            String apiUrl = "https://api.weibo.com/oauth2/access_token?client_id=YOUR_APP_KEY&client_secret=YOUR_APP_SECRET&grant_type=authorization_code&redirect_uri=http://www.portal.example/callback/&code=" + code;
            // 根据URL创建HttpPost对象
            HttpPost httpPost = new HttpPost(URI.create(apiUrl));

            HttpClient httpclient = new DefaultHttpClient();
            // 执行HttpPost请求
            HttpResponse response = httpclient.execute(httpPost);
            // Only status 200 counts as success; any other reply is neither read nor logged.
            if (response.getStatusLine().getStatusCode() == 200) {// 获取值成功
                // 取服务器响应值
                String temp = EntityUtils.toString(response.getEntity());

                JSONObject jsonobject = new JSONObject(temp);
                String uid = jsonobject.getString("uid");
                String accessToken = jsonobject.getString("access_token");
                String expireTime = jsonobject.getString("expires_in");

                // expires_in is a lifetime in seconds, turned into an absolute expiry in epoch ms:
                // 86400 becomes 86,400,000 ms plus the current time. A non-numeric value throws
                // NumberFormatException, which is not among the caught types and leaves run().
                long timeout = Long.parseLong(expireTime) * 1000;// 获取当前token的有效期
                timeout = timeout + System.currentTimeMillis();

                // A token object passed in is updated in place, so the caller sees the new values;
                // a null one is replaced by a fresh object.
                if (mSinaAccessToken == null) {
                    mSinaAccessToken = new Oauth2AccessToken();
                }
                mSinaAccessToken.setUid(uid);
                mSinaAccessToken.setExpiresTime(timeout);
                mSinaAccessToken.setToken(accessToken);

                // 保存提取到的accesstoken
                AccessTokenKeeper.writeSinaAccessToken(mContext, mSinaAccessToken);// 将获取的accesstoken保存到本地

                // The token is saved before either handler is notified, so receivers can read it
                // back at once.
                if (oAuthHandler != null) {
                    oAuthHandler.sendEmptyMessage(0);
                }

                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(1);
                }

            } else if (oAuthHandler != null) {
                oAuthHandler.sendEmptyMessage(1);
            }
        } catch (ClientProtocolException e) {// 查询出错
            // Each caught failure follows the same path: log the exception, send 1 to
            // oAuthHandler, and leave uiHandler silent.
            LogX.getInstance().e(TAG, e.toString());
            if (oAuthHandler != null) {
                oAuthHandler.sendEmptyMessage(1);
            }

        } catch (ParseException e) {
            LogX.getInstance().e(TAG, e.toString());
            if (oAuthHandler != null) {
                oAuthHandler.sendEmptyMessage(1);
            }

        } catch (IOException e) {
            LogX.getInstance().e(TAG, e.toString());
            if (oAuthHandler != null) {
                oAuthHandler.sendEmptyMessage(1);
            }

        } catch (JSONException e) {
            LogX.getInstance().e(TAG, e.toString());
            if (oAuthHandler != null) {
                oAuthHandler.sendEmptyMessage(1);
            }

        }
    }
}
