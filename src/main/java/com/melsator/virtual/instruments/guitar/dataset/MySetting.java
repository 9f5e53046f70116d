/*
 * Keeps the app's persisted user state in one private SharedPreferences file and adds unrelated
 * static helpers for dates, unit conversion, view width animation, random text and number parsing.
 * Each getter reads one key and falls back to a fixed default, and each setter writes that key
 * through apply(), which updates memory at once and saves to disk in the background. No state is
 * held in fields, so a getter and its setter are tied only by sharing the same key string. putVip
 * is the one setter that writes a second key.
 */
package com.melsator.virtual.instruments.guitar.dataset;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import static android.content.Context.MODE_PRIVATE;

public class MySetting {
    /**
     * Name of the preferences file used by every accessor below; changing it would leave all
     * previously saved values unreachable.
     */
    private static String SETTINGS = "my_setting";
    /**
     * Prefix joined with a chord id to form one key per chord, for example id 3 becomes "chord_3".
     */
    private static String CHORD = "chord_";
    private static String GEM = "gem";
    private static String USERNAME = "username";
    private static String URI = "uri";
    private static String RANK = "rank";
    private static String GENDER = "gender";
    private static String GUITAR = "guitar";
    private static String GAME_CHORD_UPDATE = "game_chord_update";
    private static String GAME_RHYTHM_UPDATE = "game_rhythm_update";
    private static final String TRAIN_UPDATE = "train_update";
    private static final String SCORE_UPDATE = "score_update";
    private static String CONFIG_GG_FB = "config_per_gg_fb";
    private static final String KEY_SUBSCRIPTION = "sub";
    private static final String KEY_VIP_USER = "vip_user";
    private static final String KEY_RATE_APP = "rate_app";
    private static final String REMOVE_ADS = "remove_ads";
    private static String RECORD_LIMIT = "record_limit";
    /**
     * Prefix joined with a package index, for example index 2 becomes "package_2".
     */
    private static String PACKAGE_ = "package_";
    /**
     * A new formatter is built on each call because SimpleDateFormat is not thread-safe; it uses
     * the default locale and time zone and gives day, month and four-digit year joined by hyphens.
     */
    public static String getCurrentDate()
    {
        Date cDate = Calendar.getInstance().getTime();
        return new SimpleDateFormat("dd-MM-yyyy").format(cDate);
    }

    /**
     * Same as getCurrentDate but prefixed with 24-hour hours, minutes and seconds.
     */
    public static String getCurrentTime()
    {
        Date cDate = Calendar.getInstance().getTime();
        return new SimpleDateFormat("HH:mm:ss dd-MM-yyyy").format(cDate);
    }

    /**
     * getExternalFilesDirs returns one entry per shared storage volume with the primary first, so
     * two or more entries means a secondary volume exists; entries for unavailable volumes may be
     * null but are still counted.
     */
    @SuppressLint("RestrictedApi")
    public static boolean hasRealRemovableSdCard(Context context) {
        return ContextCompat.getExternalFilesDirs(context, null).length >= 2;
    }
    /**
     * Returns 0 when no gem count has been saved yet.
     */
    public static int getGem(Context context) {
        SharedPreferences settings;
        settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        return settings.getInt(GEM, 0);
    }

