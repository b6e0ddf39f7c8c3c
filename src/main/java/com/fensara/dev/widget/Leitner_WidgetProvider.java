/*
 * Drives a home-screen flashcard widget whose whole state lives in static fields, because the
 * system makes a new provider instance for each broadcast. Each button in the RemoteViews from
 * buildViews sends its own action back to this provider. onReceive counts the click and may switch
 * to an encourage, score or IAF overlay mode; otherwise it applies the action to the static state,
 * SharedPreferences or the Entities table, then calls updateWidget. updateWidget picks the current
 * card from cached or queried ids and pushes a fully rebuilt RemoteViews to the widget. Card
 * positions, view mode and click counts are persisted so the widget resumes after a process
 * restart.
 */
package com.fensara.dev.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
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
 * All fields are static, so they outlive the short-lived provider instance that handles one
 * broadcast, but reset when the process dies; onReceive reloads the persisted ones on the first
 * broadcast after that.
 */
public class Leitner_WidgetProvider extends AppWidgetProvider {
    /**
     * Set together with appWidgetManager on the first broadcast in onReceive; updateWidget needs
     * both, so no redraw can happen before onReceive has run once in the process.
     */
    static ComponentName widgetComponent = null;
    static AppWidgetManager appWidgetManager = null;

    /**
     * Index into currentEntity.getExamples(); reset to 0 whenever the card, mode or level changes,
     * so it always refers to the card on screen.
     */
    static int exampleIndex = 0;
    /**
     * When true, the back face hides meanings and phonetics and shows the current example in the
     * larger expand views.
     */
    static boolean exampleExpanded = false;

    /**
     * Cached _id values from the last card query, in query order; null forces updateWidget to run
     * the query again. Cleared on reset, mode switch and after a Know/DontKnow level update.
     */
    private static int[] cardIds;
    /**
     * One-based positions into cardIds, kept separately for Normal and Leitner mode and persisted
     * under normalModeCardNo and leitnerModeCardNo. Next/Last change them without bounds checks;
     * updateWidget clamps them into 1..cardCount when it requeries.
     */
    private static int normalCardNo = 1;
    private static int leitnerCardNo = 1;
    /**
     * Row count of the last card query; shown as the total and used to enable the next arrow.
     */
    private static int cardCount = 0;
    /**
     * The entity shown on the card; null makes updateWidget draw either the loading face or the
     * finished face.
     */
    private static Entity currentEntity;
    /**
     * When true, the two counters show the entity's lesson and word numbers (L:/W:) instead of
     * position and total.
     */
    private static boolean lessonWordMode = false;

    /**
     * Encourage, Score and IAFScore are overlay modes; entering one stores the card mode in
     * previousViewMode so the dialog buttons can return to it.
     */
    static ViewModes viewMode;
    static ViewModes previousViewMode;

    /**
     * 0 for the front face, 1 for the back; Rotate flips it with 1 - backSideShown.
     */
    public static int backSideShown = 0;

    /**
     * Only chooses the stop or speak icons; PlayClicked sets it to true before starting speech.
     */
    static boolean speaking = false;
    static EntitySpeaker speaker;

    /**
     * Each flag shows one help overlay; onReceive sets them from click counts or the first
     * Know/DontKnow press, and the matching HelpN click persists helpN and clears the flag.
     */
    private static boolean help0Shown = false, help1Shown = false, help2Shown = false, help3Shown = false;

    /**
     * Digit shown in Encourage mode; onReceive starts it at 5, and only values 1 to 5 select an
     * image.
     */
    static int countdownValue;

    private static Uri resourceUri(int resourceId) {
        return Uri.parse("android.resource://" + App.context.getResources().getResourceName(resourceId).replace(":", "/"));
    }

