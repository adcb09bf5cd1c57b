/*
 * Serializable meal model that declares no fields except serialVersionUID.
 */
package com.syvafen.lhyz.logic.model;

import java.io.Serializable;

/**
 * 套餐项
 */
public class MealItem implements Serializable {

	private static final long serialVersionUID = 676964595750811929L;
}
