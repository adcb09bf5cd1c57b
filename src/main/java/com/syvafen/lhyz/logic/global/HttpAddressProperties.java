/*
 * Holds the server endpoint paths the client requests, as string constants grouped by feature,
 * with nested interfaces for the Weibo circle, bicycles, travel, shops, the personal center, the
 * second-hand market, recommended apps and settings. Every field of an interface is implicitly
 * public static final, so each path is a compile-time constant that callers reach as
 * HttpAddressProperties.X or through a group, as in HttpAddressProperties.Setting.UPDATE. Most
 * paths are two segments with no leading slash, while PATH_PRE carries a slash on each side, so
 * "/api/" followed by "user/login" reads "/api/user/login".
 */
package com.syvafen.lhyz.logic.global;

/**
 * Declares no methods, only constants and nested constant groups, so nothing here needs
 * implementing and every value is fixed when compiled.
 */
public interface HttpAddressProperties {

	/**
	 * Unlike the other paths, its segments start with a capital letter; it is a plain literal, so
	 * any change here alters the request path directly.
	 */
	String LOAD_URL = "Index/index";
	
	/**
	 * Because it both starts and ends with a slash, a path joined after it needs no separator of
	 * its own.
	 */
	String PATH_PRE= "/api/";

	/**
	 * Same value as PersonalCenter.REGISTER, but a separate constant, so editing one leaves the
	 * other on the old path.
	 */
	String REGISTER = "user/register";
	
	/**
	 * Reached as HttpAddressProperties.LOGIN; PersonalCenter.LOGIN is a distinct constant holding
	 * the same string.
	 */
	String LOGIN = "user/login";

	/**
	 * Duplicated as PersonalCenter.LOGIN_OTHER with the same value; both must change together for
	 * every caller to reach one endpoint.
	 */
	String LOGIN_OTHER = "thirdlogin/thirdlogin";

	String SEND_SMS = "msg/send";

	/**
	 * 我的收藏
	 */
	String MYFAV = "collect/collectlist";

	/**
	 * 删除收藏
	 */
	String DELETE_MYFAV = "collect/deletecollect";

	/**
	 * 微博圈
	 */
	interface IWeiboQuan {
		/**
		 * 微博圈信息
		 */
		String WEIBO_QUAN_URL = "weibo/list";
	}

	/**
	 * 公共自行车
	 */
	interface IBicycle {
		/**
		 * 公共自行车列表
		 */
		String BICYCLE_URL = "bicycle/list";
		/**
		 * 公共自行车使用须知
		 */
		String BICYCLE_USER_NOTES_URL = "bicycle/usenotice";
	}

	/**
	 * 自驾旅行
	 */
	interface ITraffice {
		/**
		 * 乘客结伴
		 */
		String PASSENGER_URL = "";
		/**
		 * 飞机行程
		 */
		String FLIGHT_URL = "";
	}

	/**
	 * 商家
	 */
	interface IShop {
		/**
		 * 商家分类
		 */
		String SHOP_CLASS_URL = "";

		/**
		 * 商家分类 主页 推荐商家列表
		 */
		String RECOMMEND_SHOP_URL = "shop/recommendShop";

		/**
		 * 商品详情
		 */
		String SHOP_DETAIL_URL = "shop/shopInfo";
	}

	/**
	 * 个人中心
	 */
	interface PersonalCenter {
		// 账号相关

		String FORGETPWD = "user/forgetpwd";

		/**
		 * Account-editing paths share the user/ module with LOGIN and REGISTER and differ only in
		 * the action segment after the slash.
		 */
		String MODIFY_USERINFO = "user/edit";

		String MODIFY_PWD = "user/editpassword";

		/**
		 * For code inside PersonalCenter this name hides the outer LOGIN; the values match, so the
		 * path resolves to "user/login" either way.
		 */
		String LOGIN = "user/login";

		String LOGIN_OTHER = "thirdlogin/thirdlogin";

		String REGISTER = "user/register";

		String BIND_PHONE = "user/bindPhone";

		// 商家界面

		String BECOME_BUSINESS = "business/publish";

		/**
		 * Merchant paths use the business/ module, while SHOP_INFO_URL and the IShop paths use
		 * shop/, so editing a shop and viewing one go to different modules.
		 */
		String MODIFY_MYSHOP = "business/editShop";

		String MYSHOP = "business/myshop";

		// 优惠券

		String MYCOUPON = "coupons/mycoupons";

