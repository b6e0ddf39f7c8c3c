/*
 * Runs a home-screen flashcard widget whose whole state sits in static fields that persist between
 * broadcasts while the process lives. Each broadcast enters onReceive, which first calls App.init
 * and, the first time, restores the saved positions and mode from preferences. It then turns the
 * clicked action into changes to those fields, to preferences or to the Entities table, and always
 * finishes with refreshWidget. refreshWidget rebuilds every view from scratch, using
 * buildRemoteViews for the click targets and loadWord plus an Entities query for the card, then
 * hands the result to AppWidgetManager. A growing click counter can swap the card view for an
 * Encourage, Score or IAFScore screen, each run by a worker thread started here.
 */
package com.fensara.dev.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import com.cyrinex.DimensionUtils;
import com.cyrinex.MessageUtils;
import com.cyrinex.wikileitner.App;
import com.cyrinex.wikileitner.DatabaseLoadTask;
import com.cyrinex.wikileitner.Entity;
import com.cyrinex.wikileitner.EntityCursorBinder;
import com.cyrinex.wikileitner.EntitySpeaker;
import com.cyrinex.wikileitner.IAFActivity;
import com.cyrinex.wikileitner.SettingsActivity;

import ir.pmpdevs.widget3000.R;

import java.text.ParseException;
import java.util.Date;

/**
 * Every button in the layout sends a broadcast back to this provider with its own action string,
 * so all interaction arrives through onReceive and ends in a full redraw by refreshWidget.
 */
public class Leitner_WidgetProvider1 extends AppWidgetProvider {

	/**
	 * Set when Know or Understood is pressed on a new word before the "help2" preference is set;
	 * it is only drawn on the back side in Leitner mode.
	 */
	private static boolean showHelp2 = false;

	/**
	 * widgetName and appWidgetManager are filled on the first broadcast in a process; a null
	 * appWidgetManager is the signal onReceive uses to run its one-time setup.
	 */
	static ComponentName widgetName = null;
	static AppWidgetManager appWidgetManager = null;
	/**
	 * Entities ids for the current mode, in query order; null makes refreshWidget run the query
	 * again. Reset, a mode switch and every Leitner answer clear it.
	 */
	private static int cardIds[] = null;
	/**
	 * 0 shows the front (sideFront) and 1 the back (sideBack); Rotate flips it and any card change
	 * sets it back to the front.
	 */
	public static int side = 0;
	private static Entity currentWord = null;
	static final int sideFront = 0, sideBack = 1;
	/**
	 * Index into currentWord.getExamples(); set back to 0 whenever the card, the mode or the deck
	 * changes, so it stays within the new word's examples.
	 */
	static int exampleIndex = 0;
	/**
	 * When true, the back side shows only the long example views in place of the meanings and
	 * phonetics.
	 */
	static boolean showExpanded = false;

	/**
	 * 1-based positions in each mode's list, saved as normalModeCardNo and leitnerModeCardNo. Next
	 * and Last move them without bounds, and refreshWidget clamps them when it queries again.
	 */
	private static int normalCardNo = 1;
	private static int leitnerCardNo = 1;
	/**
	 * Row count of the last non-empty query; an empty result leaves the old value in place.
	 */
	private static int cardCount = 0;
	/**
	 * Toggled by DetailClicked and saved; when true the counters show lesson and word numbers in
	 * place of position and total.
	 */
	private static boolean lessonWordMode = false;
	/**
	 * Set to true just before speaking; it only picks the stop or speak icons.
	 */
	static boolean playing = false;

	/**
	 * Created once during setup with a SpeechCallback bound to this provider.
	 */
	static EntitySpeaker speaker;
	/**
	 * previousMode holds the card mode to return to when a Score or IAFScore screen is answered.
	 */
	static ViewModes viewMode, previousMode;
	/**
	 * Starts at 5 when Encourage begins; only the values 1 to 5 choose a digit image, and any
	 * other value leaves the image as the layout has it.
	 */
	static int countdown;

