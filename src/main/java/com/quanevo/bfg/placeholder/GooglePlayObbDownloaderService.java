/*
 * Supplies the expansion-file DownloaderService with a licence public key read from string
 * resources and with a fixed salt array, returning the same array object on every call.
 */
package com.quanevo.bfg.placeholder;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Downloads the expansion files that GooglePlayObbDownloaderClient asks for.
 */
public class GooglePlayObbDownloaderService extends DownloaderService {
	private static final byte[] SALT = new byte[] { 1, 42, -12, -1, 54, 98, -100, -12, 43, 2, -8, -4, 9, 5, -106, -107, -33, 45, -1, 84 };

	@Override
	public String getPublicKey() {
		return getString(com.quanevo.cc5.R.string.google_play_licence_key);
	}

	@Override
	public byte[] getSALT() {
		return SALT;
	}
}
