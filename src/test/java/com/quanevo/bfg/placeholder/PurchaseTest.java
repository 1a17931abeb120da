/*
 * Runs the unlock purchase through the Google Play and Amazon billing paths. It checks the engine
 * messages, the purchase counters in shared preferences and the acknowledge and consume logs. A
 * purchase succeeds only after payNextPurchase is called on the store's class; otherwise the
 * engine gets 6000 with 11 and nothing is stored.
 */
package com.quanevo.bfg.placeholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;
import com.android.billingclient.api.BillingClient;
import com.quanevo.bfg.placeholder.billing.BillingAmazon;
import com.quanevo.bfg.placeholder.billing.BillingGoogleNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Purchases through both stores' stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * Shared preference key of the unlock product, which holds 1 once the unlock is bought and 0
	 * after deUnlockGame.
	 */
	private static final String UNLOCK = "com.quanevo.cc5.unlock";


	private static int unlockCount() {
		return GameActivity.m_SharedPreferences.getInt(UNLOCK, 0);
	}

	@Test
	public void googlePlayUnlocksOnlyWhenPaidAndTheUnlockSurvivesUntilDeUnlock() throws Exception {
		ActivityController<GameActivity> first = TestSupport.launchGame();
		GameActivity game = first.get();
		assertTrue(game.getBillingService() instanceof BillingGoogleNew);
		// Drains the launch messages, so only the purchase's messages are checked.
		TestSupport.messages(game);

		JProxy.unlockGame();
		assertEquals(Collections.singletonList("onMessage 6000 11 "), TestSupport.messages(game));
		assertFalse(JProxy.isUnlocked());
		assertEquals(0, unlockCount());

		BillingClient.payNextPurchase();
		JProxy.unlockGame();
		// A paid unlock sends 1000, as an unlocked launch does, then 6000 with 0 and the product.
		assertEquals(Arrays.asList("onMessage 1000  ", "onMessage 6000 0 " + UNLOCK), TestSupport.messages(game));
		assertTrue(JProxy.isUnlocked());
		assertEquals(1, unlockCount());
		assertEquals(1, GameActivity.m_SharedPreferences.getInt(GameActivity.m_PurchaseCount, 0));
		// The purchase is acknowledged with result 0.
		assertTrue(ShadowLog.getLogsForTag("BillingGoogleNew").stream().anyMatch(item -> item.msg.equals("Acknowledged " + UNLOCK + ": 0")));

		first.pause().stop().destroy();
		ActivityController<GameActivity> second = TestSupport.launchGame();
		assertTrue(second.get().m_bIsUnlocked);
		// A relaunch restores the unlock from preferences and sends 1000 again.
		assertEquals(Collections.singletonList("onMessage 1000  "), TestSupport.messages(second.get()));

		JProxy.deUnlockGame();
		TestSupport.settle();
		assertFalse(JProxy.isUnlocked());
		// deUnlockGame sets all three products' values to 0 and consumes the unlock purchase.
		for (String sku : new String[] { UNLOCK, "com.quanevo.cc5.deluxe", "com.quanevo.cc5.dop" }) {
			assertEquals(0, GameActivity.m_SharedPreferences.getInt(sku, -1));
		}
		assertTrue(ShadowLog.getLogsForTag("BillingGoogleNew").stream().anyMatch(item -> item.msg.equals("Consumed " + UNLOCK + ": 0")));
		second.pause().stop().destroy();
		GameActivity third = TestSupport.launchGame().get();
		assertFalse(third.m_bIsUnlocked);
		// After de-unlocking, a launch sends nothing.
		assertEquals(Collections.emptyList(), TestSupport.messages(third));
	}

	@Test
	public void productDetailsReachTheEngine() throws Exception {
		GameActivity game = TestSupport.launchGame().get();
		TestSupport.messages(game);
		// Product ids are separated by ";;", and each one gets its own 6001 message with its id
		// and price.
		JProxy.requestPurchaseItemInfo("com.quanevo.cc5.deluxe;;com.quanevo.cc5.dop");
		assertEquals(Arrays.asList("onMessage 6001 com.quanevo.cc5.deluxe $0.99", "onMessage 6001 com.quanevo.cc5.dop $0.99"), TestSupport.messages(game));
	}

	@Test
	public void theAmazonStoreTakesTheSameSteps() throws Exception {
		TestSupport.setManifestSetting("store_platform", "AMAZON_APPSTORE");
		GameActivity game = TestSupport.launchGame().get();
		assertTrue(game.getBillingService() instanceof BillingAmazon);
		TestSupport.messages(game);

		// On Amazon, startPurchaseItem for the unlock id fails the same way when unpaid.
		JProxy.startPurchaseItem(UNLOCK, "");
		assertEquals(Collections.singletonList("onMessage 6000 11 "), TestSupport.messages(game));
		assertEquals(0, unlockCount());

		PurchasingService.payNextPurchase();
		JProxy.unlockGame();
		assertEquals(Arrays.asList("onMessage 1000  ", "onMessage 6000 0 " + UNLOCK), TestSupport.messages(game));
		assertEquals(1, unlockCount());

		JProxy.requestPurchaseItemInfo("com.quanevo.cc5.dop");
		assertEquals(Collections.singletonList("onMessage 6001 com.quanevo.cc5.dop $0.99"), TestSupport.messages(game));
	}
}