	/**
	 * Draws exactly one screen for viewMode. The card modes reuse cardIds while the saved position
	 * is inside it and otherwise query Entities again, load the word at that position, and fill
	 * every text, image and visibility. The result is pushed for the whole component, so all
	 * widget instances show the same thing.
	 */
	final void refreshWidget() {
		// Getting a reference to views of widget1 layout
		RemoteViews remoteViews = buildRemoteViews();
		// The Encourage screen hides both the card and finished layouts; the worker thread that
		// changed the mode is what moves countdown along.
		if (viewMode == ViewModes.Encourage) {
			remoteViews.setViewVisibility(R.id.finishedLayout, View.GONE);
			remoteViews.setViewVisibility(R.id.mainLayout, View.GONE);
			remoteViews.setViewVisibility(R.id.encourageLayout, View.VISIBLE);
			remoteViews.setImageViewUri(R.id.backgroundImageView,
					getResourceUri(R.drawable.background_encourage));
			switch (countdown) {
			case 1:
				remoteViews.setImageViewUri(R.id.downCounterImageView,
						getResourceUri(R.drawable.one));
				break;
			case 2:
				remoteViews.setImageViewUri(R.id.downCounterImageView,
						getResourceUri(R.drawable.two));
				break;
			case 3:
				remoteViews.setImageViewUri(R.id.downCounterImageView,
						getResourceUri(R.drawable.three));
				break;
			case 4:
				remoteViews.setImageViewUri(R.id.downCounterImageView,
						getResourceUri(R.drawable.four));
				break;
			case 5:
				remoteViews.setImageViewUri(R.id.downCounterImageView,
						getResourceUri(R.drawable.five));
				break;
			default:
				break;
			}
		} else if (viewMode == ViewModes.Score) {
			remoteViews.setViewVisibility(R.id.scoreLayout, View.VISIBLE);
			remoteViews.setImageViewUri(R.id.scoreImageView,
					getResourceUri(R.drawable.score_dialog));
		} else if (viewMode == ViewModes.IAFScore) {
			remoteViews.setViewVisibility(R.id.IAFScoreLayout, View.VISIBLE);
			remoteViews.setImageViewUri(R.id.IAFScoreImageView,
					getResourceUri(R.drawable.iaf_score_dialog));
		} else {
			remoteViews.setViewVisibility(R.id.encourageLayout, View.GONE);
			// Each mode keeps its own position, so switching modes brings back where the user was
			// in the other list.
			int index = viewMode == ViewModes.Normal ? normalCardNo
					: leitnerCardNo;
			// The list is fetched again when nothing is cached or the position falls outside
			// 1..length. For example, pressing Next on card 10 of 10 makes the position 11, which
			// forces a fresh query and is clamped back to 10.
			if (cardIds == null || index <= 0 || index > cardIds.length) {
				String query;
				// With no database yet, a DatabaseLoadTask is started with a listener bound to
				// this provider, and currentWord keeps its previous value for this draw.
				if (App.database == null) {
					new DatabaseLoadTask(App.context, new DatabaseLoadedListener(this), false)
							.execute();
				} else if (App.database != null) {
					if (viewMode == ViewModes.Normal)
						query = "select _id from Entities order by Rank";
					else {
						// The daily new-word limit comes from learningRate (default 5) and is
						// capped at 5 unless gold is unlocked.
						int dailyWordCount = App.preferences.getInt( "learningRate", 5);

						if (dailyWordCount > 5 && !SettingsActivity.isGoldUnlocked())
							dailyWordCount = 5;

						// New words still allowed today, never below zero: with a limit of 8 and 3
						// learned today, 5 new words are offered; with 3 allowed and 4 learned,
						// none are.
						int newWordCount = Math.max(0, dailyWordCount - getTodayNewWordCount());
						// Joins two sets: up to newWordCount unseen words (level null or -1) in
						// Rank order, and words at levels 0 to 4 whose entry date is at least 1,
						// 2, 4, 8 or 16 days ago for each level. A word at level 3 that entered on
						// day D comes back from day D+8. Only the date part (the first 10
						// characters) is compared, and levels above 4 are never selected.
						query = "select * from(select _id from Entities "
								+ "where CurrentLevel is null or CurrentLevel = -1 "
								+ "order by Rank "
								+ "Limit "
								+ newWordCount
								+ ") "
								+ "Union "
								+ "select _id from Entities "
								+ "where (CurrentLevel between 0 and 4) and substr(LevelEntranceDate,1,10) <= "
								+ "substr(datetime('now','localtime', case CurrentLevel "
								+ "when 0 then '-1 days'" + "when 1 then '-2 days'"
								+ "when 2 then '-4 days'" + "when 3 then '-8 days'"
								+ "when 4 then '-16 days'" + " end),1,10)";
					}
					Cursor cursor = App.database.rawQuery(query, null);

					// An empty result clears currentWord, and in Leitner mode that leads to the
					// finished screen below.
					if (cursor.getCount() <= 0) {
						currentWord = null;
					} else {
						cardCount = cursor.getCount();
						// Clamps the position into 1..cardCount: a saved 0 becomes 1, and 12 with
						// 9 rows becomes 9.
						index = Math.max(1, Math.min(index, cardCount));

						// The position is saved and the example state reset only when clamping
						// changed it, so an in-range position keeps its example index.
						if (viewMode == ViewModes.Normal && index != normalCardNo) {
							Editor editor = App.preferences.edit();
							normalCardNo = index;
							editor.putInt("normalModeCardNo", index).commit();
							exampleIndex = 0;
							showExpanded = false;
						} else if (viewMode == ViewModes.Leitner
								&& index != leitnerCardNo) {
							Editor editor = App.preferences.edit();
							leitnerCardNo = index;
							editor.putInt("leitnerModeCardNo", index).commit();
							exampleIndex = 0;
							showExpanded = false;
						}

						// Walks every row to fill cardIds, and loads the full Entity only for the
						// row at position index.
						cursor.moveToFirst();
						cardIds = new int[cardCount];

						for (int i = 0; i < cardCount; i++) {
							cardIds[i] = cursor.getInt(0);
							if (i == index - 1)
								currentWord = loadWord(cardIds[i]);
							cursor.moveToNext();
						}
					}

					cursor.close();

				} else {
					currentWord = null;
					System.out.println("App.database is null");
				}
			} else {
				// On the cached path the word is read again by id on every redraw, which needs
				// App.database; that holds because cardIds is only ever filled from a database
				// query.
				currentWord = loadWord(cardIds[index - 1]);
			}

			// CARD NO ...
			int cardNo = viewMode == ViewModes.Normal ? normalCardNo
					: leitnerCardNo;

			// In Leitner mode with the database loaded, no word means nothing is due or new today,
			// so the finished screen shows. Otherwise (database still loading, or an empty Normal
			// list) a "Loading..." placeholder shows with its controls hidden and both arrows
			// disabled.
			if (currentWord == null) {
				if (viewMode != ViewModes.Normal && App.database != null) {
					remoteViews.setViewVisibility(R.id.mainLayout, View.GONE);
					remoteViews.setViewVisibility(R.id.finishedLayout,
							View.VISIBLE);
					remoteViews.setImageViewUri(R.id.backgroundImageView,
							getResourceUri(R.drawable.background_finished));
				} else {
					remoteViews.setViewVisibility(R.id.finishedLayout,
							View.GONE);
					remoteViews.setViewVisibility(R.id.mainLayout,
							View.VISIBLE);
					remoteViews.setViewVisibility(R.id.scoreLayout, View.GONE);
					remoteViews.setViewVisibility(R.id.IAFScoreLayout, View.GONE);
					remoteViews.setImageViewUri(R.id.backgroundImageView,
							getResourceUri(R.drawable.background));
					remoteViews.setTextViewText(R.id.front_word,
							MessageUtils.prepareText("Loading..."));
					remoteViews.setTextViewText(R.id.card_no, "0");
					remoteViews.setTextViewText(R.id.lesson_no, "0");
					remoteViews.setViewVisibility(R.id.front_layout,
							View.VISIBLE);
					remoteViews.setViewVisibility(R.id.back_layout,
							View.INVISIBLE);

					remoteViews.setViewVisibility(
							R.id.front_phonetics_imageview, View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.front_play,
							View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.ribbon, View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.know, View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.understood,
							View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.dont_know,
							View.INVISIBLE);
					remoteViews.setImageViewUri(R.id.nextCard,
							getResourceUri(R.drawable.arrow_r_disable));
					remoteViews.setImageViewUri(R.id.lastCard,
							getResourceUri(R.drawable.arrow_l_disable));
				}
			} else {
				// Every help and score overlay is hidden first; the side-specific code below turns
				// on at most one help layer again.
				remoteViews.setViewVisibility(R.id.finishedLayout, View.GONE);
				remoteViews.setViewVisibility(R.id.help0Layout, View.GONE);
				remoteViews.setViewVisibility(R.id.help1Layout, View.GONE);
				remoteViews.setViewVisibility(R.id.help2Layout, View.GONE);
				remoteViews.setViewVisibility(R.id.help3Layout, View.GONE);
				remoteViews.setViewVisibility(R.id.scoreLayout, View.GONE);
				remoteViews.setViewVisibility(R.id.IAFScoreLayout, View.GONE);
				remoteViews.setViewVisibility(R.id.mainLayout, View.VISIBLE);
				remoteViews.setImageViewUri(R.id.backgroundImageView,
						getResourceUri(R.drawable.background));
				// CARD NO ...
				if (lessonWordMode) {
					remoteViews
							.setTextViewText(R.id.card_no, "L:" + currentWord.getLessonNo());
					remoteViews.setTextViewText(R.id.lesson_no,
							"W:" + currentWord.getWordNo());
				} else {
					remoteViews
							.setTextViewText(R.id.card_no, String.valueOf(cardNo));
					remoteViews.setTextViewText(R.id.lesson_no,
							String.valueOf(cardCount));
				}
				// The badge maps level null or -1 to "new" and levels 0 to 4 to one through five;
				// any other level leaves the image from the layout.
				if (viewMode == ViewModes.Leitner) {
					remoteViews.setViewVisibility(R.id.levelText,
							View.VISIBLE);
					if (currentWord.currentLevel == null
							|| currentWord.currentLevel == -1) {
						remoteViews.setImageViewUri(R.id.levelText,
								getResourceUri(R.drawable.level_text_new));
					} else if (currentWord.currentLevel == 0) {
						remoteViews.setImageViewUri(R.id.levelText,
								getResourceUri(R.drawable.level_text_one));
					} else if (currentWord.currentLevel == 1) {
						remoteViews.setImageViewUri(R.id.levelText,
								getResourceUri(R.drawable.level_text_two));
					} else if (currentWord.currentLevel == 2) {
						remoteViews.setImageViewUri(R.id.levelText,
								getResourceUri(R.drawable.level_text_three));
					} else if (currentWord.currentLevel == 3) {
						remoteViews.setImageViewUri(R.id.levelText,
								getResourceUri(R.drawable.level_text_four));
					} else if (currentWord.currentLevel == 4) {
						remoteViews.setImageViewUri(R.id.levelText,
								getResourceUri(R.drawable.level_text_five));
					}

				} else {
					remoteViews.setViewVisibility(R.id.levelText, View.GONE);
				}

				// WORD...
				String word = currentWord.word;
				remoteViews.setTextViewText(R.id.front_word,
						Html.fromHtml(MessageUtils.prepareText(word)));

				// Words longer than 10 characters drop from 30 to 18 so they fit, so an 11-letter
				// word is shown at 18.
				if (word.length() > 10) {
					remoteViews.setFloat(R.id.front_word, "setTextSize",
							18.0f);
				} else {
					remoteViews.setFloat(R.id.front_word, "setTextSize",
							30.0f);
				}

				// SYLLABUS
				remoteViews.setTextViewText(R.id.back_syllabus,
						currentWord.getSyllabus());

				// ENGLISH MEAN.
				remoteViews.setTextViewText(R.id.back_english_mean,
						Html.fromHtml(currentWord.getEnglishMeaning()));

				// PERSIAN MEAN.
				remoteViews.setTextViewText(R.id.back_persian_mean,
						Html.fromHtml(MessageUtils.prepareText(currentWord.getPersianMeaning())));

				// EXAMPLE ...
				remoteViews.setViewVisibility(R.id.exampleNext, View.GONE);
				remoteViews.setViewVisibility(R.id.exampleLast, View.GONE);
				remoteViews.setTextViewText(R.id.back_example, "");
				remoteViews.setTextViewText(R.id.back_example_mean, "");
				remoteViews.setTextViewText(R.id.back_example_expand,"");
				remoteViews.setTextViewText(R.id.back_example_mean_expand, "");
				String[] examples = currentWord.getExamples();
				// Only the example at exampleIndex is shown. Latin text goes into the example
				// views and anything else into the example-meaning views, and the arrows appear
				// only when there are more examples on that side.
				if (examples.length > 0) {
					if (MessageUtils.isLatin(examples[exampleIndex])) {
						remoteViews.setTextViewText(R.id.back_example,
								Html.fromHtml(examples[exampleIndex]));
						remoteViews.setTextViewText(R.id.back_example_expand,
								Html.fromHtml(examples[exampleIndex]));
					} else {
						remoteViews.setTextViewText(R.id.back_example_mean,
								Html.fromHtml(examples[exampleIndex]));
						remoteViews.setTextViewText(R.id.back_example_mean_expand,
								Html.fromHtml(examples[exampleIndex]));
					}

					if (exampleIndex < examples.length - 1)
						remoteViews.setViewVisibility(R.id.exampleNext,
								View.VISIBLE);
					if (exampleIndex > 0)
						remoteViews.setViewVisibility(R.id.exampleLast,
								View.VISIBLE);
				}

				// PHONETICS
				String phonetics = currentWord.getPhonetics();
				// Swaps the IPA primary stress mark for an apostrophe, keeps only the text before
				// the first " /", and wraps it in slashes, so "ˈwɔːtə /ˈwɑːtər" becomes
				// "/'wɔːtə/".
				phonetics = phonetics.replace("\u02c8", "'");
				if (phonetics.indexOf(" /") >= 0) {
					phonetics = phonetics.substring(0,
							phonetics.indexOf(" /"));
				}
				phonetics = "/" + phonetics + "/";
				remoteViews
						.setViewVisibility(R.id.front_phonetics_imageview,
								View.VISIBLE);
				// The phonetics are drawn as bitmaps rather than text; the front and back copies
				// differ only in the size, colour and box values passed to textToBitmap.
				remoteViews.setImageViewBitmap(R.id.front_phonetics_imageview,
						DimensionUtils.textToBitmap(phonetics, 28, Color.rgb(122,
								181, 249), Align.LEFT, 254, 51));
				remoteViews.setImageViewBitmap(R.id.back_phonetics_imageview,
						DimensionUtils.textToBitmap(phonetics, 23, Color.GRAY,
								Align.LEFT, 254, 25));
				remoteViews.setViewVisibility(R.id.front_play, View.VISIBLE);

				// The arrows are enabled only when a neighbour exists, but their click intents
				// stay registered, so pressing a disabled arrow still moves the position and
				// relies on the clamp above.
				if (cardNo < cardCount)
					remoteViews.setImageViewUri(R.id.nextCard,
							getResourceUri(R.drawable.arrow_r));
				else
					remoteViews
							.setImageViewUri(R.id.nextCard,
									getResourceUri(R.drawable.arrow_r_disable));
				if (cardNo > 1)
					remoteViews.setImageViewUri(R.id.lastCard,
							getResourceUri(R.drawable.arrow_l));
				else
					remoteViews.setImageViewUri(R.id.lastCard,
							getResourceUri(R.drawable.arrow_l_disable));

				// The title image and the purchase badge next to it follow the mode; clicking the
				// title switches between Normal and Leitner.
				if (viewMode == ViewModes.Normal) {
					remoteViews.setImageViewUri(R.id.title,
							getResourceUri(R.drawable.cards_title));
					remoteViews.setViewVisibility(R.id.cards_title_purchase,
							View.VISIBLE);
					remoteViews.setViewVisibility(R.id.leitner_title_purchase,
							View.INVISIBLE);
				} else {
					remoteViews.setImageViewUri(R.id.title,
							getResourceUri(R.drawable.leitner_title));
					remoteViews.setViewVisibility(R.id.cards_title_purchase,
							View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.leitner_title_purchase,
							View.VISIBLE);
				}

				if (playing) {
					remoteViews.setImageViewUri(R.id.front_play,
							getResourceUri(R.drawable.stop));
					remoteViews.setImageViewUri(R.id.back_play,
							getResourceUri(R.drawable.stop_small));
				} else {
					remoteViews.setImageViewUri(R.id.front_play,
							getResourceUri(R.drawable.speak));
					remoteViews.setImageViewUri(R.id.back_play,
							getResourceUri(R.drawable.speak_small));
				}

				// On the front the ribbon shows the card-back image and flips the card on tap; the
				// answer buttons stay hidden until the back is shown.
				if (side == sideFront) {
					remoteViews.setViewVisibility(R.id.ribbon, View.VISIBLE);
					remoteViews.setImageViewUri(R.id.ribbon,
							getResourceUri(R.drawable.card_back));
					remoteViews.setViewVisibility(R.id.front_layout,
							View.VISIBLE);
					remoteViews.setViewVisibility(R.id.back_layout,
							View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.know, View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.dont_know,
							View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.understood,
							View.INVISIBLE);
					// Front-side help is only for Normal mode, and help0 wins over help1 when both
					// flags are set.
					if (viewMode == ViewModes.Normal) {
						if (showHelp0) {
							remoteViews.setViewVisibility(R.id.help0Layout,
									View.VISIBLE);
							remoteViews
									.setImageViewUri(R.id.help0ImageView,
											getResourceUri(R.drawable.background_help_0));
						} else if (showHelp1) {
							remoteViews.setViewVisibility(R.id.help1Layout,
									View.VISIBLE);
							remoteViews
									.setImageViewUri(R.id.help1ImageView,
											getResourceUri(R.drawable.background_help_1));
						}
					}
				} else {
					remoteViews.setViewVisibility(R.id.front_layout,
							View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.back_layout,
							View.VISIBLE);

					// Expanded mode shows only the long-example views, and collapsed mode shows
					// the usual back with the Persian meaning controlled by persianMeanEnabled
					// (default true).
					if (showExpanded) {
						remoteViews.setViewVisibility(R.id.back_english_mean,
								View.GONE);
						remoteViews.setViewVisibility(R.id.back_persian_mean,
								View.GONE);
						remoteViews.setViewVisibility(
								R.id.back_phonetics_layout, View.GONE);
						remoteViews.setViewVisibility(R.id.back_example,
								View.GONE);
						remoteViews.setViewVisibility(R.id.back_example_mean,
								View.GONE);
						remoteViews.setViewVisibility(R.id.back_example_expand,
								View.VISIBLE);
						remoteViews.setViewVisibility(R.id.back_example_mean_expand,
								View.VISIBLE);
					} else {
						remoteViews.setViewVisibility(R.id.back_english_mean,
								View.VISIBLE);
						remoteViews.setViewVisibility(R.id.back_persian_mean,
								App.preferences.getBoolean("persianMeanEnabled", true)
										? View.VISIBLE
										: View.GONE);
						remoteViews.setViewVisibility(
								R.id.back_phonetics_layout, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.back_example,
								View.VISIBLE);
						remoteViews.setViewVisibility(R.id.back_example_mean,
								View.VISIBLE);
						remoteViews.setViewVisibility(R.id.back_example_expand,
								View.GONE);
						remoteViews.setViewVisibility(R.id.back_example_mean_expand,
								View.GONE);
					}
					// The expand hint shows while exampleExpandCount is under 10 and the example
					// is either expanded or longer than 60 characters. Each expand tap adds 4, so
					// after three taps (12) the hint stops appearing.
					if (App.preferences.getInt("exampleExpandCount",0) < 10 && (showExpanded || examples.length > 0 && examples[exampleIndex].length() > 60)) {
						remoteViews
								.setViewVisibility(R.id.exampleExpandHelp,
										View.VISIBLE);
					} else {
						remoteViews.setViewVisibility(R.id.exampleExpandHelp,
								View.INVISIBLE);
					}

					// In Normal mode the ribbon flips back to the front. In Leitner mode the back
					// offers Know plus either Understood (new word) or Don't know (word already in
					// a box), and both of those send the same DontKnowClicked action.
					if (viewMode == ViewModes.Normal) {
						remoteViews.setViewVisibility(R.id.ribbon, View.VISIBLE);
						remoteViews.setImageViewUri(R.id.ribbon,
								getResourceUri(R.drawable.card_front));
						remoteViews.setViewVisibility(R.id.know, View.INVISIBLE);
						remoteViews.setViewVisibility(R.id.dont_know, View.INVISIBLE);
					} else {
						remoteViews.setViewVisibility(R.id.ribbon, View.INVISIBLE);
						remoteViews.setViewVisibility(R.id.know, View.VISIBLE);
						if(currentWord.currentLevel==null||currentWord.currentLevel==-1){
							remoteViews.setViewVisibility(R.id.dont_know,View.INVISIBLE);
							remoteViews.setViewVisibility(R.id.understood,View.VISIBLE);
							if(showHelp2){
								remoteViews.setViewVisibility(R.id.help2Layout,View.VISIBLE);
								remoteViews.setImageViewUri(R.id.help2ImageView, getResourceUri(R.drawable.background_help_2));
							}
						}
						else {
							remoteViews.setViewVisibility(R.id.understood,View.INVISIBLE);
							remoteViews.setViewVisibility(R.id.dont_know,View.VISIBLE);
							if (showHelp3) {
								remoteViews.setViewVisibility(R.id.help3Layout, View.VISIBLE);
								remoteViews.setImageViewUri(R.id.help3ImageView, getResourceUri(R.drawable.background_help_3));
							}
						}
					}
				}
			}
		}
		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(widgetName, remoteViews);
	}

