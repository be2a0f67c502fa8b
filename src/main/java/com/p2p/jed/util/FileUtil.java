/*
 * getCacheSize and clearAppCache each walk both the internal and the external cache directory with
 * recursive helpers; getFileSize turns a byte count into a short label.
 */
package com.p2p.jed.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存大小的统计与清理（内部及外部缓存目录，图片缓存、网络缓存都在其中）
 */
public class FileUtil {

	private static final DecimalFormat DF = new DecimalFormat("0.00");

	/**
	 * @return 应用缓存目录的总字节数
	 */
	public static long getCacheSize(Context context) {
		// getExternalCacheDir can return null when external storage is unavailable, and getDirSize
		// counts that as 0.
		return getDirSize(context.getCacheDir()) + getDirSize(context.getExternalCacheDir());
	}

	/**
	 * 清除应用缓存，在后台线程调用
	 */
	public static void clearAppCache(Context context) {
		// The image loader's caches are cleared only after it has been initialised.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
		}
		deleteChildren(context.getCacheDir());
		deleteChildren(context.getExternalCacheDir());
	}

	/**
	 * @return 如"0B"、"512B"、"1.25KB"、"3.40MB"
	 */
	public static String getFileSize(long size) {
		// Sizes above the byte range get two decimals, e.g. 1280 gives 1.25KB.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return DF.format(size / 1024d) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return DF.format(size / (1024d * 1024)) + "MB";
		}
		return DF.format(size / (1024d * 1024 * 1024)) + "GB";
	}

	private static long getDirSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getDirSize(child);
			}
		}
		return size;
	}

	/**
	 * Each child is emptied before it is deleted, because a directory must be empty to be deleted;
	 * dir itself stays, and failed deletes are ignored.
	 */
	private static void deleteChildren(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteChildren(child);
				child.delete();
			}
		}
	}
}
