/*
 * Runs a timed chord-recognition round: each of 50 pager pages asks for one chord, and the player
 * taps its name among buttons made from the chords introduced so far. onCreate loads the sorted
 * train items, three effect players and the chord names from the intent, then startNewGame
 * introduces the first chords in full-screen dialogs, fills the pager and builds the buttons. One
 * CountDownTimer shared by all pages drives the clock, and its remaining time lives in
 * timeUntilFinished so pause, unlock dialogs and combo bonuses can cancel and restart it. Correct
 * taps add score and advance after a short delay. Running out of time or pages ends in a result
 * dialog that stores the high score and offers replay or the next item.
 */
package com.melsator.virtual.instruments.guitar.view.activity.train;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.model.database.ChordDatabase;
import com.melsator.virtual.instruments.guitar.model.database.MyDatabase;
import com.melsator.virtual.instruments.guitar.model.object.Chord;
import com.melsator.virtual.instruments.guitar.model.object.ItemGameSong;
import com.melsator.virtual.instruments.guitar.view.activity.main.SplashScreenActivity;
import com.melsator.virtual.instruments.guitar.view.adapter.FragmentAdapter;
import com.melsator.virtual.instruments.guitar.view.adapter.FretsAdapter;
import com.melsator.virtual.instruments.guitar.view.customview.NonScrollScaleViewPager;
import com.melsator.virtual.instruments.guitar.view.fragment.game.ItemFragmentTrain;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Keeps one game's state in fields; replay, restart and next-item reuse the same instance by
 * calling resetObject and then startNewGame instead of relaunching the activity.
 */
public class TrainActivity extends AppCompatActivity {
    private ChordDatabase chordDatabase;
    private MyDatabase myDatabase;
    private TextView tvTimer, tvPoint;
    private Dialog correctDialog; //show correct answer dialog

    /**
     * Train items from MyDatabase, sorted in onCreate by level and then lock type; the next-item
     * button indexes this list with gameId.
     */
    private List<ItemGameSong> itemTrainList;

    private ImageView ivPause;

    /**
     * resultList holds the expected chord full name for each pager page at the same index and is
     * rebuilt by setViewPagerAdapter; chordNameList holds the game's chord names split from
     * gameName, in the order they get unlocked.
     */
    private List<String> resultList, chordNameList;
    private FragmentAdapter fragmentAdapter;
    private NonScrollScaleViewPager nonScrollViewPager;

    private CountDownTimer countDown; // an object to count time

    /**
     * Overwritten on every timer tick, so after a cancel it still holds the remaining milliseconds
     * and setCountDown restarts from there; one clock runs across all pages of a game.
     */
    private long timeUntilFinished = 15000; //time left for the user in the game

    private int chordPosition = 0;  //current position to show chord name in unlock chord dialog
    private int gameId;
    private String gameName;
    private int combo = 0; // consecutive correct answers; the third in a row gives a bonus

    private long score; //game's score

    /**
     * Effect players loaded from assets in onCreate and prepared asynchronously; each flag becomes
     * true in its player's prepared callback, and gameComplete starts a player only once its flag
     * is set.
     */
    private MediaPlayer md1, md2, md3;
    private boolean md1Prepared, md2Prepared, md3Prepared;

    private boolean isGameOver = false;
    /**
     * isPlaying is true from setCountDown until saveDataState, so onPause only cancels a clock
     * that was started; isOnPause makes the next onResume show the pause menu.
     */
    private boolean isPlaying = false;
    private boolean isOnPause = false;

    private int selectionCount = 2;//default num of answer user can choose from for each questions
    /**
     * True when the current item's level is above 1; createSelection then shuffles the answer
     * buttons instead of keeping unlock order.
     */
    private boolean mixSelection;

