package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.util.ArrayList;

/**
 * Stand-in for the APK expansion downloader library's service (not served). A download starts with
 * the Play licence check; the licence server can't be had here, so its stand-in always refuses
 * and the download ends in STATE_FAILED_UNLICENSED, which every connected client hears.
 */
public abstract class DownloaderService extends Service {
	public static final String EXTRA_PENDING_INTENT = "EPI";
	public static final int MSG_REQUEST_CLIENT_UPDATE = 20;

	private static final ArrayList<Messenger> clients = new ArrayList<>();
	private static int state = IDownloaderClient.STATE_IDLE;
	private static final Messenger serviceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_REQUEST_CLIENT_UPDATE && msg.replyTo != null) {
				send(msg.replyTo, state);
			}
		}
	});

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public static int getState() {
		return state;
	}

	public static void connect(Messenger client) {
		if (!clients.contains(client)) clients.add(client);
		try {
			client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONSERVICECONNECTED, serviceMessenger));
		} catch (RemoteException e) {
			clients.remove(client);
		}
	}

	public static void disconnect(Messenger client) {
		clients.remove(client);
	}

	private static void send(Messenger client, int newState) {
		try {
			client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, newState, 0));
		} catch (RemoteException e) {
			clients.remove(client);
		}
	}

	private static void setState(int newState) {
		state = newState;
		for (Messenger client : new ArrayList<>(clients)) send(client, newState);
	}

	/** The licence server's stand-in: it refuses every key and salt. */
	private boolean isLicensed(String publicKey, byte[] salt) {
		Log.w("DownloaderService", "The Play licence server can't be reached: licence refused");
		return false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		setState(IDownloaderClient.STATE_FETCHING_URL);
		if (!isLicensed(getPublicKey(), getSALT())) {
			setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// No binder here; the real service returns its messenger's binder, which clients get
		// through bindService.
		return null;
	}
}
