/*
 * Tests GameRes arithmetic per resource type and currency, and the DCContentProvider key/value
 * table reached through the app's content resolver. The provider test uses the game's own
 * authority and its config table, whose rows are keyed by _key.
 */
package com.quanevo.dominiclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GameRes's arithmetic and the shared key/value provider. */
@RunWith(RobolectricTestRunner.class)
public class GameResProviderTest {

	@Test
	public void gameResSumsAndAddsByTypeAndCurrency() throws Exception {
		GameRes res = new GameRes();
		// Negative amounts count as their magnitude: -10 FREE stores 10, so the COINS total is 5 +
		// 10 + 3 = 18, while a type that was never touched totals 0.
		res.addResByTypeAndCurrency(GameRes.ResType.COINS, GameRes.CurrencyType.ADS, 5);
		res.addResByTypeAndCurrency(GameRes.ResType.COINS, GameRes.CurrencyType.FREE, -10);
		res.addResByTypeAndCurrency(GameRes.ResType.COINS, GameRes.CurrencyType.PAID, 3);
		assertEquals(18, res.getResTotalByType(GameRes.ResType.COINS));
		assertEquals(0, res.getResTotalByType(GameRes.ResType.CRYSTALS));

		// Subtracting -4 takes 4 off FREE, giving 10 - 4 = 6, and the total becomes 5 + 6 + 3 =
		// 14, the same when it is read back from the JSON form. An empty object gives 0.
		GameRes.staticFields.subResByTypeAndCurrency(res.getM_resObj(), GameRes.ResType.COINS, GameRes.CurrencyType.FREE, -4);
		assertEquals(6, res.getResByTypeAndCurrency(GameRes.ResType.COINS, GameRes.CurrencyType.FREE));
		assertEquals(14, GameRes.getResTotalByTypeCPP(new JSONObject(res.toJSON()), "COINS"));
		assertEquals(0, GameRes.getResTotalByTypeCPP(new JSONObject("{}"), "CRYSTALS"));
	}

	/**
	 * Column 1 is read as the value column, and an empty cursor gives null.
	 */
	private static String value(Cursor cursor) {
		return cursor.moveToFirst() ? cursor.getString(1) : null;
	}

	@Test
	public void theProviderKeepsOneValueAKeyAndServesItByKey() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri table = Uri.parse("content://com.quanevo.cc5.DCContentProvider/config");
		Uri byKey = Uri.withAppendedPath(table, "USER_ID");
		ContentValues values = new ContentValues();
		values.put("_key", "USER_ID");
		values.put("_value", "first");
		resolver.insert(table, values);
		values.put("_value", "second");
		// A second insert with the same key replaces the row rather than adding one, so with
		// LOGGED_OUT the table holds two rows.
		resolver.insert(table, values);
		// Only _key changes here, so LOGGED_OUT is stored with the value second, which the last
		// assertion relies on.
		values.put("_key", "LOGGED_OUT");
		resolver.insert(table, values);

		assertEquals(2, resolver.query(table, null, null, null, null).getCount());
		assertEquals(1, resolver.query(table, null, "_key = ?", new String[] { "LOGGED_OUT" }, null).getCount());
		assertEquals("second", value(resolver.query(byKey, null, null, null, null)));
		// A table URI reports the dir MIME type, and a URI ending in a key reports the item type.
		assertTrue(resolver.getType(table).startsWith(ContentResolver.CURSOR_DIR_BASE_TYPE));
		assertTrue(resolver.getType(byKey).startsWith(ContentResolver.CURSOR_ITEM_BASE_TYPE));

		ContentValues update = new ContentValues();
		update.put("_value", "third");
		// Update and delete by key each touch one row, so after the delete only LOGGED_OUT
		// remains.
		assertEquals(1, resolver.update(byKey, update, null, null));
		assertEquals("third", value(resolver.query(byKey, null, null, null, null)));

		assertEquals(1, resolver.delete(byKey, null, null));
		assertEquals(0, resolver.query(byKey, null, null, null, null).getCount());
		assertEquals(1, resolver.query(table, null, null, null, null).getCount());

		// A row that can't be stored leaves the others as they are.
		ContentValues noValue = new ContentValues();
		noValue.put("_key", "NEW");
		// A row with no _value is refused and the insert returns null.
		assertNull(resolver.insert(table, noValue));
		assertEquals("second", value(resolver.query(Uri.withAppendedPath(table, "LOGGED_OUT"), null, null, null, null)));
	}
}
