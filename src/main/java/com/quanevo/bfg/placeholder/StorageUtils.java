/*
 * Builds the list from the primary external directory and the app's external files directories.
 * Each directory is cut back to its volume root, and the one matching the primary is dropped.
 */
package com.quanevo.bfg.placeholder;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's storages: the primary external storage first, then each other one that holds
 * app files.
 */
public class StorageUtils {
	public static class StorageInfo {
		public final String path;

		StorageInfo(String path) {
			this.path = path;
		}
	}

	public static List<StorageInfo> getStorageList() {
		List<StorageInfo> list = new ArrayList<>();
		String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
		list.add(new StorageInfo(primary));
		for (File dir : App.getApp().getExternalFilesDirs(null)) {
			// getExternalFilesDirs returns null for a volume that is not available.
			if (dir == null) continue;
			String path = dir.getAbsolutePath();
			// For example, /storage/ABCD-1234/Android/data/pkg/files is cut to /storage/ABCD-1234.
			// A path without the marker, or one that starts with it, is kept whole.
			int end = path.indexOf("/Android/data/");
			String root = end > 0 ? path.substring(0, end) : path;
			if (!root.equals(primary)) {
				list.add(new StorageInfo(root));
			}
		}
		return list;
	}
}
