/*
 * Runs purchases and restores through EngineActivity against the billing helper's store, which
 * each test fills with paid or listed products before services start. Purchase results reach the
 * engine log at once. Restores are posted, so they need idle() and a wait. Restore numbers count
 * from 1, the inventory query at startup, so a test's first restorePurchases reports 2.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.util.IabHelper;

import org.junit.Test;

import java.util.Collections;

public class PurchaseTest extends EngineCase {
	/**
	 * A feature that stays owned, and a pack that is consumed once bought.
	 */
	static final String PREMIUM = "com.ralsaro.cyberswiper.premium";
	static final String LIVES = "com.ralsaro.cyberswiper.livepack1";

	int count(String line) {
		return Collections.frequency(game(), line);
	}

	@Test
	public void anUnpaidPurchaseFails() throws Exception {
		startServices();
		EngineActivity.purchase(PREMIUM);
		// An unpaid purchase is reported as failed, and a later restore does not list it as owned.
		assertEquals(1, count("nativePurchaseFailed " + PREMIUM + " 0"));
		EngineActivity.restorePurchases();
		idle();
		awaitGame("nativeRestoreSucceeded 2");
		assertFalse(EngineActivity.isPurchased(PREMIUM));
	}

	@Test
	public void aPaidFeatureIsOwnedAfterARestoreAndAPaidPackIsConsumed() throws Exception {
		IabHelper.Store.pay(PREMIUM);
		IabHelper.Store.pay(LIVES);
		startServices();
		EngineActivity.purchase(PREMIUM);
		EngineActivity.purchase(LIVES);
		assertEquals(1, count("nativePurchaseSucceeded " + PREMIUM + " 0"));
		assertEquals(1, count("nativePurchaseSucceeded " + LIVES + " 0"));
		// The paid pack is consumed after its purchase succeeds, so the store no longer owns it
		// and the restore does not report it.
		assertFalse(IabHelper.Store.owns(LIVES));

		EngineActivity.restorePurchases();
		idle();
		awaitGame("nativeRestoreSucceeded 2");
		assertTrue(EngineActivity.isPurchased(PREMIUM));
		assertFalse(EngineActivity.isPurchased(LIVES));
	}

	@Test
	public void anAlreadyOwnedFeatureIsLookedUpInTheInventory() throws Exception {
		IabHelper.Store.pay(PREMIUM);
		startServices();
		EngineActivity.purchase(PREMIUM);
		EngineActivity.purchase(PREMIUM);
		// Buying an owned feature again succeeds through the inventory lookup; once inventory
		// queries fail, the same purchase fails.
		assertEquals(2, count("nativePurchaseSucceeded " + PREMIUM + " 0"));

		IabHelper.Store.failQueries(true);
		EngineActivity.purchase(PREMIUM);
		assertEquals(1, count("nativePurchaseFailed " + PREMIUM + " 0"));
	}

	@Test
	public void aRestoreReportsOwnedFeaturesOrItsFailure() throws Exception {
		IabHelper.Store.pay(PREMIUM);
		startServices();
		EngineActivity.purchase(PREMIUM);
		EngineActivity.restorePurchases();
		idle();
		awaitGame("nativeRestoreSucceeded 2");
		int restored = game().indexOf("nativeRestoreSucceeded 2");
		// The restore re-reports each owned feature as a purchase just before its own success
		// line.
		assertEquals("nativePurchaseSucceeded " + PREMIUM + " 0", game().get(restored - 1));

		IabHelper.Store.failQueries(true);
		EngineActivity.restorePurchases();
		idle();
		awaitGame("nativeRestoreFailed 2");
	}

	@Test
	public void listedPricesAreGivenInUnitsAndKeptForTheNextStart() throws Exception {
		IabHelper.Store.list(PREMIUM, 1990000, "EUR");
		startServices();
		// Prices are listed in micros and returned in units: 1990000 becomes 1.99. An unlisted
		// product gives 0.
		assertEquals(1.99f, EngineActivity.getIAPValue(PREMIUM), 1e-6);
		assertEquals("EUR", EngineActivity.getCurrency());
		assertEquals(0f, EngineActivity.getIAPValue(LIVES), 0);

		GoogleIAP next = new GoogleIAP(activity, EngineActivity.mConfig.sIAPConsumables, EngineActivity.mConfig.Base64PublicKey);
		IabHelper.Store.clear();
		next.onCreate(activity.getApplicationContext(), EngineActivity.mConfig.sIAPFeatures);
		// A new handler built after the store is emptied still returns 1.99, so prices saved at
		// the last start are read back in onCreate.
		assertEquals(1.99f, next.getIAPValue(PREMIUM), 1e-6);
	}
}
