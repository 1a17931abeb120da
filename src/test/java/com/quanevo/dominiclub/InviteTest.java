/*
 * Tests the invite flow. The share dialog builds a short link, stores it and places it in the
 * chooser text, and that link, resolved through FirebaseDynamicLinks, carries the game id and the
 * inviter. GameActivity is then opened with two VIEW intents, one whose link holds no inviter and
 * one with the stored short link, to check which of them sets the inviter.
 */
package com.quanevo.dominiclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Inviting a friend, and the invite link that opens the game. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

	@Test
	public void theInviteCarriesAKeptShortLinkAndOpeningTheGameWithItSetsTheInviter() throws Exception {
		GameActivity game = ClubSupport.initClub();
		UserInfoHelper.Companion.saveUserId("inviter-7");

		DynamicLinkHelper.showShareDialog(game);
		TestSupport.settle();
		Intent chooser = Shadows.shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The short link is kept under STORED_INVITE_LINK_KEY, and the chooser text is the invite
		// message with its placeholder replaced by that link.
		String shortLink = Helper.staticFields.getString(game, "STORED_INVITE_LINK_KEY");
		assertTrue(shortLink.startsWith(game.getString(R.string.dynamic_links_url_prefix) + "/"));
		assertEquals(game.getString(R.string.token_invite_friend_msg).replace("%game_dynamic_link%", shortLink), text);

		Uri deepLink = FirebaseDynamicLinks.getInstance().getDynamicLink(new Intent(Intent.ACTION_VIEW, Uri.parse(shortLink))).getResult().getLink();
		assertEquals("com.quanevo.cc5", deepLink.getQueryParameter("id"));
		assertEquals("inviter-7", deepLink.getQueryParameter("invitedBy"));

		// Delivers the chosen-app broadcast that the chooser would send, and only checks that it
		// runs without failing.
		new ApplicationSelectorReceiver().onReceive(game, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, "mail"));

		// The inviter is cleared first, so the next check shows that a link without invitedBy
		// leaves it empty.
		Helper.staticFields.getM_gameInfo().setM_invitedBy("");
		Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://quanevo.page.link/?link=" + Uri.encode("https://games.example/?x=1")))).setup();
		TestSupport.settle();
		assertEquals("", Helper.staticFields.getM_gameInfo().getM_invitedBy());

		Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(shortLink))).setup();
		TestSupport.settle();
		assertEquals("inviter-7", Helper.staticFields.getM_gameInfo().getM_invitedBy());
	}
}
