/*
 * Checks one runtime permission and steers the user through dialogs to grant it.
 * CheckPermissionRequest stores the context, label and permission in static fields. Below Android
 * M, or when the permission is already granted, it returns true; otherwise it shows a dialog and
 * returns false. The dialog's positive button requests the permission with
 * FLAG_STARTPERMISSIONREQUEST, and its negative button finishes the activity.
 * showDialogTipUserGoToAppSettting reuses the stored fields to offer the app's system settings
 * page, so CheckPermissionRequest must run first, and the context must be an Activity.
 */
package com.caldemex.tiennews.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.caldemex.tiennews.taizhou.R;

public class CheckPermissionUtils {

	/**
	 * Request code that comes back in the activity's permission result callback, so the caller can
	 * match the response.
	 */
	public static final int FLAG_STARTPERMISSIONREQUEST = 0x141;
	/**
	 * Request code for the app settings screen started by goToAppSetting.
	 */
	public static final int FLAG_APPSETTING = 123;
	private static String PermissName;
	private static Context context;
	/**
	 * One-element array rewritten by each check, so a request always asks for the permission from
	 * the latest call.
	 */
	private static String[] permissions = new String[1];

	/**
	 * permissionStr is the label used in the dialog text, while permissionName is the permission
	 * actually checked and requested.
	 */
	public static Boolean CheckPermissionRequest(Context m_context,
			String permissionStr, String permissionName) {
		context = m_context;
		PermissName = permissionStr;
		permissions[0] = permissionName;
		// Before Android M the check is skipped and true is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int result = ContextCompat.checkSelfPermission(context,
					permissions[0]);
			if (result != PackageManager.PERMISSION_GRANTED) {
				showDialogTipUserRequestPermission();
				return false;
			}
		}
		return true;
	}

	private static void showDialogTipUserRequestPermission() {

		// The title is the label followed by the permission_denied text, and the message puts the
		// label between permission_need and permission_noused. Because the dialog is not
		// cancelable, the user must either request the permission or finish the activity.
		new AlertDialog.Builder(
				context,
				android.R.style.Theme_Material_Light_Dialog_Alert)
				.setTitle(
						PermissName
								+ context
								.getString(R.string.permission_denied))
								.setMessage(
										context.getString(R.string.permission_need)
										+ PermissName
										+ context.getString(R.string.permission_noused))
										.setPositiveButton(
												context.getString(R.string.permission_granted),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														startRequestPermission();
													}
												})
												.setNegativeButton(context.getString(R.string.cancle_msg),
														new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														((Activity) context).finish();
													}

												}).setCancelable(false)
												.show();
	}

	protected static void startRequestPermission() {
		ActivityCompat.requestPermissions((Activity) context, permissions,
				FLAG_STARTPERMISSIONREQUEST);
	}

	/**
	 * Uses the context and label stored by the latest CheckPermissionRequest call. Its positive
	 * button opens the settings page instead of requesting again, and Cancel finishes the
	 * activity.
	 */
	public static void showDialogTipUserGoToAppSettting() {

		new AlertDialog.Builder(
				context,
				android.R.style.Theme_Material_Light_Dialog_Alert)
				.setTitle(
						PermissName
						+ context
						.getString(R.string.permission_denied))
						.setMessage(
								context.getString(R.string.permission_ifo))
								.setPositiveButton(
										context.getString(R.string.permission_granted),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												goToAppSetting();
											}
										})
										.setNegativeButton(
												context.getString(R.string.cancle_msg),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														((Activity) context).finish();
													}

												}).setCancelable(false)
												.show();
	}
	protected static void goToAppSetting() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// A "package" URI naming this app makes ACTION_APPLICATION_DETAILS_SETTINGS open this
		// app's own details page.
		Uri uri = Uri.fromParts("package", context.getPackageName(), null);
		intent.setData(uri);
		((Activity) context).startActivityForResult(intent, FLAG_APPSETTING);
	}
}
