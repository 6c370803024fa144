// Stand-in for the Weibo 3.x SDK's IWeiboHandler (the answer callback).
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse response);
	}
}
