/*
 * Serializable holder for one string read from the JSON key "publishNote", with a getter and
 * setter.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 发表注释类
 */
public class PublicNotesItem implements Serializable {

	private static final long serialVersionUID = -710624281068017509L;
	@SerializedName("publishNote")
	private String publishNote;

	public String getPublishNote() {
		return publishNote;
	}

	public void setPublishNote(String publishNote) {
		this.publishNote = publishNote;
	}

}
