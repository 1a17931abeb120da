/*
 * Holds engine messages, each an id plus two strings, in a lock-guarded list. processMessages
 * passes them to GameCoreLib.onMessage in push order. IAPPurchaseState converts Play Billing
 * response codes into the purchase-state numbers the engine reads.
 */
package com.quanevo.bfg.placeholder;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Queues messages for the engine from any thread; the renderer hands them over in order each
 * frame.
 */
public class GameNativeMsgProcessor {

	/**
	 * The app's purchase states, as the engine reads them in message 6000.
	 */
	public static class IAPPurchaseState {
		public static final int Purchased = 0;
		public static final int Canceled = 1;
		public static final int ServiceUnavailable = 2;
		public static final int ItemUnavailable = 4;
		public static final int Error = 6;
		public static final int AlreadyOwned = 7;
		public static final int NotOwned = 8;
		public static final int Unknown = 11;

		/**
		 * Play Billing's response codes: OK 0, USER_CANCELED 1, SERVICE_UNAVAILABLE 2,
		 * BILLING_UNAVAILABLE 3, ITEM_UNAVAILABLE 4, DEVELOPER_ERROR 5, ERROR 6,
		 * ITEM_ALREADY_OWNED 7, ITEM_NOT_OWNED 8.
		 */
		public static int FromInAppBillingResponceCodeToAPPurchaseState(int responseCode) {
			// Some codes merge. For example, 3 gives ServiceUnavailable (2) and 5 gives Error (6),
			// and any code outside 0 to 8, such as -1, gives Unknown (11).
			switch (responseCode) {
				case 0: return Purchased;
				case 1: return Canceled;
				case 2:
				case 3: return ServiceUnavailable;
				case 4: return ItemUnavailable;
				case 5:
				case 6: return Error;
				case 7: return AlreadyOwned;
				case 8: return NotOwned;
				default: return Unknown;
			}
		}
	}

	private static class Message {
		final int m_nId;
		final String m_Param1;
		final String m_Param2;

		Message(int id, String param1, String param2) {
			m_nId = id;
			m_Param1 = param1;
			m_Param2 = param2;
		}
	}

	private final ArrayList<Message> m_vMessages = new ArrayList<>();
	private final ReentrantLock m_mutex = new ReentrantLock();

	public void pushMessage(int messageId) {
		// Both parameters default to empty strings, not null.
		pushMessage(messageId, "", "");
	}

	public void pushMessage(int messageId, String param1, String param2) {
		m_mutex.lock();
		try {
			// The lock serializes pushes from several threads, so the queue order is the order in
			// which each push took the lock.
			m_vMessages.add(new Message(messageId, param1, param2));
		} finally {
			m_mutex.unlock();
		}
	}

	public void processMessages() {
		ArrayList<Message> messages;
		m_mutex.lock();
		try {
			// The list is copied and cleared under the lock and delivered outside it. This keeps
			// pushing threads from waiting while the engine handles messages, and a message pushed
			// during delivery waits for the next call.
			messages = new ArrayList<>(m_vMessages);
			m_vMessages.clear();
		} finally {
			m_mutex.unlock();
		}
		for (Message message : messages) {
			GameCoreLib.onMessage(message.m_nId, message.m_Param1, message.m_Param2);
		}
	}
}
