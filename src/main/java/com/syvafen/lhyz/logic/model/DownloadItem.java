package com.syvafen.lhyz.logic.model;

import com.syvafen.lhyz.logic.download.DownloadHandler;

import java.io.Serializable;

/**
 * 下载项
 */
public class DownloadItem implements Serializable {

	private static final long serialVersionUID = 3956461928781024208L;

	/** 下载项ID */
	public String mp3Id;

	/** 名称 */
	public String mp3Name;

	/** 下载地址 */
	public String downloadUrl;

	/** 保存路径 */
	public String mp3SavePath;

	/** 应用包名 */
	public String packageName;

	/** 状态：2 等待，3 下载中，4 已下载，5 失败，7 暂停，9 已安装 */
	public int status;

	/** 下载进度（百分比） */
	public int downloadPercent;

	/** 下载消息处理 */
	public transient DownloadHandler downloadHandler;
}
