/*
 * Asks the server for its latest version and offers a download when that version is newer than the
 * installed one. getServerVer sets MyApplication.firtFlag and runs an XHttp request. Its onResult
 * stores the reply's versionCode, versionName and downloadUrl in fields. onPostExecute compares
 * that versionCode with getVerCode and passes the name and URL to showUpdateDialog.
 */
package com.garvemex.app.utils;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.garvemex.app.MyApplication;
import com.garvemex.app.network.XHttp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 版本更新检查
public class Update {
	private Context context;

	public Update(Context context) {
		this.context = context;
	}

	public void getServerVer() {
		// 本进程只检查一次
		MyApplication.firtFlag = "1";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		new XHttp("https://www.busticket.example/com/yxd/pris/openapi/queryVersion.action",
				context, (Application) context.getApplicationContext(), paramMap) {

			private String versionCode;
			private String versionName;
			private String downloadUrl;

			@Override
			public void onResult(String json) {
				try {
					JSONObject values = new JSONObject(json).getJSONObject("values");
					// get().toString() accepts the code as either a JSON number or a string; if
					// "values" or the code is missing, an exception is thrown and versionCode
					// stays null.
					versionCode = values.get("versionCode").toString();
					versionName = values.optString("versionName");
					downloadUrl = values.optString("downloadUrl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onPostExecute(String str) {
				// A failed parse leaves versionCode null, so no dialog appears; a non-numeric code
				// is caught below.
				if (versionCode == null) {
					return;
				}
				try {
					if (Integer.parseInt(versionCode.trim()) > getVerCode()) {
						showUpdateDialog(versionName, downloadUrl);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	// 本应用的版本号
	private int getVerCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// With this fallback to 0, any positive server code offers an update.
			return 0;
		}
	}

	private void showUpdateDialog(String versionName, final String downloadUrl) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage("最新版本：" + versionName + "，是否立即更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the download link in whatever app handles ACTION_VIEW for it.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
					}
				})
				.setNegativeButton("以后再说", null)
				.create().show();
	}
}
