/*
 * Serializable type with no data fields; only its serialVersionUID is declared.
 */
package com.syvafen.lhyz.logic.model;

import java.io.Serializable;

/**
 * 我的发布项
 */
public class PublishItem implements Serializable {

	private static final long serialVersionUID = 3662773542116671932L;
}
