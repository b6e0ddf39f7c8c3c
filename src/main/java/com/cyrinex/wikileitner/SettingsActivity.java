/*
 * Runs the settings screen, which has four panels (settings, statistics, share and help) switched
 * by the submenu icons in setToggleState. Settings controls read and write App.preferences
 * directly, and the four reminder digits feed rescheduleReminder, which re-arms a daily
 * AlarmManager broadcast. Backups are CSV files named after slots in a folder on external storage.
 * writeBackup dumps the Entities progress table, restoreFromFile writes it back in one
 * transaction, and readBackupHeader feeds the header of the backup popup. The static backup
 * methods touch the screen only through currentInstance, which onResume sets and onPause clears.
 * Paid features are gated by the cached answer of isGoldUnlocked and by a license checker that is
 * created on first use.
 */
package com.cyrinex.wikileitner;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import actionpopup.ActionItem;
import actionpopup.ActionPopup;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.fensara.dev.widget.Leitner_WidgetProvider;
import com.fensara.dev.widget.Leitner_WidgetProvider1;
import com.cyrinex.ActivityHelper;
import com.cyrinex.DimensionUtils;
import com.cyrinex.MessageUtils;

import ir.pmpdevs.widget3000.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * برنامه تنظیمات
 */
public class SettingsActivity extends Activity implements View.OnClickListener {
    /**
     * حالت انتخاب شده برای ترتیب بررسی کلمات: 0 = پیش فرض
     */
    int cardsOrder;

    /**
     * Popup item that deletes the selected slot's backup. backupSlotClicked enables it only when
     * that slot's file has a header readBackupHeader accepts.
     */
    private ActionItem cleanAction;

    /**
     * رقم اول ساعت یادآوری
     */
    int firstDigitValue;

    /**
     * رقم دوم ساعت یادآوری
     */
    int secondDigitValue;

    /**
     * رقم اول دقیقه یادآوری
     */
    int thirdDigitValue;

    /**
     * نمایش رقم اول ساعت یادآوری
     */
    TextView firstDigitView;

    /**
     * اکتیویتی تنظیمات که هم اکنون در حال نمایش است
     */
    private static SettingsActivity currentInstance;

    /**
     * رقم دوم دقیقه یادآوری
     */
    int fourthDigitValue;

    /**
     * پنل منتخب برای نمایش با کلیک روی دکمه زیر منوی اصلی
     */
    View currentPanel;

    /**
     * Popup built in onCreate holding the update, restore and clean items. backupSlotClicked
     * passes it the selected slot's first CSV line as its header.
     */
    ActionPopup backupPanel;

    /**
     * پنل اصلی اشتراک گذاری این برنامه
     */
    View shareLayout;

    /**
     * Enabled for every slot except index 3 ("auto"), so the automatic backup cannot be
     * overwritten from this popup.
     */
    private ActionItem updateAction;

    /**
     * Enabled under the same rule as cleanAction: only when the selected slot has a readable
     * header.
     */
    private ActionItem restoreAction;

    /**
     * تصویر گزینه اشتراک گذاری برنامه
     */
    ImageView shareImageView;

    /**
     * Like shareImageView, these icons are compared by identity in setToggleState, which swaps
     * each between its pushed and normal drawable.
     */
    ImageView settingsImageView;

    ImageView statisticsImageView;

    ImageView helpImageView;

    /**
     * پنل اصلی تنظیمات این برنامه
     */
    View settingsLayout;

    /**
     * پنل اصلی آمار این برنامه
     */
    View statisticsLayout;

    /**
     * پنل اصلی راهنمای این برنامه
     */
    View helpLayout;

    /**
     * سرعت یادگیری
     */
    SeekBar learningRateSeekbar;

    /**
     * کیفیت صدا
     */
    SeekBar soundQualitySeekbar;

    /**
     * Shows assets/help.html, which onCreate loads and then adjusts before display.
     */
    WebView helpWebView;

    Entity soundSampleEntity;

    /**
     * دکمه پشتیبان انتخاب شده
     */
    ToggleButton selectedBackupButton;

    /**
     * شماره خانه پشتیبان انتخاب شده
     */
    int selectedSlot;

    /**
     * توضیحات سرعت یادگیری
     */
    TextView learningRateDescription;

    /**
     * توضیحات کیفیت صدا
     */
    TextView soundQualityDescription;

    /**
     * مکانیزم یادگیری شخص
     */
    int learningMechanism;

    /**
     * دکمه مکانیزم یادگیری
     */
    Button learningMechanismButton;

    /**
     * دکمه ترتیب کارتها
     */
    Button cardsOrderButton;

    /**
     * In-memory copy of the "persianMeanEnabled" preference (default true), flipped and saved by
     * persianMeanButtonClicked.
     */
    private boolean persianMeanEnabled;

    /**
     * Set when a change should reach the home-screen widgets. onPause then broadcasts a reset to
     * both widget providers and clears the flag.
     */
    boolean widgetResetPending;

    /**
     * Same role as firstDigitView for the other reminder digits. onClick tells them apart by
     * reference comparison.
     */
    TextView secondDigitView;

    TextView thirdDigitView;

    TextView fourthDigitView;

    /**
     * Mirrors persianMeanEnabled; initSettingsViews sets its checked state from the preference.
     */
    ToggleButton persianMeanToggle;

    /**
     * In-memory copy of the "notificationEnabled" preference (default true). It decides in
     * rescheduleReminder whether a new alarm is set after the old one is cancelled.
     */
    private boolean notificationEnabled;

    /**
     * Forced back to checked by notificationButtonClicked when the gold version is locked, undoing
     * the tap's own state change.
     */
    ToggleButton notificationToggle;

    /**
     * نتیجه بررسی آیا این کاربر دسترسی به گزینه های پولی برنامه دارد
     */
    static Boolean goldCache;

    /**
     * سرعت یادگیری
     */
    String[] learningRateTexts = {
            "تعداد کارتهای جدیدی که در روز مطالعه می کنید، <b>پنج کارت</b> خواهد بود",
            "تعداد کارتهای جدیدی که در روز مطالعه می کنید، <b>دوازده کارت</b> خواهد بود",
            "تعداد کارتهای جدیدی که در روز مطالعه می کنید، <b>بیست و پنج کارت</b> خواهد بود"};

    /**
     * کیفیت صدا
     */
    String[] soundQualityTexts = {
            "تلفظ کلمات توسط موتور گفتار پیش فرض اندروید (در صورت نصب) انجام می شود",
            "تلفظ کلمات بصورت صحیح و از طریق اینترنت انجام می شود",
            "تلفظ کلمات بصورت کاملا طبیعی و بدون نیاز به اینترنت انجام می شود"};

    /**
     * بررسی خرید درون برنامه ای
     */
    util.d licenseChecker;

    /**
     * مراقب تغییرات دو سیک بار
     */
    SeekBar.OnSeekBarChangeListener sliderListener = new SettingsSeekBarListener(this);

    /**
     * تغییر وضعیت سیکبار تحت صفحه اشتراک گذاری
     */
    SeekBar.OnSeekBarChangeListener shareSliderListener = new ShareAppSeekBarListener(this);