    /**
     * Builds the game only when the splash screen's sound ids and sound pool exist, because
     * playFret reads both; otherwise it opens SplashScreenActivity and closes this one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SplashScreenActivity.idList != null && SplashScreenActivity.soundPool != null) {
            setContentView(R.layout.fragment_main_train);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            initView();
            nonScrollViewPager.enableScroll(false);
            // The 180 dp side padding is applied in a posted runnable, after the pager has been
            // attached.
            nonScrollViewPager.post(new Runnable() {
                @Override
                public void run() {
                    nonScrollViewPager.setPadding(MySetting.dpTopx(180), 0, MySetting.dpTopx(180), 0);
                }
            });
            resultList = new ArrayList<>();
            fragmentAdapter = new FragmentAdapter(getSupportFragmentManager());

            chordDatabase = ChordDatabase.getInstance(this);
            chordDatabase.open();

            myDatabase = MyDatabase.getInstance(this);
            myDatabase.open();

            itemTrainList = myDatabase.getAllTrainItem();

            // Orders by ascending level, then ascending lock type for equal levels; for example
            // items (level 1, lock 1), (2, 0), (1, 0) sort as (1, 0), (1, 1), (2, 0).
            Collections.sort(itemTrainList, new Comparator<ItemGameSong>() {
                @Override
                public int compare(ItemGameSong o1, ItemGameSong o2) {
                    int result = o1.getLevel() - o2.getLevel();
                    if (result == 0) {
                        result = o1.getLockType() - o2.getLockType();
                    }
                    return result;
                }
            });
            // Each effect gets its own MediaPlayer fed from an asset descriptor that is closed
            // once the data source is set; an IOException on one asset skips the rest, leaving
            // those players null and their flags false, which onDestroy and the result dialog
            // check.
            try {
                //---------------add soundEffect---------------
                AssetFileDescriptor afd = getResources().getAssets().openFd("sounds/effect/talk.wav");
                md1 = new MediaPlayer();
                md1.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                md1.prepareAsync();
                md1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        md1Prepared = true;
                    }
                });
                //---------------add soundEffect---------------
                AssetFileDescriptor afd2 = getResources().getAssets().openFd("sounds/effect/applause.wav");
                md2 = new MediaPlayer();
                md2.setDataSource(afd2.getFileDescriptor(), afd2.getStartOffset(), afd2.getLength());
                afd2.close();
                md2.prepareAsync();
                md2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        md2Prepared = true;
                    }
                });
                //---------------add soundEffect---------------
                AssetFileDescriptor afd3 = getResources().getAssets().openFd("sounds/effect/yelling.wav");
                md3 = new MediaPlayer();
                md3.setDataSource(afd3.getFileDescriptor(), afd3.getStartOffset(), afd3.getLength());
                afd3.close();
                md3.prepareAsync();
                md3.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        md3Prepared = true;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }

            // intent_name carries the chord names joined by comma and space, intent_id the train
            // item id; a missing id becomes -1.
            gameName = getIntent().getStringExtra("intent_name");
            gameId = getIntent().getIntExtra("intent_id", -1);

            startNewGame();
            // Pausing stops the clock first, so the remaining time is kept for Continue.
            ivPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveDataState();
                    getPauseDialog();
                }
            });
        } else {
            Intent mIntent = new Intent(this, SplashScreenActivity.class);
            startActivity(mIntent);
            finish();
        }
    }

    /**
     * Starts a round for the current gameId and gameName: splits the chord list, decides whether
     * buttons are shuffled, opens the first chord introduction, rebuilds all pages and creates the
     * two-button row. The clock is not started here; it starts when the introduction dialogs are
     * tapped away. A null gameName keeps the previous chordNameList.
     */
    private void startNewGame() {
        myDatabase.open();
        if (gameName != null) {
            chordNameList = cutStringData(gameName);
        }
        mixSelection = myDatabase.getTrainItem(gameId).getLevel() > 1;
        // Passing true makes a tap on this dialog open the next chord's introduction, so every
        // game opens by introducing the first two chords.
        unlockNewChord(true);
        setViewPagerAdapter();
        createSelection();
    }

    private void initView() {
        tvTimer = findViewById(R.id.train_count_down);
        tvPoint = findViewById(R.id.train_center_point);
        nonScrollViewPager = findViewById(R.id.train_scale_viewpager);
        ivPause = findViewById(R.id.train_pause);
    }

    /**
     * Restores per-round defaults before startNewGame on replay, restart or next item; resultList
     * and the pages are rebuilt later by setViewPagerAdapter, and mixSelection by startNewGame.
     */
    private void resetObject() {
        chordPosition = 0;
        selectionCount = 2;

        timeUntilFinished = 15000;
        combo = 0;
        score = 0;
        isGameOver = false;
        tvPoint.setText(String.valueOf(score));
        updateComboUI();
    }

    /**
     * Splits on the exact separator comma plus space, so "C, G, Am" gives [C, G, Am] while "C,G"
     * stays a single entry.
     */
    private List<String> cutStringData(String strings) {
        List<String> resultList = new ArrayList<>();
        String[] parts = strings.split(", ");
        Collections.addAll(resultList, parts);
        return resultList;
    }

    /**
     * Builds a fresh non-cancelable dialog naming the tapped chord each time an answer is correct;
     * reachCombo or hitCombo dismisses it when advancing.
     */
    private void setCorrectDialog(String chordName) {
        correctDialog = new Dialog(this, R.style.AfterChooseDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_correct, null);
        TextView tvChord = view.findViewById(R.id.chord_chosen);
        tvChord.setText(chordName);
        correctDialog.setCancelable(false);
        correctDialog.setCanceledOnTouchOutside(false);
        correctDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        correctDialog.setContentView(view);
    }