    /**
     * Builds a fresh RemoteViews from R.layout.widget with every click target wired; updateWidget
     * calls it on each redraw, so the handlers are reattached every time the widget is replaced.
     */
    public static RemoteViews buildViews() {
        RemoteViews updateViews = new RemoteViews(App.context.getPackageName(), R.layout.widget);

        // Broadcasts to this provider carry a distinct action string each, which onReceive
        // matches; the distinct actions keep the PendingIntents apart even though most share
        // request code 0.
        Intent ribbonIntent = new Intent(App.context, Leitner_WidgetProvider.class);
        ribbonIntent.setAction("com.fensara.dev.widget.Rotate");
        PendingIntent ribbonPendingIntent = PendingIntent.getBroadcast(App.context, 0, ribbonIntent, 0);
        updateViews.setOnClickPendingIntent(R.id.ribbon, ribbonPendingIntent);

        // The settings gear and the settings button on the finished face open the same activity
        // through one PendingIntent.
        Intent settingsIntent = new Intent(App.context, SettingsActivity.class);
        PendingIntent settingsPendingIntent = PendingIntent.getActivity(App.context, 0, settingsIntent, 0);
        updateViews.setOnClickPendingIntent(R.id.settings, settingsPendingIntent);
        updateViews.setOnClickPendingIntent(R.id.settingsFinished, settingsPendingIntent);

        Intent nextIntent = new Intent(App.context, Leitner_WidgetProvider.class);
        nextIntent.setAction("com.fensara.dev.widget.NextClicked");
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(App.context, 0, nextIntent, 0);
        updateViews.setOnClickPendingIntent(R.id.nextCard, nextPendingIntent);

        Intent lastIntent = new Intent(App.context, Leitner_WidgetProvider.class);
        lastIntent.setAction("com.fensara.dev.widget.LastClicked");
        PendingIntent lastPendingIntent = PendingIntent.getBroadcast(App.context, 0, lastIntent, 0);
        updateViews.setOnClickPendingIntent(R.id.lastCard, lastPendingIntent);

        // Front and back speaker buttons share one PendingIntent, so onReceive cannot tell which
        // face the press came from.
        Intent frontSpeakIntent = new Intent(App.context, Leitner_WidgetProvider.class);
        frontSpeakIntent.setAction("com.fensara.dev.widget.PlayClicked");
        PendingIntent frontSpeakPendingIntent = PendingIntent.getBroadcast(App.context, 0, frontSpeakIntent, 0);
        updateViews.setOnClickPendingIntent(R.id.front_play, frontSpeakPendingIntent);
        updateViews.setOnClickPendingIntent(R.id.back_play, frontSpeakPendingIntent);

        Intent knowIntent = new Intent(App.context, Leitner_WidgetProvider.class);
        knowIntent.setAction("com.fensara.dev.widget.KnowClicked");
        PendingIntent knowPendingIntent = PendingIntent.getBroadcast(App.context, 0, knowIntent, 0);
        updateViews.setOnClickPendingIntent(R.id.know, knowPendingIntent);

        Intent dontKnowIntent = new Intent(App.context, Leitner_WidgetProvider.class);
        dontKnowIntent.setAction("com.fensara.dev.widget.DontKnowClicked");
        // The dont_know and understood buttons share the DontKnowClicked action; onReceive
        // separates them only by the card's level (new cards show understood, others dont_know).
        PendingIntent dontKnowPendingIntent = PendingIntent.getBroadcast(App.context, 1, dontKnowIntent, 0);
        updateViews.setOnClickPendingIntent(R.id.dont_know, dontKnowPendingIntent);
        updateViews.setOnClickPendingIntent(R.id.understood, dontKnowPendingIntent);

        Intent titleIntent = new Intent(App.context, Leitner_WidgetProvider.class);
        titleIntent.setAction("com.fensara.dev.widget.TitleClicked");
        PendingIntent titlePendingIntent = PendingIntent.getBroadcast(App.context, 0, titleIntent, 0);
        // The cards title and the title on the finished face both send TitleClicked, which toggles
        // between Normal and Leitner mode.
        updateViews.setOnClickPendingIntent(R.id.title, titlePendingIntent);
        updateViews.setOnClickPendingIntent(R.id.leitner_title_finished, titlePendingIntent);

        Intent detailIntent = new Intent(App.context, Leitner_WidgetProvider.class);
        detailIntent.setAction("com.fensara.dev.widget.DetailClicked");
        PendingIntent detailPendingIntent = PendingIntent.getBroadcast(App.context, 0, detailIntent, 0);
        updateViews.setOnClickPendingIntent(R.id.detail, detailPendingIntent);

        // Same activity as the settings intent; request code 1 makes this a separate
        // PendingIntent, since PendingIntent matching ignores extras and would otherwise reuse the
        // settings one without the purchase flag.
        Intent purchaseIntent = new Intent(App.context, SettingsActivity.class);
        purchaseIntent.putExtra("purchase", true);
        PendingIntent purchasePendingIntent = PendingIntent.getActivity(App.context, 1, purchaseIntent, 0);
        updateViews.setOnClickPendingIntent(R.id.purchaseLayout, purchasePendingIntent);

        Intent help0Intent = new Intent(App.context, Leitner_WidgetProvider.class);
        help0Intent.setAction("com.fensara.dev.widget.Help0Clicked");
        PendingIntent help0PendingIntent = PendingIntent.getBroadcast(App.context, 0, help0Intent, 0);
        updateViews.setOnClickPendingIntent(R.id.help0Layout, help0PendingIntent);

        Intent help1Intent = new Intent(App.context, Leitner_WidgetProvider.class);
        help1Intent.setAction("com.fensara.dev.widget.Help1Clicked");
        PendingIntent help1PendingIntent = PendingIntent.getBroadcast(App.context, 0, help1Intent, 0);
        updateViews.setOnClickPendingIntent(R.id.help1Layout, help1PendingIntent);

        Intent help2Intent = new Intent(App.context, Leitner_WidgetProvider.class);
        help2Intent.setAction("com.fensara.dev.widget.Help2Clicked");
        PendingIntent help2PendingIntent = PendingIntent.getBroadcast(App.context, 0, help2Intent, 0);
        updateViews.setOnClickPendingIntent(R.id.help2Layout, help2PendingIntent);

        Intent help3Intent = new Intent(App.context, Leitner_WidgetProvider.class);
        help3Intent.setAction("com.fensara.dev.widget.Help3Clicked");
        PendingIntent help3PendingIntent = PendingIntent.getBroadcast(App.context, 0, help3Intent, 0);
        updateViews.setOnClickPendingIntent(R.id.help3Layout, help3PendingIntent);

        Intent exampleIntent = new Intent(App.context, Leitner_WidgetProvider.class);
        exampleIntent.setAction("com.fensara.dev.widget.ExampleClicked");
        PendingIntent examplePendingIntent = PendingIntent.getBroadcast(App.context, 0, exampleIntent, 0);
        updateViews.setOnClickPendingIntent(R.id.exampleLayout, examplePendingIntent);

        Intent exampleNextIntent = new Intent(App.context, Leitner_WidgetProvider.class);
        exampleNextIntent.setAction("com.fensara.dev.widget.ExampleNextClicked");
        PendingIntent exampleNextPendingIntent = PendingIntent.getBroadcast(App.context, 0, exampleNextIntent, 0);
        updateViews.setOnClickPendingIntent(R.id.exampleNext, exampleNextPendingIntent);

        Intent exampleLastIntent = new Intent(App.context, Leitner_WidgetProvider.class);
        exampleLastIntent.setAction("com.fensara.dev.widget.ExampleLastClicked");
        PendingIntent exampleLastPendingIntent = PendingIntent.getBroadcast(App.context, 0, exampleLastIntent, 0);
        updateViews.setOnClickPendingIntent(R.id.exampleLast, exampleLastPendingIntent);

        Intent scoreAgreeIntent = new Intent(App.context, Leitner_WidgetProvider.class);
        scoreAgreeIntent.setAction("com.fensara.dev.widget.ScoreAgreeClicked");
        PendingIntent scoreAgreePendingIntent = PendingIntent.getBroadcast(App.context, 0, scoreAgreeIntent, 0);
        updateViews.setOnClickPendingIntent(R.id.scoreAgreeLayout, scoreAgreePendingIntent);

        // Both score dialogs use a Disagree action whose string contains Help2; onReceive matches
        // these exact strings, so they must stay identical in both places.
        Intent scoreDisagreeIntent = new Intent(App.context, Leitner_WidgetProvider.class);
        scoreDisagreeIntent.setAction("com.fensara.dev.widget.ScoreDisagreeHelp2Clicked");
        PendingIntent scoreDisagreePendingIntent = PendingIntent.getBroadcast(App.context, 0, scoreDisagreeIntent, 0);
        updateViews.setOnClickPendingIntent(R.id.scoreDisagreeLayout, scoreDisagreePendingIntent);

        Intent scoreLaterIntent = new Intent(App.context, Leitner_WidgetProvider.class);
        scoreLaterIntent.setAction("com.fensara.dev.widget.ScoreLaterClicked");
        PendingIntent scoreLaterPendingIntent = PendingIntent.getBroadcast(App.context, 0, scoreLaterIntent, 0);
        updateViews.setOnClickPendingIntent(R.id.scoreLaterLayout, scoreLaterPendingIntent);

        Intent iafScoreAgreeIntent = new Intent(App.context, Leitner_WidgetProvider.class);
        iafScoreAgreeIntent.setAction("com.fensara.dev.widget.IAFScoreAgreeClicked");
        PendingIntent iafScoreAgreePendingIntent = PendingIntent.getBroadcast(App.context, 0, iafScoreAgreeIntent, 0);
        updateViews.setOnClickPendingIntent(R.id.IAFScoreAgreeLayout, iafScoreAgreePendingIntent);

        Intent iafScoreDisagreeIntent = new Intent(App.context, Leitner_WidgetProvider.class);
        iafScoreDisagreeIntent.setAction("com.fensara.dev.widget.IAFScoreDisagreeHelp2Clicked");
        PendingIntent iafScoreDisagreePendingIntent = PendingIntent.getBroadcast(App.context, 0, iafScoreDisagreeIntent, 0);
        updateViews.setOnClickPendingIntent(R.id.IAFScoreDisagreeLayout, iafScoreDisagreePendingIntent);

        Intent iafScoreLaterIntent = new Intent(App.context, Leitner_WidgetProvider.class);
        iafScoreLaterIntent.setAction("com.fensara.dev.widget.IAFScoreLaterClicked");
        PendingIntent iafScoreLaterPendingIntent = PendingIntent.getBroadcast(App.context, 0, iafScoreLaterIntent, 0);
        updateViews.setOnClickPendingIntent(R.id.IAFScoreLaterLayout, iafScoreLaterPendingIntent);

        return updateViews;
    }

