/*
 * Serializable type with no data fields beyond its serialVersionUID.
 */
package com.syvafen.lhyz.logic.model;

import java.io.Serializable;

/**
 * 服务项
 */
public class ServiceItem implements Serializable {

	private static final long serialVersionUID = 3854705851132656987L;
}
