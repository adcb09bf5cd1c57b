/*
 * Serializable app entry that maps the app id, name, logo URL, intro, download URL and version
 * from JSON keys.
 */
package com.syvafen.lhyz.logic.model;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GoodAppItem implements Serializable{
	private static final String TAG = "===GoodAppItem===";
	private static final long serialVersionUID = 6816298224887385349L;
	@SerializedName("app_id")
	public long id;
	@SerializedName("app_name")
	public String appName;
	@SerializedName("app_logo")
	public String iconUrl;
	/**
	 * appSize, detailAppUrl, downloadType and packageName have no SerializedName, so Gson matches
	 * them by their field names.
	 */
	public String appSize;
	@SerializedName("app_intro")
	public String appIntro;
	@SerializedName("app_url")
	public String downloadUrl;
	public String detailAppUrl;
	public String downloadType;
	/**
	 * Being transient, Gson and Java serialization both skip the bitmap, so it is null after
	 * either one.
	 */
	public transient Bitmap appIcon;
	@SerializedName("app_version")
	public String version;
	public String packageName;
}