	private static Uri getResourceUri(int id) {
		return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
				+ App.context.getResources().getResourceName(id).replace(":", "/"));
	}

	/**
	 * Builds a fresh layout and binds every click target to a PendingIntent. Broadcasts with
	 * request code 0 stay separate because their actions differ, and intents that differ only in
	 * extras need distinct request codes. Flag 0 reuses a matching PendingIntent that already
	 * exists.
	 */
	public static RemoteViews buildRemoteViews() {
		RemoteViews remoteViews = new RemoteViews(App.context.getPackageName(),
				R.layout.widget1);

		// Register Rotate to specific Event-id...
		Intent rotateIntent = new Intent(App.context, Leitner_WidgetProvider1.class);
		rotateIntent.setAction("com.fensara.dev.widget.Rotate");
		PendingIntent rotatePendingIntent = PendingIntent.getBroadcast(App.context, 0,
				rotateIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.ribbon,
				rotatePendingIntent);

		// Register settings to open settings activity
		Intent settingsIntent = new Intent(App.context, SettingsActivity.class);
		PendingIntent settingsPendingIntent = PendingIntent.getActivity(App.context,
				2, settingsIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.settings, settingsPendingIntent);
		remoteViews
				.setOnClickPendingIntent(R.id.settingsFinished, settingsPendingIntent);

		// register next card intent
		Intent nextCardIntent = new Intent(App.context, Leitner_WidgetProvider1.class);
		nextCardIntent.setAction("com.fensara.dev.widget.NextClicked");
		PendingIntent nextCardPendingIntent = PendingIntent.getBroadcast(App.context,
				0, nextCardIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.nextCard, nextCardPendingIntent);

		// register last card intent
		Intent lastCardIntent = new Intent(App.context, Leitner_WidgetProvider1.class);
		lastCardIntent.setAction("com.fensara.dev.widget.LastClicked");
		PendingIntent lastCardPendingIntent = PendingIntent.getBroadcast(App.context,
				0, lastCardIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.lastCard, lastCardPendingIntent);

		// Register play Intent
		Intent play = new Intent(App.context, Leitner_WidgetProvider1.class);
		play.setAction("com.fensara.dev.widget.PlayClicked");
		PendingIntent playPendingIntent = PendingIntent.getBroadcast(App.context, 0,
				play, 0);
		remoteViews.setOnClickPendingIntent(R.id.front_play, playPendingIntent);
		remoteViews
				.setOnClickPendingIntent(R.id.back_play, playPendingIntent);

		Intent knowIntent = new Intent(App.context, Leitner_WidgetProvider1.class);
		knowIntent.setAction("com.fensara.dev.widget.KnowClicked");
		PendingIntent knowPendingIntent = PendingIntent.getBroadcast(App.context, 0,
				knowIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.know, knowPendingIntent);

		Intent dontKnowIntent = new Intent(App.context, Leitner_WidgetProvider1.class);
		dontKnowIntent.setAction("com.fensara.dev.widget.DontKnowClicked");
		PendingIntent dontKnowPendingIntent = PendingIntent.getBroadcast(App.context, 1,
				dontKnowIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.dont_know, dontKnowPendingIntent);
		// Understood reuses the Don't know intent, so onReceive tells the two apart only by the
		// current word's level.
		remoteViews.setOnClickPendingIntent(R.id.understood, dontKnowPendingIntent);

		Intent title = new Intent(App.context, Leitner_WidgetProvider1.class);
		title.setAction("com.fensara.dev.widget.TitleClicked");
		PendingIntent titlePendingIntent = PendingIntent.getBroadcast(App.context, 0,
				title, 0);
		remoteViews.setOnClickPendingIntent(R.id.title, titlePendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.leitner_title_finished,
				titlePendingIntent);
		// The detail view toggles between the position/total counter and the lesson/word numbers.
		remoteViews.setOnClickPendingIntent(R.id.detail, PendingIntent
				.getBroadcast(App.context, 0, new Intent(App.context,
						Leitner_WidgetProvider1.class).setAction("com.fensara.dev.widget.DetailClicked"), 0));

		// Targets the same activity as settingsIntent and differs only in an extra. Extras do not
		// distinguish PendingIntents, so request code 3 keeps this one separate from the settings
		// one; 2 and 3 also keep both apart from Leitner_WidgetProvider's (0 and 1).
		Intent purchaseIntent = new Intent(App.context, SettingsActivity.class);
		purchaseIntent.putExtra("purchase", true);
		remoteViews
				.setOnClickPendingIntent(R.id.purchaseLayout,
						PendingIntent.getActivity(App.context, 3, purchaseIntent,
								PendingIntent.FLAG_CANCEL_CURRENT));

		// Register Help0Clicked to specific Event-id...
		Intent help0Intent = new Intent(App.context, Leitner_WidgetProvider1.class);
		help0Intent.setAction("com.fensara.dev.widget.Help0Clicked");
		PendingIntent help0 = PendingIntent.getBroadcast(App.context, 0,
				help0Intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.help0Layout, help0);

		// Register Help1Clicked to specific Event-id...
		Intent help1Intent = new Intent(App.context, Leitner_WidgetProvider1.class);
		help1Intent.setAction("com.fensara.dev.widget.Help1Clicked");
		PendingIntent help1 = PendingIntent.getBroadcast(App.context, 0,
				help1Intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.help1Layout, help1);

		// Register Help2Clicked to specific Event-id...
		Intent help2Intent = new Intent(App.context, Leitner_WidgetProvider1.class);
		help2Intent.setAction("com.fensara.dev.widget.Help2Clicked");
		PendingIntent help2 = PendingIntent.getBroadcast(App.context, 0,
				help2Intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.help2Layout, help2);

		// Register Help3Clicked to specific Event-id...
		Intent help3Intent = new Intent(App.context, Leitner_WidgetProvider1.class);
		help3Intent.setAction("com.fensara.dev.widget.Help3Clicked");
		PendingIntent help3 = PendingIntent.getBroadcast(App.context, 0,
				help3Intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.help3Layout, help3);

		Intent example = new Intent(App.context, Leitner_WidgetProvider1.class);
		example.setAction("com.fensara.dev.widget.ExampleClicked");
		PendingIntent examplePendingIntent = PendingIntent.getBroadcast(App.context,
				0, example, 0);
		remoteViews.setOnClickPendingIntent(R.id.exampleLayout, examplePendingIntent);

		Intent exampleNext = new Intent(App.context, Leitner_WidgetProvider1.class);
		exampleNext.setAction("com.fensara.dev.widget.ExampleNextClicked");
		PendingIntent exampleNextPendingIntent = PendingIntent.getBroadcast(App.context,
				0, exampleNext, 0);
		remoteViews.setOnClickPendingIntent(R.id.exampleNext,
				exampleNextPendingIntent);

		Intent exampleLast = new Intent(App.context, Leitner_WidgetProvider1.class);
		exampleLast.setAction("com.fensara.dev.widget.ExampleLastClicked");
		PendingIntent exampleLastPendingIntent = PendingIntent.getBroadcast(
				App.context, 0, exampleLast, 0);
		remoteViews.setOnClickPendingIntent(R.id.exampleLast,
				exampleLastPendingIntent);

		// The Score and IAFScore buttons each send their own action; onReceive handles the
		// ...Help2Clicked names as score answers, not as help dismissals.
		Intent scoreAgree = new Intent(App.context, Leitner_WidgetProvider1.class);
		scoreAgree.setAction("com.fensara.dev.widget.ScoreAgreeClicked");
		PendingIntent scoreAgreePendingIntent = PendingIntent.getBroadcast(App.context,
				0, scoreAgree, 0);
		remoteViews.setOnClickPendingIntent(R.id.scoreAgreeLayout,
				scoreAgreePendingIntent);

		Intent scoreDisagree = new Intent(App.context, Leitner_WidgetProvider1.class);
		scoreDisagree.setAction("com.fensara.dev.widget.ScoreDisagreeHelp2Clicked");
		PendingIntent scoreDisagreePendingIntent = PendingIntent.getBroadcast(
				App.context, 0, scoreDisagree, 0);
		remoteViews.setOnClickPendingIntent(R.id.scoreDisagreeLayout,
				scoreDisagreePendingIntent);

		Intent scoreLater = new Intent(App.context, Leitner_WidgetProvider1.class);
		scoreLater.setAction("com.fensara.dev.widget.ScoreLaterClicked");
		PendingIntent scoreLaterPendingIntent = PendingIntent.getBroadcast(App.context,
				0, scoreLater, 0);
		remoteViews.setOnClickPendingIntent(R.id.scoreLaterLayout,
				scoreLaterPendingIntent);

		Intent IAFScoreAgree = new Intent(App.context, Leitner_WidgetProvider1.class);
		IAFScoreAgree.setAction("com.fensara.dev.widget.IAFScoreAgreeClicked");
		PendingIntent IAFScoreAgreePendingIntent = PendingIntent.getBroadcast(App.context,
				0, IAFScoreAgree, 0);
		remoteViews.setOnClickPendingIntent(R.id.IAFScoreAgreeLayout,
				IAFScoreAgreePendingIntent);

		Intent IAFScoreDisagree = new Intent(App.context, Leitner_WidgetProvider1.class);
		IAFScoreDisagree.setAction("com.fensara.dev.widget.IAFScoreDisagreeHelp2Clicked");
		PendingIntent IAFScoreDisagreePendingIntent = PendingIntent.getBroadcast(
				App.context, 0, IAFScoreDisagree, 0);
		remoteViews.setOnClickPendingIntent(R.id.IAFScoreDisagreeLayout,
				IAFScoreDisagreePendingIntent);

		Intent IAFScoreLater = new Intent(App.context, Leitner_WidgetProvider1.class);
		IAFScoreLater.setAction("com.fensara.dev.widget.IAFScoreLaterClicked");
		PendingIntent IAFScoreLaterPendingIntent = PendingIntent.getBroadcast(App.context,
				0, IAFScoreLater, 0);
		remoteViews.setOnClickPendingIntent(R.id.IAFScoreLaterLayout,
				IAFScoreLaterPendingIntent);
		return remoteViews;
	}

	/**
	 * Returns null when no row has that id; otherwise binds the first row into a new Entity. The
	 * cursor is closed on both paths.
	 */
	private static Entity loadWord(Integer _id) {
		Entity result = null;
		Cursor cursor = App.database.rawQuery(
				"select * from Entities where _id=?",
				new String[] { _id.toString() });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = new Entity();
			EntityCursorBinder.bind(result, cursor);
		}
		cursor.close();
		return result;

	}

	/**
	 * Counts new words learned today. If lastNewWordLearningDate is saved, the stored count counts
	 * only when that date equals today's first ten characters of App.dateFormat, and otherwise the
	 * result is 0. Without the key it counts level-0 rows that entered today and saves the count
	 * and date, so later calls use preferences.
	 */
	private static int getTodayNewWordCount() {
		int result=0;
		if (App.preferences.contains("lastNewWordLearningDate")) {
			String lastNewWordLearningDate = App.preferences.getString("lastNewWordLearningDate","");
			String today = App.dateFormat.format(new Date()).substring(0, 10);
			if(lastNewWordLearningDate.equals(today)){
				result = App.preferences.getInt("todayNewWordsCount", 0);
			}
		} else {
			String query = "select count(*) from Entities where CurrentLevel = 0 and substr(LevelEntranceDate,1,10) = substr(datetime('now','localtime'),1,10)";
			Cursor cursor = App.database.rawQuery(query, null);
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				result = cursor.getInt(0);
				Editor editor = App.preferences.edit();
				editor.putInt("todayNewWordsCount", result);
				editor.putString("lastNewWordLearningDate", App.dateFormat.format(new Date()).substring(0,10)).commit();
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * App.init must run first, because every path below reads App.preferences, App.context or
	 * App.database.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		App.init(context);

		String action = intent.getAction();

		// One-time setup for each process: it marks the widget as installed, restores both
		// positions, the mode and lessonWordMode, resets the example state and creates the
		// speaker.
		if (appWidgetManager == null) {
			if(!App.preferences.getBoolean("isWidgetInstalled",false)){
				App.preferences.edit().putBoolean("isWidgetInstalled",true).commit();
			}
			widgetName = new ComponentName(context, getClass());
			appWidgetManager = AppWidgetManager.getInstance(context);
			normalCardNo = App.preferences.getInt("normalModeCardNo", 1);
			leitnerCardNo = App.preferences.getInt("leitnerModeCardNo", 1);
			exampleIndex = 0;
			showExpanded  = false;
			// The saved number is used as an index into ViewModes.values(), so getValue must match
			// the enum's declaration order.
			viewMode = ViewModes.values()[App.preferences
					.getInt("viewMode", ViewModes.Normal.getValue())];
			previousMode = viewMode;
			lessonWordMode = App.preferences.getBoolean("lessonWordMode", false);
			speaker = new EntitySpeaker(new SpeechCallback(this));
		}

		// Update broadcasts go to the base class, which calls onUpdate and so refreshWidget.
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			super.onReceive(context, intent);

		} else if ("com.fensara.dev.widget.WidgetReset".equals(action)) {
			cardIds = null;
			side = sideFront;
			exampleIndex = 0;
			showExpanded = false;
			viewMode = ViewModes.values()[App.preferences
					.getInt("viewMode", ViewModes.Normal.getValue())];
			refreshWidget();
		} else if ("com.fensara.dev.widget.Rotate".equals(action)
				|| "com.fensara.dev.widget.PlayClicked".equals(action)
				|| "com.fensara.dev.widget.NextClicked".equals(action)
				|| "com.fensara.dev.widget.LastClicked".equals(action)
				|| "com.fensara.dev.widget.TitleClicked".equals(action)
				|| "com.fensara.dev.widget.DetailClicked".equals(action)
				|| "com.fensara.dev.widget.DontKnowClicked".equals(action)
				|| "com.fensara.dev.widget.KnowClicked".equals(action)
				|| "com.fensara.dev.widget.Help0Clicked".equals(action)
				|| "com.fensara.dev.widget.Help1Clicked".equals(action)
				|| "com.fensara.dev.widget.Help2Clicked".equals(action)
				|| "com.fensara.dev.widget.Help3Clicked".equals(action)
				|| "com.fensara.dev.widget.ExampleClicked".equals(action)
				|| "com.fensara.dev.widget.ExampleNextClicked".equals(action)
				|| "com.fensara.dev.widget.ExampleLastClicked".equals(action)
				|| "com.fensara.dev.widget.ScoreAgreeClicked".equals(action)
				|| "com.fensara.dev.widget.ScoreDisagreeHelp2Clicked".equals(action)
				|| "com.fensara.dev.widget.ScoreLaterClicked".equals(action)
				|| "com.fensara.dev.widget.IAFScoreAgreeClicked".equals(action)
				|| "com.fensara.dev.widget.IAFScoreDisagreeHelp2Clicked".equals(action)
				|| "com.fensara.dev.widget.IAFScoreLaterClicked".equals(action)) {
			// Every handled click raises the saved clickCount, which drives the help prompts and
			// all three interstitial screens.
			int clickCount = App.preferences.getInt("clickCount", 0);
			Editor editor = App.preferences.edit();
			editor.putInt("clickCount", ++clickCount).commit();

			// The help0 prompt appears after more than 20 clicks and the help1 prompt after more
			// than 60, each until its preference is set by tapping it.
			if (clickCount > 20
					&& !App.preferences.getBoolean("help0", false)) {
				showHelp0 = true;
			} 
			if (clickCount > 60
					&& !App.preferences.getBoolean("help1", false)) {
				showHelp1 = true;
			}

			
			// Without gold, from click 150 the Encourage screen appears every 75th click below
			// 450, every 60th below 1500, every 45th below 15000 and every 75th after that. That
			// gives 150, 225, 300, 375, then 480 and 540, because 450 is not a multiple of 60.
			boolean encourage = !SettingsActivity.isGoldUnlocked() && App.preferences.getInt("clickCount", 0) >= 150 && (
					App.preferences.getInt("clickCount", 0) < 450 ? App.preferences.getInt("clickCount", 0) % 75 == 0 :
					App.preferences.getInt("clickCount", 0) < 1500 ? App.preferences.getInt("clickCount", 0) % 60 == 0 :
					App.preferences.getInt("clickCount", 0) < 15000 ? App.preferences.getInt("clickCount", 0) % 45 == 0 :
					App.preferences.getInt("clickCount", 0) % 75 == 0);
			
			// The rating prompt appears on every 89th click until scoredBefore is set.
			boolean score = !App.preferences.getBoolean("scoredBefore", false) && App.preferences.getInt("clickCount", 0) % 89 == 0;

			// Encourage wins over Score and Score over IAFScore. When one of them starts, the
			// clicked action itself is not carried out, and the current mode is kept in
			// previousMode for the return.
			if (encourage) {
				previousMode = viewMode;
				viewMode = ViewModes.Encourage;
				countdown=5;
				new Thread(new EncourageTask(this)).start();

			} else if (score) {
				previousMode = viewMode;
				viewMode = ViewModes.Score;
				new Thread(new ScoreTask(this)).start();

			} else if (shouldShowIAFScore()) {
				previousMode = viewMode;
				viewMode = ViewModes.IAFScore;
				new Thread(new IAFScoreTask(this)).start();
			} else {
				if ("com.fensara.dev.widget.Help0Clicked".equals(action)) {
					App.preferences.edit().putBoolean("help0", true)
							.commit();
					showHelp0 = false;
				} else if ("com.fensara.dev.widget.Help1Clicked".equals(action)) {
					App.preferences.edit().putBoolean("help1", true)
							.commit();
					showHelp1 = false;
				} else if ("com.fensara.dev.widget.Help2Clicked".equals(action)) {
					App.preferences.edit().putBoolean("help2", true)
							.commit();
					showHelp2 = false;
				} else if ("com.fensara.dev.widget.Help3Clicked".equals(action)) {
					App.preferences.edit().putBoolean("help3", true)
							.commit();
					showHelp3 = false;
				} else if ("com.fensara.dev.widget.ScoreAgreeClicked".equals(action)) {
					// The rating intent uses a store-specific URI scheme. scoredBefore is set only
					// when the activity starts, and if it fails a message is shown and the prompt
					// may come back.
					viewMode = previousMode;
					// Open the application's page in the Bazaar store
					Intent rateIntent = new Intent(
							android.content.Intent.ACTION_EDIT, Uri
							.parse("bazaar://details?id="
									+ App.context.getPackageName()));

					rateIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						App.context.startActivity(rateIntent);
						App.preferences.edit().putBoolean("scoredBefore", true).commit();
					} catch (Exception e) {
						MessageUtils
						.showMessage(App.context,
								"\u0628\u0631\u0646\u0627\u0645\u0647 \u06a9\u0627\u0641\u0647 \u0628\u0627\u0632\u0627\u0631 \u0646\u0635\u0628 \u0646\u06cc\u0633\u062a!");
					}
				} else if ("com.fensara.dev.widget.ScoreDisagreeHelp2Clicked".equals(action)) {
					App.preferences.edit().putBoolean("scoredBefore", true)
							.commit();
					viewMode = previousMode;
				} else if ("com.fensara.dev.widget.ScoreLaterClicked".equals(action)) {
					viewMode = previousMode;
				} else if ("com.fensara.dev.widget.IAFScoreAgreeClicked".equals(action)) {
					viewMode = previousMode;
					Intent i = new Intent(App.context, IAFActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						App.context.startActivity(i);
					} catch (Exception e) {
					}
				} else if ("com.fensara.dev.widget.IAFScoreDisagreeHelp2Clicked".equals(action)) {
					App.preferences.edit().putBoolean("IAFScoredBefore", true).commit();
					viewMode = previousMode;
				} else if ("com.fensara.dev.widget.IAFScoreLaterClicked".equals(action)) {
					viewMode = previousMode;
				} else if ("com.fensara.dev.widget.ExampleClicked".equals(action)) {
					// Each expand toggle adds 4 to exampleExpandCount while it is under 10, which
					// is what retires the expand hint.
					showExpanded = !showExpanded;
					
					int expandCount = App.preferences.getInt("exampleExpandCount", 0);
					if (expandCount < 10) {
						App.preferences.edit().putInt("exampleExpandCount", expandCount+4)
								.commit();
					}
				} else if ("com.fensara.dev.widget.ExampleNextClicked".equals(action)) {
					// Moving between examples stays within bounds, and it adds 1 to the hint
					// counter only when the new example would show the hint.
					if (currentWord != null
							&& exampleIndex < currentWord.getExamples().length - 1) {
						exampleIndex++;
						int expandCount = App.preferences.getInt("exampleExpandCount", 0);
						if (expandCount < 10 && 
								(showExpanded || 
										currentWord != null && currentWord.getExamples()[exampleIndex].length() > 60)) {
							App.preferences.edit().putInt("exampleExpandCount", ++expandCount)
									.commit();
						}
					}
				} else if ("com.fensara.dev.widget.ExampleLastClicked".equals(action)) {
					if (currentWord != null
							&& exampleIndex > 0) {
						exampleIndex--;
						int expandCount = App.preferences.getInt("exampleExpandCount", 0);
						if (expandCount < 10 && 
								(showExpanded || 
										currentWord != null && currentWord.getExamples()[exampleIndex].length() > 60)) {
							App.preferences.edit().putInt("exampleExpandCount", ++expandCount)
									.commit();
						}
					}
				} else if ("com.fensara.dev.widget.Rotate".equals(action)) {
					// Rotate the card
					side = sideFront + sideBack - side;
				} else if ("com.fensara.dev.widget.PlayClicked".equals(action)) {
					playing = true;
					speaker.speak(currentWord, false);
				} else if ("com.fensara.dev.widget.NextClicked".equals(action)) {
					// Next and Last change the position without a bounds check and save it;
					// refreshWidget sees any out-of-range value, queries again and clamps it.
					side = sideFront;
					exampleIndex = 0;
					showExpanded = false;
					if (viewMode == ViewModes.Normal) {
						normalCardNo++;
						App.preferences.edit()
								.putInt("normalModeCardNo", normalCardNo)
								.commit();

					} else {
						leitnerCardNo++;
						App.preferences.edit().putInt("leitnerModeCardNo", leitnerCardNo)
								.commit();
					}

				} else if ("com.fensara.dev.widget.LastClicked".equals(action)) {
					side = sideFront;
					exampleIndex = 0;
					showExpanded = false;
					if (viewMode == ViewModes.Normal) {
						normalCardNo--;
						App.preferences.edit()
								.putInt("normalModeCardNo", normalCardNo)
								.commit();

					} else {
						leitnerCardNo--;
						App.preferences.edit().putInt("leitnerModeCardNo", leitnerCardNo)
								.commit();
					}

				} else if ("com.fensara.dev.widget.TitleClicked".equals(action)) {
					// Switching mode drops the cached list because each mode runs a different
					// query, and the new mode is saved so a reset or restart keeps it.
					if (viewMode == ViewModes.Normal) {
						viewMode = ViewModes.Leitner;
					} else {
						viewMode = ViewModes.Normal;
					}
					cardIds = null;
					side = sideFront;
					exampleIndex = 0;
					showExpanded = false;

					App.preferences
							.edit()
							.putInt("viewMode",
									viewMode.getValue()).commit();

				} else if ("com.fensara.dev.widget.DetailClicked".equals(action)) {
					lessonWordMode = !lessonWordMode;
					App.preferences.edit().putBoolean("lessonWordMode", lessonWordMode)
							.commit();

				} else if (App.database != null && currentWord != null
						&& (
								"com.fensara.dev.widget.DontKnowClicked".equals(action)||"com.fensara.dev.widget.KnowClicked".equals(action)) ) {
					if(!App.preferences.getBoolean("help2", false)&&(currentWord.currentLevel==null||
								currentWord.currentLevel==-1)) {
								showHelp2=true;
							}
						else if(!App.preferences.getBoolean("help3",false)&&currentWord.currentLevel!=null&&
								currentWord.currentLevel>=0) showHelp3=true;
					else{
						App.preferences
							.edit()
							.putString("lastLeitnerActivityDate",
									App.dateFormat.format(new Date()))
							.commit();

					// The level becomes max(0, ifnull(level, -1) + change). Know adds 1, so a new
					// word goes from -1 to 0. Don't know on a new word (Understood) adds 6, giving
					// 5, which the due query never selects. Otherwise it subtracts 1, or with
					// learningMechanism other than 0 it subtracts the whole level, so level 3
					// drops to 2 or to 0.
					String expression = "+ 1";

					if ("com.fensara.dev.widget.KnowClicked".equals(action)) {
						if (currentWord.currentLevel == null || currentWord.currentLevel == -1) {
							// Knowing a new word adds one to today's new-word count, which lowers
							// the new-word limit in the next query.
							editor = App.preferences.edit();
							editor.putInt("todayNewWordsCount",
									getTodayNewWordCount() + 1);
							editor.putString("lastNewWordLearningDate",
									App.dateFormat.format(new Date())
											.substring(0, 10));
							editor.commit();
						} 
					} else {
						// DontKnowClicked...
						if (currentWord.currentLevel == null || currentWord.currentLevel == -1) {
							expression = "+ 6";
						} else {
							expression = App.preferences.getInt("learningMechanism", 0) == 0 ? "- 1"
									: "- " + currentWord.currentLevel;
						}
					}

					// The entry date is reset to now, so the wait for the new level starts again
					// from this answer.
					App.database
							.execSQL("update Entities set LevelEntranceDate=datetime('now','localtime'),CurrentLevel = max(0, ifnull(CurrentLevel, -1) "
									+ expression
									+ ") where _id = "
									+ currentWord._id);
					// The answered word may leave the due list, so the list is dropped and the
					// next draw queries it again, starting on the front.
					cardIds = null;
					side = sideFront;
					exampleIndex = 0;
					showExpanded = false;
				}
				}
			}
			// Every handled click ends with a redraw, including clicks that only started an
			// interstitial screen.
			refreshWidget();
		}
	}

	/**
	 * Returns false once the IAF prompt was answered or when DimensionUtils reports IAF is
	 * unavailable. Otherwise it is true on clicks above 150 that are multiples of 53 (159, 212,
	 * ...) until a fixed end date passes, and true if that date cannot be parsed.
	 */
	private static boolean shouldShowIAFScore() {
		if (App.preferences.getBoolean("IAFScoredBefore", false) || !DimensionUtils.isIAFAvailable()) {
			return false;
		}
		int clickCount = App.preferences.getInt("clickCount", 0);
		if (clickCount > 150 && clickCount % 53 == 0) {
			Date endDate = new Date();
			try {
				endDate = App.dateFormat.parse("2016-02-23 23:59:00");
			} catch (ParseException e) {
				e.printStackTrace();
				return true;
			}
			if (new Date().after(endDate))
				return false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Help flags set by the click thresholds and the Leitner answer path, and cleared when their
	 * help layout is tapped.
	 */
	private static boolean showHelp0 = false;
	private static boolean showHelp1 = false;
	private static boolean showHelp3 = false;

	/**
	 * The widget ids are ignored because refreshWidget updates every instance through the
	 * component name.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		refreshWidget();

	}
}
