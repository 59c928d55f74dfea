/*
 * Frees cached data by recursively deleting every file under the app's internal and external cache
 * directories, then clearing MemoryCache; the directories themselves are left in place.
 */
package com.caldemex.tiennews.common;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存(内部、外部缓存目录和图片缓存)，保留用户设置(SharedPreferences)
 */
public class DataCleanManager {

	public static void cleanDataWithoutPreference(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
		// getExternalCacheDir can return null when external storage is unavailable;
		// deleteFilesByDirectory skips null.
		deleteFilesByDirectory(context.getExternalCacheDir());
		MemoryCache.clear();
	}

	/** 删除目录下(含子目录)的所有文件，目录保留(ImageLoader 还在用) */
	private static void deleteFilesByDirectory(File directory) {
		if (directory == null || !directory.isDirectory()) {
			return;
		}
		for (File item : directory.listFiles()) {
			if (item.isDirectory()) {
				deleteFilesByDirectory(item);
			} else {
				item.delete();
			}
		}
	}
}
