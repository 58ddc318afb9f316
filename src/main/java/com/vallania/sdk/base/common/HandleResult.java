/*
 * Pairs a URL with its UrlAction, plus a handled flag that starts false and that neither
 * constructor sets; toString leaves the flag out.
 */
package com.vallania.sdk.base.common;

public final class HandleResult {

	public final String url;

	public final UrlAction urlAction;
	public boolean handled = false;

	public HandleResult(String url, UrlAction urlAction) {
		this.url = url;
		this.urlAction = urlAction;
	}

	public HandleResult(String url, UrlAction urlAction, int unusedFlag) {
		this.url = url;
		this.urlAction = urlAction;
	}

	@Override
	public final String toString() {
		return "HandleResult{url='" + this.url + '\'' + ", urlAction=" + this.urlAction + '}';
	}
}
