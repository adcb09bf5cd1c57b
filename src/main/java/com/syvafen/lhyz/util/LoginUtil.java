/*
 * Keeps the signed-in user in two places: the loginUserItem field on the application singleton and
 * the "userinfo_preference" SharedPreferences file. saveLoginInfo writes an item to both.
 * getLoginInfo builds a fresh UserItem from the file, with defaults, but does not touch the
 * global. login and logout blank the uid and token in memory and the token on disk, then open
 * LoginActivity. isLogin, the two request-parameter builders and jumpUserInfoPage read only the
 * in-memory item, so they see whatever was last assigned to loginUserItem.
 */
package com.syvafen.lhyz.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.logic.model.ImageItem;
import com.syvafen.lhyz.logic.model.UserItem;
import com.syvafen.lhyz.ui.personal.LoginActivity;
import com.syvafen.lhyz.ui.personal.PersonalInfoActivity;
import com.syvafen.lhyz.ui.personal.myfriend.FriendInfoActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：登录工具类</br>
 */
public class LoginUtil {

    /**
     * Only the in-memory item decides: it must exist and carry a non-empty token, and the
     * preferences file is not read here.
     */
    public static boolean isLogin(Context context)
    {
        boolean login = false;
        UserItem item=LHYZApplication.getInstance().loginUserItem;
        if(item!=null)
        {
            String token = item.getToken();// 取当前用户的token
            if (!StringUtil.isEmpty(token))// token不为空说明用户已经登录
            {
                login = true;
            }
        }
        return login;
    }

