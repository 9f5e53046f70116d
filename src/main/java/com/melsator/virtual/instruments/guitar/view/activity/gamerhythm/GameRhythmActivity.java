/*
 * Runs one level of a rhythm game. It plays the level's song file and uses a 1 ms countdown timer
 * to spawn animated tap targets on six string rows, at times read from the level's JSON chart. A
 * tap scores points; a target whose animation ends untouched counts as a miss. A scaler image
 * sweeps back and forth across the play area, and its position, direction and speed decide where
 * each new target appears. State such as currentGameNode, timeUtilFinish, score, gameMissed and
 * the pausable and gameClickable flags is shared between the timers, animators and dialog buttons,
 * so pause, fail, complete and replay can stop the round and resume or restart it.
 */
package com.melsator.virtual.instruments.guitar.view.activity.gamerhythm;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.ads.Ads;
import com.melsator.virtual.instruments.guitar.dataset.Helper;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.model.database.MyDatabase;
import com.melsator.virtual.instruments.guitar.model.object.GameRythObject.GameContent;
import com.melsator.virtual.instruments.guitar.model.object.GameRythObject.GameRhythm;
import com.melsator.virtual.instruments.guitar.model.object.ItemGameSong;
import com.melsator.virtual.instruments.guitar.view.activity.shop.ShopActivity;
import com.melsator.virtual.instruments.guitar.view.customview.DonutProgress;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Started with an "intent_id" extra that selects the level. The round is not started by onCreate
 * itself but by the song player's prepared listener, which runs a count-in and then calls gamePlay
 * and startScalerData.
 */
public class GameRhythmActivity extends AppCompatActivity {
	private MediaPlayer bgMusic;
	private LinearLayout play_area;
	private LinearLayout frGame;
	private ObjectAnimator translateXAnimation;
	private ObjectAnimator translateYAnimation;
	private ImageView scaler;
	/**
	 * Play time of translateXAnimation, saved before it is cancelled on devices below API 26
	 * (where AnimatorSet.pause is unavailable), so the sweep can be restored to the same point
	 * later.
	 */
	private long scalerCurrentRuntime;
	/**
	 * Latest translationX of the scaler, written on every animation frame and read when a new
	 * target is placed.
	 */
	private float scalerPosition;
	/**
	 * Speed in pixels per millisecond: the play area width divided by the 4000 ms sweep, e.g. 1200
	 * px / 4000 ms = 0.3.
	 */
	private float scalerVelocity;
	private ImageView pause;
	private TextView tvPoint;
	/**
	 * totalScore is 50 per chart node, the most a single tap can earn, so 40 nodes give 2000;
	 * score is compared against it for stars and percentages.
	 */
	private int score, totalScore;
	private AnimatorSet set;
	private ProgressBar bgmProgress;
	private MyDatabase myDatabase;
	private int gameId;
	private Dialog continueDialog;
	/**
	 * Targets that are currently animating; each is added on its first frame and removed on a tap
	 * or when its animation ends, so pause and resume reach only live targets.
	 */
	private List<LottieAnimationView> listAnim;
	/**
	 * Pixel amplitude of the first string shake; later shakes shrink from this value.
	 */
	private float ANIMATION_DELTA = 4;
	/**
	 * Moves bgmProgress to the song position once per second; it is rebuilt each time the music
	 * starts or resumes.
	 */
	private CountDownTimer progressTimer;
	
	private String gameSrc = "game/rhythm";
	private String gameName = "";
	/**
	 * Level folders. rootPathQ (the app's external files directory) is used on API 28 and above,
	 * rootPath below. Each level lives in <root>/<gameName>/ as <gameName>.json plus
	 * <gameName>.wav.
	 */
	private String rootPath;
	private String rootPathQ;
	/**
	 * Chart nodes in spawn order; each gives a time in milliseconds and a string number from 1 to
	 * 6.
	 */
	private List<GameContent> gameContentList;
	/**
	 * Flipped on every repeat of the reversing sweep; false while the scaler moves from left to
	 * right, which is the first pass.
	 */
	private boolean isReverse = false;
	/**
	 * Number of targets that ended untouched in this life; reaching 3 opens the continue dialog.
	 */
	private int gameMissed = 0;
	/**
	 * Spawn timer built by gamePlay; it must be rebuilt by gamePlay before each start so that it
	 * carries the right time offset.
	 */
	private CountDownTimer readDataTimer;
	private LinearLayout layout_strings;
	/**
	 * Index of the next chart node to spawn; it survives timer rebuilds so a resumed round
	 * continues where it stopped.
	 */
	private int currentGameNode = 0;
	private boolean isOnPause = false;
	/**
	 * Taps on targets score only while this is true; it is cleared while dialogs and count-ins are
	 * on screen.
	 */
	private boolean gameClickable = true;
	/**
	 * Becomes true once a count-in ends. Pause, back and onPause use it to choose between pausing
	 * the round and finishing the activity.
	 */
	private boolean pausable = false;
	private CountDownTimer prepareTimer;
	private MediaPlayer resumeTick;

	/**
	 * While isLoadAds is true, onPause does not freeze the round. isWatchAds hides the ad revive
	 * option in the continue dialog.
	 */
	public boolean isLoadAds = false;
	public boolean isWatchAds = false;
	/**
	 * Cleared before opening the shop so that returning from it does not open the pause dialog
	 * over the continue dialog; resetLife sets it again.
	 */
	private boolean showPause = true;

