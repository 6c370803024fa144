// Stand-in for the QQ open SDK's UiError (the error a listener receives).
package com.tencent.tauth;

public class UiError {
}
