/*
 * Holds one push message's routing data in public fields that the push manager fills and reads,
 * together with the constants it matches against: JSON key names, linktype values 0 to 2, itemtype
 * names and detailtype codes.
 */
package com.syvafen.lhyz.service.baidupush;

import java.io.Serializable;

public class BaiduPushMsgItem implements Serializable {
	
	private static final long serialVersionUID = 4717487195518685373L;

	public static final int LINKTYPE_0 = 0;
	public static final int LINKTYPE_1 = 1;
	public static final int LINKTYPE_2 = 2;

	// json字段
	public static final String LINKTYPE = "linktype";
	public static final String URL = "url";
	public static final String CONTENT = "content";
	public static final String ITEMTYPE = "itemtype";
	public static final String ITEMID = "itemid";
	public static final String DETAILTYPE = "detailtype";

	// 类型
	public static final String NEWS = "news";
	/**
	 * The shop itemtype is matched by the text "business", not by the constant's name.
	 */
	public static final String SHOP = "business";
	public static final String EVENT = "event";
	public static final String CREDIT_MALL = "credit_mall";
	
    public static final String DETAILTYPE_2 = "2";
    public static final String DETAILTYPE_3 = "3";

	public String content;
	public int linktype; // 链接类型 0-无链接,1-外链,2-内链
	public String url;// 外链的链接地址
	public String itemtype; // 类型（news,business,event,credit_mall）
	public String itemid;
	public String detailtype; // 详情类型（新闻详情为2,图库为3）
	public String title;
	public String date;

}
