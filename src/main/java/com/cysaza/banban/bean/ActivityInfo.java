/*
 * Serializable pair of an image URL and an interface URL.
 */
package com.cysaza.banban.bean;

import java.io.Serializable;

public class ActivityInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String img_url;

	public String interface_url;

}