		// 我的收藏

		/**
		 * 我的收藏
		 */
		String MYFAV = "collect/collectlist";
		/**
		 * 删除收藏
		 */
		String DELETE_MYFAV = "collect/deletecollect";

		// 我的发帖
		String MYTHREADS = "post/myposts";

		// 我的订单

		String MYORDER = "order/myorders";

		/**
		 * Shares the order/ module with ORDER_CREATE_URL and NEW_ORDER_LIST_URL, which are
		 * declared at the top level rather than in this group.
		 */
		String ORDER_DETAIL = "order/detail";

		// 我的需求

		String MYPUBLISH = "needs/publishes";
	}

	/**
	 * 二手市场
	 */
	interface SecondHand {

		// 获取二手市场列表
		String SECONDHAND_LIST = "post/postlist";

		// 获取二手市场详情
		String POST_DETAIL = "post/postDetail";

		// 发布二手信息
		String PUBLISH_SECONDHAND_INFO = "post/posts";

		// 回复二手市场信息
		String REPLY = "post/replypost";

		// 获取二手市场回复列表
		String REPLY_LIST = "post/replypost";

		// 获取我关注的二手市场回复列表
		String FOLLOW_REPLY = "post/followpost";
	}

	/**
	 * GoodApp
	 */
	interface IGoodApp {
		/**
		 * 推荐App列表
		 */
		String GOOD_APP_RECOMMEND_APP = "app/list";
		/**
		 * 埋点上传App信息
		 */
		String GOOD_APP_NORMAL_APP_UPLOAD_INFO = "app/report";
	}

	/**
	 * 设置项
	 */
	interface Setting {
		/**
		 * Nesting only namespaces these constants; callers write Setting.UPDATE, and the interface
		 * adds no behaviour.
		 */
		String UPDATE = "clientupdate/clientupdate";

		String FEEDBACK = "question/submit";

		String ABOUT_US = "contact/about";

		String NEW_MESSAGE = "push/push";
	}

	/**
	 * 请求品牌类别列表
	 */
	public static final String BRAND_TYPE_URL = "brand/brandtype";

	/**
	 * 请求分类列表
	 */
	public static final String CATEGORY_LIST_URL = "category/list";

	// 商家搜索
	/**
	 * 查询商店的接口URL
	 */
	public static final String SHOP_SEARCH_URL = "search/business";

	/**
	 * 关键词查询商品的URL
	 */
	public static final String GOODS_LIST_URL = "goods/list";

	/**
	 * 品牌列表
	 */
	public static final String BRAND_LIST_URL = "brand/brandlist";

	/**
	 * 品牌服务列表
	 */
	public static final String BRAND_SERVICE_LIST_URL = "brand/servicelist";

	/**
	 * 商品的类别列表查询请求
	 */
	public static final String GOODS_KINDS_LIST_URL = "goods/category";

	/**
	 * 获取美食店的属性类型列表
	 */
	public static final String ORDER_MEAL_TYPE_LIST_URL = "/category/attrs";

	/**
	 * 获取推荐商家的列表的url
	 */
	public static final String RECOMMEND_SHOP_LIST_URL = "shop/recommendShop";

	/**
	 * 热门商家列表
	 */
	public static final String HOT_SHOP_LIST_URL = "shop/hot";

	/**
	 * 创建订单
	 */
	public static final String ORDER_CREATE_URL = "order/create";

	/**
	 * 新订单列表
	 */
	public static final String NEW_ORDER_LIST_URL = "order/neworders";

	/**
	 * 领取优惠券的地址
	 */
	public static final String SHOP_TICKETS__GET_URL = "coupons/downloadcoupons";

	/**
	 * 商店优惠券列表
	 */
	public static final String SHOP_TICKETS_LIST_URL = "coupons/list";

	/**
	 * 各频道点击量统计
	 */
	public static final String MODULS_CLICK_COUNT_URL = "modules/reportdata";

	/**
	 * 商店详情
	 */
	public static final String SHOP_INFO_URL = "shop/shopInfo";

	/**
	 * 商铺的评论加载
	 */
	public static final String SHOP_COMMENT_LIST_URL = "comment/commentlist";

	/**
	 * 发布商铺的评论
	 */
	public static final String SHOP_ADD_COMMENT_URL = "comment/addcomment";
	/**
	 * 商铺添加收藏
	 */
	public static final String SHOP_ADD_COLLECT_URL = "collect/addcollect";

