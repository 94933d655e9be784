// Stand-in for the WeChat open SDK's IWXAPI (outside SDK, not shipped here); only the members the app calls.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	int getWXAppSupportAPI();
}
