/*
 * Runs the same cases against both widget providers, placing widget 1 through Host.placeWidget and
 * acting only through view clicks, which fire the provider's PendingIntents, then settling
 * background and main-thread work. Views are read from what Host.widget returns. shows checks that
 * a view and all its ancestors up to the widget root are visible, and image reads the URI an image
 * view was given. reset sends the WidgetReset broadcast to the provider so it reloads its list.
 */
package com.fensara.dev.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.cyrinex.MessageUtils;
import com.cyrinex.wikileitner.App;
import com.cyrinex.wikileitner.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collection;

import ir.pmpdevs.widget3000.R;

/**
 * Both widgets, as a person uses them on the home screen: every tap goes through the provider's
 * own PendingIntents.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WidgetTest {
	/**
	 * Each case is named by its provider class, so a failure reports which widget failed.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> providers() {
		return Arrays.asList(new Object[][]{{Leitner_WidgetProvider.class}, {Leitner_WidgetProvider1.class}});
	}

	final Class<? extends BroadcastReceiver> provider;
	Application app;

	public WidgetTest(Class<? extends BroadcastReceiver> provider) {
		this.provider = provider;
	}

	@Before
	public void setUp() throws Exception {
		app = Host.newProcess();
		ShadowTextToSpeech.reset();
	}

	View place() throws Exception {
		return Host.placeWidget(provider, 1);
	}

	void tap(int id) {
		Host.widget(1).findViewById(id).performClick();
		Host.settle();
	}

	boolean shows(int id) {
		View view = Host.widget(1).findViewById(id);
		// Walks up from the view to the widget root; a view that is not found counts as shown.
		for (; view != null && view != Host.widget(1); view = (View) view.getParent())
			if (view.getVisibility() != View.VISIBLE)
				return false;
		return true;
	}

	String text(int id) {
		return ((TextView) Host.widget(1).findViewById(id)).getText().toString();
	}

	String image(int id) {
		// String.valueOf gives "null" when the view holds no URI.
		return String.valueOf((Object) ReflectionHelpers.getField(Host.widget(1).findViewById(id), "mUri"));
	}

	void reset() {
		app.sendBroadcast(new Intent(app, provider).setAction("com.fensara.dev.widget.WidgetReset"));
		Host.settle();
	}

	@Test
	public void normalModeShowsFlipsAndPagesTheCards() throws Exception {
		place();
		assertEquals("abandon", text(R.id.front_word));
		assertEquals("1", text(R.id.card_no));
		assertEquals("10", text(R.id.lesson_no));
		// On the first card the back arrow does nothing and shows its disabled image.
		tap(R.id.lastCard);
		assertEquals("abandon", text(R.id.front_word));
		assertTrue(image(R.id.lastCard).endsWith("arrow_l_disable"));

		tap(R.id.ribbon);
		assertTrue(shows(R.id.back_layout));
		assertFalse(shows(R.id.front_layout));
		assertEquals(MessageUtils.prepareText("ترک کردن، رها کردن"), text(R.id.back_persian_mean));

		// Nine taps reach card 10, and the tenth stays there with the forward arrow disabled.
		// Paging also brings the card back to its front face.
		for (int i = 0; i < 10; i++)
			tap(R.id.nextCard);
		assertEquals("journey", text(R.id.front_word));
		assertTrue(shows(R.id.front_layout));
		assertTrue(image(R.id.nextCard).endsWith("arrow_r_disable"));
		tap(R.id.settings);
		assertEquals("com.cyrinex.wikileitner.SettingsActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		tap(R.id.detail);
		assertEquals("L:2", text(R.id.card_no));
		assertEquals("W:5", text(R.id.lesson_no));

		tap(R.id.ribbon);
		assertEquals("The journey from Tehran to Shiraz took ten hours.", text(R.id.back_example));
		assertFalse(shows(R.id.exampleLast));
		tap(R.id.exampleNext);
		assertEquals("سفر از تهران به شیراز ده ساعت طول کشید.", text(R.id.back_example_mean));
		assertTrue(shows(R.id.exampleLast));
		tap(R.id.exampleLayout);
		assertTrue(shows(R.id.back_example_mean_expand));
		assertFalse(shows(R.id.back_english_mean));
	}

	@Test
	public void settingsAndPurchaseTapsWorkAfterTheOtherWidgetRedraws() throws Exception {
		place();
		Host.placeWidget(provider == Leitner_WidgetProvider.class ? Leitner_WidgetProvider1.class : Leitner_WidgetProvider.class, 2);
		tap(R.id.settings);
		assertEquals("com.cyrinex.wikileitner.SettingsActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		tap(R.id.purchaseLayout);
		assertTrue(shadowOf(app).getNextStartedActivity().hasExtra("purchase"));
	}

	@Test
	public void playShowsStopUntilSpeakingEnds() throws Exception {
		place();
		tap(R.id.front_play);
		assertTrue(image(R.id.front_play).endsWith("drawable/stop"));
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("abandon", shadowOf(tts).getLastSpokenText());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(image(R.id.front_play).endsWith("drawable/speak"));
	}

	@Test
	public void leitnerModeGradesTheDueCards() throws Exception {
		place();
		// The title tap switches to Leitner mode, where the count is the 5 cards due today, all of
		// them new.
		tap(R.id.title);
		assertTrue(image(R.id.title).endsWith("leitner_title"));
		assertEquals("5", text(R.id.lesson_no));
		assertTrue(image(R.id.levelText).endsWith("level_text_new"));
		tap(R.id.ribbon);
		assertTrue(shows(R.id.know));
		assertTrue(shows(R.id.understood));
		// A new card offers know and understood but not dont_know.
		assertFalse(shows(R.id.dont_know));

		// The first grade only shows the help, which a tap dismisses.
		tap(R.id.know);
		assertTrue(shows(R.id.help2Layout));
		assertEquals(-1, Host.level(1));
		tap(R.id.help2Layout);
		assertFalse(shows(R.id.help2Layout));
		tap(R.id.know);
		assertEquals(0, Host.level(1));
		// One new card learned today: four more new cards are left.
		assertEquals("4", text(R.id.lesson_no));
		assertEquals("brave", text(R.id.front_word));

		// With every card at level 5 nothing is due, so the reset shows the finished panel. Its
		// title leads back to the normal list.
		App.database.execSQL("update Entities set CurrentLevel = 5");
		reset();
		assertTrue(shows(R.id.finishedLayout));
		assertFalse(shows(R.id.mainLayout));
		tap(R.id.leitner_title_finished);
		assertEquals("abandon", text(R.id.front_word));
	}

	@Test
	public void cardsAreDueAfterOneTwoFourEightAndSixteenDays() throws Exception {
		// Cards 1 to 5 entered levels 0 to 4 exactly 1, 2, 4, 8 and 16 days ago, so they are due.
		// Cards 6 to 9 are each one day short, and card 10 is at level 5. That makes 5 cards due,
		// and the first one shown carries the level-one label.
		place();
		Host.setLevel(1, 0, 1);
		Host.setLevel(2, 1, 2);
		Host.setLevel(3, 2, 4);
		Host.setLevel(4, 3, 8);
		Host.setLevel(5, 4, 16);
		Host.setLevel(6, 1, 1);
		Host.setLevel(7, 2, 3);
		Host.setLevel(8, 3, 7);
		Host.setLevel(9, 4, 15);
		Host.setLevel(10, 5, 30);
		tap(R.id.title);
		assertEquals("5", text(R.id.lesson_no));
		assertTrue(image(R.id.levelText).endsWith("level_text_one"));
	}

	@Test
	public void theDailyQuotaOfNewCardsNeedsGoldAboveFive() throws Exception {
		// The stored rate of 12 counts only with gold. Before the purchase the quota is 5; after
		// it, the quota is 10, the number of cards in the database.
		App.preferences.edit().putInt("learningRate", 12).putInt("viewMode", ViewModes.Leitner.getValue()).commit();
		place();
		assertEquals("5", text(R.id.lesson_no));
		Host.buyGold();
		reset();
		assertEquals("10", text(R.id.lesson_no));
	}

	/**
	 * Sets card 1 as new (for a negative levelBefore) or at a level entered 16 days ago, which
	 * makes any level up to 4 due. It then reloads, flips the card and grades it. The help flags
	 * set by the caller let the grade act at once.
	 */
	void grade(int action, int levelBefore, int mechanism, int levelAfter) {
		App.preferences.edit().putInt("learningMechanism", mechanism).commit();
		if (levelBefore < 0)
			Host.setLevel(1, null, 0);
		else
			Host.setLevel(1, levelBefore, 16);
		reset();
		tap(R.id.ribbon);
		tap(action);
		assertEquals(levelAfter, Host.level(1));
	}

	@Test
	public void gradesMoveTheLevelByTheLearningMechanism() throws Exception {
		App.preferences.edit().putBoolean("help2", true).putBoolean("help3", true).putInt("viewMode", ViewModes.Leitner.getValue()).commit();
		place();
		// Under mechanism 0, know moves the card up one level and dont_know moves it down one,
		// stopping at 0. Mechanism 1 sends dont_know to 0. A new card goes to 5 on understood and
		// to 0 on know.
		grade(R.id.know, 3, 0, 4);
		grade(R.id.dont_know, 3, 0, 2);
		grade(R.id.dont_know, 3, 1, 0);
		grade(R.id.dont_know, 0, 0, 0);
		grade(R.id.understood, -1, 0, 5);
		grade(R.id.know, -1, 0, 0);
	}

	@Test
	public void helpOverlaysShowAfterTwentyAndSixtyClicks() throws Exception {
		place();
		// Each overlay shows once clickCount has reached its threshold and hides on a tap;
		// dismissing help1 records the help1 flag.
		App.preferences.edit().putInt("clickCount", 20).commit();
		tap(R.id.detail);
		assertTrue(shows(R.id.help0Layout));
		tap(R.id.help0Layout);
		assertFalse(shows(R.id.help0Layout));
		App.preferences.edit().putInt("clickCount", 60).commit();
		tap(R.id.detail);
		assertTrue(shows(R.id.help1Layout));
		tap(R.id.help1Layout);
		assertFalse(shows(R.id.help1Layout));
		assertTrue(App.preferences.getBoolean("help1", false));
	}

	@Test
	public void promptsEncourageAskForRatingAndNeverForIaf() throws Exception {
		// Click counts of 88 and 177 bring up the rating prompt, 158 must not show the IAF prompt,
		// and 224 brings up the encouragement panel.
		place();
		App.preferences.edit().putInt("clickCount", 88).commit();
		tap(R.id.detail);
		assertTrue(shows(R.id.scoreLayout));
		tap(R.id.scoreLaterLayout);
		assertFalse(shows(R.id.scoreLayout));
		App.preferences.edit().putInt("clickCount", 177).commit();
		tap(R.id.detail);
		tap(R.id.scoreAgreeLayout);
		// Agreeing opens the store's details page for the app and records scoredBefore.
		assertEquals("bazaar://details?id=ir.pmpdevs.widget3000", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(App.preferences.getBoolean("scoredBefore", false));

		App.preferences.edit().putInt("clickCount", 158).commit();
		tap(R.id.detail);
		assertFalse(shows(R.id.IAFScoreLayout));

		App.preferences.edit().putInt("clickCount", 224).commit();
		tap(R.id.detail);
		assertTrue(shows(R.id.encourageLayout));
		assertTrue(image(R.id.downCounterImageView).endsWith("five"));
		// Five seconds of countdown on its own thread, then the card comes back.
		for (int i = 0; i < 150 && shows(R.id.encourageLayout); i++) {
			Thread.sleep(100);
			Host.settle();
		}
		assertFalse(shows(R.id.encourageLayout));
		assertEquals("abandon", text(R.id.front_word));
	}

	@Test
	public void resetBroadcastReloadsTheListOnTheFrontFace() throws Exception {
		place();
		tap(R.id.ribbon);
		// Reversing the ranks makes journey the first card, and turning off the Persian meaning
		// hides it on the card's back.
		App.database.execSQL("update Entities set Rank = 11 - _id");
		App.preferences.edit().putBoolean("persianMeanEnabled", false).commit();
		reset();
		assertTrue(shows(R.id.front_layout));
		assertEquals("journey", text(R.id.front_word));
		tap(R.id.ribbon);
		assertFalse(shows(R.id.back_persian_mean));
	}
}
