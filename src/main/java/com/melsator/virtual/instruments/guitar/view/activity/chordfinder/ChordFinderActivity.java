/*
 * Runs a chord finder screen: a grid of 16 frets by 6 strings where tapping a cell picks at most
 * one fret per string, and a mute toggle per string marks it as not played. Every pick or toggle
 * updates the shared strSelected list and then findChord, which compares it with the fret list of
 * each chord loaded from ChordDatabase and shows the matching chord's full name or "Not found".
 * The play button sounds the picked notes through the sound pool held by SplashScreenActivity, one
 * string after another. Home and back both go through quitActivity, which shows an exit
 * interstitial ad on every N-th exit.
 */
package com.melsator.virtual.instruments.guitar.view.activity.chordfinder;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.ads.Ads;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.dataset.MyUtils;
import com.melsator.virtual.instruments.guitar.model.database.ChordDatabase;
import com.melsator.virtual.instruments.guitar.model.object.Chord;
import com.melsator.virtual.instruments.guitar.view.activity.main.SplashScreenActivity;

import java.util.ArrayList;
import java.util.List;

public class ChordFinderActivity extends AppCompatActivity {

    /**
     * One toggle per string. Its alpha is the only record of its state: 0.2 means the string is
     * played, 1 means it is muted.
     */
    private ImageView disable1, disable2, disable3, disable4, disable5, disable6;
    private HorizontalScrollView scrollFrets;
    private ChordDatabase chordDatabase;
    private List<Chord> chordList;
    private TextView tv_result;
    private ImageView play;
    /**
     * Six entries, where index 0 is string 6 and index 5 is string 1. Each entry is -1 when muted,
     * 0 when open, or 1 to 16 for a fret. The order must match Chord.getFrets(), because the two
     * lists are compared position by position.
     */
    private List<Integer> strSelected;
    private FrameLayout home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chord_finder);
        Ads.loadExitInterstitialAd(ChordFinderActivity.this, getString(R.string.INTER_G));

        initView();

        // Every string starts open, so the first search looks for the all-open shape.
        strSelected = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            strSelected.add(0);
        }

        setDisableClick();

        // The database is opened once here, and the chord list is read once and kept for every
        // later search.
        chordDatabase = ChordDatabase.getInstance(ChordFinderActivity.this);
        chordDatabase.open();
        chordList = chordDatabase.getChordList();

        // i is the fret and j is the string, and both are turned into 1-based view id names such
        // as finder_circle_3_2 for fret 3 on string 2. The layout must define all 96 circles and
        // cells under these names, because each lookup result is used without a null check.
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 6; j++) {

                ImageView circle = findViewById(getResources().getIdentifier("finder_circle_" + (i + 1) + "_" + (j + 1),
                        "id", getPackageName()));
                circle.setVisibility(View.INVISIBLE);

                LinearLayout linearLayout = findViewById(getResources().getIdentifier("finder_ln_" + (i + 1) + "_" + (j + 1),
                        "id", getPackageName()));
                // The anonymous listener can only capture final copies of the loop counters.
                final int finalJ = j;
                final int finalI = i;
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickEvent(v, finalJ + 1, finalI + 1);
                    }
                });
            }

        }

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until the last note's delay has passed, so a second
                // tap cannot start an overlapping run.
                play.setEnabled(false);
                // the strings sound 100 ms apart, posted so the screen is not held up
                int delay = 0;

                for (int i = 0; i < strSelected.size(); i++) {

                    // Sound id offset of each string's open note
                    int offset = 0;

                    // The sound index is the stored fret plus this offset. For example, fret 3 on
                    // index 1 plays idList.get(8).
                    switch (i) {

                        case 0:
                            offset = 0;
                            break;
                        case 1:
                            offset = 5;
                            break;
                        case 2:
                            offset = 10;
                            break;
                        case 3:
                            offset = 15;
                            break;
                        case 4:
                            offset = 19;
                            break;
                        case 5:
                            offset = 24;
                            break;

                    }

                    // A muted string plays nothing and does not advance the delay, so the notes
                    // that do play stay 100 ms apart.
                    if (strSelected.get(i) != -1) {
                        if (SplashScreenActivity.soundPool != null) {
                            // the sounds end at fret 15 of the high string: a higher note has none to play
                            if (strSelected.get(i) + offset < SplashScreenActivity.idList.size()) {
                                final int sound = SplashScreenActivity.idList.get(strSelected.get(i) + offset);
                                play.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        SplashScreenActivity.soundPool.play(sound,
                                                SplashScreenActivity.VOLUME, SplashScreenActivity.VOLUME,
                                                SplashScreenActivity.PRIORITY, SplashScreenActivity.LOOP, SplashScreenActivity.RATE);
                                    }
                                }, delay);
                            }
                            // The delay advances even when the index is past the end of idList, so
                            // such a string leaves a silent 100 ms gap.
                            delay += 100;
                        }else{
                            // With no sound pool, the app goes back to the splash screen and this
                            // screen ends before the re-enable step below is posted.
                            startActivity(new Intent(ChordFinderActivity.this, SplashScreenActivity.class));
                            finish();
                            return;
                        }

                    }
                }

                // For example, with three strings played, the notes sound at 0, 100 and 200 ms and
                // the button is enabled again at 300 ms. With every string muted, it is re-enabled
                // at once.
                play.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        play.setEnabled(true);
                    }
                }, delay);
            }
        });

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitActivity();
            }
        });
    }

    private void quitActivity() {

        // Suppose the setting is 3 and the shared counter is 1. The first two exits finish the
        // screen and raise the counter to 3, and the third shows the ad and resets the counter to
        // 1. This branch does not call finish() itself.
        if (MyUtils.INTER_COUNT == MySetting.getExitInterAdCount(ChordFinderActivity.this)) {
            Ads.showExitIntersAd(ChordFinderActivity.this);
            MyUtils.INTER_COUNT = 1;
        } else {
            MyUtils.INTER_COUNT += 1;
            finish();
        }
    }

    private void setDisableClick() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string's state must be updated before findChord reads strSelected.
                disableClickDirect(v);
                findChord();
            }
        };

        disable1.setOnClickListener(onClickListener);
        disable2.setOnClickListener(onClickListener);
        disable3.setOnClickListener(onClickListener);
        disable4.setOnClickListener(onClickListener);
        disable5.setOnClickListener(onClickListener);
        disable6.setOnClickListener(onClickListener);
    }

    /**
     * Toggle finder_disable_n maps to strSelected index 6 - n and to the circles named _n,
     * matching the mapping in onClickEvent.
     */
    private void disableClickDirect(View view) {
        switch (view.getId()) {
            case R.id.finder_disable_1:
                // A played string becomes muted. Its fret marker is hidden so that the grid agrees
                // with the -1 entry.
                if (view.getAlpha() == 0.2f) {
                    view.setAlpha(1);

                    strSelected.set(5, -1);
                    for (int i = 0; i < 16; i++) {
                        ImageView circle = findViewById(getResources().getIdentifier("finder_circle_" + (i + 1) + "_1",
                                "id", getPackageName()));
                        circle.setVisibility(View.INVISIBLE);

                    }
                } else {
                    // Unmuting sets the string to open (0), not to the fret it had before it was
                    // muted.
                    view.setAlpha(0.2f);
                    strSelected.set(5, 0);
                }

                break;
            case R.id.finder_disable_2:
                if (view.getAlpha() == 0.2f) {
                    view.setAlpha(1);

                    strSelected.set(4, -1);
                    for (int i = 0; i < 16; i++) {
                        ImageView circle = findViewById(getResources().getIdentifier("finder_circle_" + (i + 1) + "_2",
                                "id", getPackageName()));
                        circle.setVisibility(View.INVISIBLE);
                    }
                } else {
                    view.setAlpha(0.2f);

                    strSelected.set(4, 0);
                }
                break;
            case R.id.finder_disable_3:
                if (view.getAlpha() == 0.2f) {
                    view.setAlpha(1);

                    strSelected.set(3, -1);
                    for (int i = 0; i < 16; i++) {
                        ImageView circle = findViewById(getResources().getIdentifier("finder_circle_" + (i + 1) + "_3",
                                "id", getPackageName()));
                        circle.setVisibility(View.INVISIBLE);
                    }
                } else {
                    view.setAlpha(0.2f);

                    strSelected.set(3, 0);
                }
                break;
            case R.id.finder_disable_4:
                if (view.getAlpha() == 0.2f) {
                    view.setAlpha(1);

                    strSelected.set(2, -1);
                    for (int i = 0; i < 16; i++) {
                        ImageView circle = findViewById(getResources().getIdentifier("finder_circle_" + (i + 1) + "_4",
                                "id", getPackageName()));
                        circle.setVisibility(View.INVISIBLE);
                    }
                } else {
                    view.setAlpha(0.2f);
                    strSelected.set(2, 0);
                }
                break;
            case R.id.finder_disable_5:
                if (view.getAlpha() == 0.2f) {
                    view.setAlpha(1);
                    strSelected.set(1, -1);
                    for (int i = 0; i < 16; i++) {
                        ImageView circle = findViewById(getResources().getIdentifier("finder_circle_" + (i + 1) + "_5",
                                "id", getPackageName()));
                        circle.setVisibility(View.INVISIBLE);
                    }
                } else {
                    view.setAlpha(0.2f);
                    strSelected.set(1, 0);
                }
                break;
            case R.id.finder_disable_6:
                if (view.getAlpha() == 0.2f) {
                    view.setAlpha(1);
                    strSelected.set(0, -1);
                    for (int i = 0; i < 16; i++) {
                        ImageView circle = findViewById(getResources().getIdentifier("finder_circle_" + (i + 1) + "_6",
                                "id", getPackageName()));
                        circle.setVisibility(View.INVISIBLE);

                    }
                } else {
                    view.setAlpha(0.2f);
                    strSelected.set(0, 0);
                }
                break;
        }
    }


    private void initView() {
        disable1 = findViewById(R.id.finder_disable_1);
        disable2 = findViewById(R.id.finder_disable_2);
        disable3 = findViewById(R.id.finder_disable_3);
        disable4 = findViewById(R.id.finder_disable_4);
        disable5 = findViewById(R.id.finder_disable_5);
        disable6 = findViewById(R.id.finder_disable_6);
        tv_result = findViewById(R.id.finder_result);
        play = findViewById(R.id.finder_play);
        home = findViewById(R.id.finder_home);
        scrollFrets = findViewById(R.id.finder_scroll_frets);

        // Scrolling is posted so that it runs after layout; before layout the scroll view has no
        // measured width to scroll through.
        scrollFrets.post(new Runnable() {
            @Override
            public void run() {
                scrollFrets.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        });
    }

    /**
     * Handles a tap on the cell for the given 1-based string and fret. view is that cell's
     * container, and its first child is the marker circle.
     */
    private void onClickEvent(View view, int stringNumber, int fret) {
        ViewGroup ll = (ViewGroup) view;

        // A cell without children is ignored and leaves strSelected unchanged.
        if (ll.getChildCount() > 0) {
            View clickedCircle = ll.getChildAt(0);
            // Hiding every other marker on this string keeps at most one fret chosen per string.
            for (int i = 0; i < 16; i++) {
                ImageView circle = findViewById(getResources().getIdentifier("finder_circle_" + (i + 1) + "_" + stringNumber,
                        "id", getPackageName()));
                if (circle.getId() != clickedCircle.getId()) {
                    circle.setVisibility(View.INVISIBLE);
                }
            }

            // strSelected is indexed from the lowest string, so string n maps to 6 - n
            if (clickedCircle.getVisibility() == View.VISIBLE) {
                clickedCircle.setVisibility(View.INVISIBLE);
                strSelected.set(6 - stringNumber, 0);
            } else {
                clickedCircle.setVisibility(View.VISIBLE);
                strSelected.set(6 - stringNumber, fret);
            }

            // Any tap on a fret also marks the string as played, even when the tap clears the fret
            // back to open.
            View disableView = findViewById(getResources().getIdentifier("finder_disable_" + stringNumber,
                    "id", getPackageName()));
            disableView.setAlpha(0.2f);
            findChord();
        }
    }

    /**
     * The loop does not stop at a match, so if several chords share the same frets the last one in
     * the list is shown.
     */
    private void findChord() {
        tv_result.setText("Not found");
        for (int i = 0; i < chordList.size(); i++) {
            List<Integer> ref = chordList.get(i).getFrets();

            if (equalsArrays(strSelected, ref)) {
                tv_result.setText(chordList.get(i).getFull());
            }
        }
    }

    /**
     * Only the first arr1.size() entries are compared, so arr2 needs at least that many entries,
     * and any extra ones are ignored. equals compares the Integer values rather than the object
     * references.
     */
    private boolean equalsArrays(List<Integer> arr1, List<Integer> arr2) {

        for (int i = 0; i < arr1.size(); i++) {
            if (!arr1.get(i).equals(arr2.get(i))) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onBackPressed() {
        // Back follows the same ad count as the home button, so the two exits share one counter.
        quitActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