    public static void setGem(Context context, int gem) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(GEM, gem);
        editor.apply();
    }

    /**
     * targetWidth is in dp and is converted to pixels through dpTopx, while the start value is the
     * view's current width in pixels.
     */
    public static void expandWidth(final View view, int duration, int targetWidth) {
        // Prepare the View for the animation

        int prevWidth = view.getWidth();
        // The view is made visible before animating so the growth can be seen; a view that was
        // GONE reports width 0, so the animation then starts from 0.
        view.setVisibility(View.VISIBLE);

        // Start the animation
        ValueAnimator valueAnimator = ValueAnimator.ofInt(prevWidth, dpTopx(targetWidth));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated pixel width into the layout params and requests a
                // new layout pass; the view must already have layout params, i.e. be attached to a
                // parent.
                view.getLayoutParams().width = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        // DecelerateInterpolator moves fast at first and slows toward the target width.
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    /**
     * Unlike expandWidth, targetWidth here is used directly as pixels and visibility is left
     * unchanged.
     */
    public static void collapseWidth(final View v, int duration, int targetWidth) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(v.getWidth(), targetWidth);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.getLayoutParams().width = (Integer) animation.getAnimatedValue();
                v.requestLayout();
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    /**
     * Decodes 256 random bytes as UTF-8 and keeps only ASCII letters and digits; only 62 of the
     * 256 byte values qualify, so about 60 characters are available on average and a larger length
     * can return a shorter string.
     */
    public static String getRandomName(int length) {
        byte[] array = new byte[256];
        new Random().nextBytes(array);
        String randomString
                = new String(array, Charset.forName("UTF-8"));
        StringBuffer r = new StringBuffer();
        // Keep only ASCII letters and digits until the requested length is reached
        for (int k = 0; k < randomString.length(); k++) {

            char ch = randomString.charAt(k);

            // Once length reaches 0 the loop keeps running but appends nothing more.
            if (((ch >= 'a' && ch <= 'z')
                    || (ch >= 'A' && ch <= 'Z')
                    || (ch >= '0' && ch <= '9'))
                    && (length > 0)) {

                r.append(ch);
                length--;
            }
        }
        return r.toString();
    }

    /**
     * Truncates rather than rounds the decimal part to length digits: 3.14159f gives "3.14159",
     * pos is 2, and length 2 yields substring(0, 4), which is "3.14"; length 0 keeps the trailing
     * dot, as in "3.".
     */
    public static String getAfterComma(float s, int length) {
        String str = String.valueOf(s);
        // indexOf returns -1 when there is no dot, making pos 0, so text such as "NaN" is returned
        // unchanged.
        int pos = str.indexOf('.') + 1;
        if (pos > 0)
            return str.substring(0, Math.min(pos + length, str.length()));
        else
            return str;
    }


    /**
     * Same truncation for text that uses a comma as decimal separator: "12,3456" with length 2
     * gives "12,34"; text without a comma is returned as is.
     */
    public static String getAfterComma(String str, int length) {

        int pos = str.indexOf(',') + 1;
        if (pos > 0)
            return str.substring(0, Math.min(pos + length, str.length()));
        else
            return str;
    }

    /**
     * Parses the object's text as a double and casts, which drops the fraction toward zero: "7.9"
     * gives 7, "-7.9" gives -7, "1e3" gives 1000, and unparseable text logs the stack trace and
     * returns 0.
     */
    public static int FloatToInteger(Object floatObject) {
        try {
            return (int) Double.parseDouble(floatObject.toString());

        } catch (NumberFormatException e) {

            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Height in pixels as reported by Display.getMetrics for the activity's default display.
     */
    public static int getWindowHeight(Activity mActivity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Width in pixels, read the same way as getWindowHeight.
     */
    public static int getWindowWidth(Activity mActivity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Returns -1 when nothing is stored for this id, which keeps "never played" apart from a saved
     * score of 0.
     */
    public static int getChord(Context context, int id) {
        SharedPreferences settings;
        settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        return settings.getInt(CHORD + id, -1);
    }

    /**
     * Overwrites any earlier score for the same id with no comparison.
     */
    public static void setChord(Context context, int id, int score) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(CHORD + id, score);
        editor.apply();
    }

    /**
     * The pattern is an escaped comma, so the text splits on commas; String.split drops trailing
     * empty strings, so "a,,b," gives [a, "", b], while "" gives a list with one empty string.
     * Wrapping in ArrayList lets callers add or remove items.
     */
    public static List<String> stringFilter(String s) {
        String delims = "\\,";
        String[] tokens = s.split(delims);
        return new ArrayList<>(Arrays.asList(tokens));
    }

    /**
     * Joins the two texts before parsing, so "12" and "34" give 1234; non-numeric input, null
     * arguments (which join as "null") or a result past int range all end in 0.
     */
    public static int joinNumber(String a, String b) {
        int number;
        try {
            number = Integer.parseInt(a + b);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }

        return number;
    }

    /**
     * Divides by the font scale density and truncates: 30 px at scaledDensity 2.0 gives 15, and 31
     * px also gives 15.
     */
    public static int pxTosp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale);
    }

    /**
     * Uses the system display metrics rather than a context, and the cast truncates: 10 dp at
     * density 2.75 gives 27.5, which becomes 27.
     */
    public static int dpTopx(int dps) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dps, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Adds 0.5 so a later int cast rounds to nearest; the float still contains it, so 10 dp at
     * density 2.75 returns 28.0.
     */
    public static float dp2px(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    /**
     * No rounding offset is added, unlike dp2px.
     */
    public static float sp2px(Resources resources, float sp) {
        final float scale = resources.getDisplayMetrics().scaledDensity;
        return sp * scale;
    }
    public static void setSubscription(Context context,boolean isSub){
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_SUBSCRIPTION, isSub);
        editor.apply();
    }
    public static boolean isSubscription(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        return settings.getBoolean(KEY_SUBSCRIPTION, false);
    }
    public static boolean isVip(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        return settings.getBoolean(KEY_VIP_USER, false);
    }
    /**
     * Granting VIP also turns on ad removal through a separate write; revoking VIP with false
     * leaves the ad removal flag as it was.
     */
    public static void putVip(Context context, boolean is) {
        if (is) {
            putRemoveAds(context,true);
        }
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_VIP_USER, is);
        editor.apply();
    }
    /**
     * Returns 0 when no rate value has been saved.
     */
    public static int getRateApp(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        return settings.getInt(KEY_RATE_APP, 0);
    }
    public static void putRateApp(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_RATE_APP, value);
        editor.apply();
    }
    public static void putRemoveAds(Context context, boolean isRemoved) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(REMOVE_ADS, isRemoved);
        editor.apply();
    }
    public static boolean isRemoveAds(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        return settings.getBoolean(REMOVE_ADS, false);
    }
    public static void setAvatar(Context context, String uri) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(URI, uri);
        editor.apply();
    }

    /**
     * Returns an empty string when no avatar URI has been saved.
     */
    public static String getAvatar(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        return settings.getString(URI, "");
    }

    public static void setUsername(Context context, String username) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(USERNAME, username);
        editor.apply();
    }

    /**
     * Returns the literal "Username" until a name is saved.
     */
    public static String getUsername(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        return settings.getString(USERNAME, "Username");
    }

    public static void setRank(Context context, String rank) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(RANK, rank);
        editor.apply();
    }

    public static String getRank(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        return settings.getString(RANK, "");
    }

    public static void setCurrentGuitar(Context context, String guitar) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(GUITAR, guitar);
        editor.apply();
    }
    public static String getCurrentGuitar(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        // Returns "Acoustic" when no guitar has been chosen.
        return settings.getString(GUITAR, "Acoustic");
    }    

    public static String getGender(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        // Returns "Male" when no gender has been saved.
        return settings.getString(GENDER, "Male");
    }

    public static void setGender(Context context, String gender) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(GENDER, gender);
        editor.apply();
    }

    public static void setDataGameChordUpdate(Context context, String dataUpdate) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(GAME_CHORD_UPDATE, dataUpdate);
        editor.apply();
    }

    /**
     * The chord, rhythm and train update values are stored and returned as plain strings, each
     * defaulting to empty.
     */
    public static String getDataGameChordUpdate(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        return settings.getString(GAME_CHORD_UPDATE, "");
    }
    public static void setDataGameRhythmUpdate(Context context, String dataUpdate) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(GAME_RHYTHM_UPDATE, dataUpdate);
        editor.apply();
    }    
    public static void setDataTrainUpdate(Context context, String dataUpdate) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(TRAIN_UPDATE, dataUpdate);
        editor.apply();
    }

    public static String getDataGameRhythmUpdate(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        return settings.getString(GAME_RHYTHM_UPDATE, "");
    }

    public static String getDataTrainUpdate(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        return settings.getString(TRAIN_UPDATE, "");
    }

    /**
     * Stores the given score as is and does not compare it with the stored maximum, so callers
     * must do that check before calling.
     */
    public static void setLevelMaxScore(Context context, long score) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(SCORE_UPDATE, score);
        editor.apply();
    }

    /**
     * The stored primitive long is boxed into a Long on return, defaulting to 0.
     */
    public static Long getLevelMaxScore(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        return settings.getLong(SCORE_UPDATE, 0L);
    }

    public static void putConfigGgFb(Context context, int percent) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(CONFIG_GG_FB, percent);
        editor.apply();
    }

    /**
     * Returns 70 when no value has been put.
     */
    public static int getConfigGgFb(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        return settings.getInt(CONFIG_GG_FB,70);
    }

    public static void setRecordLimit(Context context,int number) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(RECORD_LIMIT, number);
        editor.apply();
    }

    public static int getRecordLimit(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        // Returns 10 when no limit has been set.
        return settings.getInt(RECORD_LIMIT, 10);
    }
    private static String INTER_COUNT = "inter_count";
    /**
     * Returns false for any index never marked purchased.
     */
    public static boolean isPackagePurchased(Context context, int i) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        return settings.getBoolean(PACKAGE_ + i, false);
    }

    /**
     * Only ever writes true; no method in this class clears a purchase flag.
     */
    public static void setPackagePurchased(Context context,int i) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PACKAGE_ + i, true);
        editor.apply();
    }

    /**
     * Returns 3 when no count has been saved.
     */
    public static long getExitInterAdCount(Context mContext) {
        SharedPreferences settings = mContext.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        return settings.getLong(INTER_COUNT, 3L);
    }

    public static void setExitInterAdCount(Context mContext, long countInterAdExit) {
        SharedPreferences settings = mContext.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(INTER_COUNT, countInterAdExit);
        editor.apply();
    }
    private static String GEM_DAILY = "gem_daily";

    /**
     * Returns 1 when no daily gem value has been saved.
     */
    public static long getGemDaily(Context mContext) {
        SharedPreferences settings = mContext.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        return settings.getLong(GEM_DAILY, 1L);
    }
    public static void setGemDaily(Context mContext, long gem) {
        SharedPreferences settings = mContext.getSharedPreferences(SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(GEM_DAILY, gem);
        editor.apply();
    }

}