    /**
     * Clears the current session rather than signing in: it blanks uid and token on the shared
     * item, which must be non-null, and writes an empty token to disk. FLAG_ACTIVITY_NEW_TASK lets
     * LoginActivity start even when the context is not an Activity.
     */
    public static void login(Context context)
    {
        UserItem item = LHYZApplication.getInstance().loginUserItem;
        item.setUid("");
        item.setToken("");

        LHYZApplication.getInstance().loginUserItem = item;

        // Mode 0 is Context.MODE_PRIVATE, and the file name is shared with every other method in
        // this class.
        SharedPreferences sp = context.getSharedPreferences("userinfo_preference", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("token", "");
        // commit() writes synchronously, so the empty token is on disk before LoginActivity
        // starts.
        editor.commit();

        Intent it = new Intent(context, LoginActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    /**
     * Goes further than login: it also empties the avatar URLs on disk and gives the in-memory
     * user an empty ImageItem. It then finishes the calling Activity so Back does not return to
     * it. The uid, name and the other saved fields stay in the preferences file.
     */
    public static void logout(Activity context)
    {
        SharedPreferences sp = context.getSharedPreferences("userinfo_preference", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("token", "");
        editor.putString("image_url", "");
        editor.putString("image_l_url", "");
        editor.putString("image_m_url", "");
        editor.putString("image_s_url", "");
        editor.commit();

        UserItem item = LHYZApplication.getInstance().loginUserItem;
        item.setUid("");
        item.setToken("");
        // 初始化本地存储的用户头像信息
        ImageItem imageItem=new ImageItem();
        imageItem.setImageUrl("");
        imageItem.setLagreUrl("");
        imageItem.setMiddleUrl("");
        imageItem.setSmallUrl("");
        item.setImageItem(imageItem);

        LHYZApplication.getInstance().loginUserItem = item;

        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
        context.finish();
    }

    /**
     * 功能：保存登录信息</br>
     * @param context
     * @param item 要被保存的登录信息
     * @param rememberpwd 是否记住密码
     */
    public static void saveLoginInfo(Context context, UserItem item, boolean rememberpwd)
    {
        // A null item writes nothing and leaves the global user unchanged.
        if (item != null)
        {
            // Time of this save in epoch milliseconds, stored as token_upate_date and copied to
            // the new global item so both carry the same value.
            long tokenUpdateTime = System.currentTimeMillis();// 获取本次token更新时间
            String uid = item.getUid();// 取uid
            String username = item.getUsername();
            String fullname = item.getFullname();// 取用户名
            String groupid = item.getGroupid();// 取groupid
            String token = item.getToken();// 取token
            String verify = item.getVerify();// 取verify
            String gender=item.getGender();//取性别
            String telphone=item.getTelphone();//取手机号码
            String loginType=item.getLoginType();//取登录方式
            String password = item.getPassword();
            String shopId=item.getShopId();//取店铺ID
            String shopName=item.getShopName();//取店铺名称
            String brithday=item.getBirthday();//取生日
            String email=item.getEmail();//取电子邮箱地址
            String intro=item.getIntro();//取个人说明

            SharedPreferences sp = context.getSharedPreferences("userinfo_preference", 0);// 保存
            SharedPreferences.Editor editor = sp.edit();// 编辑器
            editor.putString("uid", uid);
            editor.putString("username", username);
            editor.putString("fullname", fullname);
            editor.putString("telphone", telphone);
            editor.putString("groupid", groupid);
            editor.putString("token", token);
            editor.putString("verify", verify);
            editor.putString("login_type", loginType);
            editor.putString("gender", gender);
            editor.putString("shopid",shopId);
            editor.putString("shopname",shopName);
            editor.putString("gender", gender);
            editor.putString("birthday", brithday);
            editor.putString("email", email);
            editor.putString("description", intro);
            // 保存token更新时间
            editor.putLong("token_upate_date", tokenUpdateTime);

            //获取头像信息
            ImageItem imageItem=item.getImageItem();
            // Without an avatar, the image keys already on disk are left as they were, while the
            // global item built below gets a null ImageItem.
            if(imageItem!=null)
            {
                //保存头像信息
                editor.putString("imageid", imageItem.getImageid());
                editor.putString("image_url", imageItem.getImageUrl());
                editor.putString("image_l_url", imageItem.getLagreUrl());
                editor.putString("image_m_url", imageItem.getMiddleUrl());
                editor.putString("image_s_url", imageItem.getSmallUrl());
            }
            String rememberpassword=null;
            // The password is kept on disk only when rememberpwd is true; otherwise an empty
            // string overwrites any saved one, and remember_pwd is set to "1" or "0" to match. The
            // in-memory copy below keeps the password either way.
            if (rememberpwd)// 记住密码
            {
                editor.putString("password", password);
                rememberpassword="1";
                editor.putString("remember_pwd", "1");
            }
            else {
                editor.putString("password", "");
                rememberpassword="0";
                editor.putString("remember_pwd", "0");
            }
            // Committed before the global is replaced, so the disk and memory copies describe the
            // same user.
            editor.commit();

            // 保存在全局变量中
            UserItem saveuserItem = new UserItem();
            saveuserItem.setUid(uid);
            saveuserItem.setUsername(username);
            saveuserItem.setFullname(fullname);
            saveuserItem.setGender(gender);
            saveuserItem.setTelphone(telphone);
            saveuserItem.setPassword(password);
            saveuserItem.setToken(token);
            saveuserItem.setGroupid(groupid);
            saveuserItem.setVerify(verify);
            saveuserItem.setRememberPwd(rememberpassword);
            saveuserItem.setLoginType(loginType);
            saveuserItem.setTokenUpdateDate(tokenUpdateTime);
            saveuserItem.setImageItem(imageItem);
            saveuserItem.setShopId(shopId);
            saveuserItem.setShopName(shopName);
            saveuserItem.setBirthday(brithday);
            saveuserItem.setEmail(email);
            saveuserItem.setIntro(intro);
            LHYZApplication.getInstance().loginUserItem = saveuserItem;
        }

    }

    /**
     * 功能：获取登录用户信息</br>
     * @param context
     * @return 返回登录用户信息
     */
    public static UserItem getLoginInfo(Context context)
    {
        // Always returns a new, non-null item whose avatar is a non-null ImageItem. Missing keys
        // read as empty strings, except remember_pwd and login_type, which default to "0", gender,
        // which defaults to "1", and the token time, which defaults to 0.
        UserItem item = new UserItem();

        SharedPreferences sp = context.getSharedPreferences("userinfo_preference", 0);
        String uid = sp.getString("uid", "");
        String username = sp.getString("username", "");
        String fullname = sp.getString("fullname", "");
        String telphone = sp.getString("telphone", "");
        String password = sp.getString("password", "");
        String token = sp.getString("token", "");// 取用户token
        String groupid = sp.getString("groupid", "");
        String verify = sp.getString("verify", "");
        String rememberpwd = sp.getString("remember_pwd", "0");
        String loginType=sp.getString("login_type", "0");//取登录方式
        String gender=sp.getString("gender", "1");//取性别
        String headImageId=sp.getString("imageid", "");//取得头像编号
        String imageUrl=sp.getString("image_url", "");//取得头像路径
        String imageLargeUrl=sp.getString("image_l_url", "");//取得头像大路径
        String imageMiddleUrl=sp.getString("image_m_url", "");//取得头像中路径
        String imageSmallUrl=sp.getString("image_s_url", "");//取得头像小路径
        
        String shopId=sp.getString("shopid","");//取得店铺编号
        String shopName=sp.getString("shopname","");//取得店铺名称
        
        long tokenUpdateTime = sp.getLong("token_upate_date", 0);
        
        String birthday=sp.getString("birthday", "");
        String email=sp.getString("email", "");
        String intro=sp.getString("description", "");
        
        ImageItem headImage=new ImageItem();
        headImage.setImageid(headImageId);
        headImage.setMiddleUrl(imageMiddleUrl);
        headImage.setImageUrl(imageUrl);
        headImage.setLagreUrl(imageLargeUrl);
        headImage.setSmallUrl(imageSmallUrl);
        item.setImageItem(headImage);

        item.setUid(uid);
        item.setUsername(username);
        item.setFullname(fullname);
        item.setTelphone(telphone);
        item.setPassword(password);
        item.setToken(token);
        item.setGroupid(groupid);
        item.setVerify(verify);
        item.setLoginType(loginType);
        item.setRememberPwd(rememberpwd);
        item.setGender(gender);
        item.setShopId(shopId);
        item.setShopName(shopName);
        item.setTokenUpdateDate(tokenUpdateTime);
        item.setBirthday(birthday);
        item.setEmail(email);
        item.setIntro(intro);


        return item;
    }
    
    /**
     * 功能：获取验证登录的请求参数</br>
     * @return
     */
    public static Map<String, Object> getCheckLoginParams()
    {
        // uid and token are added together only when both are non-empty; otherwise the returned
        // map is empty, never null.
        Map<String, Object> map = new HashMap<String, Object>();
        UserItem userItem=LHYZApplication.getInstance().loginUserItem;
        if(userItem!=null)
        {
            String uid=userItem.getUid();
            String token=userItem.getToken();
            if(!StringUtil.isEmpty(uid)&&!StringUtil.isEmpty(token))
            {
                map.put("uid", uid);
                map.put("token", token);
            }
        }
        return map;
    }
    
    /**
     * 功能：获取验证登录的请求参数</br>
     * @return
     */
    public static Map<String, Object> getCheckLoginParamsWithPage(int page,int ppp)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        UserItem userItem=LHYZApplication.getInstance().loginUserItem;
        if(userItem!=null)
        {
            String uid=userItem.getUid();
            String token=userItem.getToken();
            if(!StringUtil.isEmpty(uid)&&!StringUtil.isEmpty(token))
            {
                map.put("uid", uid);
                map.put("token", token);
            }
        }
        // Paging keys are added only when both values are positive: (0, 20) adds neither, while
        // (2, 20) adds page=2 and ppp=20 as Integer values.
        if(page>0&&ppp>0)
        {
            map.put("page", page);
            map.put("ppp", ppp);
        }
        return map;
    }
    
    /**
     * 功能：根据UID跳转用户信息
     */
    public static void jumpUserInfoPage(Context context,String uid){
        // A user who is not signed in goes to LoginActivity; otherwise comparing uid with the
        // signed-in uid picks the own-profile or the friend-profile screen. uid must be non-null
        // because equals is called on it.
        boolean userLogined=LoginUtil.isLogin(context);
        Intent intent=null;
        if(userLogined){//已登录
            UserItem loginUser=LHYZApplication.getInstance().loginUserItem;
            String loginUid=loginUser.getUid();
            if(uid.equals(loginUid)){//查看自己的信息
                intent=new Intent(context,PersonalInfoActivity.class);
                context.startActivity(intent);
            }else{//查看他人的信息
                // Only the friend screen needs the uid, which is passed under the "uid" extra.
                intent=new Intent(context,FriendInfoActivity.class);
                intent.putExtra("uid", uid);
                context.startActivity(intent);
            }
            
        }else{
            intent=new Intent(context,LoginActivity.class);
            context.startActivity(intent);
        }
    }

}