    /**
     * Returns the Entities row with this _id bound into a new Entity via EntityCursorBinder, or
     * null when no row matches; the cursor is closed in both cases.
     */
    private static Entity loadEntity(Integer wordId) {
        Entity entity = null;
        String query = "select * from Entities where _id=?";
        Cursor entityCursor = App.database.rawQuery(query, new String[]{wordId.toString()});
        if (entityCursor.getCount() > 0) {
            entityCursor.moveToFirst();
            entity = new Entity();
            EntityCursorBinder.bind(entity, entityCursor);
        }
        entityCursor.close();
        return entity;
    }

    /**
     * Counts new words learned today, used to shrink the daily new-card allowance in Leitner mode.
     * With the preference present, the stored count is valid only if its date equals today's key,
     * the first ten characters of App.dateFormat's output, otherwise 0. Without it, the count is
     * seeded from the database and saved.
     */
    private static int todayNewWordCount() {
        int todayNewWords = 0;
        if (App.preferences.contains("lastNewWordLearningDate")) {
            String lastNewWordLearningDate = App.preferences.getString("lastNewWordLearningDate", "");
            // A stale date (from a previous day) falls through and returns 0, so the allowance
            // resets each day without any cleanup.
            if (lastNewWordLearningDate.equals(App.dateFormat.format(new Date()).substring(0, 10))) {
                todayNewWords = App.preferences.getInt("todayNewWordsCount", 0);
            }
        } else {
            // Counts entities that entered level 0 today in local time, which is what a Know press
            // on a new card produces (-1 + 1 = 0).
            Cursor newWordsCursor = App.database.rawQuery("select count(*) from Entities where CurrentLevel = 0 and substr(LevelEntranceDate,1,10) = substr(datetime('now','localtime'),1,10)", null);
            if (newWordsCursor.getCount() == 1) {
                newWordsCursor.moveToFirst();
                todayNewWords = newWordsCursor.getInt(0);

                // Seeding both keys means later calls take the preference branch and KnowClicked
                // can simply increment the stored count.
                SharedPreferences.Editor editor = App.preferences.edit();
                editor.putInt("todayNewWordsCount", todayNewWords);
                editor.putString("lastNewWordLearningDate", App.dateFormat.format(new Date()).substring(0, 10));
                editor.commit();
            }
            newWordsCursor.close();
        }
        return todayNewWords;
    }