	/**
	 * Elapsed chart time in ms at the latest spawn-timer tick; gamePlay receives it as its offset
	 * when the round resumes.
	 */
	private long timeUtilFinish;
	private LinearLayout lnStr1;
	private LinearLayout lnStr2;
	private LinearLayout lnStr3;
	private LinearLayout lnStr4;
	private LinearLayout lnStr5;
	private LinearLayout lnStr6;
	/**
	 * Each flag gates the scroll-driven shake of one string row; onDown ignores them.
	 */
	private boolean touch1 = true, touch2 = true, touch3 = true, touch4 = true, touch5 = true, touch6 = true;
	/**
	 * Set after layout to the measured height of layout_strings divided by 6, using integer
	 * division before the float store; e.g. 605 px gives 100.
	 */
	private float range;// do rong cua 1 day dan
	private long runTime;
    private GestureDetector mDetector;
	//check game is complete
	private boolean isGameComplete = false;
	/**
	 * True once a VIP player has used the free revive in this run; it hides that option at the
	 * next fail.
	 */
	private boolean isFreeRevived = false;
    private List<ItemGameSong> listGame;
    /**
     * Index of this level in listGame, which is sorted by level; the Next button advances it.
     */
    private int currentItemGamePosition;
    private MediaPlayer md1;
    private MediaPlayer md2;
    private MediaPlayer md3;
    /**
     * Set by the asynchronous prepared listeners; the completion dialog starts only players whose
     * flag is true.
     */
    private boolean md1Prepared = false;
    private boolean md2Prepared = false;
    private boolean md3Prepared = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_rhythm);
		// Stops the display from sleeping during a round, since play is driven by timers rather
		// than by touches.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.rootPath = Environment.getExternalStorageDirectory() + File.separator + File.separator + getResources().getString(R.string.app_name) + File.separator + "game" + File.separator + "rhythm";
		this.rootPathQ = getExternalFilesDir(null) + File.separator + "game" + File.separator + "rhythm";
		/* log start init game */
        Helper.pushEventFirebase(this,"start_game_rhythm");

		try {
			// The tick sound is prepared synchronously, so count-in ticks can call start() on it
			// right away.
			AssetFileDescriptor descriptor = getResources().getAssets().openFd("sounds/effect/tick.mp3");
			resumeTick = new MediaPlayer();
			resumeTick.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			resumeTick.prepare();
			resumeTick.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					mediaPlayer.start();
				}
			});


			// The three result sounds are prepared asynchronously; which ones play depends on the
			// final score percentage.
			AssetFileDescriptor descriptor1 = getResources().getAssets().openFd("sounds/effect/talk.wav");
			md1 = new MediaPlayer();
			md1.setDataSource(descriptor1.getFileDescriptor(), descriptor1.getStartOffset(), descriptor1.getLength());
			descriptor1.close();
			md1.prepareAsync();
			md1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					md1Prepared=true;
				}
			});

			AssetFileDescriptor descriptor2 = getResources().getAssets().openFd("sounds/effect/applause.wav");
			md2 = new MediaPlayer();
			md2.setDataSource(descriptor2.getFileDescriptor(), descriptor2.getStartOffset(), descriptor2.getLength());
			descriptor2.close();
			md2.prepareAsync();
			md2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					md2Prepared=true;
				}
			});

			AssetFileDescriptor descriptor3 = getResources().getAssets().openFd("sounds/effect/yelling.wav");
			md3 = new MediaPlayer();
			md3.setDataSource(descriptor3.getFileDescriptor(), descriptor3.getStartOffset(), descriptor3.getLength());
			descriptor3.close();
			md3.prepareAsync();
			md3.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					md3Prepared=true;
				}
			});

		} catch (IOException e) {
			e.printStackTrace();
		}
		// initView must run first, because drawString and the gesture detector use the string row
		// fields it fills.
		initView();
		drawString();
		setGestureDetector();

		this.myDatabase = MyDatabase.getInstance(this);
		this.myDatabase.open();
		this.listAnim = new ArrayList<>();
		listGame=myDatabase.getAllGameRhythmItem();
		// Sorted ascending by level, so the Next button moves to the next higher level.
		Collections.sort(listGame, new Comparator<ItemGameSong>() {
			@Override
			public int compare(ItemGameSong lhs, ItemGameSong rhs) {
				return lhs.getLevel()-rhs.getLevel();
			}
		});
		// Finds this level's name and position by id. If no item matches, gameName and
		// currentItemGamePosition keep their initial values.
		gameId = getIntent().getIntExtra("intent_id", -1);
		for (int i=0;i<listGame.size();i++){
			if (gameId==listGame.get(i).getId()){
				gameName=listGame.get(i).getName();
				currentItemGamePosition=i;
				break;
			}
		}
		// The player must exist before resetGame, which resets it, sets the level's .wav file and
		// prepares it.
		this.bgMusic = new MediaPlayer();
		resetGame();

		// Starts a round once the song is prepared: the progress bar max is set to the song
		// duration, then a count-in runs, and only after it are the spawn timer and the sweep
		// created.
		bgMusic.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				bgMusic.setAudioStreamType(AudioManager.STREAM_MUSIC);
				final TextView tv=findViewById(R.id.text_countdown);
				tv.setVisibility(View.VISIBLE);
				tv.setText(gameName);
				bgmProgress.setMax(bgMusic.getDuration());
				bgmProgress.setProgress(0);

				// The first tick shows the level name in yellow; the following ticks show 3, 2, 1
				// in white with a tick sound. The -1 guard stops any further tick from counting
				// lower.
				prepareTimer=new CountDownTimer(4000,950) {
					int countdown=4;
					@Override
					public void onTick(long millisUntilFinished) {
						if (countdown==-1)return;
						if (countdown< 4) {
							tv.setTextColor(getResources().getColor(R.color.colorTextWhite));
							tv.setText(String.valueOf(countdown));
							resumeTick.start();
						}else {
							tv.setTextColor(getResources().getColor(R.color.colorYellow));
							tv.setText(gameName);
						}
						countdown--;
					}

					@Override
					public void onFinish() {
						// Set only now, so pause and back do nothing during the count-in, and
						// onPause finishes the activity instead of freezing the round.
						pausable=true;
						tv.setVisibility(View.GONE);
						// gamePlay(0) builds the spawn timer with no time offset; startScalerData
						// starts that timer after layout.
						gamePlay(0);
						startScalerData();
					}
				}.start();
			}
		});

		// When the song ends, the progress bar is filled and both timers are stopped before the
		// result dialog opens.
		bgMusic.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				bgmProgress.setProgress(mp.getDuration());
				readDataTimer.cancel();
				progressTimer.cancel();
				gameComplete();
			}
		});

		// Posted so the row height is read after layout; until then range is 0 and every touch
		// falls into the top band.
		layout_strings.post(new Runnable() {
			@Override
			public void run() {
				range = layout_strings.getMeasuredHeight() / 6;
			}
		});

		// Every touch on the strings area goes to the gesture detector; returning true keeps the
		// move events coming for onScroll.
		layout_strings.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mDetector.onTouchEvent(event);
				return true;
			}
		});

		// A tap is ignored until the count-in has ended; otherwise the round is frozen before the
		// pause dialog opens.
		pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pausable) {
					saveContentState();
					pauseGame();
				}
			}
		});
		sendBroadcast(new Intent("action_close_load_dialog"));
	}
	private void startScalerData() {
		// A new AnimatorSet is made each time, so both animators are rebuilt against the current
		// view widths.
		set=new AnimatorSet();
		frGame.post(new Runnable() {
			@Override
			public void run() {
				// Posted so frGame and scaler have widths; the sweep runs from 0 to frGame width
				// minus scaler width.
				translateXAnimation = ObjectAnimator.ofFloat(scaler, "translationX", 0, frGame.getWidth()-scaler.getWidth());
				// The Y animator goes from 0 to 0 and repeats forever, so it only runs alongside X
				// inside the set.
				translateYAnimation = ObjectAnimator.ofFloat(scaler, "translationY", 0, 0);
				translateXAnimation.setRepeatCount(ObjectAnimator.INFINITE);
				translateYAnimation.setRepeatCount(ObjectAnimator.INFINITE);
				// With REVERSE and INFINITE repeats, each repeat turns the direction around, and
				// the repeat listener mirrors that in isReverse.
				translateXAnimation.setRepeatMode(ObjectAnimator.REVERSE);
				translateXAnimation.setInterpolator(new LinearInterpolator());
				translateXAnimation.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationRepeat(Animator animation) {
						isReverse = !isReverse;
					}
				});
				translateXAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						scalerPosition = Float.parseFloat(valueAnimator.getAnimatedValue().toString());
					}
				});
				// The set duration applies to both children, so one pass across the area takes 4
				// s.
				set.setDuration(4000);
				// Example: a play area 1200 px wide gives 0.3 px/ms, so the 1500 ms lookahead used
				// when placing targets is 450 px.
				scalerVelocity= (play_area.getWidth()*1f)/set.getDuration();
				set.playTogether(translateXAnimation,translateYAnimation);
				set.start();

				// Spawning starts here, but the music waits 1150 ms, so the spawn timer reaches
				// each chart time 1150 ms before the song reaches the same position.
				readDataTimer.start();

				prepareTimer =new CountDownTimer(1150,1150) {
					@Override
					public void onTick(long millisUntilFinished) { }

					@Override
					public void onFinish() {
						// This guard keeps the song from being started twice; the old progress
						// timer is replaced by one tied to the song.
						if (bgMusic != null && !bgMusic.isPlaying()) {
							bgMusic.start();
							if (progressTimer != null)progressTimer.cancel();
							progressTimer = getProgressTimer();
							progressTimer.start();
						}
						cancel();
					}
				}.start();
			}
		});
	}
	/**
	 * Builds a fresh progress timer lasting the song duration and ticking every second; any
	 * exception while reading the player's position stops it.
	 */
	private CountDownTimer getProgressTimer(){
		return new CountDownTimer(bgMusic.getDuration(), 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				try {
					bgmProgress.setProgress(bgMusic.getCurrentPosition());
				} catch (Exception e) {
					cancel();
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {cancel();}};
	}
	/**
	 * Freezes a running round without losing its place. The spawn timer is cancelled, but
	 * currentGameNode and timeUtilFinish keep its position. The sweep is paused with
	 * AnimatorSet.pause on API 26 and above; below that its play time is recorded and it is
	 * cancelled. Targets and music are paused too. The resume paths in pauseGame and
	 * continueAfterFail depend on these saved values.
	 */
	private void saveContentState(){
		if (readDataTimer != null) readDataTimer.cancel();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if(set!=null)set.pause();
		} else {
			if (translateXAnimation!=null){
				scalerCurrentRuntime=translateXAnimation.getCurrentPlayTime();
				translateXAnimation.cancel();
			}
		}
		for (LottieAnimationView d : listAnim)d.pauseAnimation();
		if (bgMusic!=null && bgMusic.isPlaying()){
			bgMusic.pause();
		}
	}
	private void pauseGame() {
		// Taps and the pause button are disabled so no target scores and no second pause dialog
		// opens while this one is shown.
		gameClickable = false;
		pause.setEnabled(false);
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View pauseView = LayoutInflater.from(this).inflate(R.layout.dialog_pause, null);
		dialog.setContentView(pauseView);
		LinearLayout pauseContinue = pauseView.findViewById(R.id.pause_ln_continue);
		LinearLayout pauseRestart = pauseView.findViewById(R.id.pause_ln_restart);
		LinearLayout pauseQuit = pauseView.findViewById(R.id.pause_ln_quit);

		pauseContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				final TextView tv=findViewById(R.id.text_countdown);
				tv.setVisibility(View.VISIBLE);
				// Three ticks show 3, 2, 1 with the tick sound before play resumes.
				prepareTimer = new CountDownTimer(3000, 900) {
					int countdown = 3;
					@Override
					public void onTick(long millisUntilFinished) {
						if (countdown==-1)return;
						tv.setTextColor(getResources().getColor(R.color.colorTextWhite));
						tv.setText(String.valueOf(countdown));
						resumeTick.start();
						countdown--;
					}

					@Override
					public void onFinish() {
						// Resumes in this order: sweep, live targets, a rebuilt spawn timer, the
						// music, then a new progress timer.
						gameClickable = true;
						tv.setVisibility(View.GONE);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							set.resume();
						} else {
							translateXAnimation.setCurrentPlayTime(scalerCurrentRuntime);
							translateXAnimation.start();
						}
						for (LottieAnimationView d : listAnim)d.resumeAnimation();
						// Rebuilds the spawn timer with the saved offset. Example: if the round
						// was paused at 12340 ms, the new timer's first tick gives runTime ≈
						// 12340, so spawning continues from currentGameNode.
						gamePlay(timeUtilFinish);
						readDataTimer.start();
						bgMusic.start();
						pause.setEnabled(true);
						if (progressTimer != null)progressTimer.cancel();
						progressTimer = getProgressTimer();
						progressTimer.start();

					}
				}.start();
			}
		});
		// Restart cancels every live target and resets flags, lives and score; resetGame then
		// reloads the chart and prepares the song again.
		pauseRestart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (LottieAnimationView d : listAnim)
					d.cancelAnimation();
				listAnim.clear();
				resetObject();
				resetLife();
				resetScore();
				resetGame();
				dialog.dismiss();
			}
		});

		// Quit cancels every live target before stopping the music and timers and finishing.
		pauseQuit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				for (int i = 0; i < listAnim.size(); i++)
					listAnim.get(i).cancelAnimation();
				listAnim.clear();
				quitActivity();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}
	/**
	 * Clears the six target rows, parses the chart, sets totalScore, and prepares the song from
	 * the level's .wav. If preparing fails, both level files are deleted, a toast is shown and the
	 * activity finishes 3 s later.
	 */
	private void resetGame(){
		pause.setEnabled(false);
		for (int i=0; i<6;i++)
			((FrameLayout) findViewById(getResources().getIdentifier("game_string_" + (i + 1), "id", getPackageName()))).removeAllViews();
			GameRhythm gameRhythm = new Gson().fromJson(getJSONString(), GameRhythm.class);

			gameContentList = gameRhythm.getGameContent();
			// Example: a chart of 40 nodes gives totalScore 2000.
			totalScore = gameRhythm.getGameContent().size() * 50;

		if (bgMusic!=null){
			// reset returns the player to its idle state, so setDataSource can be called again on
			// replay or when moving to the next level.
			bgMusic.reset();
		}
		File wav;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			wav = new File(rootPathQ + File.separator + gameName + File.separator + gameName + ".wav");
		}else {
			wav = new File(rootPath + File.separator + gameName + File.separator + gameName + ".wav");
		}
		try {
			bgMusic.setDataSource(this, Uri.fromFile(wav));
			bgMusic.setAudioStreamType(AudioManager.STREAM_MUSIC);
			bgMusic.prepare();
		} catch (IOException e){
			e.printStackTrace();
			// Both the .wav and the .json are deleted, so checkGameStorage, which needs both
			// files, reports the level as not downloaded from then on.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
				Helper.deleteFile(rootPathQ + File.separator + gameName + File.separator + gameName + ".wav");
				Helper.deleteFile(rootPathQ + File.separator + gameName + File.separator + gameName + ".json");
			} else {
				Helper.deleteFile(rootPath + File.separator + gameName + File.separator + gameName + ".wav");
				Helper.deleteFile(rootPath + File.separator + gameName + File.separator + gameName + ".json");
			}
			Toast.makeText(GameRhythmActivity.this, getString(R.string.prepare_failed), Toast.LENGTH_SHORT).show();
			new CountDownTimer(3000,3000) {

				@Override
				public void onTick(long millisUntilFinished) {

				}
				@Override
				public void onFinish() {
					finish();
				}
			}.start();
		}
	}
	/**
	 * Returns the run flags, the node index, the miss count, the progress bar and the sweep
	 * position to their start values. The sweep animators must already have been built by
	 * startScalerData.
	 */
	private void resetObject() {
		isFreeRevived = false;
		isReverse = false;
		pausable=false;
		isWatchAds=false;
		isLoadAds=false;
		gameClickable = true;
		gameMissed = 0;
		scalerPosition = 0;
		currentGameNode = 0;
		isGameComplete=false;
		if (listAnim != null)
			listAnim.clear();
		else
			listAnim = new ArrayList<>();
		if (bgmProgress!=null){
			bgmProgress.setProgress(0);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			set.setCurrentPlayTime(0);
		} else {
			translateXAnimation.setCurrentPlayTime(0);
		}
	}
	
	/**
	 * Stores the score as the new high score when it beats the saved one, stops the sweep and
	 * shows the result dialog with stars, percentage and Replay, Next and Home buttons.
	 */
	private void gameComplete() {
		long HIGH_BEST=myDatabase.getHighScoreGameRhythmItem(gameId);
		if (HIGH_BEST<score){
			myDatabase.setHighScoreGameRhythmItem(gameId, score);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			set.cancel();
		} else {
			scalerCurrentRuntime = translateXAnimation.getCurrentPlayTime();
			translateXAnimation.cancel();
		}
		gameClickable = false;
		pause.setEnabled(false);
		final Dialog dialogGameComplete = new Dialog(this);
		dialogGameComplete.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View pauseView = LayoutInflater.from(this).inflate(R.layout.dialog_game_rhythm_complete, null);
		LinearLayout llReplay = pauseView.findViewById(R.id.dialog_end_game_replay);
		LinearLayout llNext = pauseView.findViewById(R.id.dialog_end_game_next);
		LinearLayout llHome = pauseView.findViewById(R.id.dialog_end_game_home);
		TextView tvName = (TextView) pauseView.findViewById(R.id.dialog_end_game_name);
		TextView tvPercent = (TextView) pauseView.findViewById(R.id.dialog_end_game_percent);
		ProgressBar pbPoint = (ProgressBar) pauseView.findViewById(R.id.dialog_end_game_pb);
		TextView tvPoint = (TextView) pauseView.findViewById(R.id.dialog_end_game_point);
		final ImageView star_1 = (ImageView) pauseView.findViewById(R.id.dialog_end_game_star_1);
		final ImageView star_2 = (ImageView) pauseView.findViewById(R.id.dialog_end_game_star_2);
		final ImageView star_3 = (ImageView) pauseView.findViewById(R.id.dialog_end_game_star_3);

		//khoi tao sao ban dau
		star_1.setVisibility(View.INVISIBLE);
		star_2.setVisibility(View.INVISIBLE);
		star_3.setVisibility(View.INVISIBLE);
		star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
		star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
		star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
		// The three pop-in animations are chained: when each one ends, its star is shown and the
		// next animation starts. The chain begins 500 ms after the dialog appears.
		final Animation shine_1 = AnimationUtils.loadAnimation(GameRhythmActivity.this, R.anim.dialog_pop_in);
		final Animation shine_2 = AnimationUtils.loadAnimation(GameRhythmActivity.this, R.anim.dialog_pop_in);
		final Animation shine_3 = AnimationUtils.loadAnimation(GameRhythmActivity.this, R.anim.dialog_pop_in);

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
		dialogGameComplete.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// Example: score 1200 of 2000 gives 60%. That is above 30, so star 1 turns yellow
				// and md1 plays; above 55, so star 2 turns yellow and md2 plays; not above 80, so
				// star 3 stays gray. At 30% or less, only md1 plays.
				float percent = (score * 1f / totalScore) * 100;

				if (percent <= 30 && md1Prepared) {
					md1.start();
					md1.setVolume(0.5f, 0.5f);
				}

				if (percent > 30) {
					star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_yellow));
					if (md1Prepared) {
						md1.start();
						md1.setVolume(0.5f, 0.5f);
					}
				}

				if (percent > 55) {
					star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_yellow));
					if (md2Prepared) {
						md2.start();
					}
				}

				if (percent>80){
					star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_yellow));
					if (md2Prepared)md2.start();
					if (md3Prepared)md3.start();
				}

				//animation hieu ung brilliant, 1 nho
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
		dialogGameComplete.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				try {
					// A sound still playing is stopped and prepared again asynchronously; its flag
					// stays false until it is ready, so the next result dialog never starts it
					// before then.
					if (md1 != null && md1.isPlaying()) { md1.stop(); md1Prepared = false; md1.prepareAsync(); }
					if (md2 != null && md2.isPlaying()) { md2.stop(); md2Prepared = false; md2.prepareAsync(); }
					if (md3 != null && md3.isPlaying()) { md3.stop(); md3Prepared = false; md3.prepareAsync(); }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});


		tvName.setText(gameName);
		tvPoint.setText(String.valueOf(score));
		// Shows score*100/totalScore, formatted by MySetting.getAfterComma with -1, followed by a
		// percent sign.
		tvPercent.setText(MySetting.getAfterComma(((score*100.f)/totalScore),-1).concat("%"));
		pbPoint.setMax(totalScore);
		pbPoint.setProgress(score);

		// Replay runs its count-in before resetGame, so the song is reloaded only after the
		// countdown ends.
		llReplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetObject();
				resetLife();
				resetScore();
				final TextView tv=findViewById(R.id.text_countdown);
				tv.setText(gameName);
				tv.setVisibility(View.VISIBLE);

				prepareTimer=new CountDownTimer(4000,900) {
					int countdown=4;
					@Override
					public void onTick(long millisUntilFinished) {
						if (countdown==-1)return;
						if (countdown< 4) {
							tv.setTextColor(getResources().getColor(R.color.colorTextWhite));
							tv.setText(String.valueOf(countdown));
							resumeTick.start();
						}else {
							tv.setTextColor(getResources().getColor(R.color.colorYellow));
							tv.setText(gameName);
						}
						countdown--;
					}
					@Override
					public void onFinish() {
						pausable=true;
						gameClickable = true;
						tv.setVisibility(View.GONE);
						resetGame();

					}
				}.start();
				dialogGameComplete.dismiss();
			}
		});
		// Next decides access by account type. VIP players may play any level. Players without VIP
		// but with remove-ads may play any lockType except 2. Other players may play only lockType
		// 0. A level that may be played but lacks its .json or .wav is reported as not downloaded.
		// The last level in the list is reported as the last item. Every refusal sends an
		// "intent_ingame" broadcast and quits.
		llNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetObject();
				resetLife();
				resetScore();
				myDatabase.open();
				dialogGameComplete.dismiss();

				if (currentItemGamePosition<listGame.size()-1){
					currentItemGamePosition++;
					gameId=listGame.get(currentItemGamePosition).getId();
					gameName=myDatabase.getGameRhythmItem(gameId).getName();
					if (MySetting.isVip(GameRhythmActivity.this)){
						if (checkGameStorage(gameName)){
							startNewGame();
						} else {
							sendBroadcast(new Intent("intent_ingame").putExtra("intent_ingame_cmd", "intent_game_not_downloaded"));
							quitActivity();
						}
					}else {
						if (MySetting.isRemoveAds(GameRhythmActivity.this)){
							if (myDatabase.getGameRhythmItem(gameId).getLockType()!=2){
								if (checkGameStorage(gameName)){
									startNewGame();
								} else {
									sendBroadcast(new Intent("intent_ingame").putExtra("intent_ingame_cmd", "intent_game_not_downloaded"));
									quitActivity();
								}
							} else {
								sendBroadcast(new Intent("intent_ingame").putExtra("intent_ingame_cmd", "intent_game_not_unlocked"));
								quitActivity();
							}
						}else {
							if (myDatabase.getGameRhythmItem(gameId).getLockType()==0){
								if (checkGameStorage(gameName)){
									startNewGame();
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
		llHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogGameComplete.dismiss();
				for (int i = 0; i < listAnim.size(); i++)
					listAnim.get(i).cancelAnimation();
				listAnim.clear();
				quitActivity();
			}
		});
		// The progress timer is stopped here as well, since completion can also be reached without
		// the song's completion callback.
		if (progressTimer != null)progressTimer.cancel();
		dialogGameComplete.setCanceledOnTouchOutside(false);
		dialogGameComplete.setCancelable(false);
		dialogGameComplete.setContentView(pauseView);
		dialogGameComplete.show();
		// Set last, so a later onPause skips freezing and does not bring up the pause dialog over
		// the result dialog.
		isGameComplete=true;
	}

	/**
	 * Starts the next level right away, without a count-in; resetGame loads its chart and song.
	 */
	private void startNewGame() {
		final TextView tv=findViewById(R.id.text_countdown);
		pausable=true;
		gameClickable = true;
		tv.setVisibility(View.GONE);
		resetGame();
	}
	/**
	 * Returns true only if both <gameName>.json and <gameName>.wav exist in the level folder used
	 * on this API level.
	 */
	private boolean checkGameStorage(String gameName){
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
			File checkJSON=new File(rootPathQ + File.separator + gameName + File.separator + gameName + ".json");
			if (checkJSON.exists()){
				File checkBGM=new File(rootPathQ + File.separator + gameName + File.separator + gameName + ".wav");
				return checkBGM.exists();
			}else return false;
		}else {
			File checkJSON=new File(rootPath + File.separator + gameName + File.separator + gameName + ".json");
			if (checkJSON.exists()){
				File checkBGM=new File(rootPath + File.separator + gameName + File.separator + gameName + ".wav");
				return checkBGM.exists();
			}else return false;
		}
	}
	/**
	 * Shows the three rhythm_life_N icons, hides their _lose versions and restores a full life
	 * count.
	 */
	private void resetLife() {
		for (int i = 0; i < 3; i++) {
			((ImageView) this.findViewById(getResources().getIdentifier("rhythm_life_" + (i + 1) + "_lose", "id", getPackageName()))).setVisibility(View.INVISIBLE);
			((ImageView) this.findViewById(getResources().getIdentifier("rhythm_life_" + (i + 1), "id", getPackageName()))).setVisibility(View.VISIBLE);
		}
		gameMissed = 0;
		showPause=true;
		isFreeRevived=false;
	}

	private void resetScore() {
		score = 0;
		tvPoint.setText(String.valueOf(0));
	}

	/**
	 * Revives after three misses. Lives are restored, a 3, 2, 1 count-in runs, and then the sweep,
	 * live targets, spawn timer (offset by timeUtilFinish), music and progress timer restart.
	 * Below API 26, the saved sweep time is applied first so the scaler continues from where it
	 * stopped.
	 */
	public void continueAfterFail() {
		resetLife();
		continueDialog.dismiss();
		gameClickable = false;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { //update currentRunTime
			translateXAnimation.setCurrentPlayTime(scalerCurrentRuntime);
		}
		final TextView tv=findViewById(R.id.text_countdown);
		tv.setText(gameName);
		tv.setVisibility(View.VISIBLE);
		prepareTimer = new CountDownTimer(3000, 900) {
			int countdown = 3;
			@Override
			public void onTick(long millisUntilFinished) {
				tv.setText(String.valueOf(countdown));
				resumeTick.start();
				countdown--;
			}
			@Override
			public void onFinish() {
				tv.setVisibility(View.GONE);
				gameClickable = true;
				pausable=true;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					set.resume();
				} else {
					translateXAnimation.start();
					set.start();
				}
				for (LottieAnimationView d : listAnim)d.resumeAnimation();
				gamePlay(timeUtilFinish);
				readDataTimer.start();
				bgMusic.start();
				if (progressTimer != null) progressTimer.cancel();
				progressTimer = getProgressTimer();
				progressTimer.start();
			}
		}.start();
	}
	/**
	 * Runs after every miss. The first gameMissed life icons are switched to their lost version,
	 * e.g. gameMissed 2 changes icons 1 and 2. At exactly 3 misses the round is frozen, the high
	 * score is saved, and the continue dialog opens; misses beyond 3 return at once.
	 */
	private void gameFail() {
		if (gameMissed > 3) return;
		for (int i=0; i < gameMissed; i++){
			ImageView tmpLoseBar = findViewById(getResources().getIdentifier("rhythm_life_" + (i + 1) + "_lose", "id", getPackageName()));
			if (tmpLoseBar.getVisibility() == View.INVISIBLE) {
				tmpLoseBar.setVisibility(View.VISIBLE);
			}
			tmpLoseBar = findViewById(getResources().getIdentifier("rhythm_life_" + (i + 1), "id", getPackageName()));
			if (tmpLoseBar.getVisibility() == View.VISIBLE) {
				tmpLoseBar.setVisibility(View.INVISIBLE);
			}
		}
		if (gameMissed==3){
			isLoadAds = false;
			saveContentState();
			long HIGH_BEST=myDatabase.getHighScoreGameRhythmItem(gameId);
			if (HIGH_BEST<score){
				myDatabase.setHighScoreGameRhythmItem(gameId, score);
			}

			continueDialog = new Dialog(this);
			continueDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_game_fail_continue, null);
			continueDialog.setContentView(contentView);
			ImageView ivAd = (ImageView) contentView.findViewById(R.id.game_continue_watch_ad);
			LinearLayout llGem = (LinearLayout) contentView.findViewById(R.id.game_continue_gem);
			final LinearLayout llToShop = (LinearLayout) contentView.findViewById(R.id.game_continue_to_shop);
			final TextView tvToShop = (TextView) contentView.findViewById(R.id.text_to_shop);
			LinearLayout llVip = (LinearLayout) contentView.findViewById(R.id.game_continue_vip_layout);
			FrameLayout llAds = (FrameLayout) contentView.findViewById(R.id.game_continue_ads_layout);
			// VIP players see the free revive until they have used it in this run; other players
			// see the ad option unless they have already watched one.
			if (MySetting.isVip(GameRhythmActivity.this)) {
				if (!isFreeRevived) llVip.setVisibility(View.VISIBLE);
				else llVip.setVisibility(View.GONE);
				llAds.setVisibility(View.GONE);
			} else {
				llVip.setVisibility(View.GONE);
				if (isWatchAds)llAds.setVisibility(View.GONE);
				else llAds.setVisibility(View.VISIBLE);
			}
			TextView tvCancel = (TextView) contentView.findViewById(R.id.game_continue_cancel);

			llToShop.setVisibility(View.GONE);
			tvToShop.setVisibility(View.GONE);

			llVip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					continueAfterFail();
					// Set after continueAfterFail, because resetLife inside it clears
					// isFreeRevived; the reverse order would leave the flag false.
					isFreeRevived = true;
				}
			});
			tvCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					continueDialog.dismiss();
					// thoat game ra ngoai
					final Dialog dialog_end = new Dialog(GameRhythmActivity.this);
					dialog_end.requestWindowFeature(Window.FEATURE_NO_TITLE);
					View end_game_view = LayoutInflater.from(GameRhythmActivity.this).inflate(R.layout.dialog_game_fail_end, null);
					DonutProgress dpGameFail = (DonutProgress) end_game_view.findViewById(R.id.game_fail_progress);
					dpGameFail.setMax(totalScore);

					// Integer percentage: e.g. 730 * 100 / 2000 gives 36.
					dpGameFail.setText(String.valueOf(score * 100 / totalScore));
					dpGameFail.setProgress(score);
					dialog_end.setContentView(end_game_view);
					LinearLayout game_end_retry = (LinearLayout) end_game_view.findViewById(R.id.game_fail_retry);
					LinearLayout game_end_list = (LinearLayout) end_game_view.findViewById(R.id.game_fail_list);
					game_end_list.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog_end.dismiss();
							for (int i = 0; i < listAnim.size(); i++)
								listAnim.get(i).cancelAnimation();
							listAnim.clear();
							quitActivity();
						}
					});
					game_end_retry.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							for (LottieAnimationView d : listAnim)
								d.cancelAnimation();
							listAnim.clear();
							resetObject();
							resetLife();
							resetScore();
							resetGame();
							dialog_end.dismiss();
						}
					});
					dialog_end.setCancelable(false);
					dialog_end.setCanceledOnTouchOutside(false);
					dialog_end.show();
				}
			});
			ivAd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Ads.loadContinueGameRewardVideo(GameRhythmActivity.this, getString(R.string.VIDEO_G), GameRhythmActivity.this);
				}
			});

		llGem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A revive costs 3 gems: with 5 gems, 2 remain and play resumes; with 2 gems, the
				// gem button is hidden and the shop link is shown.
				if (MySetting.getGem(GameRhythmActivity.this) - 3 >= 0) {
					MySetting.setGem(GameRhythmActivity.this, MySetting.getGem(GameRhythmActivity.this) - 3);
					continueAfterFail();
				} else {
					llToShop.setVisibility(View.VISIBLE);
					llGem.setVisibility(View.GONE);
				 	tvToShop.setVisibility(View.VISIBLE);
				}
			}
		});
		llToShop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPause=false;
				startActivity(new Intent(GameRhythmActivity.this, ShopActivity.class).putExtra("intent_show_ads", false));
			}
		});
		continueDialog.setCancelable(false);
		continueDialog.setCanceledOnTouchOutside(false);
		continueDialog.show();
		readDataTimer.cancel();
		}
	}
	/**
	 * Rebuilds the spawn timer. It lasts the song duration and ticks every 1 ms. runTime is the
	 * time elapsed since this timer started plus the runTime offset. Each tick spawns at most one
	 * target: the next node, once runTime has reached that node's time. Nodes that share a time
	 * therefore appear on successive ticks.
	 */
	private void gamePlay(long runTime){
		pause.setEnabled(true);
		if (readDataTimer!=null)  readDataTimer.cancel();
		if (gameContentList == null || gameContentList.isEmpty())return;
		readDataTimer = new CountDownTimer(bgMusic.getDuration(), 1) {
			// Starts from currentGameNode so a rebuilt timer does not spawn nodes again.
			private int nodeIndex = currentGameNode;
			@Override
			public void onTick(long millisUntilFinished) {
				// Example: duration 180000, millisUntilFinished 170000, offset 0 gives runTime
				// 10000.
				GameRhythmActivity.this.runTime=bgMusic.getDuration()-millisUntilFinished+runTime;
				timeUtilFinish=GameRhythmActivity.this.runTime;
				if (gameContentList.size() > nodeIndex) {
					int i = 0;
					while (i < 50) {
						if (GameRhythmActivity.this.runTime >= gameContentList.get(nodeIndex).getTimes() + i) {
							final int stringNo = gameContentList.get(nodeIndex).getString();
							final FrameLayout fr = (FrameLayout) findViewById(getStringId(stringNo));
							// The target is a square as tall as its string row.
							final int scaleSize = fr.getHeight();
							final LottieAnimationView animationView = new LottieAnimationView(GameRhythmActivity.this);
							animationView.setImageAssetsFolder("lottie/effect_rhythm/images");
							animationView.setAnimation("lottie/effect_rhythm/data.json");
							animationView.setLayoutParams(new LinearLayout.LayoutParams(scaleSize, scaleSize));
							// The target is added to listAnim on its first frame, so pause and
							// resume reach it only once it is playing.
							animationView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								boolean isFirst = true;
								@Override
								public void onAnimationUpdate(ValueAnimator animation) {
									if (isFirst) {
										listAnim.add(animationView);
										isFirst = false;
									}
								}
							});
							animationView.addAnimatorListener(new Animator.AnimatorListener() {
								@Override
								public void onAnimationStart(Animator animation) {
								}
								// A target that plays to its end without a tap is removed from
								// listAnim and counted as a miss.
								@Override
								public void onAnimationEnd(Animator animation) {
									listAnim.remove(animationView);
									animationView.setVisibility(View.GONE);
									gameMissed++;
									gameFail(); // called when miss

								}
								@Override
								public void onAnimationCancel(Animator animation) {
									animationView.setVisibility(View.GONE);
								}
								@Override
								public void onAnimationRepeat(Animator animation) {

								}
							});
							// A touch-down on a target while taps are allowed shakes its string,
							// scores it and cancels the target. Progress below 0.8 earns 25 points
							// and later taps earn 50, so a tap at 0.9 adds 50.
							animationView.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									if (gameClickable)
										if (event.getAction() == MotionEvent.ACTION_DOWN) {
											int strId = getResources().getIdentifier("string_" + stringNo, "id", getPackageName());
											final LinearLayout lncord = (LinearLayout) findViewById(strId);

											// A 1 ms shake that repeats once in reverse;
											// getStrAnimation then continues it with a smaller
											// amplitude.
											Animation str_anim = new TranslateAnimation(0, 0, -ANIMATION_DELTA, ANIMATION_DELTA);
											str_anim.setRepeatCount(1);
											str_anim.setDuration(1);
											str_anim.setRepeatMode(Animation.REVERSE);
											lncord.startAnimation(str_anim);
											str_anim.setAnimationListener(new Animation.AnimationListener() {
												@Override
												public void onAnimationStart(Animation animation) {

												}

												@Override
												public void onAnimationEnd(Animation animation) {
													if (ANIMATION_DELTA > 0) {
														getStrAnimation((float) (ANIMATION_DELTA - 0.2), lncord);
													}
												}

												@Override
												public void onAnimationRepeat(Animation animation) {

												}
											});
											if (animationView.getProgress() < 0.80f) {
												setPoint(25);
											} else {
												setPoint(50);
											}
											animationView.cancelAnimation();
											listAnim.remove(animationView);
									}
									return true;
								}
							});
							// The target is placed 1500 ms of sweep travel ahead of the scaler, in
							// its current direction.
							if (isReverse) {
								float targetX = scalerPosition - (scalerVelocity * 1500);
								// The new view is not laid out yet, so getWidth is 0 and this
								// checks targetX < 0. Example: position 200 at 0.3 px/ms gives
								// -250, which becomes 250.
								if (targetX - animationView.getWidth() < 0)
									targetX = -targetX;
								animationView.setX(targetX);
							} else {
								float targetX = scalerPosition + (scalerVelocity * 1500);
								// Example: position 800 at 0.3 px/ms gives 1250 in a 1200 px area.
								// With a 100 px target and a 50 px scaler, the target is set to
								// 1200 - (1250 + 100 + 50 - 1200) = 1000.
								if (targetX > play_area.getWidth()) {
									targetX = play_area.getWidth() - (targetX + animationView.getLayoutParams().width + scaler.getLayoutParams().width - play_area.getWidth());
								} else if (targetX + animationView.getLayoutParams().width > play_area.getWidth()) {
									targetX = scalerPosition + (scalerVelocity * 1500) - animationView.getLayoutParams().width;
								}
								animationView.setX(targetX);
							}
							animationView.playAnimation();
							fr.addView(animationView);
							int findex = 0;
							while (findex < fr.getChildCount()) {
								fr.getChildAt(findex).bringToFront();
								findex += 1;
							}
							// Advances the node and stores it, so a rebuilt timer resumes from the
							// next node.
							nodeIndex += 1;
							currentGameNode = nodeIndex;
							return;
						}
						i++;
					}
				}
			}

			@Override
			public void onFinish() {
				cancel();
			}
		};
	}
	/**
	 * Binds the views used throughout the round; the six string rows are string_1 to string_6.
	 */
	private void initView() {
		layout_strings = (LinearLayout) this.findViewById(R.id.cover);
		play_area = (LinearLayout) this.findViewById(R.id.rhythm_game_area);
		frGame = (LinearLayout) this.findViewById(R.id.rythm_layout_game);
		pause = (ImageView) this.findViewById(R.id.rhythm_pause);
		tvPoint = (TextView) this.findViewById(R.id.rhythm_point);
		bgmProgress = (ProgressBar) this.findViewById(R.id.chord_progress);
		scaler = (ImageView) findViewById(R.id.rythm_scaler);

		lnStr1 = (LinearLayout) findViewById(R.id.string_1);
		lnStr2 = (LinearLayout) findViewById(R.id.string_2);
		lnStr3 = (LinearLayout) findViewById(R.id.string_3);
		lnStr4 = (LinearLayout) findViewById(R.id.string_4);
		lnStr5 = (LinearLayout) findViewById(R.id.string_5);
		lnStr6 = (LinearLayout) findViewById(R.id.string_6);
	}

	private void setPoint(int point) {
		score += point;
		tvPoint.setText(String.valueOf(score));
	}

	/**
	 * Builds a 1 ms shake of ±delta that repeats once in reverse and also sets it on the view.
	 * When it ends, another shake follows with delta 0.2 smaller, as long as delta is above 0, so
	 * a shake starting at 4 runs about twenty steps.
	 */
	private Animation getStrAnimation(float delta, final LinearLayout string) {
		Animation cord_animate = new TranslateAnimation(0, 0, -delta, delta);
		cord_animate.setRepeatCount(1);
		cord_animate.setDuration(1);
		cord_animate.setRepeatMode(Animation.REVERSE);
		string.setAnimation(cord_animate);
		cord_animate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (delta > 0) {
					getStrAnimation((float) (delta - 0.2), string);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		return cord_animate;
	}

	/**
	 * Resolves the target row game_string_N from a chart string number at runtime.
	 */
	private int getStringId(int string) {
		return getResources().getIdentifier("game_string_" + string, "id", getPackageName());
	}

	/**
	 * Maps a touch's Y position to a string row, using bands of height range from the top: the top
	 * band shakes lnStr6 and the bottom band shakes lnStr1. Example: with range 100, y = 250 falls
	 * in the third band and shakes lnStr4.
	 */
	private void setGestureDetector() {
		mDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (e2.getY() <= range) {
					if (touch6)
						lnStr6.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr6));
				} else if (e2.getY() <= range * 2) {
					if (touch5)
					lnStr5.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr5));
				} else if (e2.getY() <= range * 3) {
					if (touch4)
					lnStr4.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr4));
				} else if (e2.getY() <= range * 4) {
					if (touch3)
					lnStr3.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr3));
				} else if (e2.getY() <= range * 5) {
					if (touch2)
					lnStr2.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr2));
				} else if (e2.getY() <= range * 6) {
					if (touch1)
					lnStr1.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr1));
				}
				return true;
			}

			@Override
			public boolean onDown(MotionEvent event) {
				if (event.getY() <= range * 1) {
					lnStr6.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr6));
				} else if (event.getY() <= range * 2) {
					lnStr5.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr5));
				} else if (event.getY() <= range * 3) {
					lnStr4.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr4));
				} else if (event.getY() <= range * 4) {
					lnStr3.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr3));
				} else if (event.getY() <= range * 5) {
					lnStr2.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr2));
				} else if (event.getY() <= range * 6) {
					lnStr1.startAnimation(getStrAnimation(ANIMATION_DELTA, lnStr1));
				}
				return true;
			}
		});
	}

	private void drawString(){
		//draw string
		LayoutInflater inflater = LayoutInflater.from(this);
		// The tile count is the window width divided by the negated layout width of solo_ex_cord_6
		// in activity_play_solo_acoustic; that many cord images are added to each row.
		int tileCount=((MySetting.getWindowWidth(this))/-((ImageView) inflater.inflate(R.layout.activity_play_solo_acoustic, null).findViewById(R.id.solo_ex_cord_6)).getLayoutParams().width);
		for (int i = 0; i < tileCount; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.cord_6);
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
			lnStr6.addView(imageView);

			imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.cord_5);
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
			lnStr5.addView(imageView);

			imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.cord_4);
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
			lnStr4.addView(imageView);

			imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.cord_3);
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
			lnStr3.addView(imageView);

			imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.cord_2);
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
			lnStr2.addView(imageView);

			imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.cord_1);
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
			lnStr1.addView(imageView);

		}
	}

    /**
     * Reads the level's .json in 100-character chunks; on an IOException it returns whatever was
     * read before the failure.
     */
    private String getJSONString(){
		String jsonString="";
		File file;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			file = new File(rootPathQ + File.separator + gameName + File.separator + gameName + ".json");
		}else {
			file = new File(rootPath + File.separator + gameName + File.separator + gameName + ".json");
		}
		try (FileInputStream gameInStream = new FileInputStream(file);
			 InputStreamReader gameIns = new InputStreamReader(gameInStream)) {
			char[] tmp = new char[100];
			int size;
			while ((size = gameIns.read(tmp)) > 0) {
				jsonString = jsonString + String.copyValueOf(tmp, 0, size);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	/**
	 * During a round that is neither complete nor loading an ad, the round is frozen and flagged
	 * so onResume opens the pause dialog. Before any count-in has finished, the song is stopped
	 * and released, every timer is cancelled, and the activity finishes.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (pausable){
			if (!isGameComplete && !isLoadAds){
				saveContentState();
				isOnPause=true;
			}
		} else {
			if (bgMusic!=null){
				bgMusic.stop();
				bgMusic.release();
			}
			if (readDataTimer!=null)
				readDataTimer.cancel();
			if (progressTimer!=null)
				progressTimer.cancel();
			if (prepareTimer!=null)
				prepareTimer.cancel();
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The pause dialog opens only after a real mid-round pause, and not when returning from
		// the shop.
		if (isOnPause && showPause)
			pauseGame();
		isOnPause = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bgMusic!=null){
			bgMusic.release();
		}
		if (md1!=null)md1.release();
		if (md2!=null)md2.release();
		if (md3!=null)md3.release();
		if (resumeTick!=null)resumeTick.release();
	}

	/**
	 * Stops the music, the progress timer and the sweep animators before finishing; callers cancel
	 * live targets first.
	 */
	private void quitActivity(){
		if (bgMusic!=null && bgMusic.isPlaying()){
			bgMusic.stop();
		}
		if (progressTimer!=null) progressTimer.cancel();
		if(translateXAnimation!=null)translateXAnimation.cancel();
		if(set!=null)set.cancel();
		if(translateYAnimation!=null)translateYAnimation.cancel();
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back pauses the round instead of leaving; during a count-in it does nothing, since super
		// is never called.
		if (pausable){
			saveContentState();
			pauseGame();
		}
	}
}
