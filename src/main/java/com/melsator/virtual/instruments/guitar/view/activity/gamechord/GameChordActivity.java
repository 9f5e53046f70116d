/*
 * Runs a rhythm game in which note dots and chord blocks slide across six string lanes in time
 * with a track loaded from a per-game folder holding a JSON chart and a WAV file. setupNewGame
 * parses the chart into gameInfoList, totals the possible score and prepares the track. setupGame
 * then counts down, and setCountDownGameData starts a 1 ms timer whose runTime spawns markers
 * through gameType1 and gameType2, which advance the shared indices i and j. Gesture detectors
 * play SoundPool samples picked by setFrets and getSoundItem and score hits by marker position.
 * Pausing stores animator play times in animDurationList for resuming, and the end of the track
 * opens a star dialog.
 */
package com.melsator.virtual.instruments.guitar.view.activity.gamechord;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.ads.Ads;
import com.melsator.virtual.instruments.guitar.dataset.Helper;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.dataset.MyUtils;
import com.melsator.virtual.instruments.guitar.model.database.ChordDatabase;
import com.melsator.virtual.instruments.guitar.model.database.MyDatabase;
import com.melsator.virtual.instruments.guitar.model.object.Chord;
import com.melsator.virtual.instruments.guitar.model.object.GameChordObject.GameChord;
import com.melsator.virtual.instruments.guitar.model.object.GameChordObject.GameInfo;
import com.melsator.virtual.instruments.guitar.model.object.ItemGameSong;
import com.melsator.virtual.instruments.guitar.view.activity.main.MainActivity;
import com.melsator.virtual.instruments.guitar.view.activity.main.SplashScreenActivity;
import com.melsator.virtual.instruments.guitar.view.adapter.CircleChordAdapter;
import com.melsator.virtual.instruments.guitar.view.adapter.FretsAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GameChordActivity extends AppCompatActivity {
    /**
     * mDetector takes touches on the whole string area, downDetector is fed presses on note dots,
     * and scrollDetector is fed touches on chord blocks. All three are built in
     * setGestureDetector, which must run before any touch arrives.
     */
    private GestureDetector mDetector, downDetector, scrollDetector;
    private LinearLayout lnStr1, lnStr2, lnStr3, lnStr4, lnStr5, lnStr6;
    /**
     * Six SoundPool sample ids for the current chord, rebuilt by setFrets: index 0 holds the
     * sample for string 6 and index 5 the sample for string 1, and getSoundItem reads the list
     * from the end by string number.
     */
    private List<Integer> soundItemList;
    private GameChord gameChord;
    /**
     * Chord database id for each chart entry whose chord name resolves, used to highlight the
     * current chord in circleChordAdapter; it is read with the same index as gameInfoList.
     */
    private List<Integer> idChordList;
    /**
     * Play times of the running animators, written by saveContentState in the same order as the
     * active animator list so the Continue path can pair them by index.
     */
    private List<Long> animDurationList;
    /**
     * Marker animators below API 26; from API 26 on, API26_AnimList holds the AnimatorSets
     * instead, so only one of the two lists is filled on a given device.
     */
    private List<ObjectAnimator> NORMAL_AnimList;
    /**
     * Height of one string band in pixels, set after layout to a sixth of the string area's
     * height; it stays 0 until then.
     */
    private float range;
    /**
     * Starting shake amplitude in pixels for a plucked string; getStrAnimation lowers it by 0.4 on
     * each pass.
     */
    private float ANIMATION_DELTA = 4F;
    private RecyclerView rvCurrentChord;
    private FrameLayout frScrollChord, lnClickLine;
    private SeekBar bgmVolume;
    private ProgressBar bgmProgress;
    /**
     * countDownTimer holds whichever intro, resume or restart countdown is active so onPause can
     * cancel it; timer is the progress bar timer.
     */
    private CountDownTimer countDownTimer, timer;
    private MediaPlayer bgMusic;
    private String rootPath, rootPathQ;
    private ImageView ivPause, ivEffect4, ivEffect5, ivEffect6;
    private LinearLayout lnVolume, layout_strings;
    private ImageView ivVolume;
    /**
     * Per-string replay guards for drags: getSoundItem sets all of them to true and then clears
     * the one just struck, so dragging within one band does not replay that string until another
     * string is struck.
     */
    private boolean touch1 = true, touch2 = true, touch3 = true, touch4 = true, touch5 = true, touch6 = true;
    /**
     * i is the current chart entry and j the next time within it, and both advance in gameType1
     * and gameType2. indexSetSound is the entry whose frets and chord highlight are applied next
     * as markers cross two thirds of the screen. streak starts at 1 and is added to score by
     * setStreak.
     */
    private int i = 0, j = 0, score, streak = 1, indexSetSound = 0;
    private TextView tvScore, tvStreak;
    private boolean isVolumeCollapse = false;
    private List<String> chordNameList;
    private boolean isOnPause = false;
    private CircleChordAdapter circleChordAdapter;
    /**
     * Each flag is set by its clip's OnPreparedListener. The result dialog plays a clip only while
     * its flag is true, and the dismiss listener clears the flag while it prepares the clip again.
     */
    private boolean md1Prepared, md2Prepared, md3Prepared;
    private MediaPlayer md1, md2, md3;
    private FrameLayout frAnim;
    /**
     * totalScore is the chart's maximum score, used for the star percentage; gameId is the
     * database id of the game being played.
     */
    private int totalScore, gameId;
    /**
     * Elapsed game time in milliseconds as computed by the game timer. It is kept across a pause
     * and passed back to setCountDownGameData so the game continues from the same point.
     */
    private long runTime = 0;
    private List<GameInfo> gameInfoList;
    /**
     * Set when the last note of an entry, or a chord block, is spawned. The next update listener
     * whose marker passes two thirds of the window width consumes it to load the next entry's
     * frets.
     */
    boolean lastItem = false;
    private String gameName = "";
    private ChordDatabase chordDatabase;
    private View viewGameClick;
    private View viewGameScroll;
    private List<ItemGameSong> listGame;
    /**
     * gameClickable gates marker hits and is false while the pause menu is open. pausable is true
     * only while a game is running and decides whether onPause finishes or pauses. isVolumeRelease
     * is false while the volume bar is being dragged. isMediaFailed and isGameComplete stop
     * onPause and onResume from saving and restoring state.
     */
    private boolean gameClickable = true, pausable = false, isMediaFailed = false, isVolumeRelease = true, isGameComplete = false;
    private List<Chord> currentChordList;
    private MyDatabase myDatabase;
    /**
     * Position of the current game in listGame, which is sorted by level; Next steps from here to
     * the following game.
     */
    private int currentItemGamePosition;
    /**
     * Tick clip played on each countdown step; it is prepared synchronously in onCreate so it can
     * play at once.
     */
    private MediaPlayer resumeTick;
    private Dialog completeDialog;
    /**
     * Marker AnimatorSets on API 26 and above, in spawn order; an entry leaves the list when its
     * marker reaches the window edge or its chord block is hit.
     */
    private List<AnimatorSet> API26_AnimList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sound data is missing (e.g. the process was killed): restart from the splash screen
        if (SplashScreenActivity.idList == null || SplashScreenActivity.soundPool == null){
            Intent in = new Intent(this, SplashScreenActivity.class);
            startActivity(in);
            finish();
            return;
        }
        setContentView(R.layout.activity_game_chord);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
        sendBroadcast(new Intent("action_close_load_dialog"));
        // Root below API 28: a game folder under the external storage root named after the app.
        // checkGameStorage, getJSONString and setupNewGame all choose between this and rootPathQ
        // by the same SDK check.
        rootPath = Environment.getExternalStorageDirectory() + File.separator + File.separator + getResources().getString(R.string.app_name) + File.separator + "game" + File.separator + "chord";
        // Root from API 28 on, inside the app-specific external files directory.
        rootPathQ = this.getExternalFilesDir(null) + File.separator + "game" + File.separator + "chord";
        // Logs the game start as an analytics event and preloads the exit interstitial that
        // quitActivity may show.
        Helper.pushEventFirebase(this, "start_game_chord");
        Ads.loadExitInterstitialAd(this, getString(R.string.INTER_G));
        // The click line is 80 dp wide and sits one seventh of the window width from the right
        // edge. The hit windows in the touch handlers are fractions of the lane width and are not
        // read from this view.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(MySetting.dpTopx(80), FrameLayout.LayoutParams.MATCH_PARENT);
        lp.rightMargin = MySetting.getWindowWidth(this)/7;
        lp.gravity = Gravity.END;
        lnClickLine.setLayoutParams(lp);

        // The tick is prepared synchronously; the three reaction clips prepare asynchronously and
        // only raise their flags. An IOException from any open skips every later clip, which then
        // stays null with its flag false.
        try {
            AssetFileDescriptor descriptor;
            descriptor = getResources().getAssets().openFd("sounds/effect/tick.mp3");
            resumeTick = new MediaPlayer();
            resumeTick.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            resumeTick.prepare();
            descriptor = getResources().getAssets().openFd("sounds/effect/talk.wav");
            md1 = new MediaPlayer();
            md1.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            md1.prepareAsync();
            md1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    md1Prepared = true;
                }
            });

            descriptor = getResources().getAssets().openFd("sounds/effect/applause.wav");
            md2 = new MediaPlayer();
            md2.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            md2.prepareAsync();
            md2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    md2Prepared = true;
                }
            });

            descriptor = getResources().getAssets().openFd("sounds/effect/yelling.wav");
            md3 = new MediaPlayer();
            md3.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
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

        // Order matters: drawString fills the lanes bound by initView, and the detectors built
        // here must exist before a touch reaches the listener set by measureAndTouch.
        drawString();
        setGestureDetector();
        measureAndTouch();
        setEffectSlide();
        myDatabase = MyDatabase.getInstance(this);
        myDatabase.open();
        // Games come from the database; after the sort, their list position is what Next steps
        // through.
        listGame = myDatabase.getAllGameChordItem();
        // Sort games by level
        Collections.sort(listGame, new Comparator<ItemGameSong>() {
            @Override
            public int compare(ItemGameSong o1, ItemGameSong o2) {
                return o1.getLevel() - o2.getLevel();
            }
        });
        currentChordList = new ArrayList<>();
        API26_AnimList = new ArrayList<>();
        NORMAL_AnimList = new ArrayList<>();
        animDurationList = new ArrayList<>();
        chordNameList = new ArrayList<>();
        idChordList = new ArrayList<>();
        // Holds -1 when the launching intent carries no id. Then no game matches, gameName stays
        // empty and currentItemGamePosition stays 0.
        gameId = getIntent().getIntExtra("intent_id", -1);

        // Find the selected game
        for (int i = 0; i < listGame.size(); i++) {
            if (gameId == listGame.get(i).getId()) {
                gameName = listGame.get(i).getName();
                currentItemGamePosition = i;
                break;
            }
        }
        // Chord lookup database, opened before setupNewGame resolves the chart's chord names.
        chordDatabase = ChordDatabase.getInstance(this);
        chordDatabase.open();
        // One player serves every game in this activity: setupNewGame resets it and loads each new
        // track into it.
        bgMusic = new MediaPlayer();
        setCompleteDialog();

        // Loads the chart and the track for the first game. The prepared and completion listeners
        // below stay on the same player, so they also serve Next and Replay.
        setupNewGame(false);

        // On each prepare, the progress bar is sized to the track length in milliseconds and a
        // fresh one-second progress timer replaces any old one before the countdown starts.
        bgMusic.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                bgmProgress.setMax(bgMusic.getDuration());
                bgmProgress.setProgress(0);

                if (timer != null) {
                    timer.cancel();
                }
                timer = getProgressTimer();
                timer.start();
                setupGame();
            }
        });
        // The end of the track ends the game: every remaining marker animator is cancelled and the
        // result dialog is shown, even if markers are still on screen.
        bgMusic.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                bgmProgress.setProgress(bgmProgress.getMax());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    for (int i = 0; i < API26_AnimList.size(); i++) {
                        API26_AnimList.get(i).cancel();
                    }
                }else {
                    for (int i = 0; i < NORMAL_AnimList.size(); i++) {
                        NORMAL_AnimList.get(i).cancel();
                    }
                }

                gameComplete();
            }
        });

        // One-shot 3 s timer that is started again each time the volume bar is released or opened;
        // its ticks do nothing.
        final CountDownTimer volumeCollapseTimer = new CountDownTimer(3000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                cancel();
                // The collapse is skipped while the bar is being dragged, but the panel is still
                // marked collapsed.
                if (isVolumeRelease){
                    MySetting.collapseWidth(lnVolume, 1000, lnVolume.getHeight());
                }
                isVolumeCollapse = true;
            }
        };
        bgmVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is read as a percentage, so 40 becomes volume 0.4 on both channels.
                float vl = (float) progress / 100;
                bgMusic.setVolume(vl, vl);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isVolumeRelease = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isVolumeRelease = true;
                volumeCollapseTimer.start();
            }
        });

        // Stays false until a countdown finishes, so the pause button does nothing during the
        // intro.
        pausable = false;
        ivPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing stores the animator play times and stops the track and game timer before
                // the menu opens.
                if (pausable) {
                    saveContentState();
                    pauseGame();
                }
            }
        });

        // The panel starts collapsed; the post runs after layout so its height is known.
        isVolumeCollapse = true;
        lnVolume.post(new Runnable() {
            @Override
            public void run() {
                MySetting.collapseWidth(lnVolume, 0, lnVolume.getHeight());
            }
        });
        ivVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel toggles only while the track is playing, and a tap does not collapse
                // it while the bar is being dragged.
                if (bgMusic.isPlaying()) {
                    if (isVolumeCollapse) {
                        MySetting.expandWidth(lnVolume, 1000, 200);
                        isVolumeCollapse = false;
                        if (isVolumeRelease){
                            volumeCollapseTimer.start();
                        }
                    } else {
                        if (isVolumeRelease){
                            MySetting.collapseWidth(lnVolume, 1000, lnVolume.getHeight());
                            isVolumeCollapse = true;
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the result dialog once per activity. Its listeners read score, totalScore and
     * gameName when they run, so the same dialog serves every replay and every next game.
     */
    private void setCompleteDialog(){
        completeDialog = new Dialog(GameChordActivity.this);
        completeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View dialogView = LayoutInflater.from(GameChordActivity.this).inflate(R.layout.dialog_game_complete, null);
        LinearLayout layoutReplay = (LinearLayout) dialogView.findViewById(R.id.dialog_end_game_replay);
        LinearLayout layoutNext = (LinearLayout) dialogView.findViewById(R.id.dialog_end_game_next);
        layoutNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completeDialog.dismiss();
                myDatabase.open();
                // Next moves to the following game by level. Past the last game, the reason is
                // broadcast and the activity quits.
                if (currentItemGamePosition +1 < listGame.size()) {
                    currentItemGamePosition++;
                    gameId = listGame.get(currentItemGamePosition).getId();
                    gameName = myDatabase.getGameChordItem(gameId).getName();

                    // Counters, markers and the track position are cleared before the new chart is
                    // loaded.
                    resetObject();
                    // Access rules: VIP players need only the downloaded files; remove-ads players
                    // may play any lock type except 2; other players only lock type 0. A blocked
                    // or missing game broadcasts its reason and quits.
                    if (MySetting.isVip(GameChordActivity.this)) {
                        if (checkGameStorage(gameName)) {
                            setupNewGame(false);
                        }else {
                            sendBroadcast(new Intent("intent_ingame").putExtra("intent_ingame_cmd", "intent_game_not_downloaded"));
                            quitActivity();
                        }
                    }else {
                        if (MySetting.isRemoveAds(GameChordActivity.this)) {
                            if (myDatabase.getGameChordItem(gameId).getLockType() != 2) {
                                if (checkGameStorage(gameName)) {
                                    setupNewGame(false);
                                } else {
                                    sendBroadcast(new Intent("intent_ingame").putExtra("intent_ingame_cmd", "intent_game_not_downloaded"));
                                    quitActivity();
                                }
                            } else {
                                sendBroadcast(new Intent("intent_ingame").putExtra("intent_ingame_cmd", "intent_game_not_unlocked"));
                                quitActivity();
                            }
                        } else {
                            if (myDatabase.getGameChordItem(gameId).getLockType() == 0) {
                                if (checkGameStorage(gameName)){
                                    setupNewGame(false);
                                } else {
                                    sendBroadcast(new Intent("intent_ingame").putExtra("intent_ingame_cmd", "intent_game_not_downloaded"));
                                    quitActivity();
                                }
                            } else {
                                sendBroadcast(new Intent("intent_ingame").putExtra("intent_ingame_cmd", "intent_game_not_unlocked"));
                                quitActivity();
                            }
                        }
                    }
                } else {
                    sendBroadcast(new Intent("intent_ingame").putExtra("intent_ingame_cmd", "intent_game_last_item"));
                    quitActivity();
                }
            }
        });
        final ImageView star_1 = (ImageView) dialogView.findViewById(R.id.dialog_end_game_star_1);
        final ImageView star_2 = (ImageView) dialogView.findViewById(R.id.dialog_end_game_star_2);
        final ImageView star_3 = (ImageView) dialogView.findViewById(R.id.dialog_end_game_star_3);
        // Stars start hidden and gray. onShow turns the earned ones yellow, and the pop-in chain
        // then reveals all three in turn.
        star_1.setVisibility(View.INVISIBLE);
        star_2.setVisibility(View.INVISIBLE);
        star_3.setVisibility(View.INVISIBLE);
        star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
        star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
        star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
        final Animation shine_1 = AnimationUtils.loadAnimation(GameChordActivity.this, R.anim.dialog_pop_in);
        final Animation shine_2 = AnimationUtils.loadAnimation(GameChordActivity.this, R.anim.dialog_pop_in);
        final Animation shine_3 = AnimationUtils.loadAnimation(GameChordActivity.this, R.anim.dialog_pop_in);
        // The end of shine_1 reveals star 1 and starts shine_2, whose end starts shine_3, so the
        // stars pop in one after another.
        shine_1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                star_1.setVisibility(View.VISIBLE);
                star_2.startAnimation(shine_2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        shine_2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                star_2.setVisibility(View.VISIBLE);
                star_3.startAnimation(shine_3);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        shine_3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                star_3.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        LinearLayout layoutHome = (LinearLayout) dialogView.findViewById(R.id.dialog_end_game_home);
        final TextView tvPoint = (TextView) dialogView.findViewById(R.id.dialog_end_game_point);
        TextView tvName = (TextView) dialogView.findViewById(R.id.dialog_end_game_name);
        // This sets the name known when the dialog is built; onShow sets it again for later games.
        tvName.setText(gameName);
        RecyclerView rvChord = (RecyclerView) dialogView.findViewById(R.id.dialog_end_game_list_chord);

        FretsAdapter chordAdapter = new FretsAdapter(this, chordNameList);
        rvChord.setAdapter(chordAdapter);
        rvChord.setLayoutManager(new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false));
        layoutHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completeDialog.dismiss();
                quitActivity();
            }
        });
        // Replay rewinds the track and resets state but keeps the parsed chart, so
        // setupNewGame(true) goes straight to the countdown without reading any files.
        layoutReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bgMusic.seekTo(0);
                completeDialog.dismiss();
                resetObject();
                setupNewGame(true);
            }
        });
        completeDialog.setContentView(dialogView);
        // The dialog cannot be cancelled, so only Next, Replay or Home closes it.
        completeDialog.setCanceledOnTouchOutside(false);
        completeDialog.setCancelable(false);
        completeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Share of the possible score as a percentage. For example, 600 of 1000 gives 60:
                // stars 1 and 2 turn yellow and the talk and applause clips play. With totalScore
                // 0, a score of 0 gives NaN, so no star lights and no clip plays, while a positive
                // score gives Infinity, which lights all three.
                float percent = (float) score * 1.0f / totalScore * 100;

                // At or below 30 percent no star is earned, but the first clip still plays at half
                // volume.
                if (percent <= 30){
                    if (md1Prepared){
                        md1.start();
                        md1.setVolume(0.5f, 0.5f);
                    }
                }

                if (percent > 30){
                    star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_yellow));
                    if (md1Prepared){
                        md1.start();
                        md1.setVolume(0.5f, 0.5f);
                    }
                }
                if (percent > 55){
                    star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_yellow));
                    if (md2Prepared){
                        md2.start();
                    }
                }
                if (percent > 80){
                    star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_yellow));
                    if (md2Prepared){
                        md2.start();
                    }
                    if (md3Prepared){
                        md3.start();
                    }
                }
                tvPoint.setText(String.valueOf(score));
                tvName.setText(gameName);
                // Starts the star chain half a second after the dialog appears.
                new CountDownTimer(500, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        star_1.startAnimation(shine_1);
                        cancel();
                    }
                }.start();
            }
        });
        // Clips still playing are stopped and prepared again asynchronously, which clears their
        // flag until the prepared listener sets it; a clip that has already finished is left as it
        // is.
        completeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    if (md1Prepared) {
                        if (md1 != null && (md1.isPlaying())) {
                            md1.stop();
                            md1Prepared = false;
                            md1.prepareAsync();
                        }
                    }

                    if (md2Prepared) {
                        if (md2 != null && (md2.isPlaying())) {
                            md2.stop();
                            md2Prepared = false;
                            md2.prepareAsync();
                        }
                    }

                    if (md3Prepared) {
                        if (md3 != null && (md3.isPlaying())) {
                            md3.stop();
                            md3Prepared = false;
                            md3.prepareAsync();
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Returns a new, unstarted timer spanning the track length that moves the progress bar to the
     * track position each second; any exception from the player cancels it.
     */
    private CountDownTimer getProgressTimer(){
        return new CountDownTimer(bgMusic.getDuration(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    bgmProgress.setProgress(bgMusic.getCurrentPosition());
                } catch (Exception e){
                    this.cancel();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                cancel();
            }
        };
    }
    /**
     * The click line flash images start transparent; the swipe handler fades one of them in and
     * out on a chord hit.
     */
    private void setEffectSlide(){
        ivEffect4.setAlpha(0f);
        ivEffect5.setAlpha(0f);
        ivEffect6.setAlpha(0f);
    }
    /**
     * Shared setup for the first game, Next and Replay. The frets are first set to all zeros so
     * soundItemList exists before any touch. With isReplay the loaded chart and track are reused
     * and the countdown starts at once; otherwise the chart is parsed again, the chord lists are
     * rebuilt, totalScore is recomputed and the track is loaded from disk.
     */
    private void setupNewGame(boolean isReplay){
        List<Long> f = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            f.add(Long.valueOf(0));
        }
        setFrets(f);
        if (!isReplay){
            readDataJson();
            currentChordList.clear();
            chordNameList.clear();
            idChordList.clear();
            totalScore = 0;

            // Every chord in the chart's chord set is listed by name, but only names found in the
            // database get a circle in the chord strip.
            for (int i = 0; i < gameChord.getChordsSet().size(); i++) {
                chordNameList.add(gameChord.getChordsSet().get(i).getName());
                List<Chord> c = chordDatabase.getChordByFull(gameChord.getChordsSet().get(i).getName());
                if (!c.isEmpty()) {
                    currentChordList.add(c.get(0));
                }
            }
            circleChordAdapter = new CircleChordAdapter(this, currentChordList, R.layout.item_chord_circle_small_black, false, null);
            rvCurrentChord.setLayoutManager(new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false));
            rvCurrentChord.setAdapter(circleChordAdapter);

            // Adds one id per chart entry whose chord name resolves, so the indices match
            // gameInfoList only when every name is found.
            for (int i = 0; i < gameChord.getGameInfo().size(); i++) {
                List<Chord> l = chordDatabase.getChordByFull(gameChord.getGameInfo().get(i).getChordsName());
                if (!l.isEmpty()) {
                    idChordList.add(Integer.valueOf(l.get(0).getId()));
                }
            }

            // Maximum score: a single-note entry (type 0) counts 50 per note, and any other entry
            // counts 20 per chord slot that is not -1. For example, a type 0 entry with 4 notes
            // adds 200, and chord slots [-1,0,2,2,1,0] add 100.
            for (int i = 0; i < gameChord.getGameInfo().size(); i++) {
                if (gameChord.getGameInfo().get(i).getType() == 0) {
                    totalScore += gameChord.getGameInfo().get(i).getString().size() * 50;
                } else {
                    for (int j = 0; j < gameChord.getGameInfo().get(i).getChords().size(); j++) {
                        if (gameChord.getGameInfo().get(i).getChords().get(j) != -1){
                            totalScore += 20;
                        }
                    }
                }
            }

            // Returns the shared player to its idle state so a new data source can be set.
            if (bgMusic != null){
                bgMusic.reset();
            }

            // set music Path
            File fmusic;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                fmusic = new File(rootPathQ + File.separator + gameName + File.separator + gameName + ".wav");
            } else {
                fmusic = new File(rootPath + File.separator + gameName + File.separator + gameName + ".wav");
            }
            try {
                // If the WAV file is absent, the player is left unprepared, so its prepared
                // listener does not fire and no countdown starts.
                if (fmusic.exists()) {
                    FileInputStream fds = new FileInputStream(fmusic);
                    bgMusic.setDataSource(fds.getFD());
                    fds.close();
                    bgMusic.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    bgMusic.prepare();
                }
            } catch (IOException e) {
                // A failed prepare marks the media as failed, deletes both of the game's files and
                // closes the activity three seconds later.
                e.printStackTrace();
                isMediaFailed = true;
                Toast.makeText(this, getString(R.string.prepare_failed), Toast.LENGTH_SHORT).show();

                // delete file
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Helper.deleteFile(rootPathQ + File.separator + gameName + File.separator + gameName + ".wav");
                    Helper.deleteFile(rootPathQ + File.separator + gameName + File.separator + gameName + ".json");
                }else {
                    Helper.deleteFile(rootPath + File.separator + gameName + File.separator + gameName + ".wav");
                    Helper.deleteFile(rootPath + File.separator + gameName + File.separator + gameName + ".json");
                }

                //quit game
                new CountDownTimer(3000,3000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        cancel();
                        finish();
                    }
                }.start();
            }
        } else {
            setupGame();
        }
    }
    /**
     * Parses the text from getJSONString into gameChord and keeps its entries as gameInfoList, the
     * list the game loop walks.
     */
    private void readDataJson() {
        Gson g = new Gson();
        gameChord = g.fromJson(getJSONString(), GameChord.class);
        gameInfoList = gameChord.getGameInfo();
    }

    /**
     * Shows the game name in yellow on the first tick, then counts down in white with a tick sound
     * on each later step. It then starts the game loop at time 0 and the progress timer. The first
     * entry's chord highlight and frets are set at once, so strings played during the countdown
     * already sound that chord.
     */
    private void setupGame() {
        final TextView tvReady = (TextView) findViewById(R.id.text_countdown);
        tvReady.setVisibility(View.VISIBLE);
        countDownTimer = new CountDownTimer(4000,900) {
            // A step counter of this timer, separate from the field i; -1 stops any extra ticks.
            int i = 4;
            @Override
            public void onTick(long millisUntilFinished) {
                if (i == -1) return;
                if (i < 4){
                    tvReady.setTextColor(getResources().getColor(R.color.colorTextWhite));
                    tvReady.setText(String.valueOf(i));
                    resumeTick.start();
                }else {
                    tvReady.setTextColor(getResources().getColor(R.color.colorYellow));
                    tvReady.setText(gameName);
                }
                i--;
            }

            @Override
            public void onFinish() {
                tvReady.setVisibility(View.GONE);
                setCountDownGameData(0);
                // timer is the progress timer created by the prepared listener; it must exist
                // before this countdown ends.
                timer.start();
                pausable = true;
                cancel();
            }
        };
        countDownTimer.start();
        // Uses the field i, which is 0 for a new game and after resetObject.
        circleChordAdapter.setCurrentId(idChordList.get(i));
        setFrets(gameInfoList.get(i).getChords());
    }

    /**
     * Freezes the game: stores each active animator's play time in list order, cancels the
     * animator, pauses the track and stops the game timer. runTime keeps its last value for the
     * resume.
     */
    private void saveContentState(){
        animDurationList.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (int i = 0; i < API26_AnimList.size(); i++) {
                AnimatorSet a = API26_AnimList.get(i);
                animDurationList.add(a.getCurrentPlayTime());
                a.cancel();
            }
        }else {
            for (int i = 0; i < NORMAL_AnimList.size(); i++) {
                ObjectAnimator a = NORMAL_AnimList.get(i);
                animDurationList.add(a.getCurrentPlayTime());
                a.cancel();
            }
        }

        if (bgMusic != null && bgMusic.isPlaying()) {
            bgMusic.pause();
        }
        if (gameTimer != null) {
            gameTimer.cancel();
        }
    }
    /**
     * Shows the full-screen pause menu with hits and further pausing turned off. Continue counts
     * down 3 s and resumes from the saved state, Restart resets everything and plays the chart
     * from the start, and Quit leaves through quitActivity.
     */
    private void pauseGame(){
        gameClickable = false;
        pausable = false;
        // dialog
        final Dialog dialog = new Dialog(GameChordActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View dialogView = LayoutInflater.from(GameChordActivity.this).inflate(R.layout.dialog_pause, null);
        dialog.setContentView(dialogView);
        LinearLayout lnContinue = (LinearLayout) dialogView.findViewById(R.id.pause_ln_continue);
        LinearLayout lnRestart = (LinearLayout) dialogView.findViewById(R.id.pause_ln_restart);
        LinearLayout lnQuit = (LinearLayout) dialogView.findViewById(R.id.pause_ln_quit);
        lnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                final TextView tvReady = (TextView) findViewById(R.id.text_countdown);
                tvReady.setVisibility(View.VISIBLE);

                // count down continue
                countDownTimer = new CountDownTimer(3000,950) {
                    int i = 3;
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (i == -1) return;
                        tvReady.setText(String.valueOf(i));
                        resumeTick.start();
                        i--;
                    }

                    @Override
                    public void onFinish() {
                        tvReady.setVisibility(View.GONE);
                        gameClickable = true;
                        pausable = true;
                        // resume the animations from their saved play times
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            for (int i = 0; i < API26_AnimList.size(); i++) {
                                AnimatorSet animator = API26_AnimList.get(i);
                                long playTime = animDurationList.get(i);
                                // start() begins the animator from its start, so the saved time is
                                // applied afterwards to jump back to the paused position.
                                animator.start();
                                animator.setCurrentPlayTime(playTime);
                            }
                        }else {
                            for (int i = 0; i < NORMAL_AnimList.size(); i++) {
                                ObjectAnimator animator = NORMAL_AnimList.get(i);
                                long playTime = animDurationList.get(i);
                                animator.start();
                                animator.setCurrentPlayTime(playTime);
                            }
                        }
                        // Resumes the game clock from the saved runTime; the loop restarts the
                        // paused track once runTime is past 3500 ms.
                        setCountDownGameData(runTime);
                    }
                }.start();

            }
        });
        lnRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Restart reads no files: resetObject rewinds the track and removes every marker,
                // and the chart already in memory is played again.
                resetObject();
                final TextView tvReady = (TextView) findViewById(R.id.text_countdown);
                tvReady.setVisibility(View.VISIBLE);

                // count down restart
                countDownTimer = new CountDownTimer(4000,950) {
                    int i = 4;
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (i == -1) return;
                        if (i < 4){
                            tvReady.setTextColor(getResources().getColor(R.color.colorTextWhite));
                            tvReady.setText(String.valueOf(i));
                            resumeTick.start();
                        }else {
                            tvReady.setTextColor(getResources().getColor(R.color.colorYellow));
                            tvReady.setText(gameName);
                        }
                        i--;
                    }

                    @Override
                    public void onFinish() {
                        // After resetObject the animator lists are empty and i is 0, so the clock
                        // restarting at 0 spawns the chart from its first entry.
                        gameClickable = true;
                        ivPause.setEnabled(true);
                        pausable = true;
                        tvReady.setVisibility(View.GONE);
                        //restart game
                        setCountDownGameData(0);
                    }
                }.start();
            }
        });
        lnQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                quitActivity();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Clears score, streak, indices and elapsed time, rewinds the track and removes every marker
     * view, so the next game loop starts from entry 0. The lanes are found by the resource names
     * game_string_1 to game_string_6.
     */
    private void resetObject(){
        indexSetSound = 0;
        i = 0;
        j = 0;
        runTime = 0;
        score = 0;
        tvScore.setText(String.valueOf(score));
        streak = 1;
        setStreak();
        isVolumeCollapse = false;
        bgmProgress.setProgress(0);
        bgMusic.seekTo(0);
        pausable = false;
        isGameComplete = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (API26_AnimList != null) {
                for (int j = 0; j < 6; j++) {
                    FrameLayout lnStr;
                    lnStr = findViewById(getResources().getIdentifier("game_string_" + (j + 1), "id", getPackageName()));
                    lnStr.removeAllViews();
                }
                API26_AnimList.clear();
            }
        }else {
            if (NORMAL_AnimList != null){
                for (int j = 0; j < 6; j++) {
                    FrameLayout lnStr;
                    lnStr = findViewById(getResources().getIdentifier("game_string_" + (j + 1), "id", getPackageName()));
                    lnStr.removeAllViews();
                }
                NORMAL_AnimList.clear();
            }
        }
        frScrollChord.removeAllViews();
    }

    /**
     * The game loop timer; setCountDownGameData cancels the previous one before creating a new
     * one, so one loop runs at a time.
     */
    private CountDownTimer gameTimer;
    /**
     * Runs the game clock: a timer spanning the track length, ticking every millisecond it can,
     * computes runTime, starts the track after 3.5 s and spawns at most one marker per tick.
     * finishTime offsets the clock on resume: with a 120000 ms track and finishTime 20000, the
     * first tick reads runTime 20000.
     */
    private void setCountDownGameData(final long finishTime) {
        if (gameTimer != null){
            gameTimer.cancel();
        }
        try {
            gameTimer = new CountDownTimer(bgMusic.getDuration(), 1) {
                @Override
                public void onTick(long millisUntilFinished) {
                    runTime = bgMusic.getDuration() - millisUntilFinished + finishTime;

                    // The music starts 3.5 s after the clock, so chart time t is heard at runTime
                    // t + 3500, while a marker spawned at t takes 5 s to cross the window. The
                    // same check also restarts a paused track after a resume.
                    if (runTime > 3500 && !(bgMusic.isPlaying())) {
                        bgMusic.setVolume(1, 1);
                        bgMusic.start();
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = getProgressTimer();
                        timer.start();
                    }
                    // Once the last entry has been spawned, i exceeds the list size and nothing
                    // more spawns.
                    if (gameInfoList.size() > i) {
                        if (gameInfoList.get(i).getType() == 0) {
                            // This holds for some k below 80 exactly when runTime has reached the
                            // time at j. A marker therefore spawns on the first tick at or after
                            // its time, and the return limits each tick to one marker.
                            for (int k = 0; k < 80; k++) {
                                if (runTime >= gameInfoList.get(i).getTimes().get(j) + k) {
                                    gameType1();
                                    return;
                                }
                            }
                        } else {
                            for (int k = 0; k < 80; k++) {
                                if (runTime >= gameInfoList.get(i).getTimes().get(j) + k) {
                                    gameType2();
                                    return;
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFinish() {
                    cancel();
                }
            };
            gameTimer.start();
        } catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, "Something wrong, restart game", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    /**
     * True only when both the chart JSON and the WAV exist under the root chosen for this SDK
     * level.
     */
    private boolean checkGameStorage(String gameName){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            File fJson = new File(rootPathQ + File.separator + gameName + File.separator + gameName + ".json");
            if (fJson.exists()) {
                return new File(rootPathQ + File.separator + gameName + File.separator + gameName + ".wav").exists();
            }

        }else {
            File fjson = new File(rootPath + File.separator + gameName + File.separator + gameName + ".json");
            if (fjson.exists()) {
                return new File(rootPath + File.separator + gameName + File.separator + gameName + ".wav").exists();
            }
        }
        return false;
    }
    /**
     * Saves the score as the game's high score when it beats the stored one, stops the progress
     * timer and shows the result dialog unless it is already open. isGameComplete keeps onPause
     * from saving state afterwards.
     */
    private void gameComplete() {

        long highScore = myDatabase.getHighScoreGameChordItem(gameId);
        if (highScore < score) {
            myDatabase.setHighScoreGameChordItem(gameId, score);
        }
        isGameComplete = true;
        if (timer != null)
            timer.cancel();
        if (!completeDialog.isShowing()) {
            completeDialog.show();
        }

    }
    /**
     * Spawns note j of single-note entry i. The entry's string list names each note's lane, and
     * the tail of its chord list, aligned to the notes, holds each note's value: with 8 chord
     * values and 2 notes, chords(6) and chords(7) are used. A value of -1 spawns no dot but still
     * advances j.
     */
    private void gameType1() {
        final List<Long> string = gameInfoList.get(i).getString();
        List<Long> chords = gameInfoList.get(i).getChords();
        if (chords.subList(chords.size() - string.size(), chords.size()).get(j) != -1) {
            // add ball
            final FrameLayout lnStr;
            // The lane is found by resource name from the note's string number, so string 3 gives
            // game_string_3.
            lnStr = findViewById(getResources().getIdentifier("game_string_" + String.valueOf(gameInfoList.get
                    (i).getString().get(j)), "id", getPackageName()));
            final ImageView iv = new ImageView(this);
            if (j == string.size() - 1) {
                lastItem = true;
            }
            // The id joins the decimal digits of i and j, so i 3 and j 12 give 312.
            iv.setId(Integer.parseInt(String.valueOf(i).concat(String.valueOf(j))));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MySetting.dpTopx(60), FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            iv.setLayoutParams(params);
            iv.setImageDrawable(getResources().getDrawable(R.drawable.flying_dot));
            iv.bringToFront();
            lnStr.addView(iv);

            // translation animation
            final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(iv, "translationX", 0, MySetting.getWindowWidth(this));
            final ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(iv, "translationY", 0, 0);
            // Linear motion keeps the dot's position proportional to the time since spawn; the Y
            // animator moves from 0 to 0 and only fills the set.
            objectAnimator.setInterpolator(new LinearInterpolator());
            objectAnimator.setRepeatCount(0);
            objectAnimatorY.setRepeatCount(0);
            final AnimatorSet set = new AnimatorSet();
            set.setDuration(5000);
            set.playTogether(objectAnimator, objectAnimatorY);
            set.start();
            // Below API 26 the bare X animator is tracked instead of the set, and the pause path
            // stores and restores its play time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                API26_AnimList.add(set);
            }else {
                NORMAL_AnimList.add(objectAnimator);
            }

            iv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A press counts only while the game is running. It plucks the lane's string
                    // through downDetector, then scores if the dot is past three fifths of the
                    // lane. For a 1600 px lane, presses right of x 960 score: 1100 to 1300 is a
                    // perfect 50 that raises the streak, and anything else scores 25 and resets
                    // the streak.
                    if (gameClickable) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            viewGameClick = v;
                            downDetector.onTouchEvent(event);
                            if (iv.getX() > lnStr.getWidth() * 3 / 5f) {
                                if (iv.getX() >= lnStr.getWidth() * 5.5 / 8 && iv.getX() <= lnStr.getWidth() * 6.5 / 8) {
                                    score += 50;
                                    streak++;
                                    setStreak();
                                } else {
                                    score += 25;
                                    streak = 1;
                                    setStreak();
                                }
                                tvScore.setText(String.valueOf(score));
                                // The dot is hidden, not removed, so its animator keeps running
                                // and still drops the view at the window edge; because it is
                                // hidden, it is not marked as missed.
                                iv.setVisibility(View.GONE);

                                // The wave effect is placed around the dot's on-screen rectangle.
                                // The new Lottie view has not been laid out, so its width and
                                // height are 0 and the offsets come down to the fixed 20 dp and 30
                                // dp.
                                final Rect rect = new Rect();
                                iv.getGlobalVisibleRect(rect);
                                final LottieAnimationView lotAnimView = new LottieAnimationView(GameChordActivity.this);
                                lotAnimView.setImageAssetsFolder("lottie/effect_wave/images");
                                lotAnimView.setAnimation("lottie/effect_wave/data.json");
                                lotAnimView.setLayoutParams(params);
                                LinearLayout.LayoutParams pr = new LinearLayout.LayoutParams(MySetting.dpTopx(100), MySetting.dpTopx(100));
                                pr.topMargin = rect.top - lotAnimView.getHeight() / 2 - MySetting.dpTopx(30);
                                pr.leftMargin = rect.left - lotAnimView.getWidth() / 2 - MySetting.dpTopx(20);
                                frAnim.addView(lotAnimView, pr);
                                // On API 21 and below, the margins are also applied as the view's
                                // absolute position.
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                                    lotAnimView.setX(pr.leftMargin);
                                    lotAnimView.setY(pr.topMargin);
                                }

                                lotAnimView.playAnimation();
                            }
                        }

                    }
                    // Returning true consumes the touch, so it is not passed on to views beneath
                    // the dot.
                    return true;
                }
            });
            objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                boolean isPassed = false;
                boolean isChangeFret = false;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // switch to the next chord's frets once the last note passes two thirds of the screen
                    if (lastItem && !isChangeFret) {
                        if ((float) animation.getAnimatedValue() > 2 * MainActivity.WINDOW_WIDTH / 3f) {
                            setFrets(gameInfoList.get(indexSetSound).getChords());
                            circleChordAdapter.setCurrentId(idChordList.get(indexSetSound));
                            indexSetSound++;
                            lastItem = false;
                        }
                    }
                    // A dot at the full window width has finished its trip: its view and animator
                    // are dropped, along with a saved play time equal to the animator's current
                    // one if such an entry exists.
                    if (MySetting.FloatToInteger(animation.getAnimatedValue()) == MySetting.getWindowWidth(GameChordActivity.this)) {
                        if (iv.getParent() == lnStr) {
                            lnStr.removeView(iv);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                API26_AnimList.remove(set);
                                animDurationList.remove(Long.valueOf(set.getCurrentPlayTime()));
                            }else {
                                NORMAL_AnimList.remove(objectAnimator);
                                animDurationList.remove(Long.valueOf(objectAnimator.getCurrentPlayTime()));
                            }
                        }
                    } else if (MySetting.FloatToInteger(animation.getAnimatedValue()) > MySetting.getWindowWidth(GameChordActivity.this) * 5 / 6 && !isPassed) {
                        if (iv.getVisibility() == View.VISIBLE) {
                            iv.setImageDrawable(getResources().getDrawable(R.drawable.red_dot));
                            streak = 1;
                            setStreak();
                            isPassed = true;
                        }
                    }
                }
            });
        }
        // After the last time of an entry, move to the next entry at j 0; otherwise move to the
        // next time.
        if (j == gameInfoList.get(i).getTimes().size() - 1) {
            if (i == gameInfoList.size() - 1) {
                gameTimer.cancel();
                i++; // past the last entry, so a timer resumed later spawns nothing more
            } else {
                i++;
                j = 0;
            }
        } else {
            j++;
        }
    }

    /**
     * Spawns a chord block for entry i as a vertical stack with one cell per chord slot. Slots of
     * -1 are invisible placeholders that keep the others in place. The first played slot is drawn
     * as the head, a played last slot as the tail, and the played slots between them as the body.
     * The whole entry is one marker, so j is reset and i advanced.
     */
    private void gameType2() {
        final LinearLayout scrollChord = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MySetting.dpTopx(50), FrameLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.gravity = Gravity.CENTER_VERTICAL;
        scrollChord.setOrientation(LinearLayout.VERTICAL);
        scrollChord.setLayoutParams(params);

        final List<Long> chordScroll = gameInfoList.get(i).getChords();
        // Integer sixth of the block area's height, so 605 px gives 100 px cells.
        int height = frScrollChord.getHeight() / 6;

        ImageView iv;
        boolean isHead = true;
        final LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(MySetting.dpTopx(50), height);
        for (int j = 0; j < chordScroll.size(); j++) {
            iv = new ImageView(GameChordActivity.this);
            iv.setLayoutParams(par);
            if (chordScroll.get(j) == -1) {
                iv.setVisibility(View.INVISIBLE);
            } else {
                if (isHead) {
                    iv.setBackground(getResources().getDrawable(R.drawable.head_dot));
                    isHead = false;
                } else {
                    if (j == chordScroll.size() - 1) {
                        iv.setLayoutParams(new LinearLayout.LayoutParams(par.width, LinearLayout.LayoutParams.WRAP_CONTENT));
                        iv.setBackground(getResources().getDrawable(R.drawable.bot));
                    } else {
                        iv.setBackground(getResources().getDrawable(R.drawable.scale));
                    }
                }
                iv.setVisibility(View.VISIBLE);
            }
            scrollChord.addView(iv);
        }
        // A touch on the block records it as viewGameScroll and feeds scrollDetector, which judges
        // swipes across it.
        scrollChord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                viewGameScroll = view;
                viewGameScroll.setEnabled(true);
                scrollDetector.onTouchEvent(motionEvent);
                return true;
            }
        });

        // add to framescroll
        frScrollChord.addView(scrollChord);

        // translation animation
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(scrollChord, "translationX", 0, MySetting.getWindowWidth(this));
        final ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(scrollChord, "translationY", 0, 0);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(0);
        objectAnimatorY.setRepeatCount(0);
        final AnimatorSet set = new AnimatorSet();
        set.setDuration(5000);
        set.playTogether(objectAnimator, objectAnimatorY);
        set.start();

        // The animator is stored as the view's tag so scrollDetector can cancel the block's motion
        // when it is hit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scrollChord.setTag(set);
            API26_AnimList.add(set);
        }else {
            scrollChord.setTag(objectAnimator);
            NORMAL_AnimList.add(objectAnimator);
        }
        // The block hands over the next entry's frets when it passes two thirds of the window.
        lastItem = true;
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            boolean isSet = false;
            boolean isChangeFret = false;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (lastItem && !isChangeFret) {
                    if ((float) animation.getAnimatedValue() > 2 * MainActivity.WINDOW_WIDTH / 3f) {
                        setFrets(gameInfoList.get(indexSetSound).getChords());
                        circleChordAdapter.setCurrentId(idChordList.get(indexSetSound));
                        lastItem = false;
                        indexSetSound++;
                    }
                }
                // At the window edge the block and its animator are dropped.
                if (MySetting.FloatToInteger(animation.getAnimatedValue()) == MySetting.getWindowWidth(GameChordActivity.this)) {
                    frScrollChord.removeView(scrollChord);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        API26_AnimList.remove(set);
                        animDurationList.remove(Long.valueOf(set.getCurrentPlayTime()));
                    }else {
                        NORMAL_AnimList.remove(objectAnimator);
                        animDurationList.remove(Long.valueOf(objectAnimator.getCurrentPlayTime()));
                    }
                }else if (MySetting.FloatToInteger(animation.getAnimatedValue()) > MySetting.getWindowWidth(GameChordActivity.this) * 5 / 6) {
                    if (!isSet) {
                        if (scrollChord.getVisibility() == View.VISIBLE) {
                            streak = 1;
                            setStreak();
                        }
                        // redraw the chord block in red once it has passed the click line
                        int count = scrollChord.getChildCount();
                        scrollChord.removeAllViews();
                        ImageView iv;
                        boolean isHead = false;
                        // The cells are rebuilt from the original slot values: -1 slots get no
                        // background and stay blank, the first played slot gets the red head, the
                        // last slot the red tail, and the rest the red body.
                        for (int i = 0; i < count; i++) {
                            iv = new ImageView(GameChordActivity.this);
                            iv.setLayoutParams(par);
                            if (chordScroll.get(i) != -1) {
                                if (!isHead) {
                                    iv.setBackground(getResources().getDrawable(R.drawable.head_dot_red));
                                    isHead = true;
                                } else {
                                    if (i == chordScroll.size() - 1) {
                                        iv.setLayoutParams(new LinearLayout.LayoutParams(par.width, LinearLayout.LayoutParams
                                                .WRAP_CONTENT));
                                        iv.setBackground(getResources().getDrawable(R.drawable.bot_red));
                                    } else {
                                        iv.setBackground(getResources().getDrawable(R.drawable.scale_red));
                                    }
                                }
                            }
                            scrollChord.addView(iv);
                        }
                        isSet = true;
                    }
                }
            }
        });


        // The last entry stops the game loop; any other entry moves the loop on to the next one.
        if (i == gameInfoList.size() - 1) {
            gameTimer.cancel();
            i++; // past the last entry, so a timer resumed later spawns nothing more
        } else {
            j = 0;
            i++;
        }
    }

    /**
     * Shows the streak as X followed by its value and adds the streak to score on every call, so a
     * perfect hit that raises the streak from 3 to 4 earns 50 plus 4. Every tenth step shows a
     * banner (good at 10, keep_it_up at 20, perfect at 30, awesome from 40 on) that fades out over
     * 1.2 s.
     */
    private void setStreak() {
        final TextView tvReady = (TextView) findViewById(R.id.text_countdown);
        tvStreak.setText("X" + String.valueOf(streak));
        score += streak;
        if (streak >= 10) {
            if (streak % 10 == 0) {
                tvReady.setVisibility(View.VISIBLE);
                tvReady.setTextColor(getResources().getColor(R.color.colorTextWhite));
                switch (streak/10) {
                    case 1:
                        tvReady.setText(getString(R.string.good));
                        break;
                    case 2:
                        tvReady.setText(getString(R.string.keep_it_up));
                        break;
                    case 3:
                        tvReady.setText(getString(R.string.perfect));
                        break;
                    default:
                        tvReady.setText(getString(R.string.awesome));
                }

                Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
                fadeOutAnimation.setDuration(1200);
                fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tvReady.setVisibility(View.GONE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                tvReady.startAnimation(fadeOutAnimation);
            }
        }
    }

    /**
     * Reads the chart for gameName under the SDK-dependent root in 100-character chunks with the
     * platform default charset. A read error is printed and the text read so far, possibly empty,
     * is returned.
     */
    private String getJSONString() {
        String str = "";
        try {
            File fJson;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                fJson = new File(rootPathQ + File.separator + gameName + File.separator + gameName + ".json");
            } else {
                fJson = new File(rootPath + File.separator + gameName + File.separator + gameName + ".json");
            }
            FileInputStream fileInputStream = new FileInputStream(fJson);
            InputStreamReader isr = new InputStreamReader(fileInputStream);
            char[] inputBuffer = new char[100];
            int charRead;
            while ((charRead = isr.read(inputBuffer)) > 0) {
                String s = String.copyValueOf(inputBuffer, 0, charRead);
                str += s;
            }
            isr.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }


    /**
     * Binds the views the game uses; it must run right after setContentView and before any other
     * setup method.
     */
    private void initView() {
        layout_strings = (LinearLayout) findViewById(R.id.cover);
        lnStr1 = (LinearLayout) findViewById(R.id.string_1);
        lnStr2 = (LinearLayout) findViewById(R.id.string_2);
        lnStr3 = (LinearLayout) findViewById(R.id.string_3);
        lnStr4 = (LinearLayout) findViewById(R.id.string_4);
        lnStr5 = (LinearLayout) findViewById(R.id.string_5);
        lnStr6 = (LinearLayout) findViewById(R.id.string_6);
        rvCurrentChord = (RecyclerView) findViewById(R.id.play_game_chord_list);
        frScrollChord = (FrameLayout) findViewById(R.id.game_fr_scroll_chord);
        lnClickLine = (FrameLayout) findViewById(R.id.game_click_line);
        bgmVolume = (SeekBar) findViewById(R.id.game_chord_volume);
        bgmProgress = (ProgressBar) findViewById(R.id.chord_progress);
        ivPause = (ImageView) findViewById(R.id.game_chord_pause);
        lnVolume = (LinearLayout) findViewById(R.id.sb_view);
        ivVolume = (ImageView) findViewById(R.id.game_iv_volume);
        frAnim = (FrameLayout) findViewById(R.id.game_chord_fr_anim);
        tvScore = (TextView) findViewById(R.id.game_chord_tv_point);
        tvStreak = (TextView) findViewById(R.id.game_chord_tv_streak);
        ivEffect4 = (ImageView) findViewById(R.id.game_click_line_eff_4);
        ivEffect5 = (ImageView) findViewById(R.id.game_click_line_eff_5);
        ivEffect6 = (ImageView) findViewById(R.id.game_click_line_eff_6);
    }

    /**
     * range is computed after layout through post. Until then it is 0, so the band checks match
     * only touches at y 0 or above the top edge. The height is divided as an int before it is
     * stored, so 905 px gives 150.
     */
    private void measureAndTouch() {
        layout_strings.post(new Runnable() {
            @Override
            public void run() {
                range = layout_strings.getMeasuredHeight() / 6;
            }
        });

        // Every touch on the string area goes to mDetector, which picks a string by band.
        layout_strings.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mDetector.onTouchEvent(motionEvent);
                return true;
            }
        });
    }


    /**
     * Tiles each of the six lanes with string images. The tile count is the window width divided
     * by the negated layout width of a reference view from another layout.
     */
    private void drawString() {
        View v = LayoutInflater.from(GameChordActivity.this).inflate(R.layout.activity_play_solo_acoustic, null);

        int count = MySetting.getWindowWidth(this) / -v.findViewById(R.id.solo_ex_cord_6).getLayoutParams().width;
        for (int i = 0; i < count; i++) {
            ImageView cord6 = new ImageView(GameChordActivity.this);
            cord6.setImageResource(R.drawable.cord_6);
            cord6.setScaleType(ImageView.ScaleType.MATRIX);
            lnStr6.addView(cord6);

            ImageView cord5 = new ImageView(GameChordActivity.this);
            cord5.setImageResource(R.drawable.cord_5);
            cord5.setScaleType(ImageView.ScaleType.MATRIX);
            lnStr5.addView(cord5);

            ImageView cord4 = new ImageView(GameChordActivity.this);
            cord4.setImageResource(R.drawable.cord_4);
            cord4.setScaleType(ImageView.ScaleType.MATRIX);
            lnStr4.addView(cord4);

            ImageView cord3 = new ImageView(GameChordActivity.this);
            cord3.setImageResource(R.drawable.cord_3);
            cord3.setScaleType(ImageView.ScaleType.MATRIX);
            lnStr3.addView(cord3);

            ImageView cord2 = new ImageView(GameChordActivity.this);
            cord2.setImageResource(R.drawable.cord_2);
            cord2.setScaleType(ImageView.ScaleType.MATRIX);
            lnStr2.addView(cord2);

            ImageView cord1 = new ImageView(GameChordActivity.this);
            cord1.setImageResource(R.drawable.cord_1);
            cord1.setScaleType(ImageView.ScaleType.MATRIX);
            lnStr1.addView(cord1);
        }
    }

    private void setGestureDetector() {
        // Free strumming: a press picks the string by band from the top, where the top band is
        // string 6 and the bottom band string 1. With range 150, a touch at y 320 falls in the
        // third band and plays string 4.
        mDetector = new GestureDetector(GameChordActivity.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                int playSoundEvent = 0;
                if (motionEvent.getY() <= range * 1) {
                    playSoundEvent = getSoundItem(6);
                    lnStr6.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr6));
                } else if (motionEvent.getY() <= range * 2) {
                    playSoundEvent = getSoundItem(5);
                    lnStr5.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr5));
                } else if (motionEvent.getY() <= range * 3) {
                    playSoundEvent = getSoundItem(4);
                    lnStr4.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr4));
                } else if (motionEvent.getY() <= range * 4) {
                    playSoundEvent = getSoundItem(3);
                    lnStr3.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr3));
                } else if (motionEvent.getY() <= range * 5) {
                    playSoundEvent = getSoundItem(2);
                    lnStr2.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr2));
                } else if (motionEvent.getY() <= range * 6) {
                    playSoundEvent = getSoundItem(1);
                    lnStr1.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr1));
                }
                if (playSoundEvent != 0) {
                    SplashScreenActivity.soundPool.play(playSoundEvent, SplashScreenActivity.VOLUME, SplashScreenActivity.VOLUME, SplashScreenActivity.PRIORITY, SplashScreenActivity.LOOP, SplashScreenActivity.RATE);
                }

                return true;
            }

            // While dragging, a band plays only when its string was not the last one struck, so
            // moving within one band sounds once.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                    float distanceY) {
                int playSoundEvent = 0;
                if (e2.getY() <= range * 1) {
                    if (touch6) {
                        playSoundEvent = getSoundItem(6);
                        lnStr6.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr6));
                    }
                } else if (e2.getY() <= range * 2) {
                    if (touch5) {
                        playSoundEvent = getSoundItem(5);
                        lnStr5.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr5));
                    }
                } else if (e2.getY() <= range * 3) {
                    if (touch4) {
                        playSoundEvent = getSoundItem(4);
                        lnStr4.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr4));
                    }
                } else if (e2.getY() <= range * 4) {
                    if (touch3) {
                        playSoundEvent = getSoundItem(3);
                        lnStr3.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr3));
                    }
                } else if (e2.getY() <= range * 5) {
                    if (touch2) {
                        playSoundEvent = getSoundItem(2);
                        lnStr2.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr2));
                    }
                } else if (e2.getY() <= range * 6) {
                    if (touch1) {
                        playSoundEvent = getSoundItem(1);
                        lnStr1.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr1));
                    }
                }
                if (playSoundEvent != 0) {
                    SplashScreenActivity.soundPool.play(playSoundEvent, SplashScreenActivity.VOLUME, SplashScreenActivity.VOLUME, SplashScreenActivity.PRIORITY, SplashScreenActivity.LOOP, SplashScreenActivity.RATE);
                }
                return true;
            }
        });

        // Fed by a press on a dot: the string played is the one whose lane holds the dot, found
        // from the id of the dot's parent.
        downDetector = new GestureDetector(GameChordActivity.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                int playSoundEvent = 0;
                // A dot already removed from its lane has no parent, so the press plays nothing.
                if (viewGameClick.getParent() != null) {
                    switch (((View) viewGameClick.getParent()).getId()) {
                        case R.id.game_string_1:
                            playSoundEvent = getSoundItem(1);
                            lnStr1.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr1));
                            break;
                        case R.id.game_string_2:
                            playSoundEvent = getSoundItem(2);
                            lnStr2.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr2));
                            break;
                        case R.id.game_string_3:
                            playSoundEvent = getSoundItem(3);
                            lnStr3.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr3));
                            break;
                        case R.id.game_string_4:
                            playSoundEvent = getSoundItem(4);
                            lnStr4.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr4));
                            break;
                        case R.id.game_string_5:
                            playSoundEvent = getSoundItem(5);
                            lnStr5.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr5));
                            break;
                        case R.id.game_string_6:
                            playSoundEvent = getSoundItem(6);
                            lnStr6.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr6));
                            break;
                    }
                }

                if (playSoundEvent != 0) {
                    SplashScreenActivity.soundPool.play(playSoundEvent, SplashScreenActivity.VOLUME, SplashScreenActivity.VOLUME, SplashScreenActivity.PRIORITY, SplashScreenActivity.LOOP, SplashScreenActivity.RATE);
                }
                return true;
            }
        });

        // Judges swipes across chord blocks. effectView is the flash image of the last hit; it is
        // kept across events so the fade listener can hide it.
        scrollDetector = new GestureDetector(GameChordActivity.this, new GestureDetector.SimpleOnGestureListener() {
            View effectView;
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (gameClickable) {
                    int hitCount = 0;
                    // A hit needs the swipe point more than 500 px down from the block's top and
                    // the block past three fifths of the top lane's width.
                    if (e2.getY() > 500) {
                        if (viewGameScroll.getX() > lnStr6.getWidth() * 3 / 5f) {
                            Animation fadeOutAnimation = AnimationUtils.loadAnimation(GameChordActivity.this, R.anim.fade_out);
                            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    if (effectView != null) {
                                        effectView.setAlpha(1f);
                                    }
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (effectView != null) {
                                        effectView.setAlpha(0f);
                                        effectView.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            // The flash is chosen by which top slot is empty: ivEffect4 when the
                            // second slot is invisible, ivEffect5 when the first is, and ivEffect6
                            // otherwise.
                            if (((ViewGroup) viewGameScroll).getChildAt(1).getVisibility() == View.INVISIBLE) {
                                effectView = ivEffect4;
                            }else if (((ViewGroup) viewGameScroll).getChildAt(0).getVisibility() == View.INVISIBLE) {
                                effectView = ivEffect5;
                            }else {
                                effectView = ivEffect6;
                            }
                            if (effectView != null)
                                effectView.startAnimation(fadeOutAnimation);

                            // A hit stops the block where it is, makes it non-clickable and fades
                            // it out, multiplying alpha by 0.9 every 10 ms (about 0.35 after 10
                            // steps). The view then goes GONE and its animator leaves the pause
                            // list.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                final AnimatorSet set = (AnimatorSet) viewGameScroll.getTag();
                                set.cancel();
                                hitCount++;
                                viewGameScroll.setClickable(false);
                                new CountDownTimer(500, 10) {
                                    float a = 1;

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        viewGameScroll.setAlpha(a);
                                        a -= a / 10;
                                    }

                                    @Override
                                    public void onFinish() {
                                        viewGameScroll.setVisibility(View.GONE);
                                        API26_AnimList.remove(set);
                                    }
                                }.start();

                            }else {
                                final ObjectAnimator set = (ObjectAnimator) viewGameScroll.getTag();
                                set.cancel();
                                hitCount++;
                                viewGameScroll.setClickable(false);
                                new CountDownTimer(1000, 10) {
                                    float a = 1;

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        viewGameScroll.setAlpha(a);
                                        a -= a / 10;
                                    }

                                    @Override
                                    public void onFinish() {
                                        viewGameScroll.setVisibility(View.GONE);
                                        NORMAL_AnimList.remove(set);
                                    }
                                }.start();
                            }
                        }
                    }

                    // The swiped string is picked by band as in mDetector. Only a swipe that
                    // caught a block in this same event scores: 20 inside the window, or 10 with
                    // the streak reset. Only the bottom band also raises the streak and calls
                    // setStreak.
                    int playSoundEvent = 0;
                    if (e2.getY() <= range * 1) {
                        if (touch6) {
                            playSoundEvent = getSoundItem(6);
                            lnStr6.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr6));
                            if (hitCount != 0) {
                                // The window is 5/8 to 7/8 of the top lane's width, for example
                                // 1000 to 1400 on a 1600 px lane; for the two bottom bands it
                                // starts at 5.5/8, which is 1100 on that lane.
                                if (viewGameScroll.getX() >= lnStr6.getWidth() * 5 / 8f && viewGameScroll.getX() <= lnStr6.getWidth() * 7 / 8f) {
                                    score += 20;
                                } else {
                                    score += 10;
                                    streak = 1;
                                }
                            }
                        }
                    } else if (e2.getY() <= range * 2) {
                        if (touch5) {
                            playSoundEvent = getSoundItem(5);
                            lnStr5.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr5));
                            if (hitCount != 0) {
                                if (viewGameScroll.getX() >= lnStr6.getWidth() * 5 / 8f && viewGameScroll.getX() <= lnStr6.getWidth() * 7 / 8f) {
                                    score += 20;
                                } else {
                                    score += 10;
                                    streak = 1;
                                }
                            }
                        }
                    } else if (e2.getY() <= range * 3) {
                        if (touch4) {
                            playSoundEvent = getSoundItem(4);
                            lnStr4.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr4));
                            if (hitCount != 0) {
                                if (viewGameScroll.getX() >= lnStr6.getWidth() * 5 / 8f && viewGameScroll.getX() <= lnStr6.getWidth() * 7 / 8f) {
                                    score += 20;
                                } else {
                                    score += 10;
                                    streak = 1;
                                }
                            }
                        }
                    } else if (e2.getY() <= range * 4) {
                        if (touch3) {
                            playSoundEvent = getSoundItem(3);
                            lnStr3.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr3));
                            if (hitCount != 0) {
                                if (viewGameScroll.getX() >= lnStr6.getWidth() * 5 / 8f && viewGameScroll.getX() <= lnStr6.getWidth() * 7 / 8f) {
                                    score += 20;
                                } else {
                                    score += 10;
                                    streak = 1;
                                }
                            }
                        }
                    } else if (e2.getY() <= range * 5) {
                        if (touch2) {
                            playSoundEvent = getSoundItem(2);
                            lnStr2.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr2));
                            if (hitCount != 0) {
                                if (viewGameScroll.getX() >= lnStr6.getWidth() * 5.5 / 8 && viewGameScroll.getX() <= lnStr6.getWidth() * 7 / 8f) {
                                    score += 20;
                                } else {
                                    score += 10;
                                    streak = 1;
                                }
                            }
                        }
                    } else if (e2.getY() <= range * 6) {
                        if (touch1) {
                            playSoundEvent = getSoundItem(1);
                            lnStr1.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr1));
                            if (hitCount != 0) {
                                if (viewGameScroll.getX() >= lnStr6.getWidth() * 5.5 / 8 && viewGameScroll.getX() <= lnStr6.getWidth() * 7 / 8f) {
                                    score += 20;
                                    streak++;
                                    setStreak();
                                } else {
                                    score += 10;
                                    streak = 1;
                                    setStreak();
                                }
                            }
                        }
                    }
                    if (playSoundEvent != 0) {
                        SplashScreenActivity.soundPool.play(playSoundEvent, SplashScreenActivity.VOLUME, SplashScreenActivity.VOLUME, SplashScreenActivity.PRIORITY, SplashScreenActivity.LOOP, SplashScreenActivity.RATE);
                    }
                    tvScore.setText(String.valueOf(score));
                }
                return true;
            }
        });
    }

    /**
     * Maps six chart values to SoundPool ids for the current chord. Each string has a block in
     * SplashScreenActivity.idList starting at 0, 5, 10, 15, 19 or 24; a value is added to its
     * block's start, and -1 uses the start itself. For example, [3,-1,0,2,2,0] gives idList
     * entries 3, 5, 10, 17, 21 and 24.
     */
    private void setFrets(List<Long> frets) {
        int a1 = frets.get(0) != -1 ? SplashScreenActivity.idList.get(frets.get(0).intValue()) : SplashScreenActivity.idList.get(0);
        int a2 = frets.get(1) != -1 ? SplashScreenActivity.idList.get(frets.get(1).intValue() + 5) : SplashScreenActivity.idList.get(5);
        int a3 = frets.get(2) != -1 ? SplashScreenActivity.idList.get(frets.get(2).intValue() + 10) : SplashScreenActivity.idList.get(10);
        int a4 = frets.get(3) != -1 ? SplashScreenActivity.idList.get(frets.get(3).intValue() + 15) : SplashScreenActivity.idList.get(15);
        int a5 = frets.get(4) != -1 ? SplashScreenActivity.idList.get(frets.get(4).intValue() + 19) : SplashScreenActivity.idList.get(19);
        int a6 = frets.get(5) != -1 ? SplashScreenActivity.idList.get(frets.get(5).intValue() + 24) : SplashScreenActivity.idList.get(24);
        if (soundItemList != null) {
            soundItemList.clear();
        } else {
            soundItemList = new ArrayList<>();
        }
        soundItemList.add(a1);
        soundItemList.add(a2);
        soundItemList.add(a3);
        soundItemList.add(a4);
        soundItemList.add(a5);
        soundItemList.add(a6);
    }

    /**
     * Returns the sample for string n, from 1 to 6, reading soundItemList from the end: string 6
     * gets index 0 and string 1 index 5. It also re-arms every drag guard except the one for n.
     * Values outside 1 to 6 throw IndexOutOfBoundsException.
     */
    public int getSoundItem(int stringNumber) {
        touch1 = touch2 = touch3 = touch4 = touch5 = touch6 = true;
        switch (stringNumber) {
            case 6:
                touch6 = false;
                break;
            case 5:
                touch5 = false;
                break;
            case 4:
                touch4 = false;
                break;
            case 3:
                touch3 = false;
                break;
            case 2:
                touch2 = false;
                break;
            case 1:
                touch1 = false;
                break;
        }
        return soundItemList.get(soundItemList.size() - stringNumber);
    }

    /**
     * Builds a 1 ms shake from -yDelta to +yDelta that plays forward and then back once. Each end
     * attaches a new shake 0.4 px smaller to the same view, so starting from 4 the chain runs 4,
     * 3.6, 3.2 and on until the delta is no longer positive.
     */
    private Animation getStrAnimation(final float yDelta, final LinearLayout strPara) {
        Animation animation = new TranslateAnimation(0, 0, -yDelta, yDelta);
        animation.setRepeatCount(1);
        animation.setDuration(1);
        animation.setRepeatMode(Animation.REVERSE);
        strPara.setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                if (yDelta > 0) {
                    getStrAnimation((float) (yDelta - 0.4), strPara);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        return animation;
    }


    /**
     * Leaving while no game is running (before a countdown ends, or while the pause menu is open)
     * stops the track and timers and finishes the activity. Leaving mid-game saves the state so
     * onResume can open the pause menu, unless the track failed or the game is over.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!pausable){
            if (bgMusic != null)
                bgMusic.stop();

            if (gameTimer != null)
                gameTimer.cancel();

            if (timer != null)
                timer.cancel();

            if (countDownTimer != null)
                countDownTimer.cancel();

            finish();
        }else {
            if (!isMediaFailed && !isGameComplete) {
                saveContentState();
                isOnPause = true;
            }
        }

    }

    /**
     * Returning after a mid-game pause shows the pause menu instead of resuming at once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isOnPause) {
            if (!isMediaFailed) {
                pauseGame();
                isOnPause = false;
            }
        }
    }

    /**
     * Releases all five players and cancels the result dialog if it is showing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bgMusic != null)
            bgMusic.release();
        if (md1 != null)
            md1.release();
        if (md2 != null)
            md2.release();
        if (md3 != null)
            md3.release();
        if (resumeTick != null)
            resumeTick.release();
        if (completeDialog != null){
            if (completeDialog.isShowing()){
                completeDialog.cancel();
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Stops the track and both timers, then counts exits. When the shared counter equals the
     * configured ad interval, the exit interstitial is shown and the counter reset to 1, without
     * calling finish here; otherwise the counter grows and the activity finishes. With an interval
     * of 3 and the counter at 1, the first two exits finish and the third shows the ad.
     */
    private void quitActivity() {
        if (bgMusic != null && bgMusic.isPlaying()) {
            bgMusic.stop();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (gameTimer != null){
            gameTimer.cancel();
        }
        if (MyUtils.INTER_COUNT == MySetting.getExitInterAdCount(this)) {
            Ads.showExitIntersAd(this);
            MyUtils.INTER_COUNT = 1;
            return;
        }
        MyUtils.INTER_COUNT++;
        finish();
    }

    /**
     * Back pauses a running game and is ignored otherwise, since super is never called.
     */
    @Override
    public void onBackPressed() {
        if (pausable) {
            if (gameTimer != null) {
                gameTimer.cancel();
            }
            saveContentState();
            pauseGame();
        }
    }
}
