/*
 * Groups the status codes for network and server results into nested holder classes by area:
 * common success, common errors, recommended apps and login. Most are ints, but NOTHING,
 * NOTHING_SHOP, NOTHING_5007 and NO_DATA_CODE are Strings, so they must be compared with equals
 * against a string code.
 */
package com.syvafen.lhyz.logic.global;

/**
 * 网络错误状态码
 */
public class NetWorkCodes {
	public static class CommontSuccessCodes{
		/**
		 * The two SUCCESS values differ, 1000 here and 0 in CommontErrorCodes, so each must be
		 * read through its own class.
		 */
		public static final int SUCCESS = 1000;
	}
	
	public static class CommontErrorCodes {
		/**
		 * 网络错误
		 */
		public static final int NETWORK_ERROR = 500;
		public static final int NETWORK_TIMEOUT_ERROR = 2000;
		
		public static final int OTHER_ERROR = -1;
		
		/**
		 * 成功标志
		 */
		public static final int SUCCESS = 0;

		/**
		 * 系统内部错误
		 */
		public static final int SYSTEM_ERROR = 9999;

		/**
		 * 非法的APP终端
		 */
		public static final int INVALIDE_CLIENT = 9996;

		/**
		 * 安全考虑请求拒绝
		 */
		public static final int SAFE_SECURITY_FAIL = 9997;

		/**
		 * 客户端不存在
		 */
		public static final int CLINET_NO_EXIST = 9998;
		
		public static final String NOTHING = "1121";
		
		/**
		 * Has the same digits as the int NETWORK_TIMEOUT_ERROR but is a String, so an int status
		 * of 2000 never equals this constant.
		 */
		public static final String NOTHING_SHOP = "2000";
		
		public static final String NOTHING_5007= "5007";
	}

	public static class GoodAppCodes {
		// 没有数据
		public static final String NO_DATA_CODE = "6018";
	}
	
	public static class LoginErrorCodes {

		public static final int USERID_FORMAT_ERROR = 1001;

		public static final int USERID_NULL = 1002;

		public static final int PASSWORD_NULL = 1003;

		public static final int USERID_PASSWORD_ERROR = 1004;

		public static final int PASSWORD_FORMAT_ERROR = 1005;

		public static final int USERTYPE_FORMAT_ERROR = 1006;

		public static final int AUTHTYPE_FORMAT_ERROR = 1007;
	}
}
