/*
 * Describes an available client release as Gson maps it, with the version code, name, package
 * address, update type and notes all kept as strings.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 客户端版本
 */
public class VersionItem implements Serializable {

	private static final long serialVersionUID = 339113899799619415L;

	/** 版本号 */
	@SerializedName("version_code")
	private String versionCode;

	/** 版本名称 */
	@SerializedName("version_name")
	private String versionName;

	/** 安装包地址 */
	@SerializedName("apk_url")
	private String apkUrl;

	/** 更新类型 */
	@SerializedName("type")
	private String type;

	/** 更新说明 */
	@SerializedName("description")
	private String description;

	/**
	 * The code is a string, so comparing it with the installed version needs integer parsing; text
	 * order would place "10" before "9".
	 */
	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