    /**
     * Creates 50 pages so that the page where a chord is unlocked asks for that new chord and the
     * following pages draw randomly among unlocked ones, and records each page's expected answer
     * in resultList.
     */
    private void setViewPagerAdapter() {
        fragmentAdapter.clearData();
        resultList.clear();
        // keeps its previous value when no branch below picks a chord
        int chordRandom = 0;
        // Up to 6 chords are unlocked one by one; answer count by page:
        // 2-choice: times 0-2
        // 3-choice: times 3-5
        // 4-choice: times 6-8
        // 5-choice: times 9-11
        // 6-choice: times 12-14
        List<Integer> frets = new ArrayList<>();
        // A zeroed six-string fret list backs the placeholder chord used when a name is missing
        // from the chord database.
        for (int i = 0; i < 6; i++) {
            frets.add(0);
        }
        for (int i = 0; i < 50; i++) {
            // Page 0 asks chord 0; pages 1 and 2 draw chord 0 or 1.
            if (i < 3) {
                chordRandom = i > 0 ? new Random().nextInt(2) : 0;
            } else if (i < 6) {
                // Page 3 asks chord 2, the one unlocked there; pages 4 and 5 draw from indices 0
                // to 2.
                chordRandom = i > 3 ? new Random().nextInt(3) : 2;
            } else if (i < 9) {
                // Page 6 asks chord 3; pages 7 and 8 draw from indices 0 to 2.
                chordRandom = i > 6 ? new Random().nextInt(3) : 3;
            } else if (i < 12) {
                // With five chords page 9 asks chord 4 and pages 10 and 11 draw from 1 to 3; with
                // four chords all three pages draw from 0 to 3.
                if (chordNameList.size() == 5)
                    chordRandom = i > 9 ? new Random().nextInt(3) + 1 : 4;
                else if (chordNameList.size() == 4)
                    chordRandom = new Random().nextInt(4);
            } else if (i < 15) {
                // With six chords page 12 asks chord 5 and pages 13 and 14 draw from 2 to 4;
                // otherwise, and on every page from 15 on, nextInt(size - 1) draws from index 0 to
                // size - 2, so with five chords from 0 to 3.
                if (chordNameList.size() == 6)
                    chordRandom = i > 12 ? new Random().nextInt(3) + 2 : 5;
                else
                    chordRandom = new Random().nextInt(chordNameList.size() - 1);
            } else {
                chordRandom = new Random().nextInt(chordNameList.size() - 1);
            }
            ItemFragmentTrain itemFragmentTrain = new ItemFragmentTrain();
            // Only the first match for the full name is used; when none is found the placeholder
            // keeps the page filled and its full name becomes the expected answer.
            List<Chord> chordList = chordDatabase.getChordByFull(chordNameList.get(chordRandom));
            Chord chord = new Chord(0, "", "", "", "", frets, frets);
            if (chordList != null && !chordList.isEmpty()) {
                chord = chordList.get(0);
            } else {
                Log.e("DataException", "Can find any chord named " + chordNameList.get(chordRandom));
            }
            // resultList index equals page index, which checkAnswer relies on.
            resultList.add(chord.getFull());
            itemFragmentTrain.inflateData(chord, i);
            fragmentAdapter.addFragment(itemFragmentTrain);
        }
        // The first game attaches the adapter and later rounds only notify it; up to three pages
        // on each side of the current one stay alive.
        if (nonScrollViewPager.getAdapter() != null) {
            fragmentAdapter.notifyDataSetChanged();
        } else {
            nonScrollViewPager.setAdapter(fragmentAdapter);
            nonScrollViewPager.setOffscreenPageLimit(3);
        }
        nonScrollViewPager.setCurrentItem(0);
        // Removing old listeners before adding this one keeps a replayed round from running the
        // unlock logic once per earlier round on every page.
        nonScrollViewPager.clearOnPageChangeListeners();
        nonScrollViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            // Sets the button count for the selected page and opens the next introduction on the
            // first page of each band: 3 buttons from page 3, 4 from page 6, 5 from page 9 with
            // five or six chords, 6 from page 12 with six. Pages outside any matching branch keep
            // the previous count, so four-chord games stay at 4 and five-chord games at 5.
            // chordPosition is 2 after the opening dialogs, so page 3 introduces chord 2, page 6
            // chord 3 and so on.
            @Override
            public void onPageSelected(int position) {
                if (position < 3) {
                    selectionCount = 2;
                } else if (position < 6) {
                    selectionCount = 3;
                    if (position == 3)
                        unlockNewChord(false);
                } else if (position < 9) {
                    selectionCount = 4;
                    if (position == 6)
                        unlockNewChord(false);
                } else {
                    if (chordNameList.size() == 5 && position < 12) {
                        selectionCount = 5;
                        if (position == 9)
                            unlockNewChord(false);
                    }
                    if (chordNameList.size() == 6) {
                        if (position < 12) {
                            selectionCount = 5;
                            if (position == 9)
                                unlockNewChord(false);
                        } else if (position < 15) {
                            selectionCount = 6;
                            if (position == 12)
                                unlockNewChord(false);
                        }
                    }
                }
                // Runs on every selection so that only the selected page shows its content.
                coverGameItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    /**
     * Hides the content of every fragment in the adapter except the one at position.
     */
    private void coverGameItem(int position) {
        for (int i = 0; i < fragmentAdapter.getCount(); i++) {
            if (i == position)
                ((ItemFragmentTrain) fragmentAdapter.getItem(i)).setContentVisibility(true);
            else
                ((ItemFragmentTrain) fragmentAdapter.getItem(i)).setContentVisibility(false);
        }
    }

    /**
     * Marks the current page after a wrong answer and clears the mark on the page before it, which
     * may still carry one from its own wrong answer.
     */
    private void glowBackgroundItem() {
        ((ItemFragmentTrain) fragmentAdapter.getItem(nonScrollViewPager.getCurrentItem())).glowBackground(true);
        if (nonScrollViewPager.getCurrentItem() > 0)
            ((ItemFragmentTrain) fragmentAdapter.getItem(nonScrollViewPager.getCurrentItem() - 1)).glowBackground(false);
    }

    /**
     * Replaces any running clock with one lasting the remaining time plus delayLength, ticking
     * every 50 ms; callers pass 5000 to add five seconds (an unlock with no combo, or a finished
     * combo) and 0 to resume after pause.
     */
    private void setCountDown(long delayLength) {
        if (countDown != null)
            countDown.cancel();//reset timer
        countDown = new CountDownTimer(timeUntilFinished + delayLength, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeUntilFinished = millisUntilFinished;
                DecimalFormat formatter = new DecimalFormat("###,###");
                String str = formatter.format(millisUntilFinished);
                // Below one second the formatted value has at most three characters, so 850 ms,
                // formatted "850", is shown as "0.8"; 12345 ms formats as "12,345" and goes to
                // MySetting.getAfterComma as is.
                if (str.length() < 4 && str.length() > 0) {
                    str = "0." + str.charAt(0);
                }
                tvTimer.setText(MySetting.getAfterComma(str, 1));
            }

            @Override
            public void onFinish() {
                // Running out of time shows the zero string and ends the round through
                // gameComplete.
                tvTimer.setText(getString(R.string._0));
                cancel();
                gameComplete();
            }
        };
        isPlaying = true;
        countDown.start();
    }

    /**
     * Rebuilds the answer row for the current page from the first selectionCount chord names, so
     * it must run after onPageSelected has updated selectionCount. Each button handles one tap: it
     * is disabled at once; a wrong one is hidden half a second later while the page and clock stay
     * as they are, leaving the other buttons available.
     */
    private void createSelection() {
        LinearLayout lnSelection = findViewById(R.id.train_selection);
        lnSelection.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        params.leftMargin = MySetting.dpTopx(20);
        params.rightMargin = MySetting.dpTopx(20);
        List<String> shuffledList = new ArrayList<>();
        //preset size
        for (int i = 0; i < selectionCount; i++) {
            // Chords unlock in list order, so these leading names are the ones introduced so far.
            shuffledList.add(chordNameList.get(i));
        }
        if (mixSelection)
            Collections.shuffle(shuffledList);
        if (chordNameList != null) {
            for (int i = 0; i < selectionCount; i++) {
                final TextView tv = new TextView(this);
                tv.setBackground(getResources().getDrawable(R.drawable.round_button_gradient_border));
                tv.setLayoutParams(params);
                tv.setText(shuffledList.get(i));
                tv.setTextColor(getResources().getColor(R.color.colorTextWhite));
                tv.setTextSize(22f);
                tv.setGravity(Gravity.CENTER);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tv.setEnabled(false);
                        String chord = ((TextView) v).getText().toString();
                        if (checkAnswer(chord)) {
                            setCorrectDialog(chord);
                            // Adds the pager's child view count times remaining ms times (combo +
                            // 1), divided by 20000 in long integer division, then tripled; for
                            // example 3 child views, 12000 ms left and combo 1 give 72000 / 20000
                            // = 3, times 3 = 9 points.
                            score += (nonScrollViewPager.getChildCount() * timeUntilFinished * (combo + 1)) / 20000 * 3;
                            tvPoint.setText(String.valueOf(score));
                            if (correctDialog != null) {
                                correctDialog.show();
                                List<Chord> chords = chordDatabase.getChordByFull(chord);
                                if (chords != null) {
                                    if (!chords.isEmpty())
                                        playFret(chords.get(0).getFrets());
                                }
                            }
                            tv.setBackground(getResources().getDrawable(R.drawable.round_button_gradient_green));
                            // combo counts earlier consecutive hits, so combo 2 means this is the
                            // third in a row and hitCombo grants the bonus; otherwise reachCombo
                            // increments it.
                            if (combo == 2)
                                hitCombo();
                            else
                                reachCombo();
                        } else {

                            tv.setBackground(getResources().getDrawable(R.drawable.round_button_gradient_red));
                            glowBackgroundItem();
                            // The streak is broken at once, but the indicators redraw only when
                            // the 500 ms timer ends, together with hiding this button.
                            combo = 0;
                            CountDownTimer cdt = new CountDownTimer(500, 500) {
                                @Override
                                public void onTick(long millisUntilFinished) {}

                                @Override
                                public void onFinish() {
                                    updateComboUI();
                                    tv.setVisibility(View.INVISIBLE);
                                }
                            };
                            cdt.start();
                        }
                    }
                });
                lnSelection.addView(tv);
            }
        } else {
            Log.d("Data failed", "must have more than 1 child");
        }
    }

    /**
     * Pauses the clock and shows a full-screen introduction for chordNameList at chordPosition,
     * then advances chordPosition so the next call introduces the following chord. With
     * clickShowMore true a tap opens the next introduction and dismisses this one 200 ms later, so
     * the new dialog is already up when this one closes; with false a tap closes it and restarts
     * the clock, adding 5000 ms when combo is 0.
     */
    private void unlockNewChord(final boolean clickShowMore) {
        if (countDown != null)
            countDown.cancel();
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View view = LayoutInflater.from(this).inflate(R.layout.fragment_unlock_new_chord, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView ivBackground1 = view.findViewById(R.id.train_new_bg_1);
        ImageView ivBackground2 = view.findViewById(R.id.train_new_bg_2);
        // Two background images spin endlessly around their own centres at different speeds, one
        // turn per 18 s and one per 25 s.
        RotateAnimation rotateAnimation1 = new RotateAnimation(
                0.0f,
                360.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        );
        rotateAnimation1.setDuration(18000);
        rotateAnimation1.setInterpolator(new LinearInterpolator());
        rotateAnimation1.setRepeatCount(Animation.INFINITE);
        ivBackground1.startAnimation(rotateAnimation1);
        RotateAnimation rotateAnimation2 = new RotateAnimation(
                0.0f,
                360.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        );
        rotateAnimation2.setDuration(25000);
        rotateAnimation2.setInterpolator(new LinearInterpolator());
        rotateAnimation2.setRepeatCount(Animation.INFINITE);
        ivBackground2.startAnimation(rotateAnimation2);
        //dialog pop-in
        final LinearLayout lnMain = view.findViewById(R.id.dialog_chord_main);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                lnMain.startAnimation(AnimationUtils.loadAnimation(TrainActivity.this, R.anim.dialog_pop_in));
            }
        });
        // createChord runs before chordPosition is incremented below, so the dialog shows the
        // chord at the current position.
        createChord(view);
        dialog.setContentView(view);
        chordPosition++;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickShowMore) {
                    unlockNewChord(false);
                    CountDownTimer cdt = new CountDownTimer(200, 200) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            dialog.dismiss();
                            cancel();
                        }
                    };
                    cdt.start();
                } else {
                    dialog.dismiss();
                    if (combo == 0)
                        setCountDown(5000);
                    else
                        setCountDown(0);
                }
            }
        });
        dialog.show();
    }

    /**
     * Fills the introduction layout with the chord's name and diagram: per-string mute and
     * zero-fret markers, numbered finger circles on up to four rows, and fret numbers for those
     * rows. Views are looked up by resource id names built at runtime, so the layout must define
     * every mute_str, str, circle_str and text_row id these loops can form.
     */
    private void createChord(View view) {
        TextView tvTitle1 = view.findViewById(R.id.dialog_intro_chord_title);
        tvTitle1.setTextColor(getResources().getColor(R.color.colorTextWhite));
        TextView tvName = view.findViewById(R.id.dialog_intro_chord_name);
        tvName.setTextColor(getResources().getColor(R.color.colorTextWhite));
        tvName.setText(chordNameList.get(chordPosition));
        TextView tvTitle2 = view.findViewById(R.id.dialog_intro_chord_tap);
        tvTitle2.setTextColor(getResources().getColor(R.color.colorTextWhite));
        ChordDatabase chordDatabase2 = ChordDatabase.getInstance(this);
        chordDatabase2.open();
        List<Chord> chords = chordDatabase2.getChordByFull(chordNameList.get(chordPosition));
        if (!chords.isEmpty()) {
            Chord chord = chords.get(0);
            List<Integer> fingers = chord.getFingers();
            List<Integer> frets = chord.getFrets();
            //Sets the state of fret
            for (int i = 0; i < frets.size(); i++) {
                // String views are numbered opposite to list order: entry i uses mute_str_(size -
                // i), so with six strings entry 0 maps to mute_str_6, and the bar ids use 6 - i
                // the same way.
                ImageView mute = view.findViewById(getResources().getIdentifier("mute_str_" + (frets.size() - i) + "_" + 1, "id", getPackageName()));
                TextView mute_text = view.findViewById(getResources().getIdentifier("mute_str_" + (frets.size() - i) + "_" + 2, "id", getPackageName()));
                mute_text.setTextColor(getResources().getColor(R.color.colorTextWhite));
                // A fret of -1 keeps the mute image and paints the string's four bar segments red;
                // any other value hides the mute image.
                if (frets.get(i) != -1) {
                    mute.setVisibility(View.GONE);
                } else {
                    for (int j = 0; j < 4; j++) {
                        ImageView bar = view.findViewById(getResources().getIdentifier("str_" + (j + 1) + "_" + (6 - i), "id", getPackageName()));
                        bar.setBackgroundColor(getResources().getColor(R.color.colorRed));
                    }
                }
                // The text marker stays visible only for a fret value of 0.
                if (frets.get(i) != 0) {
                    mute_text.setVisibility(View.GONE);
                }
            }
            // isFretButton[f] records whether any string is held at fret f for f from 1 to 14;
            // index 0 is never set and is read only as the previous neighbour of fret 1.
            boolean[] isFretButton = new boolean[15];
            // diagram row on which the finger circles of the current fret are drawn
            int row = 1;
            // Walks frets 1 to 14, drawing each string held at that fret on the current row, then
            // decides whether the next fret moves down a row. With a 0 among the frets the row
            // always advances after fret 1; with all frets above 0 the row stays 1 until the
            // lowest used fret is drawn. After that a row is added when this fret or the previous
            // one was used, up to row 4.
            for (int i = 1; i <= 14; i++) {
                for (int j = frets.size(); j > 0; j--) {
                    if (frets.get(frets.size() - j) == i) {
                        isFretButton[i] = true;
                        final TextView tv_circle = view.findViewById(getResources().getIdentifier("circle_str" + j + "_" + row, "id", getPackageName()));
                        tv_circle.setVisibility(View.VISIBLE);
                        tv_circle.post(new Runnable() {
                            @Override
                            public void run() {
                                // Makes the circle square once it has a measured width, by setting
                                // its height to that width.
                                tv_circle.setHeight(tv_circle.getWidth());
                                tv_circle.getLayoutParams().height = tv_circle.getWidth();
                            }
                        });
                        // fingers is indexed like frets, so the circle shows the finger number for
                        // the same string.
                        tv_circle.setText(String.valueOf(fingers.get(frets.size() - j)));
                        tv_circle.setTextSize(16f);
                    }
                }
                // Parses as (i == 1 && min == 0) || (ternary). For frets 3, 5, 5, 4, 3, 3 the
                // minimum is 3: frets 1 and 2 leave row 1, fret 3 is drawn on row 1 and moves to
                // 2, fret 4 on row 2 moves to 3, fret 5 on row 3 moves to 4, and from fret 6 on
                // row < 4 fails so it stays 4.
                if (i == 1 && getMin(frets) == 0
                        || (row == 1 && getMin(frets) > 0 ? isFretButton[i] : (isFretButton[i] || isFretButton[i - 1]) && row < 4)) {
                    row++;
                }
            }

            // Hide bridge if fret row > 1
            int min = getMin(frets);
            if (min > 1) {
                LinearLayout lnBridge = view.findViewById(R.id.bridge);
                lnBridge.setVisibility(View.GONE);
            }
            // Row labels start at the lowest used fret, or at 1 when it is 0: a minimum of 0
            // labels the rows 1 to 4, a minimum of 3 labels them 3 to 6.
            int position = min < 1 ? 1 : min;

            for (int i = 1; i <= 4; i++) {
                TextView tv = view.findViewById(getResources().getIdentifier("text_row_" + i, "id", getPackageName()));
                tv.setText(String.valueOf(position));
                tv.setTextColor(getResources().getColor(R.color.colorTextWhite));
                position++;
            }
        }
    }

    /**
     * Smallest fret value ignoring -1 entries; returns Integer.MAX_VALUE when every entry is -1 or
     * the list is empty.
     */
    private int getMin(List<Integer> frets) {
        int min = Integer.MAX_VALUE;
        for (int number : frets) {
            if (number == -1)
                continue;

            if (Float.compare(number, min) < 0) {
                min = number;
            }
        }
        return min;
    }

    /**
     * Compares the tapped name with the expected answer stored for the pager's current page.
     */
    private boolean checkAnswer(String input) {
        return input.equals(resultList.get(nonScrollViewPager.getCurrentItem()));
    }

    /**
     * Plays each string of the chord through the shared sound pool, choosing an entry of
     * SplashScreenActivity.idList by adding a per-string offset of 0, 5, 10, 15, 19 or 24 to the
     * fret value. Strings at -1 are skipped, except the third, which then plays entry 10. For
     * frets 0, 2, 2, 1, 0, 0 the entries are 0, 7, 12, 16, 19 and 24. The 20 ms sleep between
     * strings blocks the calling thread, the UI thread when called from an answer tap.
     */
    private void playFret(List<Integer> frets) {
        List<Integer> keys = new ArrayList<>();
        if (frets.get(0) != -1)
            keys.add(SplashScreenActivity.idList.get(frets.get(0)));
        if (frets.get(1) != -1)
            keys.add(SplashScreenActivity.idList.get(frets.get(1) + 5));
        if (frets.get(2) != -1)
            keys.add(SplashScreenActivity.idList.get(frets.get(2) + 10));
        else
            keys.add(SplashScreenActivity.idList.get(10));
        if (frets.get(3) != -1)
            keys.add(SplashScreenActivity.idList.get(frets.get(3) + 15));
        if (frets.get(4) != -1)
            keys.add(SplashScreenActivity.idList.get(frets.get(4) + 19));
        if (frets.get(5) != -1)
            keys.add(SplashScreenActivity.idList.get(frets.get(5) + 24));
        for (int i = 0; i < keys.size(); i++) {
            SplashScreenActivity.soundPool.play(keys.get(i), SplashScreenActivity.VOLUME, SplashScreenActivity.VOLUME, SplashScreenActivity.PRIORITY, SplashScreenActivity.LOOP, SplashScreenActivity.RATE);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lights all three indicators, then after one second grants the bonus: unless the game has
     * already ended, the clock restarts with 5000 ms added and combo goes back to 0. It then
     * closes the correct-answer dialog and moves to the next page, ending the game after the last
     * page or on any exception. setCurrentItem runs the page listener, which sets selectionCount
     * and may open an unlock dialog, before createSelection builds the buttons.
     */
    private void hitCombo() {
        for (int i = 0; i < 3; i++) {
            ImageView imageView = findViewById(getResources().getIdentifier("combo_" + (i + 1), "id", getPackageName()));
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.round_button_gradient_green));
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isGameOver) {
                    setCountDown(5000);
                    combo = 0;
                }
                updateComboUI();
                if (correctDialog != null) {
                    if (correctDialog.isShowing())
                        correctDialog.dismiss();
                }
                int position = nonScrollViewPager.getCurrentItem() + 1;
                try {
                    if (position < fragmentAdapter.getCount()) {
                        nonScrollViewPager.setCurrentItem(position);
                        createSelection();
                    } else {
                        gameComplete();
                    }
                } catch (Exception e) {
                    gameComplete();
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * Draws combo as indicators: the first combo of the three turn green and the rest gray, so
     * combo 2 gives two green and one gray.
     */
    private void updateComboUI() {
        for (int i = 0; i < 3; i++) {
            ImageView imageView = findViewById(getResources().getIdentifier("combo_" + (i + 1), "id", getPackageName()));
            if (i < combo) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.round_button_green));
            } else {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.round_button_gradient_gray));
            }
        }
    }


    /**
     * After 500 ms records the hit in combo, closes the correct-answer dialog and advances like
     * hitCombo, without touching the clock.
     */
    private void reachCombo() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                combo++;
                updateComboUI();
                if (correctDialog != null) {
                    correctDialog.dismiss();
                }
                int position = nonScrollViewPager.getCurrentItem() + 1;
                try {
                    if (position < fragmentAdapter.getCount()) {
                        nonScrollViewPager.setCurrentItem(position);
                        createSelection();
                    } else {
                        gameComplete();
                    }
                } catch (Exception e) {
                    gameComplete();
                    e.printStackTrace();
                }
            }
        }, 500);
    }


    /**
     * Ends the round: stops the clock, stores score as the item's high score only when it beats
     * the stored one, and shows the result dialog. isGameOver stops a pending hitCombo callback
     * from restarting the clock afterwards.
     */
    private void gameComplete() {
        isGameOver = true;
        if (countDown != null)
            countDown.cancel();
        MyDatabase myDatabase = MyDatabase.getInstance(this);
        myDatabase.open();
        if (myDatabase.getHighScoreTrainItem(gameId) < score) {
            myDatabase.setHighScoreTrainItem(gameId, score);
        }
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_game_complete, null);
        LinearLayout lnHome = view.findViewById(R.id.dialog_end_game_home);
        LinearLayout lnReplay = view.findViewById(R.id.dialog_end_game_replay);
        LinearLayout lnNext = view.findViewById(R.id.dialog_end_game_next);
        final TextView tvPoint = view.findViewById(R.id.dialog_end_game_point);
        TextView tvScoreName = view.findViewById(R.id.dialog_end_game_name);
        tvScoreName.setText(gameName);
        final ImageView star_1 = view.findViewById(R.id.dialog_end_game_star_1);
        final ImageView star_2 = view.findViewById(R.id.dialog_end_game_star_2);
        final ImageView star_3 = view.findViewById(R.id.dialog_end_game_star_3);
        star_1.setVisibility(View.INVISIBLE);
        star_2.setVisibility(View.INVISIBLE);
        star_3.setVisibility(View.INVISIBLE);
        star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
        star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
        star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
        // The reached page index plus one counts as the number of correct answers; stars need more
        // than 15, 30 and 45, so reaching index 30 gives 31 and two yellow stars.
        final int correctCount = nonScrollViewPager.getCurrentItem() + 1;
        final Animation shine_1 = AnimationUtils.loadAnimation(this, R.anim.dialog_pop_in);
        final Animation shine_2 = AnimationUtils.loadAnimation(this, R.anim.dialog_pop_in);
        final Animation shine_3 = AnimationUtils.loadAnimation(this, R.anim.dialog_pop_in);
        // The pop-in animations are chained: each star becomes visible when its animation ends and
        // starts the next star's, beginning 500 ms after the dialog shows.
        shine_1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                star_1.setVisibility(View.VISIBLE);
                star_2.startAnimation(shine_2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        shine_2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                star_2.setVisibility(View.VISIBLE);
                star_3.startAnimation(shine_3);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        shine_3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                star_3.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Effects depend on correctCount: md1 plays at any count, md2 above 15, md3 above
                // 45, each only if already prepared.
                if (correctCount <= 15 && md1Prepared) {
                    md1.start();
                    md1.setVolume(0.5f, 0.5f);
                }
                if (correctCount > 15) {
                    star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_yellow));
                    if (md1Prepared) {
                        md1.start();
                        md1.setVolume(0.5f, 0.5f);
                    }
                    if (md2Prepared)
                        md2.start();
                }
                if (correctCount > 30) {
                    star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_yellow));

                    if (md2Prepared) {
                        md2.start();
                    }
                }
                if (correctCount > 45) {
                    star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_yellow));
                    if (md3Prepared) {
                        md3.start();
                    }
                }
                CountDownTimer cdt = new CountDownTimer(500, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {}

                    @Override
                    public void onFinish() {
                        star_1.startAnimation(shine_1);
                        cancel();
                    }
                };
                cdt.start();
            }
        });
        // Stops any effect still playing when the dialog closes, whichever button closed it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (md1 != null) {
                    if (md1.isPlaying())
                        md1.stop();
                }
                if (md2 != null) {
                    if (md2.isPlaying())
                        md2.stop();
                }
                if (md3 != null) {
                    if (md3.isPlaying())
                        md3.stop();
                }
            }
        });
        RecyclerView rvFragment = view.findViewById(R.id.dialog_end_game_list_chord);
        // The result dialog lists this game's chords in one horizontal row.
        FretsAdapter fretsAdapter = new FretsAdapter(this, chordNameList);
        rvFragment.setAdapter(fretsAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        rvFragment.setLayoutManager(layoutManager);
        lnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        // Replay resets the fields and runs the same gameId and gameName again in this activity.
        lnReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                resetObject();
                startNewGame();
            }
        });
        // Next reads the sorted itemTrainList at index gameId and adopts that item's id, starting
        // it only when its lock type is 0; otherwise it broadcasts intent_game_not_unlocked and
        // quits. When gameId is not below the list size it broadcasts intent_game_last_item and
        // quits.
        lnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                myDatabase.open();
                if (itemTrainList.size() > gameId) {
                    ItemGameSong gameSong = itemTrainList.get(gameId);
                    gameId = gameSong.getId();
                    ItemGameSong item = myDatabase.getTrainItem(gameId);
                    if (item.getLockType() == 0) {
                        gameName = myDatabase.getTrainItem(gameId).getName();
                        resetObject();
                        startNewGame();
                    } else {
                        sendBroadcast(new Intent("intent_ingame").putExtra("intent_ingame_cmd", "intent_game_not_unlocked"));
                        quitActivity();
                    }
                } else {
                    sendBroadcast(new Intent("intent_ingame").putExtra("intent_ingame_cmd", "intent_game_last_item"));
                    quitActivity();
                }
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false); //disable back button
        dialog.show();
        // Writes the score to the dialog's own point view, a local that shares its name with the
        // field.
        tvPoint.setText(String.valueOf(score));
    }

    /**
     * Stops the clock; timeUntilFinished keeps the last ticked value, so a later setCountDown(0)
     * continues from it.
     */
    private void saveDataState() {
        if (countDown != null)
            countDown.cancel();
        isPlaying = false;
    }

    /**
     * Full-screen pause menu that back cannot dismiss; Continue resumes the clock with no added
     * time, Restart replays the current item and Quit closes the activity.
     */
    private void getPauseDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_pause, null);
        dialog.setContentView(view);
        LinearLayout lnContinue = view.findViewById(R.id.pause_ln_continue);
        LinearLayout lnRestart = view.findViewById(R.id.pause_ln_restart);
        LinearLayout lnQuit = view.findViewById(R.id.pause_ln_quit);
        lnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setCountDown(0);
            }
        });
        lnRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                resetObject();
                startNewGame();
            }
        });
        lnQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                quitActivity();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }
    private void quitActivity() {
        if (countDown != null)
            countDown.cancel();
        finish();
    }

    /**
     * Leaving the activity stops a started clock and flags that the pause menu should appear on
     * return.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isOnPause = true;
        if (isPlaying) {
            saveDataState();
        }
    }

    /**
     * Shows the pause menu once after returning from onPause; the first onResume after onCreate
     * shows nothing because the flag starts false.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isOnPause) {
            getPauseDialog();
            isOnPause = false;
        }
    }

    /**
     * Back opens the pause menu instead of leaving; quitting goes through its Quit button.
     */
    @Override
    public void onBackPressed() {
        saveDataState();
        getPauseDialog();
    }

    /**
     * Cancels the clock and releases the three MediaPlayers, skipping any left null by a failed
     * asset load.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDown != null)
            countDown.cancel();
        if (md1 != null)
            md1.release();
        if (md2 != null)
            md2.release();
        if (md3 != null)
            md3.release();
    }
}