    /**
     * دریافت کننده نتیجه بررسی لایسنس
     */
    util.h licenseCallback = new LicenseResultHandler(this);

    /**
     * نام پشتیبانهای ممکن
     */
    final String[] backupSlotNames = {"slot1", "slot2", "slot3", "auto"};

    /**
     * نمایش انیمیشنی نمای داده شده و اسکرول کردن صفحه تا آن
     *
     * @param viewToShow
     *         نمایی که باید نمایش داده شود
     */
    private void revealView(View viewToShow) {
        // The animation starts before the view becomes visible, so the view appears already
        // animating.
        viewToShow.startAnimation(AnimationUtils.loadAnimation(this, R.anim.purchase_anim));
        viewToShow.setVisibility(View.VISIBLE);

        // Requires the view's grandparent to be a ScrollView; the cast throws otherwise. The null
        // check covers only a missing grandparent.
        ScrollView parent = (ScrollView) viewToShow.getParent().getParent();
        if (parent != null) {
            // The scroll is posted so it runs after the current message, once the visibility
            // change has been applied.
            new Handler().post(new ScrollIntoViewRunnable(this, parent, viewToShow));
        }
    }

    /**
     * پاک کردن تمام تنظیمات ذخیره شده و غیرفعال کردن نسخه طلایی
     */
    static void resetPreferences(SettingsActivity activity) {
        // clear() wipes every stored key, including the gold token, reminder digits, toggles and
        // backup settings. commit() writes synchronously before the cache is reset.
        SharedPreferences.Editor editor = App.preferences.edit();
        editor.clear();
        editor.remove("goldToken");
        editor.remove("learningRate");
        editor.remove("soundQuality");
        editor.remove("firstDigit");
        editor.remove("secondDigit");
        editor.remove("thirdDigit");
        editor.remove("forthDigit");
        editor.remove("notificationEnabled");
        editor.remove("persianMeanEnabled");
        editor.commit();
        // Setting the cache directly makes isGoldUnlocked answer locked without rereading the
        // now-empty preferences.
        goldCache = false;
        // The UI follow-up goes through runOnUiThread, so this static method can be called from a
        // background thread.
        activity.runOnUiThread(new ResetDoneRunnable(activity));
    }

    /**
     * Static bridge that lets helper classes holding only the activity reach the private
     * revealView.
     */
    static void reveal(SettingsActivity activity, View view) {
        activity.revealView(view);
    }

    /**
     * عملکرد دکمه مورد نظر را پس از بررسی عملکرد شخص انجام می دهد
     *
     * @param runnableToExecute
     *         عملکرد مورد بررسی
     */
    private void runWhenLicensed(Runnable runnableToExecute) {
        // Once a checker exists, later calls run the runnable immediately and synchronously; a
        // null runnable is simply skipped.
        if (licenseChecker != null) {
            if (runnableToExecute != null) {
                runnableToExecute.run();
            }
        } else {
            // The first call creates the checker and does not run the runnable here. Instead it
            // wraps it in a LicenseResultRunnable passed to the checker's a method. onDestroy
            // nulls the field, so a new activity starts this path again.
            licenseChecker = new util.d("YOUR_BASE64_PUBLIC_KEY");
            licenseChecker.a(new LicenseResultRunnable(this, runnableToExecute));
        }
    }

    /**
     * آیا نسخه طلایی برنامه فعال است
     *
     * @return درست = بله
     */
    public static boolean isGoldUnlocked() {
        // Three states: null means not yet computed, and true or false is the cached answer.
        // purchase sets it back to null to force a fresh check.
        if (goldCache != null) {
            return goldCache;
        }

        // Set to locked before checking, so a missing token or an exception during encoding leaves
        // the cache at false.
        goldCache = false;

        try {
            if (App.preferences.contains("goldToken")) {
                // The stored token must equal the encoding of this device's id plus a fixed
                // suffix. activateGold writes the token with the same expression, so the two must
                // be changed together.
                if (DimensionUtils.encode(DimensionUtils.getDeviceId().toString() + "YOUR_SALT", "نسخه طلایی").equals(App.preferences.getString("goldToken", null))) {
                    goldCache = true;
                }
            }
        } catch (Exception e) {
            // The error goes through App.context because this static method may run without an
            // activity.
            MessageUtils.showMessage(
                    App.context,
                    "خطا: " + e.getMessage(),
                    5);

            e.printStackTrace();
        }

        return goldCache;
    }

