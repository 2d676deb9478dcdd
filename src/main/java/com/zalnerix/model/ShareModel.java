/*
 * Plain holder of share fields; with no parseJson override here, callers fill it directly.
 */
package com.zalnerix.model;

import com.zalnerix.base.BaseModel;

public class ShareModel extends BaseModel {
	public String title;
	public String content;
	public String url;
	public String mpPath;
	public String img;
}
