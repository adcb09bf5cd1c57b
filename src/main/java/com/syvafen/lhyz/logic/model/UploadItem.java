/*
 * Bundles the file paths to send and the target address for FileUploadManager. The Handler is
 * transient, so a deserialized item has none and receives no result messages.
 */
package com.syvafen.lhyz.logic.model;

import android.os.Handler;

import java.io.Serializable;

/**
 * 上传项
 */
public class UploadItem implements Serializable {

	private static final long serialVersionUID = 1438196667787045194L;

	/** 要上传的文件路径 */
	public String[] filePath;

	/** 上传地址 */
	public String uploadServer;

	/** 上传结果处理 */
	public transient Handler handler;
}
