// Stand-in for the UnionPay payment plugin's UPPayAssistEx (outside SDK, not shipped here): the plugin is
// never installed, so nothing is ever paid.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class UPPayAssistEx {

	/** Always -1: the payment plugin is not installed. */
	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		return -1;
	}

	/** Installs nothing; only tells the user. */
	public static void installUPPayPlugin(Context context) {
		Toast.makeText(context, "此环境无法安装银联支付控件", Toast.LENGTH_LONG).show();
	}
}
