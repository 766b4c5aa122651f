/*
 * A named list type for NameValuePair request parameters; it adds nothing to ArrayList except a
 * fixed serialVersionUID.
 */
package com.qualelio.tencent;

import org.apache.http.NameValuePair;

import java.util.ArrayList;

/**
 * 腾讯微博请求参数列表
 */
public class QArrayList extends ArrayList<NameValuePair> {
	private static final long serialVersionUID = 1L;
}
