package com.caldemex.tiennews.upgrade;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.caldemex.tiennews.common.Configs;
import com.caldemex.tiennews.common.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * 版本升级：读取 Configs.UPGRADEE_URL 的
 * &lt;update&gt;&lt;version/&gt;&lt;name/&gt;&lt;url/&gt;&lt;info/&gt;&lt;/update&gt;，
 * 比本机 versionCode 新就提示下载安装。
 */
public class UpgradeManager {

	private Context mContext;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ProgressDialog progressDialog;

	public UpgradeManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检查更新
	 * @param isAuto true：启动时自动检查，已是最新版本时不提示；false：手动检查，会提示
	 */
	public void checkUpdate(Context context, final boolean isAuto) {
		mContext = context;
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(Configs.UPGRADEE_URL).openConnection();
					conn.setConnectTimeout(10000);
					InputStream is = conn.getInputStream();
					Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
					is.close();
					conn.disconnect();
					final int version = Integer.parseInt(text(doc, "version"));
					final String name = text(doc, "name");
					final String url = text(doc, "url");
					final String info = text(doc, "info");
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (version > Utils.getVersionCode(mContext)) {
								showNoticeDialog(name, url, info);
							} else if (!isAuto) {
								Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (Exception e) {
					if (!isAuto) {
						toast("检查更新失败，请检查您的网络状况！");
					}
				}
			}
		}.start();
	}

	private static String text(Document doc, String tag) {
		return doc.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	/** 提示有新版本 */
	private void showNoticeDialog(String name, final String url, String info) {
		new AlertDialog.Builder(mContext)
				.setTitle("发现新版本 " + name)
				.setMessage(info)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download(url);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	/** 带进度下载安装包，完成后交给系统安装 */
	private void download(final String url) {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setTitle("正在下载");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		progressDialog.show();
		File dir = mContext.getExternalCacheDir();
		if (dir == null) {
			dir = mContext.getCacheDir();
		}
		final File apk = new File(dir, "update.apk");
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					OutputStream os = new FileOutputStream(apk);
					byte[] buffer = new byte[4096];
					int count = 0;
					int len;
					while ((len = is.read(buffer)) != -1) {
						os.write(buffer, 0, len);
						count += len;
						if (length > 0) {
							final int progress = (int) (count * 100L / length);
							handler.post(new Runnable() {
								@Override
								public void run() {
									progressDialog.setProgress(progress);
								}
							});
						}
					}
					os.close();
					is.close();
					conn.disconnect();
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							installApk(apk);
						}
					});
				} catch (Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
						}
					});
					toast("下载失败，请检查您的网络状况！");
				}
			}
		}.start();
	}

	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apk),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		mContext.startActivity(intent);
	}

	private void toast(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