    /**
     * Decides whether to show the IAF prompt: only when it was never answered with disagree,
     * DimensionUtils reports IAF available, and the click count is above 150 and a multiple of 53
     * (159, 212, 265 and so on).
     */
    private static boolean shouldShowIafScore() {
        boolean showIafScore = false;
        if (!App.preferences.getBoolean("IAFScoredBefore", false)) {
            if (DimensionUtils.isIAFAvailable()) {
                int clickCount = App.preferences.getInt("clickCount", 0);
                if (clickCount > 150 && clickCount % 53 == 0) {
                    try {
                        // Once the current time is past the fixed cutoff parsed with
                        // App.dateFormat the prompt is suppressed; if parsing fails, the exception
                        // is printed and the prompt is allowed.
                        if (new Date().after(App.dateFormat.parse("2016-02-23 23:59:00"))) {
                            return showIafScore;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    showIafScore = true;
                }
            }
        }
        return showIafScore;
    }

    /**
     * Renders the whole widget from the static state. Overlay modes only reveal their dialog
     * layout; card modes resolve the current card (requerying when the cache is missing or the
     * position is out of range), then set every view's text, image and visibility for the front or
     * back face. The result replaces the widget completely through updateAppWidget, so any view
     * not set here takes its layout default.
     */
    final void updateWidget() {
        RemoteViews updateViews = buildViews();

        if (viewMode == ViewModes.Encourage) {
            updateViews.setViewVisibility(R.id.finishedLayout, View.GONE);
            updateViews.setViewVisibility(R.id.mainLayout, View.GONE);
            updateViews.setViewVisibility(R.id.encourageLayout, View.VISIBLE);
            updateViews.setImageViewUri(R.id.backgroundImageView, resourceUri(R.drawable.background_encourage));
            // Chooses the digit image for the countdown; a countdownValue outside 1 to 5 leaves
            // the image at its layout default.
            switch (countdownValue) {
                case 1:
                    updateViews.setImageViewUri(R.id.downCounterImageView, resourceUri(R.drawable.one));
                    break;
                case 2:
                    updateViews.setImageViewUri(R.id.downCounterImageView, resourceUri(R.drawable.two));
                    break;
                case 3:
                    updateViews.setImageViewUri(R.id.downCounterImageView, resourceUri(R.drawable.three));
                    break;
                case 4:
                    updateViews.setImageViewUri(R.id.downCounterImageView, resourceUri(R.drawable.four));
                    break;
                case 5:
                    updateViews.setImageViewUri(R.id.downCounterImageView, resourceUri(R.drawable.five));
                    break;
            }
        } else if (viewMode == ViewModes.Score) {
            // Score and IAFScore only make the dialog layout visible on top of the defaults; the
            // card is not rendered in these modes.
            updateViews.setViewVisibility(R.id.scoreLayout, View.VISIBLE);
            updateViews.setImageViewUri(R.id.scoreImageView, resourceUri(R.drawable.score_dialog));
        } else if (viewMode == ViewModes.IAFScore) {
            updateViews.setViewVisibility(R.id.IAFScoreLayout, View.VISIBLE);
            updateViews.setImageViewUri(R.id.IAFScoreImageView, resourceUri(R.drawable.iaf_score_dialog));
        } else {
            updateViews.setViewVisibility(R.id.encourageLayout, View.GONE);

            // Position of the current card in whichever of the two card modes is active.
            int selectedCardNo = viewMode == ViewModes.Normal ? normalCardNo : leitnerCardNo;

            // Requery when nothing is cached or the position left the cached range, such as after
            // Next on the last card (cardIds.length 10, position 11).
            if (cardIds == null || selectedCardNo <= 0 || selectedCardNo > cardIds.length) {
                if (App.database == null) {
                    // With no database yet, starts the loader and redraws the loading face now;
                    // DatabaseLoadedHandler receives this provider.
                    new DatabaseLoadTask(App.context, new DatabaseLoadedHandler(this), false).execute();
                } else if (App.database != null) {
                    String sqlQuery;
                    if (viewMode == ViewModes.Normal) {
                        // Normal mode walks every entity in Rank order.
                        sqlQuery = "select _id from Entities order by Rank";
                    } else {
                        // Daily new-card allowance from learningRate, default 5.
                        int cardsPerDay = App.preferences.getInt("learningRate", 5);

                        // Without the gold unlock the allowance is capped at 5.
                        if (cardsPerDay > 5 && !SettingsActivity.isGoldUnlocked())
                            cardsPerDay = 5;

                        // Subtracts words already learned today, floored at 0: learningRate 10
                        // with gold and 3 learned today gives 7; without gold, 5 - 3 gives 2.
                        cardsPerDay = Math.max(0, cardsPerDay - todayNewWordCount());

                        // Leitner queue: up to cardsPerDay unseen cards (level null or -1) by
                        // Rank, joined by UNION with cards at levels 0 to 4 whose
                        // LevelEntranceDate day is at least 1, 2, 4, 8 or 16 days ago for levels
                        // 0, 1, 2, 3, 4. Levels above 4 never match, so those cards leave the
                        // queue.
                        sqlQuery = "select * from" +
                                "(select _id from Entities where CurrentLevel is null or CurrentLevel = -1 order by Rank Limit " + cardsPerDay + ") Union " +
                                "select _id from Entities where (CurrentLevel between 0 and 4) and substr(LevelEntranceDate,1,10) <= substr(datetime('now','localtime', " +
                                "case CurrentLevel " +
                                "when 0 then '-1 days'" +
                                "when 1 then '-2 days'" +
                                "when 2 then '-4 days'" +
                                "when 3 then '-8 days'" +
                                "when 4 then '-16 days' end)," +
                                "1,10)";
                    }
                    Cursor entityCursor = App.database.rawQuery(sqlQuery, null);
                    // No rows gives a null currentEntity: the loading face in Normal mode, the
                    // finished face in Leitner mode.
                    if (entityCursor.getCount() <= 0) {
                        currentEntity = null;
                    } else {
                        cardCount = entityCursor.getCount();
                        // Clamps the position into 1..cardCount; with 10 cards a position of 11
                        // becomes 10 and 0 becomes 1.
                        selectedCardNo = Math.max(1, selectedCardNo);
                        selectedCardNo = Math.min(selectedCardNo, cardCount);

                        // If clamping moved the position, the new value is stored and persisted
                        // and the example state is reset, since it may now be a different card.
                        if (viewMode == ViewModes.Normal && selectedCardNo != Leitner_WidgetProvider.normalCardNo) {
                            SharedPreferences.Editor editor = App.preferences.edit();
                            Leitner_WidgetProvider.normalCardNo = selectedCardNo;
                            editor.putInt("normalModeCardNo", Leitner_WidgetProvider.normalCardNo);
                            editor.commit();
                            Leitner_WidgetProvider.exampleIndex = 0;
                            Leitner_WidgetProvider.exampleExpanded = false;
                        } else if (viewMode == ViewModes.Leitner && selectedCardNo != Leitner_WidgetProvider.leitnerCardNo) {
                            SharedPreferences.Editor editor = App.preferences.edit();
                            Leitner_WidgetProvider.leitnerCardNo = selectedCardNo;
                            editor.putInt("leitnerModeCardNo", Leitner_WidgetProvider.leitnerCardNo);
                            editor.commit();
                            Leitner_WidgetProvider.exampleIndex = 0;
                            Leitner_WidgetProvider.exampleExpanded = false;
                        }


                        // Refills cardIds with every id of the result and loads the entity at the
                        // clamped position on the way; later redraws at another in-range position
                        // use the cache instead.
                        entityCursor.moveToFirst();
                        cardIds = new int[cardCount];
                        for (int i = 0; i < cardCount; i++) {
                            cardIds[i] = entityCursor.getInt(0);
                            if (i == selectedCardNo - 1) {
                                currentEntity = loadEntity(cardIds[i]);
                            }
                            entityCursor.moveToNext();
                        }
                    }
                    entityCursor.close();
                }
                else {
                    currentEntity = null;
                    System.out.println("App.database is null");
                }
            } else {
                // Cache hit: only the entity row is read; its level may have changed, but cardIds
                // is cleared after level updates, so positions stay consistent with the queue.
                currentEntity = loadEntity(cardIds[selectedCardNo - 1]);
            }

            // Read after the clamp above so the counter and arrows reflect the stored position.
            int cardNo = viewMode == ViewModes.Normal ? normalCardNo : leitnerCardNo;

            if (currentEntity == null) {
                // Normal mode or a missing database means data is not ready yet, so a placeholder
                // card with disabled arrows and hidden buttons is drawn.
                if (viewMode == ViewModes.Normal || App.database == null) {
                    //loading
                    updateViews.setViewVisibility(R.id.finishedLayout, View.GONE);
                    updateViews.setViewVisibility(R.id.mainLayout, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.scoreLayout, View.GONE);
                    updateViews.setViewVisibility(R.id.IAFScoreLayout, View.GONE);
                    updateViews.setImageViewUri(R.id.backgroundImageView, resourceUri(R.drawable.background));
                    updateViews.setTextViewText(R.id.front_word, MessageUtils.prepareText("Loading..."));
                    updateViews.setTextViewText(R.id.card_no, "0");
                    updateViews.setTextViewText(R.id.lesson_no, "0");
                    updateViews.setViewVisibility(R.id.front_layout, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.back_layout, View.INVISIBLE);
                    updateViews.setViewVisibility(R.id.front_phonetics_imageview, View.INVISIBLE);
                    updateViews.setViewVisibility(R.id.front_play, View.INVISIBLE);
                    updateViews.setViewVisibility(R.id.ribbon, View.INVISIBLE);
                    updateViews.setViewVisibility(R.id.know, View.INVISIBLE);
                    updateViews.setViewVisibility(R.id.understood, View.INVISIBLE);
                    updateViews.setViewVisibility(R.id.dont_know, View.INVISIBLE);
                    updateViews.setImageViewUri(R.id.nextCard, resourceUri(R.drawable.arrow_r_disable));
                    updateViews.setImageViewUri(R.id.lastCard, resourceUri(R.drawable.arrow_l_disable));
                } else {
                    //all cards finished
                    updateViews.setViewVisibility(R.id.mainLayout, View.GONE);
                    // Leitner mode with an empty queue: every due and allowed card has been
                    // studied.
                    updateViews.setViewVisibility(R.id.finishedLayout, View.VISIBLE);
                    updateViews.setImageViewUri(R.id.backgroundImageView, resourceUri(R.drawable.background_finished));
                }
            } else {
                // A card is available; every overlay is hidden first and the help layouts are
                // re-shown below only if their flag is set.
                updateViews.setViewVisibility(R.id.finishedLayout, View.GONE);
                updateViews.setViewVisibility(R.id.help0Layout, View.GONE);
                updateViews.setViewVisibility(R.id.help1Layout, View.GONE);
                updateViews.setViewVisibility(R.id.help2Layout, View.GONE);
                updateViews.setViewVisibility(R.id.help3Layout, View.GONE);
                updateViews.setViewVisibility(R.id.scoreLayout, View.GONE);
                updateViews.setViewVisibility(R.id.IAFScoreLayout, View.GONE);
                updateViews.setViewVisibility(R.id.mainLayout, View.VISIBLE);
                updateViews.setImageViewUri(R.id.backgroundImageView, resourceUri(R.drawable.background));
                if (lessonWordMode) {
                    updateViews.setTextViewText(R.id.card_no, "L:" + currentEntity.getLessonNo());
                    updateViews.setTextViewText(R.id.lesson_no, "W:" + currentEntity.getWordNo());
                } else {
                    updateViews.setTextViewText(R.id.card_no, String.valueOf(cardNo));
                    updateViews.setTextViewText(R.id.lesson_no, String.valueOf(cardCount));
                }
                // The level badge appears only in Leitner mode: null or -1 shows the new image and
                // levels 0 to 4 map to images one to five; any other level leaves the badge at its
                // layout default.
                if (viewMode == ViewModes.Leitner) {
                    updateViews.setViewVisibility(R.id.levelText, View.VISIBLE);
                    if (currentEntity.currentLevel == null || currentEntity.currentLevel == -1) {
                        updateViews.setImageViewUri(R.id.levelText, resourceUri(R.drawable.level_text_new));
                    } else if (currentEntity.currentLevel == 0) {
                        updateViews.setImageViewUri(R.id.levelText, resourceUri(R.drawable.level_text_one));
                    } else if (currentEntity.currentLevel == 1) {
                        updateViews.setImageViewUri(R.id.levelText, resourceUri(R.drawable.level_text_two));
                    } else if (currentEntity.currentLevel == 2) {
                        updateViews.setImageViewUri(R.id.levelText, resourceUri(R.drawable.level_text_three));
                    } else if (currentEntity.currentLevel == 3) {
                        updateViews.setImageViewUri(R.id.levelText, resourceUri(R.drawable.level_text_four));
                    } else if (currentEntity.currentLevel == 4) {
                        updateViews.setImageViewUri(R.id.levelText, resourceUri(R.drawable.level_text_five));
                    }
                } else {
                    updateViews.setViewVisibility(R.id.levelText, View.GONE);
                }
                String word = currentEntity.word;
                updateViews.setTextViewText(R.id.front_word, Html.fromHtml(MessageUtils.prepareText(word)));
                // Words longer than ten characters use text size 18 instead of 30.
                if (word.length() > 10)
                    updateViews.setFloat(R.id.front_word, "setTextSize", 18);
                else
                    updateViews.setFloat(R.id.front_word, "setTextSize", 30);
                updateViews.setTextViewText(R.id.back_syllabus, currentEntity.getSyllabus());
                String meaning = currentEntity.getEnglishMeaning();
                updateViews.setTextViewText(R.id.back_english_mean, Html.fromHtml(meaning));
                String persianMeaning = currentEntity.getPersianMeaning();
                updateViews.setTextViewText(R.id.back_persian_mean, Html.fromHtml(MessageUtils.prepareText(persianMeaning)));

                // Example views are cleared first so a card without examples shows no text left
                // from the layout.
                updateViews.setViewVisibility(R.id.exampleNext, View.GONE);
                updateViews.setViewVisibility(R.id.exampleLast, View.GONE);
                updateViews.setTextViewText(R.id.back_example, "");
                updateViews.setTextViewText(R.id.back_example_mean, "");
                updateViews.setTextViewText(R.id.back_example_expand, "");
                updateViews.setTextViewText(R.id.back_example_mean_expand, "");
                String[] examples = currentEntity.getExamples();
                if (examples.length > 0) {
                    // MessageUtils.isLatin decides whether the example goes into the example views
                    // or the example-meaning views; the other pair stays empty.
                    if (MessageUtils.isLatin(examples[exampleIndex])) {
                        updateViews.setTextViewText(R.id.back_example, Html.fromHtml(examples[exampleIndex]));
                        updateViews.setTextViewText(R.id.back_example_expand, Html.fromHtml(examples[exampleIndex]));
                    } else {
                        updateViews.setTextViewText(R.id.back_example_mean, Html.fromHtml(examples[exampleIndex]));
                        updateViews.setTextViewText(R.id.back_example_mean_expand, Html.fromHtml(examples[exampleIndex]));
                    }
                    // The next and previous example arrows appear only when a neighbouring example
                    // exists, e.g. with 3 examples and index 1 both show.
                    if (exampleIndex < examples.length - 1) {
                        updateViews.setViewVisibility(R.id.exampleNext, View.VISIBLE);
                    }
                    if (exampleIndex > 0) {
                        updateViews.setViewVisibility(R.id.exampleLast, View.VISIBLE);
                    }
                }

                // Normalises the phonetics: the primary-stress mark becomes an apostrophe,
                // anything from the first " /" on is cut, and the rest is wrapped in slashes, so
                // "ˈkæt /x/" becomes "/'kæt/".
                String phoneticsText = currentEntity.getPhonetics().replace("ˈ", "'");
                if (phoneticsText.indexOf(" /") >= 0)
                    phoneticsText = phoneticsText.substring(0, phoneticsText.indexOf(" /"));
                phoneticsText = "/" + phoneticsText + "/";
                updateViews.setViewVisibility(R.id.front_phonetics_imageview, View.VISIBLE);
                // Phonetics are drawn into bitmaps by DimensionUtils.textToBitmap: larger and blue
                // on the front (200x40), smaller and grey on the back (200x20).
                updateViews.setImageViewBitmap(R.id.front_phonetics_imageview, DimensionUtils.textToBitmap(phoneticsText, 22.0f, Color.rgb(0x7a, 0xb5, 0xf9), Paint.Align.LEFT, 200, 40));
                updateViews.setImageViewBitmap(R.id.back_phonetics_imageview, DimensionUtils.textToBitmap(phoneticsText, 18.0f, Color.GRAY, Paint.Align.LEFT, 200, 20));
                updateViews.setViewVisibility(R.id.front_play, View.VISIBLE);
                // Arrows are enabled from the position alone: next while cardNo is below
                // cardCount, previous while cardNo is above 1.
                if (cardNo < cardCount)
                    updateViews.setImageViewUri(R.id.nextCard, resourceUri(R.drawable.arrow_r));
                else
                    updateViews.setImageViewUri(R.id.nextCard, resourceUri(R.drawable.arrow_r_disable));
                if (cardNo > 1)
                    updateViews.setImageViewUri(R.id.lastCard, resourceUri(R.drawable.arrow_l));
                else
                    updateViews.setImageViewUri(R.id.lastCard, resourceUri(R.drawable.arrow_l_disable));

                // The title image names the active mode; tapping it sends TitleClicked to switch
                // modes.
                if (viewMode == ViewModes.Normal) {
                    updateViews.setImageViewUri(R.id.title, resourceUri(R.drawable.cards_title));
                    updateViews.setViewVisibility(R.id.cards_title_purchase, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.leitner_title_purchase, View.INVISIBLE);
                } else {
                    updateViews.setImageViewUri(R.id.title, resourceUri(R.drawable.leitner_title));
                    updateViews.setViewVisibility(R.id.cards_title_purchase, View.INVISIBLE);
                    updateViews.setViewVisibility(R.id.leitner_title_purchase, View.VISIBLE);
                }

                if (speaking) {
                    updateViews.setImageViewUri(R.id.front_play, resourceUri(R.drawable.stop));
                    updateViews.setImageViewUri(R.id.back_play, resourceUri(R.drawable.stop_small));
                } else {
                    updateViews.setImageViewUri(R.id.front_play, resourceUri(R.drawable.speak));
                    updateViews.setImageViewUri(R.id.back_play, resourceUri(R.drawable.speak_small));
                }

                // Front face: the ribbon offers the flip and all answer buttons are hidden.
                if (backSideShown == 0) {
                    //Show Front Face
                    updateViews.setViewVisibility(R.id.ribbon, View.VISIBLE);
                    updateViews.setImageViewUri(R.id.ribbon, resourceUri(R.drawable.card_back));
                    updateViews.setViewVisibility(R.id.front_layout, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.back_layout, View.INVISIBLE);
                    updateViews.setViewVisibility(R.id.know, View.INVISIBLE);
                    updateViews.setViewVisibility(R.id.dont_know, View.INVISIBLE);
                    updateViews.setViewVisibility(R.id.understood, View.INVISIBLE);
                    if (Leitner_WidgetProvider.viewMode == ViewModes.Normal)
                    {
                        // Help 0 takes precedence over help 1, and both appear only on the front
                        // face in Normal mode.
                        if (help0Shown) {
                            updateViews.setViewVisibility(R.id.help0Layout, View.VISIBLE);
                            updateViews.setImageViewUri(R.id.help0ImageView, resourceUri(R.drawable.background_help_0));
                        } else if (help1Shown) {
                            updateViews.setViewVisibility(R.id.help1Layout, View.VISIBLE);
                            updateViews.setImageViewUri(R.id.help1ImageView, resourceUri(R.drawable.background_help_1));
                        }
                    }
                } else {
                    //Show Back Face
                    updateViews.setViewVisibility(R.id.front_layout, View.INVISIBLE);
                    updateViews.setViewVisibility(R.id.back_layout, View.VISIBLE);
                    // Expanded mode swaps the meanings, phonetics and short example views for the
                    // expand views that show only the current example.
                    if (exampleExpanded) {
                        updateViews.setViewVisibility(R.id.back_english_mean, View.GONE);
                        updateViews.setViewVisibility(R.id.back_persian_mean, View.GONE);
                        updateViews.setViewVisibility(R.id.back_phonetics_layout, View.GONE);
                        updateViews.setViewVisibility(R.id.back_example, View.GONE);
                        updateViews.setViewVisibility(R.id.back_example_mean, View.GONE);
                        updateViews.setViewVisibility(R.id.back_example_expand, View.VISIBLE);
                        updateViews.setViewVisibility(R.id.back_example_mean_expand, View.VISIBLE);
                    } else {
                        updateViews.setViewVisibility(R.id.back_english_mean, View.VISIBLE);
                        // The Persian meaning follows the persianMeanEnabled preference, default
                        // shown.
                        updateViews.setViewVisibility(R.id.back_persian_mean, App.preferences.getBoolean("persianMeanEnabled", true) ? View.VISIBLE : View.GONE);
                        updateViews.setViewVisibility(R.id.back_phonetics_layout, View.VISIBLE);
                        updateViews.setViewVisibility(R.id.back_example, View.VISIBLE);
                        updateViews.setViewVisibility(R.id.back_example_mean, View.VISIBLE);
                        updateViews.setViewVisibility(R.id.back_example_expand, View.GONE);
                        updateViews.setViewVisibility(R.id.back_example_mean_expand, View.GONE);
                    }
                    // The expand hint shows while exampleExpandCount is below 10 and either the
                    // example is expanded or the current example is longer than 60 characters.
                    if (App.preferences.getInt("exampleExpandCount", 0) < 10 && (exampleExpanded || (examples.length > 0 && examples[exampleIndex].length() > 60))) {
                        updateViews.setViewVisibility(R.id.exampleExpandHelp, View.VISIBLE);
                    } else {
                        updateViews.setViewVisibility(R.id.exampleExpandHelp, View.INVISIBLE);
                    }
                    // In Normal mode the back face only offers flipping back; in Leitner mode the
                    // ribbon is hidden and the card must be answered.
                    if (Leitner_WidgetProvider.viewMode == ViewModes.Normal) {
                        updateViews.setViewVisibility(R.id.ribbon, View.VISIBLE);
                        updateViews.setImageViewUri(R.id.ribbon, resourceUri(R.drawable.card_front));
                        updateViews.setViewVisibility(R.id.know, View.INVISIBLE);
                        updateViews.setViewVisibility(R.id.dont_know, View.INVISIBLE);
                    } else {
                        updateViews.setViewVisibility(R.id.ribbon, View.INVISIBLE);
                        updateViews.setViewVisibility(R.id.know, View.VISIBLE);
                        // New cards get Know and Understood with help 2; reviewed cards get Know
                        // and DontKnow with help 3.
                        if (currentEntity.currentLevel == null || currentEntity.currentLevel == -1) {
                            updateViews.setViewVisibility(R.id.dont_know, View.INVISIBLE);
                            updateViews.setViewVisibility(R.id.understood, View.VISIBLE);
                            if (help2Shown) {
                                updateViews.setViewVisibility(R.id.help2Layout, View.VISIBLE);
                                updateViews.setImageViewUri(R.id.help2ImageView, resourceUri(R.drawable.background_help_2));
                            }
                        } else {
                            updateViews.setViewVisibility(R.id.understood, View.INVISIBLE);
                            updateViews.setViewVisibility(R.id.dont_know, View.VISIBLE);
                            if (help3Shown) {
                                    updateViews.setViewVisibility(R.id.help3Layout, View.VISIBLE);
                                    updateViews.setImageViewUri(R.id.help3ImageView, resourceUri(R.drawable.background_help_3));
                            }
                        }
                    }
                }
            }
        }

        // Replaces every instance of this provider at once, so all placed widgets show the same
        // card.
        appWidgetManager.updateAppWidget(widgetComponent, updateViews);
    }

    /**
     * Redraws from the static state; the passed manager and ids are ignored because updateWidget
     * uses the stored component.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager_, int[] appWidgetIds) {
        updateWidget();
    }

    /**
     * Handles every broadcast for the widget. Lazy initialisation comes first, then either a
     * system update, a reset, or one of the click actions, each click ending in updateWidget.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs before anything reads App.preferences, App.context or App.database, since the
        // process may have just started.
        App.init(context);
        String action = intent.getAction();
        // appWidgetManager being null marks the first broadcast in this process, so persisted
        // state is reloaded exactly once.
        if (appWidgetManager == null) {
            if (!App.preferences.getBoolean("isWidgetInstalled", false))
                App.preferences.edit().putBoolean("isWidgetInstalled", true).commit();
            widgetComponent = new ComponentName(context, getClass());
            appWidgetManager = AppWidgetManager.getInstance(context);
            normalCardNo = App.preferences.getInt("normalModeCardNo", 1);
            leitnerCardNo = App.preferences.getInt("leitnerModeCardNo", 1);
            exampleIndex = 0;
            exampleExpanded = false;
            // The stored viewMode indexes ViewModes.values(), so the persisted value must be a
            // valid position in that enum.
            viewMode = ViewModes.values()[App.preferences.getInt("viewMode", ViewModes.Normal.getValue())];
            previousViewMode = viewMode;
            lessonWordMode = App.preferences.getBoolean("lessonWordMode", false);
            // The speaker's callback receives this provider instance.
            speaker = new EntitySpeaker(new TtsCallback(this));
        }

        // Lets AppWidgetProvider dispatch the system update to onUpdate.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            super.onReceive(context, intent);
        } else if ("com.fensara.dev.widget.WidgetReset".equals(action)) {
            cardIds = null;
            backSideShown = 0;
            exampleIndex = 0;
            exampleExpanded = false;
            viewMode = ViewModes.values()[App.preferences.getInt("viewMode", ViewModes.Normal.getValue())];
            updateWidget();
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
                || "com.fensara.dev.widget.IAFScoreLaterClicked".equals(action)
                ) {
            // Every recognised click is counted and persisted before anything else, and the count
            // drives the help, encourage, score and IAF triggers below.
            int clickCount = App.preferences.getInt("clickCount", 0);
            SharedPreferences.Editor editor = App.preferences.edit();
            editor.putInt("clickCount", ++clickCount).commit();

            // Help 0 appears after 20 clicks and help 1 after 60, until the user dismisses each
            // one.
            if (clickCount > 20 && !App.preferences.getBoolean("help0", false))
                help0Shown = true;
            if (clickCount > 60 && !App.preferences.getBoolean("help1", false))
                help1Shown = true;

            boolean shouldEncourage = false;
            // Encouragement is shown only without the gold unlock, from 150 clicks on: every 75
            // below 450 (150, 225, 300, 375), every 60 below 1500, every 45 below 15000, then
            // every 75.
            if (!SettingsActivity.isGoldUnlocked()) {
                clickCount = App.preferences.getInt("clickCount", 0);
                if (clickCount >= 150) {
                    if (clickCount < 450)
                        shouldEncourage = clickCount % 75 == 0;
                    else if (clickCount < 1500)
                        shouldEncourage = clickCount % 60 == 0;
                    else if (clickCount < 15000)
                        shouldEncourage = clickCount % 45 == 0;
                    else
                        shouldEncourage = clickCount % 75 == 0;
                }
            }
            // When an overlay mode is triggered, this click's own action is not applied; e.g. a
            // Next press that hits click 225 shows the countdown and leaves the card position
            // unchanged.
            if (shouldEncourage) {
                previousViewMode = viewMode;
                viewMode = ViewModes.Encourage;
                countdownValue = 5;
                // CountdownTask runs on its own thread with this provider; updateWidget below
                // draws the first frame with countdownValue 5.
                new Thread(new CountdownTask(this)).start();
            } else {
                // The store rating dialog appears on every 89th click (89, 178, ...) until one of
                // its answers sets scoredBefore.
                boolean shouldScore = !App.preferences.getBoolean("scoredBefore", false);
                if (shouldScore) {
                    shouldScore = App.preferences.getInt("clickCount", 0) % 89 == 0;
                }
                if (shouldScore) {
                    previousViewMode = viewMode;
                    viewMode = ViewModes.Score;
                    new Thread(new ScoreDialogTask(this)).start();
                } else if (shouldShowIafScore()) {
                    previousViewMode = viewMode;
                    viewMode = ViewModes.IAFScore;
                    new Thread(new IafScoreDialogTask(this)).start();
                } else if ("com.fensara.dev.widget.Help0Clicked".equals(action)) {
                    App.preferences.edit().putBoolean("help0", true).commit();
                    help0Shown = false;
                } else if ("com.fensara.dev.widget.Help1Clicked".equals(action)) {
                    App.preferences.edit().putBoolean("help1", true).commit();
                    help1Shown = false;
                } else if ("com.fensara.dev.widget.Help2Clicked".equals(action)) {
                    App.preferences.edit().putBoolean("help2", true).commit();
                    help2Shown = false;
                } else if ("com.fensara.dev.widget.Help3Clicked".equals(action)) {
                    App.preferences.edit().putBoolean("help3", true).commit();
                    help3Shown = false;
                } else if ("com.fensara.dev.widget.ScoreAgreeClicked".equals(action)) {
                    viewMode = previousViewMode;
                    String marketUriPrefix = "bazaar://details?id=";
                    Intent rateIntent = new Intent(Intent.ACTION_EDIT, Uri.parse(marketUriPrefix + App.context.getPackageName()));
                    rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        App.context.startActivity(rateIntent);
                        App.preferences.edit().putBoolean("scoredBefore", true).commit();
                    } catch (Exception e) {
                            MessageUtils.showMessage(App.context, "برنامه کافه بازار نصب نیست!");
                    }
                } else if ("com.fensara.dev.widget.ScoreDisagreeHelp2Clicked".equals(action)) {
                    // Disagree ends the rating prompts for good; Later only returns to the card
                    // mode.
                    App.preferences.edit().putBoolean("scoredBefore", true).commit();
                    viewMode = previousViewMode;
                } else if ("com.fensara.dev.widget.ScoreLaterClicked".equals(action)) {
                    viewMode = previousViewMode;
                } else if ("com.fensara.dev.widget.IAFScoreAgreeClicked".equals(action)) {
                    // Returns to the card mode and opens IAFActivity; a launch failure is ignored
                    // and IAFScoredBefore stays unset.
                    viewMode = previousViewMode;
                    Intent iafIntent = new Intent(App.context, IAFActivity.class);
                    iafIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        App.context.startActivity(iafIntent);
                    } catch (Exception e) {
                    }
                } else if ("com.fensara.dev.widget.IAFScoreDisagreeHelp2Clicked".equals(action)) {
                    // Only disagree marks the IAF prompt as answered, so Later and Agree can see
                    // it again at the next qualifying count.
                    App.preferences.edit().putBoolean("IAFScoredBefore", true).commit();
                    viewMode = previousViewMode;
                } else if ("com.fensara.dev.widget.IAFScoreLaterClicked".equals(action)) {
                    viewMode = previousViewMode;
                } else if ("com.fensara.dev.widget.ExampleClicked".equals(action)) {
                    // Each toggle adds 4 to exampleExpandCount while it is below 10: 0, 4, 8, then
                    // 12, so the expand hint stops after three toggles.
                    exampleExpanded = !exampleExpanded;
                    int exampleExpandCount = App.preferences.getInt("exampleExpandCount", 0);
                    if (exampleExpandCount < 10) {
                        exampleExpandCount += 4;
                        App.preferences.edit().putInt("exampleExpandCount", exampleExpandCount).commit();
                    }
                } else if ("com.fensara.dev.widget.ExampleNextClicked".equals(action)
                        && currentEntity != null && exampleIndex < currentEntity.getExamples().length - 1) {
                    // Moves to the next example only when one exists; if the hint would show for
                    // it, the hint counter rises by 1.
                    exampleIndex++;
                    int exampleExpandCount = App.preferences.getInt("exampleExpandCount", 0);
                    if (exampleExpandCount < 10 && (exampleExpanded || (currentEntity != null && currentEntity.getExamples()[exampleIndex].length() > 60))) {
                        App.preferences.edit().putInt("exampleExpandCount", ++exampleExpandCount).commit();
                    }
                } else if ("com.fensara.dev.widget.ExampleLastClicked".equals(action)
                        && currentEntity != null && exampleIndex > 0) {
                    // Mirror of the next-example case, guarded by exampleIndex > 0.
                    exampleIndex--;
                    int exampleExpandCount = App.preferences.getInt("exampleExpandCount", 0);
                    if (exampleExpandCount < 10 && (exampleExpanded || (currentEntity != null && currentEntity.getExamples()[exampleIndex].length() > 60))) {
                        App.preferences.edit().putInt("exampleExpandCount", ++exampleExpandCount).commit();
                    }
                } else if ("com.fensara.dev.widget.Rotate".equals(action)) {
                    // Flips between front (0) and back (1).
                    backSideShown = 1 - backSideShown;
                } else if ("com.fensara.dev.widget.PlayClicked".equals(action)) {
                    // Marks speaking before the call so the redraw below shows the stop icon.
                    speaking = true;
                    speaker.speak(currentEntity, false);
                } else if ("com.fensara.dev.widget.NextClicked".equals(action)) {
                    // Changing card returns to the front face and the first collapsed example.
                    backSideShown = 0;
                    exampleIndex = 0;
                    exampleExpanded = false;
                    // Only the active mode's position moves; updateWidget clamps it if it passes
                    // either end.
                    if (viewMode == ViewModes.Normal) {
                        normalCardNo++;
                        App.preferences.edit().putInt("normalModeCardNo", normalCardNo).commit();
                    } else {
                        leitnerCardNo++;
                        App.preferences.edit().putInt("leitnerModeCardNo", leitnerCardNo).commit();
                    }
                } else if ("com.fensara.dev.widget.LastClicked".equals(action)) {
                    backSideShown = 0;
                    exampleIndex = 0;
                    exampleExpanded = false;
                    if (viewMode == ViewModes.Normal) {
                        normalCardNo--;
                        App.preferences.edit().putInt("normalModeCardNo", normalCardNo).commit();
                    } else {
                        leitnerCardNo--;
                        App.preferences.edit().putInt("leitnerModeCardNo", leitnerCardNo).commit();
                    }
                } else if ("com.fensara.dev.widget.TitleClicked".equals(action)) {
                    // Any mode other than Normal switches to Normal.
                    if (viewMode == ViewModes.Normal)
                        viewMode = ViewModes.Leitner;
                    else
                        viewMode = ViewModes.Normal;
                    // The new mode uses a different query, so the cache is dropped and the card
                    // returns to its front face and first example.
                    cardIds = null;
                    backSideShown = 0;
                    exampleIndex = 0;
                    exampleExpanded = false;
                    App.preferences.edit().putInt("viewMode", viewMode.getValue()).commit();
                } else if ("com.fensara.dev.widget.DetailClicked".equals(action)) {
                    // Toggles the counters between position/total and lesson/word, persisted under
                    // lessonWordMode.
                    lessonWordMode = !lessonWordMode;
                    App.preferences.edit().putBoolean("lessonWordMode", lessonWordMode).commit();
                } else if (App.database != null && currentEntity != null
                        && ("com.fensara.dev.widget.DontKnowClicked".equals(action)
                        || "com.fensara.dev.widget.KnowClicked".equals(action))) {
                    // The first answer on a new card only shows help 2, and the first on a
                    // reviewed card only shows help 3; the level is updated only once the relevant
                    // help was dismissed.
                    if (
                            (!App.preferences.getBoolean("help2", false)) &&
                                    (currentEntity.currentLevel == null ||
                                            currentEntity.currentLevel == -1)
                            )
                        help2Shown = true;
                    else if (
                            (!App.preferences.getBoolean("help3", false)) &&
                                    (currentEntity.currentLevel != null &&
                                            currentEntity.currentLevel >= 0)
                            )
                        help3Shown = true;
                    else {
                        // Records when the Leitner queue was last answered.
                        App.preferences.edit().putString("lastLeitnerActivityDate", App.dateFormat.format(new Date())).commit();
                        // Default step: Know raises the level by one.
                        String levelFactor = "+ 1";
                        // Know on a new card also counts toward today's new words, shrinking the
                        // allowance at the next requery.
                        if ("com.fensara.dev.widget.KnowClicked".equals(action)
                                && (currentEntity.currentLevel == null || currentEntity.currentLevel == -1)
                                ) {
                            int todayNewWordCount = todayNewWordCount();
                            SharedPreferences.Editor newWordsEditor = App.preferences.edit();
                            newWordsEditor.putInt("todayNewWordsCount", ++todayNewWordCount);
                            newWordsEditor.putString("lastNewWordLearningDate", App.dateFormat.format(new Date()).substring(0, 10));
                            newWordsEditor.commit();
                        } else if ("com.fensara.dev.widget.DontKnowClicked".equals(action)) {
                            // Understood on a new card adds 6; DontKnow on a reviewed card drops
                            // one level under learningMechanism 0, or drops by the current level
                            // (to 0) otherwise.
                            if (currentEntity.currentLevel == null || currentEntity.currentLevel == -1)
                                levelFactor = "+ 6";
                            else if (App.preferences.getInt("learningMechanism", 0) == 0)
                                levelFactor = "- 1";
                            else
                                levelFactor = "- " + currentEntity.currentLevel;
                        }
                        // Applies the step with the level floored at 0 and a null level treated as
                        // -1. Know on a new card: -1 + 1 = 0; Understood on a new card: -1 + 6 =
                        // 5, above the queue's 0 to 4 range; DontKnow at level 3 with mechanism 0:
                        // 2; DontKnow at level 0: max(0, -1) = 0.
                        String sql = "update Entities set LevelEntranceDate=datetime('now','localtime')," +
                                "CurrentLevel = max(0, ifnull(CurrentLevel, -1) " + levelFactor + ") " +
                                "where _id = " + currentEntity._id;
                        App.database.execSQL(sql);
                        // The answered card's level changed, so the queue is requeried and the
                        // same position now shows the next due card.
                        cardIds = null;
                        backSideShown = 0;
                        exampleIndex = 0;
                        exampleExpanded = false;
                    }
                }
            }
            // Every click action, including those that only opened an overlay, ends with a full
            // redraw.
            updateWidget();
        }
    }
}
