package com.fenrotia.video.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;

import com.fenrotia.video.R;
import com.fenrotia.video.dialog.MyAlartDialog;

/** Network state helpers for the player screens. */
public class NetworkUtils {

	/**
	 * The connected network's type: "WIFI" on Wi-Fi, the type name (for example "MOBILE") on any
	 * other network, "" when none is connected.
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		// Some connections report no type name; the type number still tells them apart.
		return info.getTypeName() != null ? info.getTypeName() : String.valueOf(info.getType());
	}

	/** Asks to open the system settings, as the screens do when there is no network. */
	public static void setInternet(final Activity activity) {
		new MyAlartDialog(activity, activity.getString(R.string.dialog_netstate_title),
				activity.getString(R.string.dialog_netstate_message),
				activity.getString(R.string.btn_str_cancel),
				activity.getString(R.string.btn_set_internet),
				new MyAlartDialog.DialogBtnClickListener() {
					@Override
					public void RightBtnOnClick(View view) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							activity.startActivityForResult(new Intent(
									android.provider.Settings.ACTION_SETTINGS), 1);
						} else {
							activity.startActivityForResult(new Intent(
									android.provider.Settings.ACTION_WIRELESS_SETTINGS), 1);
						}
					}

					@Override
					public void LeftBtnOnClick(View view) {
					}
				}).show();
	}
}
