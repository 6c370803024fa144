// Stand-in for the Weibo 3.x SDK's WeiboException.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
