/*
 * Writes the first dataLength bytes of a buffer to a file and, only if that write succeeds, asks
 * the media scanner to index the file.
 */
package com.quanevo.bfg.placeholder.utils;

import android.media.MediaScannerConnection;
import android.util.Log;

import com.quanevo.bfg.placeholder.App;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the game's images and tells the system's media store about them.
 */
public class ImageGallery {
	public static void setImageToGallery(String filePath, byte[] imageData, int dataLength) {
		try (FileOutputStream out = new FileOutputStream(filePath)) {
			out.write(imageData, 0, dataLength);
		} catch (IOException e) {
			Log.e("ImageGallery", "Cannot write " + filePath, e);
			return;
		}
		// Runs after the stream has closed, so the scanner sees the complete file.
		MediaScannerConnection.scanFile(App.getApp(), new String[] { filePath }, null, null);
	}
}
