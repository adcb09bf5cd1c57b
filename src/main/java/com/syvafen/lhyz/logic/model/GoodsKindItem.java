/*
 * Serializable goods-kind model that declares no fields except serialVersionUID.
 */
package com.syvafen.lhyz.logic.model;

import java.io.Serializable;

/**
 * 商品类型项
 */
public class GoodsKindItem implements Serializable {

	private static final long serialVersionUID = 1363579196623232219L;
}