	/**
	 * 商铺取消收藏
	 */
	public static final String SHOP_DELETE_COLLECT_URL = "collect/deletecollect";

	/**
	 * 拨号统计
	 */
	public static final String PHONE_COUNT_URL = "user/dial";

	/**
	 * 上传百度推送设备ID
	 */
	public static final String UPLOAD_BAIDU_USERID_URL = "updata/device";

	/**
	 * 广告宣传列表
	 */
	public static final String ADVERTISEMENT_LIST_URL = "adv/getadv";

	/**
	 * 上传附件
	 */
	public static final String UPLOAD_ATTACH = "attachment/attachImg";


	/**
	 * 绑定附件图片
	 */
	public static final String BIND_ATTACH = "attachment/bindimg";

	// 新闻资讯部分

	/**
	 * 新闻的类型列表
	 */
	public static final String NEWS_TYPES_URL = "news/types";

	/**
	 * 地区列表
	 */
	public static final String AREA_LIST_URL = "news/region";

	/**
	 * 资讯列表
	 */
	public static final String NEWS_LIST_URL = "news/list";
	/**
	 * 资讯详情
	 */
	public static final String NEWS_DETAIL_URL = "news/detail";
	/**
	 * 资讯推荐信息
	 */
	public static final String NEWS_RECOMMOND_URL = "news/recommendlist";
	/**
	 * 资讯的评论列表
	 */
	public static final String NEWS_COMMENT_LIST_URL = "news/commentlist";

	/**
	 * 资讯添加评论URL
	 */
	public static final String NEWS_COMMENT_ADD_URL = "news/comment";

	// 共用的评论接口
	/**
	 * 添加评论请求URL
	 */
	public static final String COMMENT_ADD_URL = "tcomment/comment";

	/**
	 * 评论列表请求URL
	 */
	public static final String COMMENT_LIST_URL = "tcomment/commentlist";

	// 淘圈部分

	/**
	 * 淘圈的类型列表
	 */
	public static final String TAO_TYPES_URL = "taobao/types";
	/**
	 * 淘圈的列表URL
	 */
	public static final String TAO_LIST_URL = "taobao/list";
	/**
	 * 淘圈详情URL
	 */
	public static final String TAO_DETAIL_URL = "taobao/detail";
	/**
	 * 淘圈推荐列表URL
	 */
	public static final String TAO_RECOMMOND_URL = "taobao/recommendlist";

	/**
	 * Publishing paths differ by module: taobao/newtaobao here, liveshow/publish and the publish/
	 * paths below, so each feature posts to its own endpoint.
	 */
	public static final String TAO_PUBLISH_URL = "taobao/newtaobao";

	// 生活圈部分

	/**
	 * 生活圈列表URL
	 */
	public static final String LIFE_LIST_URL = "liveshow/list";
	/**
	 * 生活圈详情URL
	 */
	public static final String LIFE_DETAIL_URL = "liveshow/detail";

	public static final String LIFE_PUBLISH_URL = "liveshow/publish";

	// 便民信息部分

	/**
	 * 便民频道分类列表
	 */
	public static final String CONVENIENCE_TYPE_URL = "easylife/types";
	/**
	 * 便民信息列表
	 */
	public static final String CONVENIENCE_LIST_URL = "easylife/list";

	/**
	 * The publish/ module serves both notes and info; these two differ only in the action segment.
	 */
	public static final String PUBLIC_NOTES_URL = "publish/publishNotes";

	public static final String PUBLIC_INFO_URL = "publish/publishInfo";

	// 活动相关请求URL
	// 活动列表
	public static final String ACTIVITIES_LIST_URL = "together/list";

	/**
	 * Join and attention share the together/ module with the list and detail paths, while
	 * ACTIVITIES_QUIT_URL uses the zhaoji/ module.
	 */
	public static final String ACTIVITIES_JOIN_URL = "together/join";

	public static final String ACTIVITIES_QUIT_URL = "zhaoji/quit";

	public static final String ACTIVITIES_ATTENTION_URL = "together/attention";

	// 活动详情
	public static final String ACTIVITIES_DETAIL_URL = "together/detail";

	// 摇一摇

	public static final String SHAKE_URL = "activity/yao";

	/**
	 * Pairs with SHAKE_URL under the activity/ module and differs only in the action segment.
	 */
	public static final String SHAKE_NUMBER_URL = "activity/result";
}
