package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** Stand-in for the APK expansion downloader library (not served): the service's side. */
public interface IDownloaderService {
	void onClientUpdated(Messenger clientMessenger);
}
