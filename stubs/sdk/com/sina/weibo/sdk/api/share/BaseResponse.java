// Stand-in for the Weibo 3.x SDK's BaseResponse: the Weibo client's answer to a request.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
}
