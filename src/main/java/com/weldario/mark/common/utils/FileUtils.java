package com.weldario.mark.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

/**
 * File and folder helpers.
 */
public class FileUtils {

	public static boolean isExistExternalStore() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The app's folder on external storage, which needs no storage permission.
	 */
	public static String getExternalStorePath() {
		File dir = CommUtils.getContext().getExternalFilesDir(null);
		return dir == null ? getAppContextPath(CommUtils.getContext()) : dir.getPath();
	}

	public static String getAppContextPath(Context context) {
		return context.getFilesDir().getPath();
	}

	/**
	 * Moves everything in src into dest, merging into folders that already exist there, then
	 * removes src. A missing src does nothing.
	 */
	public static void moveDirectory(String src, String dest) {
		File from = new File(src);
		File[] children = from.listFiles();
		if (children == null) {
			return;
		}
		new File(dest).mkdirs();
		for (File child : children) {
			File target = new File(dest, child.getName());
			if (child.isDirectory() && target.isDirectory()) {
				moveDirectory(child.getPath(), target.getPath());
			} else {
				child.renameTo(target);
			}
		}
		deleteFile(from);
	}

	/**
	 * Copies a file, making dest's folder when missing and replacing dest.
	 */
	public static void copyFile(File src, File dest) throws IOException {
		dest.getParentFile().mkdirs();
		try (FileChannel in = new FileInputStream(src).getChannel();
			 FileChannel out = new FileOutputStream(dest).getChannel()) {
			in.transferTo(0, in.size(), out);
		}
	}

	/**
	 * Copies one of the app's assets into dest, making its folder; a failed copy leaves no dest.
	 */
	public static boolean copyAsset(String asset, File dest) {
		dest.getParentFile().mkdirs();
		try (InputStream in = CommUtils.getContext().getAssets().open(asset);
			 OutputStream out = new FileOutputStream(dest)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			dest.delete();
			return false;
		}
	}

	/**
	 * copyFile that answers false instead of throwing.
	 */
	public static boolean fileChannelCopy(File src, File dest) {
		try {
			copyFile(src, dest);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/**
	 * The file's text (UTF-8), null when it can't be read.
	 */
	public static String getFileContent(String path) {
		try (InputStream in = new FileInputStream(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Bytes in a file, or in a folder and everything below it. A float, so that a caller dividing
	 * it by 1048576 gets megabytes with their fraction.
	 */
	public static float getFileSizes(File file) {
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		float size = 0;
		for (File child : children) {
			size += getFileSizes(child);
		}
		return size;
	}
}
