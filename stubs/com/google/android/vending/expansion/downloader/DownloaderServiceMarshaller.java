package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/** Stand-in for the APK expansion downloader library (not served): talks to the service. */
public class DownloaderServiceMarshaller {
	public static IDownloaderService CreateProxy(Messenger serviceMessenger) {
		return clientMessenger -> {
			Message message = Message.obtain(null, DownloaderService.MSG_REQUEST_CLIENT_UPDATE);
			message.replyTo = clientMessenger;
			try {
				serviceMessenger.send(message);
			} catch (RemoteException e) {
				// The real proxy only prints a RemoteException; this one throws.
				throw new IllegalStateException(e);
			}
		};
	}
}