    /**
     * Restores backup progress from specified backup file.
     *
     * @param backupFile
     *         which is csv formatted backup file.
     */
    public static boolean restoreFromFile(File backupFile) {
        // Stays false, so every path that does not reach the return inside the try reports
        // failure.
        boolean result = false;

        // A missing file returns false without showing any message.
        if (backupFile.exists()) {
            CSVReader cr = null;
            try {
                InputStreamReader ir = new InputStreamReader(new FileInputStream(backupFile));
                cr = new CSVReader(ir);

                // Every update runs inside one transaction. It is marked successful only after all
                // rows are read, so an exception partway lets endTransaction in finally roll back
                // every row.
                App.database.beginTransaction();
                SQLiteStatement updateStatement = App.database
                        .compileStatement("update Entities set LevelEntranceDate = ?, CurrentLevel = ?, Rank = ? " + "where EntityId=?");

                // header line: date, progress and cards order
                String[] line = cr.readNext();
                // A three-field header, as written by writeBackup, carries the cards order, and
                // entities absent from the file keep their current progress. Any other header
                // length first wipes all progress, so only entities listed in the file end up with
                // a level.
                if (line.length == 3) {
                    // A non-numeric order throws here; the catch reports the error and the
                    // transaction is rolled back.
                    int cardsOrderValue = Integer.valueOf(line[2]);
                    App.preferences.edit().putInt("cardsOrder", cardsOrderValue).commit();

                    // The visible screen is updated only while an activity is resumed; otherwise
                    // only the preference changes.
                    if (currentInstance != null) {
                        currentInstance.cardsOrder = cardsOrderValue;
                        currentInstance.cardsOrderButton.setText(cardsOrderValue == 0 ? "پیش فرض" : "تصادفی");
                    }
                } else {
                    App.database.execSQL("update Entities set LevelEntranceDate = null, CurrentLevel = null where CurrentLevel is not null");
                }

                // Row layout: EntityId, LevelEntranceDate, CurrentLevel and an optional Rank. Rows
                // with fewer than three fields are skipped.
                while ((line = cr.readNext()) != null) {
                    if (line.length >= 3) {
                        // Empty fields are bound as null, so entities with no entrance date or
                        // level come back without them.
                        DimensionUtils.bindValue(updateStatement, 1, "".equals(line[1]) ? null : line[1]);
                        DimensionUtils.bindValue(updateStatement, 2, "".equals(line[2]) ? null : line[2]);
                        // no rank info to restore it back. So its reset.
                        DimensionUtils.bindValue(updateStatement, 3, line.length == 4 ? line[3] : "0");
                        DimensionUtils.bindValue(updateStatement, 4, line[0]);
                        // The compiled update is reused for every row; each binding overwrites the
                        // previous row's values before it runs.
                        updateStatement.executeInsert();
                    }
                }

                cr.close();
                ir.close();

                App.database.setTransactionSuccessful();

                // Removing the daily new-word counters restarts today's new-card quota against the
                // restored state.
                SharedPreferences.Editor editor = App.preferences.edit();
                editor.remove("todayNewWordsCount");
                editor.remove("lastNewWordLearningDate");
                editor.commit();

                // widgetResetPending makes onPause refresh the widgets with the restored progress.
                if (currentInstance != null) {
                    currentInstance.widgetResetPending = true;
                    currentInstance.refreshStatistics();
                    currentInstance.runOnUiThread(new RestoreSuccessRunnable());
                }

                // The only path that returns true; every failure falls through to the false result
                // below.
                return true;
            } catch (Exception e) {
                e.printStackTrace();

                if (currentInstance != null) {
                    // The error message is shown only when a settings screen is resumed to display
                    // it.
                    currentInstance.runOnUiThread(new RestoreErrorRunnable());
                }
            } finally {
                App.database.endTransaction();
                // Closing the reader closes the file too, also when a row failed above.
                try {
                    if (cr != null)
                        cr.close();
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * Deletes backup with specified file name.
     *
     * @param backupName
     *         which is file name for backup
     */
    public static boolean deleteBackup(String backupName) {
        boolean result = false;

        try {
            // Every backup lives in wikiBackup/<package name> under external storage. writeBackup,
            // restoreBackup and readBackupHeader build the same path.
            File rootFile = new File(Environment.getExternalStorageDirectory(), "wikiBackup/" + App.context.getPackageName());
            if (rootFile.exists()) {
                File backupFile = new File(rootFile, backupName + ".csv");

                if (backupFile.exists()) {
                    // The result is whatever delete reports. A missing folder or file returns
                    // false with no message.
                    result = backupFile.delete();

                    if (currentInstance != null) {
                        currentInstance.runOnUiThread(new DeleteResultRunnable(result));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * مقدار دهی اولیه تمام پارامترهای " تنظیمات "
     */
    final void initSettingsViews() {
        // Half the seekbar maximum, so the three steps sit at 0, half and full. For example, with
        // a maximum of 100, a stored rate of 12 maps to step 1 and progress 50.
        float tempProgressValueFloat;
        // تنظیمات مربوط به سرعت یادگیری
        learningRateSeekbar = (SeekBar) findViewById(R.id.learningRateSeekbar);

        // نصف حداکثر مقدار سیکبار
        tempProgressValueFloat = learningRateSeekbar.getMax() / 2;

        // مقدار کنونی سرعت یادگیری تنظیم شده توسط شخص
        int rateValue = App.preferences.getInt("learningRate", 5);

        // مقدار کنونی سرعت یادگیری تنظیم شده توسط شخص را به سیکبار آن می افزاییم
        learningRateSeekbar.setProgress((int) (tempProgressValueFloat * (rateValue == 5 ? 0 : rateValue == 12 ? 1 : 2)));

        // The listener is attached after setProgress, so placing the initial position does not run
        // it.
        learningRateSeekbar.setOnSeekBarChangeListener(sliderListener);

        // تنظیمات مربوط به کیفیت صدا
        soundQualitySeekbar = (SeekBar) findViewById(R.id.soundQualitySeekbar);

        // Stored as a step index 0 to 2. It scales the seekbar position and indexes
        // soundQualityTexts directly.
        int soundQualityValue = App.preferences.getInt("soundQuality", 0);

        // مقدار کنونی کیفیت صدا تنظیم شده توسط شخص را به سیکبار آن می افزاییم
        soundQualitySeekbar.setProgress((int) (tempProgressValueFloat * soundQualityValue));

        soundQualitySeekbar.setOnSeekBarChangeListener(sliderListener);

        learningRateDescription = (TextView) findViewById(R.id.learningRateDescription);
        // Uses the same mapping as the seekbar: 5 gives text 0, 12 gives text 1, and any other
        // stored value gives text 2.
        learningRateDescription.setText(android.text.Html.fromHtml(learningRateTexts[rateValue == 5 ? 0 : rateValue == 12 ? 1 : 2]));

        soundQualityDescription = (TextView) findViewById(R.id.soundQualityDescription);
        soundQualityDescription.setText(soundQualityTexts[soundQualityValue]);

        // مکانیزم یادگیری
        learningMechanism = App.preferences.getInt("learningMechanism", 0);
        learningMechanismButton = (Button) findViewById(R.id.learningMechanismButton);
        // 0 shows the "previous level" label and 1 the "first level" label;
        // learningMechanismClicked flips between them.
        learningMechanismButton.setText(learningMechanism == 0 ? "سطح قبل" : "سطح اول");

        // ترتیب کارتها
        cardsOrder = App.preferences.getInt("cardsOrder", 0);
        cardsOrderButton = (Button) findViewById(R.id.cardsOrderButton);
        // 0 shows the default-order label and any other value the random label. restoreFromFile
        // uses the same test.
        cardsOrderButton.setText(cardsOrder == 0 ? "پیش فرض" : "تصادفی");

        // ساعت یادآوری
        firstDigitValue = App.preferences.getInt("firstDigit", 2);
        // The defaults 2, 0, 0, 0 give a reminder time of 20:00. The last digit's key is spelled
        // "forthDigit" in every read, write and removal.
        secondDigitValue = App.preferences.getInt("secondDigit", 0);
        thirdDigitValue = App.preferences.getInt("thirdDigit", 0);
        fourthDigitValue = App.preferences.getInt("forthDigit", 0);

        firstDigitView = (TextView) findViewById(R.id.firstDigitTextView);
        // Each digit view sends its clicks to this activity's onClick, which cycles that digit.
        firstDigitView.setText(String.valueOf(firstDigitValue));
        firstDigitView.setOnClickListener(this);

        secondDigitView = (TextView) findViewById(R.id.secondDigitTextView);
        secondDigitView.setText(String.valueOf(secondDigitValue));
        secondDigitView.setOnClickListener(this);

        thirdDigitView = (TextView) findViewById(R.id.thirdDigitTextView);
        thirdDigitView.setText(String.valueOf(thirdDigitValue));
        thirdDigitView.setOnClickListener(this);

        fourthDigitView = (TextView) findViewById(R.id.forthDigitTextView);
        fourthDigitView.setText(String.valueOf(fourthDigitValue));
        fourthDigitView.setOnClickListener(this);

        // نمایش معنی فارسی
        persianMeanEnabled = App.preferences.getBoolean("persianMeanEnabled", true);
        persianMeanToggle = (ToggleButton) findViewById(R.id.persianMeanBtn);
        persianMeanToggle.setChecked(persianMeanEnabled);

        notificationEnabled = App.preferences.getBoolean("notificationEnabled", true);
        notificationToggle = (ToggleButton) findViewById(R.id.notificationBtn);
        notificationToggle.setChecked(notificationEnabled);

        // On first run the key does not exist yet, so rescheduleReminder saves the defaults and
        // arms the daily alarm, for 20:00 with notifications on.
        if (!App.preferences.contains("notificationEnabled")) {
            rescheduleReminder();
        }

        // پشتیبان گیری خودکار
        ((ToggleButton) findViewById(R.id.autoBackupToggleBtn)).setChecked(App.preferences.getBoolean("autoBackup", true));

        // The gold version swaps in the full step images for both sliders; otherwise the limited
        // images are shown.
        if (isGoldUnlocked()) {
            ((ImageView) findViewById(R.id.learningRateImageView)).setImageResource(R.drawable.settings_slide_steps_full);
            ((ImageView) findViewById(R.id.soundQualityImageView)).setImageResource(R.drawable.settings_slide_sound_quality_steps_full);
        } else {
            ((ImageView) findViewById(R.id.learningRateImageView)).setImageResource(R.drawable.settings_slide_steps);
            ((ImageView) findViewById(R.id.soundQualityImageView)).setImageResource(R.drawable.settings_slide_sound_quality_steps);
        }
    }

    /**
     * Restores backup progress from project folder based on specified backup name.
     *
     * @param backupName
     *         which is file name for backup data file.
     */
    public static boolean restoreBackup(String backupName) {
        // Same backup folder path as writeBackup and deleteBackup.
        File rootFile = new File(Environment.getExternalStorageDirectory(), "wikiBackup/" + App.context.getPackageName());
        boolean result;

        if (!rootFile.exists()) {
            // A missing folder returns false without any message.
            return false;
        } else {
            File backupFile = new File(rootFile, backupName + ".csv");
            // restoreFromFile handles a missing file and all error reporting.
            result = restoreFromFile(backupFile);
        }

        return result;
    }

    /**
     * بررسی مجدد آمار سطح دانش کاربر و بروزرسانی آن بر روزی صفحه
     */
    final void refreshStatistics() {
        // With no database yet, an async load runs first and ReloadRunnable follows it; the panel
        // is filled later.
        if (App.database == null) {
            // بانک داده هنوز بارگذاری نشده است
            new DatabaseLoadTask(this, new ReloadRunnable(this), true).execute();
        } else {
            // تعداد کلمات به تفکیک سطح نگهداری آنها
            int totalCards = 0;
            int progressPercentage = 0;

            // Nine single-value rows in a fixed order that the moveToNext sequence below depends
            // on. In the second row each card adds CurrentLevel+1, with null counting as 0 and
            // level 5 as 6, then the total is divided by 6 per card. For example, one card at
            // level 5 and one null give (5 - 1 + 2) / 6.0 / 2 = 0.5.
            Cursor cursor = App.database.rawQuery(
                    "select count(*) from Entities union all " +
                            "select (sum(ifnull(CurrentLevel,-1)) + count(*)) / 6.0 / count(*) from Entities union all " +
                            "select count(*) from Entities where CurrentLevel = 5 union all " +
                            "select count(*) from Entities where CurrentLevel between 0 and 4 union all " +
                            "select count(*) from Entities where CurrentLevel = 0 union all " +
                            "select count(*) from Entities where CurrentLevel = 1 union all " +
                            "select count(*) from Entities where CurrentLevel = 2 union all " +
                            "select count(*) from Entities where CurrentLevel = 3 union all " +
                            "select count(*) from Entities where CurrentLevel = 4"
                    , null);
            // Anything other than nine rows leaves the panel untouched.
            if (cursor.getCount() == 9) {
                // تعداد کل کلمات ذخیره شده در بانک داده
                cursor.moveToFirst();
                totalCards = cursor.getInt(0);

                // درصد پیشرفت کنونی شخص در کل محدوده یادگیری
                cursor.moveToNext();
                // Truncates to a whole percent, so 0.499 shows 49%. The progress bar below uses
                // the same fraction scaled by 200 rather than 100.
                progressPercentage = (int) (cursor.getFloat(0) * 100);

                // درصد پیشرفت شخص در کل محدوده یادگیری
                ((TextView) findViewById(R.id.totalStatusTextView)).setText(MessageUtils.localizeDigits(String.format("%d%%", progressPercentage)));
                ((TextView) findViewById(R.id.totalStatusDescriptionTextView))
                        .setText(MessageUtils.prepareText(String.format("در مجموع %s درصد از کل روند یادگیری را سپری نموده اید",
                                MessageUtils.localizeDigits(String.valueOf(progressPercentage)))));
                ((ProgressBar) findViewById(R.id.totalStatusProgressBar)).setProgress((int) (cursor.getFloat(0) * 200));

                // کلماتی که بطور کامل فرا گیری شده اند
                cursor.moveToNext();
                // progressPercentage is reused from here on as a raw card count, here the cards at
                // level 5.
                progressPercentage = cursor.getInt(0);
                ((TextView) findViewById(R.id.learnedTextView))
                        .setText(MessageUtils.localizeDigits(String.format("%d/%d", progressPercentage, totalCards)));
                ((TextView) findViewById(R.id.learnedDescriptionTextView))
                        .setText(MessageUtils
                                .prepareText(MessageUtils
                                        .localizeDigits(String.format("از مجموع %d کارت موجود، %d کارت بطور کامل آموخته شده است",
                                                totalCards, progressPercentage))));
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.learnedProgressBar);
                // Skipped on an empty table to avoid dividing by zero; the bar then keeps its
                // previous progress.
                if (totalCards > 0) {
                    // Scaled by 200 like the total bar; 30 learned out of 120 cards gives 50.
                    progressBar.setProgress(200 * progressPercentage / totalCards);
                }

                // کلماتی که در حال یادگیری آنها هستیم
                cursor.moveToNext();
                // Cards at levels 0 to 4. This is the base for the five per-level bars below, not
                // totalCards.
                int learning = cursor.getInt(0);
                progressPercentage = learning;
                ((TextView) findViewById(R.id.learningTextView))
                        .setText(MessageUtils.localizeDigits(String.format("%d/%d", progressPercentage, totalCards)));
                ((TextView) findViewById(R.id.learningDescriptionTextView))
                        .setText(MessageUtils
                                .prepareText(MessageUtils
                                        .localizeDigits(String.format("از مجموع %d کلمه، %d کلمه در حال یادگیری است", totalCards, progressPercentage))));

                progressBar = (ProgressBar) findViewById(R.id.learningProgressBar);
                if (totalCards > 0) {
                    progressBar.setProgress(200 * progressPercentage / totalCards);
                }

                // گزارشهای سطح یک
                cursor.moveToNext();
                // Level 0 fills the first-level views; each following row moves one level up,
                // ending with level 4 in the fifth-level views.
                progressPercentage = cursor.getInt(0);
                ((TextView) findViewById(R.id.firstLevelTextView)).setText(MessageUtils.localizeDigits(String.format("%d/%d", progressPercentage,
                        learning)));
                progressBar = (ProgressBar) findViewById(R.id.firstLevelProgressBar);
                // Same zero guard, this time on the learning count.
                if (learning > 0) {
                    progressBar.setProgress(200 * progressPercentage / learning);
                }

                // گزارشهای سطح دو
                cursor.moveToNext();
                progressPercentage = cursor.getInt(0);
                ((TextView) findViewById(R.id.secondLevelTextView)).setText(MessageUtils.localizeDigits(String.format("%d/%d", progressPercentage,
                        learning)));
                progressBar = (ProgressBar) findViewById(R.id.secondLevelProgressBar);
                if (learning > 0) {
                    progressBar.setProgress(200 * progressPercentage / learning);
                }

                // گزارشهای سطح سوم
                cursor.moveToNext();
                progressPercentage = cursor.getInt(0);
                ((TextView) findViewById(R.id.thirdLevelTextView)).setText(MessageUtils.localizeDigits(String.format("%d/%d", progressPercentage,
                        learning)));
                progressBar = (ProgressBar) findViewById(R.id.thirdLevelProgressBar);
                if (learning > 0) {
                    progressBar.setProgress(200 * progressPercentage / learning);
                }

                // گزارشهای سطح چهارم
                cursor.moveToNext();
                progressPercentage = cursor.getInt(0);
                ((TextView) findViewById(R.id.fourthLevelTextView)).setText(MessageUtils.localizeDigits(String.format("%d/%d", progressPercentage,
                        learning)));
                progressBar = (ProgressBar) findViewById(R.id.fourthLevelProgressBar);
                if (learning > 0) {
                    progressBar.setProgress(200 * progressPercentage / learning);
                }

                // گزارشهای سطح پنجم
                cursor.moveToNext();
                progressPercentage = cursor.getInt(0);
                ((TextView) findViewById(R.id.fifthLevelTextView)).setText(MessageUtils.localizeDigits(String.format("%d/%d", progressPercentage,
                        learning)));
                progressBar = (ProgressBar) findViewById(R.id.fifthLevelProgressBar);
                if (learning > 0) {
                    progressBar.setProgress(200 * progressPercentage / learning);
                }
            }
            // Closed whether or not the row count matched.
            cursor.close();
        }
    }

    /**
     * وضعیت کنونی گلمات را در مکان ذخیره سازی ویژه برنامه ذخیره می کند
     *
     * @param saveFileName
     *         نام فایل ذخیره سازی
     * @return بازخورد عملکرد فرمان
     */
    public static boolean writeBackup(String saveFileName) {
        // Stays true unless any step in the try throws.
        boolean result = true;
        CSVWriter cw = null;

        try {
            File rootFile = new File(Environment.getExternalStorageDirectory(), "wikiBackup/" + App.context.getPackageName());

            // mkdirs creates both wikiBackup and the package subfolder when needed.
            if (!rootFile.exists()) {
                rootFile.mkdirs();
            }

            File backupFile = new File(rootFile, saveFileName + ".csv");
            // An existing file with this name is overwritten; the slot names are slot1, slot2,
            // slot3 and auto.
            OutputStreamWriter ow = new OutputStreamWriter(new FileOutputStream(backupFile));
            cw = new CSVWriter(ow);

            // درصد پیشرفت یادگیری در برنامه
            float totalPercent = 0;

            // Same progress formula as the second row in refreshStatistics.
            Cursor cursor = App.database.rawQuery(
                    "select (sum(ifnull(CurrentLevel,-1)) + count(*)) / 6.0 / count(*) from Entities"
                    , null);

            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                totalPercent = cursor.getFloat(0) * 100;
            }

            cursor.close();

            // The English locale keeps ASCII digits for the pattern before localizeDate converts
            // the string.
            String dateString = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
            dateString = MessageUtils.localizeDate(dateString);

            int cardOrder = App.preferences.getInt("cardsOrder", 0);

            // Three header fields: the date, the percent with two decimals (such as "50.00") and
            // the cards order. restoreFromFile restores the order only from a three-field header.
            cw.writeNext(new String[]{
                    dateString, String.format(Locale.ENGLISH, "%.2f", totalPercent), String.valueOf(cardOrder)});

            try {
                // falls back to the query without Rank if this one fails
                cursor = App.database.rawQuery("select EntityId,LevelEntranceDate,CurrentLevel,Rank from Entities", null);
                while (cursor.moveToNext()) {
                    cw.writeNext(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)});
                }
            } catch (Exception e) {
                // Three columns per entity; restoreFromFile gives such rows a Rank of "0".
                cursor = App.database.rawQuery("select EntityId,LevelEntranceDate,CurrentLevel from Entities", null);

                while (cursor.moveToNext()) {
                    cw.writeNext(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
                }
            }

            cursor.close();

            // The writer is closed before the success message, so the file is complete when the
            // message appears.
            cw.close();
            ow.close();

            if (currentInstance != null) {
                currentInstance.runOnUiThread(new BackupCreateSuccessRunnable());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Closing the writer closes the file too, keeping the rows written so far.
            try {
                if (cw != null)
                    cw.close();
            } catch (Exception closeError) {
            }

            if (currentInstance != null) {
                currentInstance.runOnUiThread(new BackupCreateErrorRunnable());
            }

            // Any exception, including a failed folder or file creation, ends with false and an
            // error message.
            result = false;
        }

        return result;
    }

    /**
     * ذخیره زمان یادآوری و تنظیم مجدد هشدار روزانه
     */
    private void rescheduleReminder() {
        // The flag and all four digits are saved on every call, so the UI state persists whether
        // or not an alarm is set.
        SharedPreferences.Editor editor = App.preferences.edit();
        editor.putBoolean("notificationEnabled", notificationEnabled);
        editor.putInt("firstDigit", firstDigitValue);
        editor.putInt("secondDigit", secondDigitValue);
        editor.putInt("thirdDigit", thirdDigitValue);
        editor.putInt("forthDigit", fourthDigitValue);
        editor.commit();

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmReceiver.class);
        // The same intent and request code 0 produce a matching PendingIntent each time. That lets
        // cancel remove the alarm set by an earlier call before a new one is armed.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        alarmManager.cancel(pendingIntent);

        if (notificationEnabled) {
            Calendar calendar = Calendar.getInstance();

            // Digits 2, 0, 3, 0 give hour 20 and minute 30.
            int hour = firstDigitValue * 10 + secondDigitValue;
            int minute = thirdDigitValue * 10 + fourthDigitValue;

            // A time not later than now moves to tomorrow. At 21:00 a 20:30 reminder starts the
            // next day, and an equal minute also counts as already passed.
            if (hour < calendar.get(Calendar.HOUR_OF_DAY) || (hour == calendar.get(Calendar.HOUR_OF_DAY) && minute <= calendar
                    .get(Calendar.MINUTE))) {
                calendar.add(Calendar.DATE, 1);
            }

            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);

            // RTC fires at wall-clock time without waking the device and repeats every
            // INTERVAL_DAY after the first trigger.
            alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    /**
     * سطر اول فایل پشتیبان را می خواند که شامل تاریخ، درصد پیشرفت و در صورت وجود ترتیب کارتها است
     *
     * @param fileName
     *         نام فایل پشتیبان
     * @return سطر اول فایل یا null در صورت نبود یا نامعتبر بودن آن
     */
    private static String[] readBackupHeader(String fileName) {
        try {
            File rootFile = new File(Environment.getExternalStorageDirectory(), "wikiBackup/" + App.context.getPackageName());

            if (rootFile.exists()) {
                File backupFile = new File(rootFile, fileName + ".csv");

                if (backupFile.exists()) {
                    InputStreamReader isr = new InputStreamReader(new FileInputStream(backupFile));
                    CSVReader r = new CSVReader(isr);

                    String[] line = r.readNext();

                    if (line != null) {
                        // Accepts headers with two or three fields; any other length is treated as
                        // no valid backup.
                        if (line.length != 2 && line.length != 3) {
                            line = null;
                        }
                    }

                    r.close();
                    isr.close();

                    // An empty file makes readNext return null, which is passed back as is.
                    return line;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * آیا برنامه مدنظر نصب است یا خیر
     *
     * @param pkgName
     *         نام بسته برنامه مدنظر
     * @return درست = بله
     */
    public final boolean isPackageInstalled(String pkgName) {
        // Stays true unless the package manager reports the name as not found.
        boolean found = true;
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }

        return found;
    }

    /**
     * فعال کردن نسخه طلایی و ذخیره نشانه آن
     */
    static void activateGold(SettingsActivity activity) {
        // The cache is set before storing the token, so this session counts as gold even if
        // encoding or saving fails.
        goldCache = true;

        try {
            // The same expression isGoldUnlocked compares against on later launches.
            String token = DimensionUtils.encode(DimensionUtils.getDeviceId().toString() + "YOUR_SALT", "نسخه طلایی");
            App.preferences.edit().putString("goldToken", token).commit();
            ((ImageView) activity.findViewById(R.id.learningRateImageView)).setImageResource(R.drawable.settings_slide_steps_full);
            ((ImageView) activity.findViewById(R.id.soundQualityImageView)).setImageResource(R.drawable.settings_slide_sound_quality_steps_full);
        } catch (Exception e) {
            MessageUtils.showMessage(activity, "خطا: " + e.getMessage(), 5);
            e.printStackTrace();
        }
    }

    /**
     * ذخیره وضعیت پشتیبان گیری خودکار
     */
    public void autoBackupClicked(View view) {
        // The state is read from the toggle found by id rather than from the passed view.
        ToggleButton autoBackupButton = (ToggleButton) findViewById(R.id.autoBackupToggleBtn);
        App.preferences.edit().putBoolean("autoBackup", autoBackupButton.isChecked()).commit();
    }

    /**
     * انتخاب یکی از خانه های پشتیبان توسط کاربر
     *
     * @param view
     *         دکمه منتخب شخص
     */
    public void backupSlotClicked(View view) {
        selectedBackupButton = (ToggleButton) view;
        // Forced checked, so tapping the already selected slot does not leave it unchecked.
        selectedBackupButton.setChecked(true);

        final int buttonId = view.getId();
        // An id outside the four slot buttons leaves selectedSlot at its previous value.
        switch (buttonId) {
            case R.id.slot1BackupBtn:
                selectedSlot = 0;
                break;
            case R.id.slot2BackupBtn:
                selectedSlot = 1;
                break;
            case R.id.slot3BackupBtn:
                selectedSlot = 2;
                break;
            case R.id.autoBackupBtn:
                selectedSlot = 3;
                break;
        }

        // سطر اول فایل پشتیبان انتخاب شده
        String[] header = readBackupHeader(backupSlotNames[selectedSlot]);

        // Restore and clean need an existing file whose header has two or three fields.
        restoreAction.setEnabled(header != null);
        cleanAction.setEnabled(header != null);
        updateAction.setEnabled(selectedSlot != 3);

        // Manual slots get a dark gray header and the auto slot a green one.
        int backgroundColor = selectedSlot != 3 ? Color.rgb(64, 64, 64) : Color.rgb(43, 137, 18);
        backupPanel.setHeader(header, backgroundColor);

        TextView backupComment = (TextView) findViewById(R.id.backupCommentTextView);
        ScrollView parent = (ScrollView) backupComment.getParent().getParent();
        if (parent != null) {
            // The scroll to the backup comment is posted to run after the current layout pass.
            new Handler().post(new ScrollToViewRunnable(this, backupComment, parent));
        }

        // ShowViewRunnable runs 200 ms later with the tapped button.
        new Handler().postDelayed(new ShowViewRunnable(this, view), 200);
    }

    /**
     * پنل مربوطه به ترتیب کلمات نمایش داده شده جهت بررسی
     */
    public void cardsOrderClicked(View view) {
        // A null view skips the toggle and only runs the ordering work that follows.
        if (view != null) {
            // ترتیب فعلی کلمات
            cardsOrder = 1 - cardsOrder;

            App.preferences.edit().putInt("cardsOrder", cardsOrder).commit();
            cardsOrderButton.setText(MessageUtils.prepareText(cardsOrder == 0 ? "پیش فرض" : "تصادفی"));
        }

        if (App.database == null) {
            // With no database loaded, the load runs first and CardsOrderRunnable continues
            // afterwards.
            new DatabaseLoadTask(this, new CardsOrderRunnable(this), true).execute();
        } else {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            progressDialog.setMessage("لطفا کمی صبر کنید...");
            // Not cancelable, so the user cannot dismiss it while RankUpdateRunnable works; that
            // runnable receives the dialog.
            progressDialog.setCancelable(false);
            progressDialog.show();

            MessageUtils.styleView(progressDialog.getWindow().getDecorView(), 10);

            // The rank update runs on a new thread instead of the UI thread.
            new Thread(new RankUpdateRunnable(this, progressDialog)).start();
        }
    }

    public void learningMechanismClicked(View view) {
        // مکانیزم یادگیری شخص
        learningMechanism = 1 - learningMechanism;

        App.preferences.edit().putInt("learningMechanism", learningMechanism).commit();

        learningMechanismButton.setText(MessageUtils.prepareText(learningMechanism == 0 ? "سطح قبل" : "سطح اول"));
    }

    public void notificationButtonClicked(View view) {
        // Locked: the purchase panel is shown and the toggle is forced back to checked, leaving
        // notificationEnabled and the alarm unchanged.
        if (!isGoldUnlocked()) {
            revealView(findViewById(R.id.rememberPurchaseLayout));
            notificationToggle.setChecked(true);
        } else {
            // Unlocked: the flag is flipped, then saved and the alarm re-armed or cancelled.
            notificationEnabled = !notificationEnabled;

            rescheduleReminder();
        }
    }

    /**
     * دریافت نتیجه بررسی موتور گفتار، اشتراک گذاری و خرید
     *
     * @param requestCode
     *         کد درخواست
     * @param resultCode
     *         نتیجه ای که از اکتیویتی فراخوانی شده برگردانده شده است
     * @param data
     *         اطلاعات برگشتی
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 6 is the voice-data check started at the end of onCreate.
        if (requestCode == 6) {
            boolean isTTSEnabled = resultCode == android.speech.tts.TextToSpeech.Engine.CHECK_VOICE_DATA_PASS;

            if (!isTTSEnabled && data != null) {
                // When the check does not pass, the voice file in the engine's data folder still
                // counts as enabled. A result without data, such as a cancelled check, leaves it
                // off.
                String dataRoot = data.getStringExtra(android.speech.tts.TextToSpeech.Engine.EXTRA_VOICE_DATA_ROOT_DIRECTORY);
                // A failed check still counts as enabled when this voice file exists in the
                // engine's data root.
                isTTSEnabled = new File(dataRoot, "en-US_lh0_sg.bin").exists();
            }

            // Only true is ever saved. A failed check leaves the key unset, so onCreate checks
            // again next time.
            if (isTTSEnabled) {
                App.preferences.edit().putBoolean("isTTSEnabled", true).commit();
            }
        } else if (requestCode == 1923) {
            // Request 1923 animates the share slider back to 0 with a bounce over 500 ms.
            SeekBar share = (SeekBar) findViewById(R.id.seekBarShare);
            ObjectAnimator slideLeftAnimator = ObjectAnimator.ofInt(share, "progress", share.getProgress(), 0);
            slideLeftAnimator.setInterpolator(new BounceInterpolator());
            slideLeftAnimator.setDuration(500L);
            slideLeftAnimator.start();
        } else if (requestCode == 123458) {
            // Request 123458 goes to the license checker. When none exists yet, it is created
            // first and the result is replayed through ActivityResultRunnable.
            if (licenseChecker == null) {
                runWhenLicensed(new ActivityResultRunnable(this, requestCode, resultCode, data));
            } else {
                licenseChecker.a(requestCode, resultCode, data);
            }
        }
    }

    /**
     * تغییر ارقام ساعت یادآوری
     */
    @Override
    public void onClick(View view) {
        // Locked: the purchase panel is shown and no digit changes.
        if (!isGoldUnlocked()) {
            revealView(findViewById(R.id.rememberPurchaseLayout));
        } else {
            if (view == firstDigitView) {
                // The hour's tens digit cycles 0, 1, 2. When it becomes 2, the ones digit is
                // capped at 3 to keep the hour at 23 or below, so 17 becomes 23.
                firstDigitValue = (firstDigitValue + 1) % 3;

                if (firstDigitValue == 2 && secondDigitValue > 3) {
                    secondDigitValue = 3;
                }
            } else if (view == secondDigitView) {
                if (firstDigitValue < 2) {
                    // The ones digit wraps at 10, or at 4 when the tens digit is 2, so 23 steps to
                    // 20.
                    secondDigitValue = (secondDigitValue + 1) % 10;
                } else {
                    secondDigitValue = (secondDigitValue + 1) % 4;
                }
            } else if (view == thirdDigitView) {
                // The minute tens digit cycles 0 to 5 and the ones digit 0 to 9, covering minutes
                // 00 to 59.
                thirdDigitValue = (thirdDigitValue + 1) % 6;
            } else if (view == fourthDigitView) {
                fourthDigitValue = (fourthDigitValue + 1) % 10;
            }

            firstDigitView.setText(String.valueOf(firstDigitValue));
            secondDigitView.setText(String.valueOf(secondDigitValue));
            thirdDigitView.setText(String.valueOf(thirdDigitValue));
            fourthDigitView.setText(String.valueOf(fourthDigitValue));

            // Every click saves the digits and re-arms the alarm for the new time.
            rescheduleReminder();
        }
    }

    /**
     * فراخوانی توابع مربوط به فعالسازی این برنامه
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ارسال برادکست صفحه خانگی
        sendBroadcast(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));

        // Called before any use of App.preferences or App.database in this method.
        App.init(SettingsActivity.this);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.settings);

        // --------------- زیر منو
        shareImageView = (ImageView) findViewById(R.id.shareImageView);
        settingsImageView = (ImageView) findViewById(R.id.settingsImageView);
        statisticsImageView = (ImageView) findViewById(R.id.statisticsImageView);
        helpImageView = (ImageView) findViewById(R.id.helpImageView);

        // --------------- پنل ها
        shareLayout = findViewById(R.id.shareLayout);
        settingsLayout = findViewById(R.id.settingsLayout);
        statisticsLayout = findViewById(R.id.statisticsLayout);
        helpLayout = findViewById(R.id.helpLayout);
        // The settings panel is the one shown first.
        currentPanel = settingsLayout;
        // --------------- پنل ها

        helpWebView = (WebView) findViewById(R.id.helpWebView);
        String helpHtml;
        try {
            InputStream f = getAssets().open("help.html");
            // The whole asset is read into a buffer sized by available() and then decoded as
            // UTF-8.
            byte[] buffer = new byte[f.available()];
            f.read(buffer);
            f.close();
            helpHtml = new String(buffer, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();

            // A failure to read the help asset shows the word "Empty" instead.
            helpHtml = "Empty";
        }
        helpHtml = MessageUtils.prepareText(helpHtml);

        WebSettings viewSettings = helpWebView.getSettings();
        viewSettings.setDefaultTextEncodingName("utf-8");
        viewSettings.setJavaScriptEnabled(true);
        viewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        viewSettings.setFixedFontFamily("file:///android_asset/fonts/AdobeArabic-Regular.ttf");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // On Android 4.0 and later, the exact "text-align: right;" declarations are replaced
            // with justify.
            helpHtml = helpHtml.replace("text-align: right;", "text-align: justify;");
        }

        // The assets base URL lets relative references in help.html load from the app's assets.
        helpWebView.loadDataWithBaseURL("file:///android_asset/", helpHtml, "text/html", "utf-8", null);

        // Statistics are loaded before the settings views are initialized.
        refreshStatistics();

        // This may re-arm the reminder on first run.
        initSettingsViews();

        ((SeekBar) findViewById(R.id.seekBarShare)).setOnSeekBarChangeListener(shareSliderListener);

        // --------- پشتیبانگیری
        cleanAction = new ActionItem(1, "پاک کردن", getResources().getDrawable(R.drawable.backup_clean_action));
        // Each item gets a numeric id when created: 1 for clean, 2 for update, 3 for restore.
        restoreAction = new ActionItem(3, "بازنشانی", getResources().getDrawable(R.drawable.backup_restore_action));
        updateAction = new ActionItem(2, "پشتیبان گیری", getResources().getDrawable(R.drawable.backup_update_action));

        backupPanel = new ActionPopup(this);
        backupPanel.addActionItem(updateAction);
        backupPanel.addActionItem(restoreAction);
        backupPanel.addActionItem(cleanAction);
        // Item clicks go to SettingsActionListener and dismissal to PopupDismissListener.
        backupPanel.setOnActionItemClickListener(new SettingsActionListener(this));
        backupPanel.setOnDismissListener(new PopupDismissListener(this));

        // --------- پشتیبانگیری

        MessageUtils.styleActivity(this);

        // درخواست خرید از طریق اینتنت ورودی
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("purchase")) {
                // A "purchase" extra in the launching intent starts the purchase flow immediately.
                purchase(null);
            }
        }

        // A cached gold status is rechecked with the license checker through GoldStatusRunnable.
        if (isGoldUnlocked()) {
            // بررسی لیانس
            runWhenLicensed(new GoldStatusRunnable(this));
        }

        boolean isWidgetInstalled = App.preferences.getBoolean("isWidgetInstalled", false);

        // The widget warning appears on every launch until the "isWidgetInstalled" flag is stored
        // as true.
        if (!isWidgetInstalled) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("هشدار")
                    .setMessage(
                            "قسمت اصلی برنامه ویجت آن می باشد که شما هنوز آن را بر روی صفحه خانگی تان نصب نکرده اید!\n"
                                    + "چنانچه سوال یا ابهامی در مورد نصب ویجت دارید لطفا به قسمت راهنمای برنامه مراجعه کنید.").setCancelable(true)
                    .setPositiveButton(getString(R.string.ok), new SettingsToggleClickListener(this));

            AlertDialog showingAlert = alert.create();
            showingAlert.show();

            MessageUtils.styleView(showingAlert.findViewById(android.R.id.content), 5);
        }

        if (!App.preferences.getBoolean("isTTSEnabled", false)) {
            Intent checkIntent = new Intent();
            checkIntent.setAction(android.speech.tts.TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            // The result returns to onActivityResult with request code 6.
            startActivityForResult(checkIntent, 6);
        }

        ActivityHelper.setup(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (licenseChecker != null) {
            // The checker is released, and the field is nulled so a later runWhenLicensed creates
            // a new one.
            licenseChecker.a();
        }

        licenseChecker = null;
    }

    @Override
    protected void onPause() {
        // Both widget providers get the same reset action, then the flag is cleared.
        if (widgetResetPending) {
            Intent resetIntent = new Intent(this, Leitner_WidgetProvider.class);
            resetIntent.setAction("com.fensara.dev.widget.WidgetReset");
            sendBroadcast(resetIntent);

            resetIntent = new Intent(this, Leitner_WidgetProvider1.class);
            resetIntent.setAction("com.fensara.dev.widget.WidgetReset");
            sendBroadcast(resetIntent);

            widgetResetPending = false;
        }

        super.onPause();
        // Cleared so the static backup methods stop posting UI work to a screen that is no longer
        // resumed.
        currentInstance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From now until onPause, restoreFromFile, deleteBackup and writeBackup update this
        // screen.
        currentInstance = this;

        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri resetUri = getIntent().getData();

            if (resetUri != null) {
                // The data is cleared so a later resume with the same intent does not ask again.
                getIntent().setData(null);

                // تایید جایگزینی وضعیت فعلی با اطلاعات پشتیبان
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("هشدار")
                        .setMessage("وضعیت کنونی برنامه یادگیری لایتنر، حذف و اطلاعات پشتیبان جایگزین آن خواهد شد. آیا هنوز برای این کار اطمینان دارید؟")
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.ok), new ViewConfirmListener(this, resetUri))
                        .setNegativeButton(getString(R.string.cancel), new ViewCancelListener(this));

                AlertDialog showingAlert = alert.create();
                showingAlert.show();

                MessageUtils.styleView(showingAlert.findViewById(android.R.id.content), 5);
            }
        }
    }

    public void persianMeanButtonClicked(View view) {
        persianMeanEnabled = !persianMeanEnabled;

        App.preferences.edit().putBoolean("persianMeanEnabled", persianMeanEnabled).commit();

        // The widgets are refreshed on the next onPause so they show or hide the meaning.
        widgetResetPending = true;
    }

    /**
     * عملکرد خرید نسخه حرفه ای برنامه
     */
    public void purchase(View view) {
        // When canPurchase is false, nothing changes and no dialog is shown.
        if (!DimensionUtils.canPurchase(this)) {
            return;
        }

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progressDialog.setMessage("لطفا کمی صبر کنید...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        MessageUtils.styleView(progressDialog.getWindow().getDecorView(), 10);

        // Resetting the cache forces the next isGoldUnlocked call to reread the token.
        goldCache = null;
        // The four purchase panels that revealView may have shown are hidden, and their animations
        // are cleared.
        findViewById(R.id.learningRatePurchaseLayout).setVisibility(View.GONE);
        findViewById(R.id.learningRatePurchaseLayout).clearAnimation();

        findViewById(R.id.soundQualityPurchaseLayout).setVisibility(View.GONE);
        findViewById(R.id.soundQualityPurchaseLayout).clearAnimation();

        findViewById(R.id.rememberPurchaseLayout).setVisibility(View.GONE);
        findViewById(R.id.rememberPurchaseLayout).clearAnimation();

        findViewById(R.id.persianMeanPurchaseLayout).setVisibility(View.GONE);
        findViewById(R.id.persianMeanPurchaseLayout).clearAnimation();

        // PurchaseRunnable receives the dialog and runs once the license checker is ready.
        runWhenLicensed(new PurchaseRunnable(this, progressDialog));
    }

    /**
     * حذف کامل آنچه یادگرفته شده و ذخیره شده است
     */
    public void resetLeitnerClicked(View view) {
        if (App.database == null) {
            // With no database loaded, the load runs first and ResetLeitnerRunnable continues
            // afterwards.
            new DatabaseLoadTask(this, new ResetLeitnerRunnable(this), true).execute();
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("هشدار")
                    .setMessage("وضعیت کنونی برنامه یادگیری لایتنر، حذف خواهد شد. آیا هنوز برای این کار اطمینان دارید؟")
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.ok), new ResetConfirmListener(this))
                    .setNegativeButton(getString(R.string.cancel), new ResetCancelListener(this));

            AlertDialog showingAlert = alert.create();
            showingAlert.show();

            MessageUtils.styleView(showingAlert.findViewById(android.R.id.content), 5);
        }
    }

    /**
     * نمایش پنل اصلی این گزینه
     *
     * @param view
     *         دکمه منتخب شخص
     */
    public void setToggleState(View view) {
        // Tapping the icon of the panel already shown does nothing.
        if (view == helpImageView && currentPanel == helpLayout //
                || view == shareImageView && currentPanel == shareLayout //
                || view == settingsImageView && currentPanel == settingsLayout //
                || view == statisticsImageView && currentPanel == statisticsLayout) {
            return;
        }

        // پنهان کردن انیمیشنی پنل فعلی
        currentPanel.startAnimation(AnimationUtils.loadAnimation(SettingsActivity.this, R.anim.hide_to_bottom));
        // The current panel is hidden before the new one is chosen.
        currentPanel.setVisibility(View.GONE);

        // Each icon is set to pushed or normal independently, and the matching one becomes
        // currentPanel. A view matching no icon leaves currentPanel as the panel just hidden,
        // which is then shown again.
        if (view == helpImageView) {
            helpImageView.setImageResource(R.drawable.settings_panel_help_pushed);
            currentPanel = helpLayout;
        } else {
            helpImageView.setImageResource(R.drawable.settings_panel_help);
        }

        if (view == shareImageView) {
            shareImageView.setImageResource(R.drawable.settings_panel_share_pushed);
            currentPanel = shareLayout;
        } else {
            shareImageView.setImageResource(R.drawable.settings_panel_share);
        }

        if (view == settingsImageView) {
            settingsImageView.setImageResource(R.drawable.settings_panel_settings_pushed);
            currentPanel = settingsLayout;
        } else {
            settingsImageView.setImageResource(R.drawable.settings_panel_settings);
        }

        if (view == statisticsImageView) {
            statisticsImageView.setImageResource(R.drawable.settings_panel_statistics_pushed);
            currentPanel = statisticsLayout;
        } else {
            statisticsImageView.setImageResource(R.drawable.settings_panel_statistics);
        }

        // نمایش انیمیشنی پنل انتخابی جاری
        currentPanel.startAnimation(AnimationUtils.loadAnimation(SettingsActivity.this, R.anim.show_from_bottom));
        currentPanel.setVisibility(View.VISIBLE);
        // bringToFront places the new panel above its siblings in the parent.
        currentPanel.bringToFront();
    }
}
