/*
 * Builds the app's home screen and routes the user from it to the play, game, training, shop,
 * recording and guitar-selection screens. onCreate first opens the database and merges any stored
 * JSON song updates into the train, chord-game and rhythm-game tables. It then binds views, wires
 * listeners, starts billing and the native, interstitial and rewarded ads, and fills in the
 * profile header and rank. Menu clicks either start a screen directly or request permissions
 * first, parking the target in intentIndicator until onRequestPermissionsResult launches it. Back
 * presses show an interstitial and then an exit or rating panel whose buttons move to
 * ExitActivity. Interstitials try Google first and fall back to Facebook on a load failure.
 */
package com.melsator.virtual.instruments.guitar.view.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.asksira.bsimagepicker.BSImagePicker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;
import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.ads.Ads;
import com.melsator.virtual.instruments.guitar.dataset.Helper;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.dataset.MyUtils;
import com.melsator.virtual.instruments.guitar.model.database.MyDatabase;
import com.melsator.virtual.instruments.guitar.model.object.GameUpdate.GameUpdate;
import com.melsator.virtual.instruments.guitar.model.object.ItemGameSong;
import com.melsator.virtual.instruments.guitar.view.activity.changeguitar.ChangeGuitarActivity;
import com.melsator.virtual.instruments.guitar.view.activity.chordfinder.ChordFinderActivity;
import com.melsator.virtual.instruments.guitar.view.activity.gamechord.MenuGameActivity;
import com.melsator.virtual.instruments.guitar.view.activity.playchord.PlayChordActivity;
import com.melsator.virtual.instruments.guitar.view.activity.playsolo.PlaySoloActivity;
import com.melsator.virtual.instruments.guitar.view.activity.record.RecordStorageActivity;
import com.melsator.virtual.instruments.guitar.view.activity.shop.ShopActivity;
import com.melsator.virtual.instruments.guitar.view.activity.train.MenuTrainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Serves as the click listener for every menu view, the callback target of the avatar image picker
 * and the handler for billing events, so all three kinds of result come back into this activity.
 */
public class MainActivity extends AppCompatActivity implements
        View.OnClickListener, BSImagePicker.OnSingleImageSelectedListener, BillingProcessor.IBillingHandler {
    private CardView chord_mode, solo_mode, game_mode, train_mode, chord_finder, storage_mode,  more_app ;
    private Button btnEditProfile;
    private TextView tvUsername, tvGem, tvRank;
    private LinearLayout lnShop;
    private LinearLayout lnExitApp, lnRateApp, lnDialogExitApp, lnChangeGuitar, lnGem, lnRemoveAds;
    private ImageView imgStar1, imgStar2, imgStar3, imgStar4, imgStar5, ivScrollBot;
    /**
     * Holds the avatar view of the profile dialog that is currently open; it is set only by
     * openImageLoader and then drawn into by onSingleImageSelected.
     */
    private ImageView avaUser, ivGender;
    private TextView tvYesExitApp, tvCancelExitApp, tvYesExitRateApp, tvCancelExitRateApp;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so it lives exactly as long
     * as this activity.
     */
    private BroadcastReceiver receiver;
    private TextView tvCurrentGuitar;
    /**
     * Facebook fallback interstitial, created only after the Google interstitial fails to load and
     * recreated on each such failure.
     */
    private InterstitialAd fbInterstitialAd = null;
    /**
     * Primary interstitial; showInterstitial prefers it over the Facebook one whenever both are
     * loaded.
     */
    private com.google.android.gms.ads.InterstitialAd ggInterstitialAd = null;
    /**
     * Intent stored by showInterstitial and started by startInterFlowActivity.
     */
    private Intent targetIntent = null;
    /**
     * Lets a Facebook load error schedule one delayed Google retry; once cleared it is never set
     * back to true.
     */
    private boolean loadAdFirstTime = true;
    /**
     * Set at the very end of onCreate so onResume only touches views and the database once they
     * have been initialised.
     */
    private boolean isCreated = false;
    /**
     * Screen to open once a permission request succeeds; the game and storage menu items set it
     * just before they request permissions.
     */
    private Intent intentIndicator;
    /**
     * Gates only the three-star listener, so that star acts on the first tap for each instance of
     * this activity.
     */
    private boolean clickable = true;
    /**
     * Static screen size written in onCreate, readable by other classes once this activity has
     * been created.
     */
    public static int WINDOW_WIDTH, WINDOW_HEIGHT;
    private ImageView ivDailyGift, ivAvatar;
    /**
     * Today's gift count, refreshed by checkGiftCount in onResume and compared against 5 when the
     * user confirms the daily-gift dialog.
     */
    private int giftCount;
    private MyDatabase myDatabase;
    private NestedScrollView scrollView;
    /**
     * True while the scroll view is at its bottom; the scroll listener keeps it current and the
     * arrow button reads it to choose the scroll direction.
     */
    private boolean isScrollBot;
    /**
     * Set when a new avatar is picked in the profile dialog, so Save knows to redraw the
     * main-screen avatar; Save clears it again.
     */
    private boolean isAvaChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Both sizes are static, so they are overwritten every time this activity is created.
        WINDOW_WIDTH = MySetting.getWindowWidth(this);
        WINDOW_HEIGHT = MySetting.getWindowHeight(this);
        // The database is opened before the three check calls because they query and insert rows,
        // and before setRank, which reads all three tables.
        myDatabase = MyDatabase.getInstance(this);
        myDatabase.open();
        // The merges run before setRank so that newly inserted songs are included in the rank
        // total.
        checkGameChordData();
        checkGameRhythmData();
        checkTrainData();

        // initView must run before initExitDialog because initExitDialog attaches listeners to
        // exit-panel views that initView looks up.
        initView();
        initExitDialog();
        // The processor is a final local captured by the remove-ads listener below; purchase
        // results come back through the IBillingHandler methods of this class.
        final BillingProcessor billingProcessor = BillingProcessor.newBillingProcessor(this, getString(R.string.BASE64), this);
        billingProcessor.initialize();
        // remove ads
        lnRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billingProcessor.purchase(MainActivity.this, getString(R.string.ID_REMOVE_ADS));
            }
        });
        // native ads
        Ads.initNativeGgFb((LinearLayout) findViewById(R.id.lnNative), this, true);
        Ads.initNativeGgFb((LinearLayout) findViewById(R.id.lnNative2), this, true);
        Ads.initNativeGgFb((LinearLayout) findViewById(R.id.lnNative1), this, true);

        // initialize interstitial
        initInterstitialAd();

        // init rewarded video ads
        Ads.loadRewardedVideoExitApp(this, getString(R.string.VIDEO_G));

        // update UI
        initSharedPref();
        // setStartUpItem shows the last saved rank, and setRank then recomputes it from the
        // current scores and overwrites both the label and the stored value.
        setStartUpItem();
        setRank();

        // Content is at the bottom when its bottom edge fits in the visible window: with a child
        // bottom of 2000, a height of 800 and scrollY 1200, 2000 <= 2000 holds and the arrow turns
        // 180 degrees to point up.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                isScrollBot = scrollView.getChildAt(0).getBottom() <= (scrollView.getHeight() + scrollView.getScrollY());
                if (isScrollBot) {
                    ivScrollBot.setRotation(180);
                } else {
                    ivScrollBot.setRotation(0);
                }
            }
        });
        // Jumps to the bottom unless already there, in which case it jumps back to the top,
        // matching the arrow's rotation.
        ivScrollBot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isScrollBot) {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                } else {
                    scrollView.fullScroll(View.FOCUS_UP);
                }
            }
        });
        // All of these views share onClick, which tells them apart by view id.
        ivDailyGift.setOnClickListener(this);
        lnGem.setOnClickListener(this);
        chord_mode.setOnClickListener(this);
        solo_mode.setOnClickListener(this);
        lnShop.setOnClickListener(this);
        game_mode.setOnClickListener(this);
        train_mode.setOnClickListener(this);
        chord_finder.setOnClickListener(this);
        storage_mode.setOnClickListener(this);
        lnChangeGuitar.setOnClickListener(this);
        btnEditProfile.setOnClickListener(this);
        more_app.setOnClickListener(this);
        // These listeners were already set in initView and initExitDialog; setOnClickListener
        // replaces earlier listeners, so this last assignment is the one that takes effect, and
        // both Yes buttons lead to startExitActivity.
        lnDialogExitApp.setVisibility(View.GONE);
        lnDialogExitApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lnDialogExitApp.setVisibility(View.GONE);
            }
        });
        tvCancelExitApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lnDialogExitApp.setVisibility(View.GONE);
            }
        });
        tvCancelExitRateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lnDialogExitApp.setVisibility(View.GONE);
            }
        });
        tvYesExitRateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExitActivity();
            }
        });
        tvYesExitApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExitActivity();
            }
        });


        // init a broadcast for showing vip dialog
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Ads.showVipDialog();
            }
        };
        registerReceiver(receiver, new IntentFilter("intent_show_vip"));

        isCreated = true;
    }

    /**
     * Rank is the share, in percent, of the stored level maximum score reached by the sum of high
     * scores over all train, chord-game and rhythm-game items. For example, 300 points out of a
     * maximum of 1000 gives 30, which falls in the skilled band.
     */
    private void setRank() {
        myDatabase.open();
        List<ItemGameSong> listTrain = new ArrayList<>();
        List<ItemGameSong> listGameChord = new ArrayList<>();
        List<ItemGameSong> listGameRhythm = new ArrayList<>();
        List<ItemGameSong> list = new ArrayList<>();
        listTrain.addAll(myDatabase.getAllTrainItem());
        listGameChord.addAll(myDatabase.getAllGameChordItem());
        listGameRhythm.addAll(myDatabase.getAllGameRhythmItem());
        list.addAll(listTrain);
        list.addAll(listGameChord);
        list.addAll(listGameRhythm);
        // A stored maximum of 0 leaves rank at 0 below, which yields the beginner label without
        // dividing by zero.
        long maxScore = MySetting.getLevelMaxScore(MainActivity.this) != 0 ?
                MySetting.getLevelMaxScore(MainActivity.this) : 0;
        long myScore = 0;
        for (ItemGameSong i : list) {
            myScore += i.getHighScore();
        }
        int rank = 0;
        if (maxScore > 0) {
            // Multiplying by 1f makes this a float division, and the cast truncates: 249 out of
            // 1000 gives 24.9, then 24, which is still beginner.
            rank = (int) ((myScore * 1f * 100) / maxScore);
        }
        if (rank < 25) {
            tvRank.setText(getString(R.string.beginner));
        } else if (rank < 50) {
            tvRank.setText(getString(R.string.skilled));
        } else if (rank < 80) {
            tvRank.setText(getString(R.string.professional));
        } else {
            tvRank.setText(getString(R.string.master));
        }
        // The label text is persisted so that setStartUpItem and the profile dialog can show the
        // rank without recomputing it.
        MySetting.setRank(this, tvRank.getText().toString());
    }

    /**
     * Returns true when every permission is already granted; otherwise it requests them with
     * request code 1 and returns false, and the outcome arrives in onRequestPermissionsResult.
     */
    private boolean checkPermission(String[] permissions) {
        if (!Helper.hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 1);
            return false;
        }
        return true;
    }

    /**
     * The request code is ignored, so every request shares this handler. Success is judged by
     * asking Helper whether the permissions are granted now, rather than by reading grantResults
     * one by one.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (grantResults.length > 0 && Helper.hasPermissions(this, permissions)) {
            // The game and storage menu items set intentIndicator just before they request
            // permissions, so the screen opens only once access is granted.
            if(intentIndicator != null){
                startActivity(intentIndicator);
            }
        } else {
            // && binds tighter than ?:, so this reads (API 23 or later and at least one
            // permission) ? rationale for the first permission : false; a true result means the
            // user refused but may be asked again.
            boolean showRationale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && permissions.length > 0 ? shouldShowRequestPermissionRationale(permissions[0])
                    : false;
            if (showRationale) {
                Toast.makeText(this, getString(R.string.you_have_denied_the_permission), Toast.LENGTH_SHORT).show();
            } else {
                // Reached when no rationale applies, for example after a refusal with "don't ask
                // again", and shows a dialog instead of a toast.
                showDeniedPermission();
            }
        }
    }

    /**
     * Merges the chord-game update JSON kept in settings into the chord-game table, inserting only
     * items whose id is not already in the table, so existing rows are never overwritten. The
     * stored string is not cleared, so the merge repeats on each create and skips ids it inserted
     * earlier. An empty string skips the whole step. If the update repeats an id that is missing
     * from the table, each copy is inserted, because ids are compared only against the table as
     * read before the loop.
     */
    private void checkGameChordData() {
        String dataGame = MySetting.getDataGameChordUpdate(this);
        if (!dataGame.equals("")) {
            Gson gson = new Gson();
            GameUpdate gameUpdate = gson.fromJson(dataGame, GameUpdate.class);
            List<ItemGameSong> list = myDatabase.getAllGameChordItem();
            boolean isExist;
            List<ItemGameSong> listNew = new ArrayList<>();
            // A nested linear scan by id, so the cost grows with update size times table size.
            for (int i = 0; i < gameUpdate.getItemUpdate().size(); i++) {
                isExist = false;
                for (int j = 0; j < list.size(); j++) {
                    if (gameUpdate.getItemUpdate().get(i).getId() == list.get(j).getId()) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    // New items take every field from the update except the fifth constructor
                    // argument, which is always 0.
                    listNew.add(new ItemGameSong(
                            gameUpdate.getItemUpdate().get(i).getId(),
                            gameUpdate.getItemUpdate().get(i).getName(),
                            gameUpdate.getItemUpdate().get(i).getDescription(),
                            gameUpdate.getItemUpdate().get(i).getLevel(),
                            0,
                            gameUpdate.getItemUpdate().get(i).getLock(),
                            gameUpdate.getItemUpdate().get(i).getLinkJson(),
                            gameUpdate.getItemUpdate().get(i).getLinkMusic()
                    ));
                }
            }
            // Inserts are deferred until the scan is finished, so the table list being searched
            // does not change during the loop.
            for (int i = 0; i < listNew.size(); i++) {
                myDatabase.setGameChordItem(listNew.get(i));
            }
        }
    }

    /**
     * Does the same id-based merge as checkGameChordData, reading the rhythm update string and
     * writing to the rhythm-game table.
     */
    private void checkGameRhythmData() {
        String dataGame = MySetting.getDataGameRhythmUpdate(this);
        if (!dataGame.equals("")) {
            Gson gson = new Gson();
            GameUpdate gameUpdate = gson.fromJson(dataGame, GameUpdate.class);
            List<ItemGameSong> list = myDatabase.getAllGameRhythmItem();
            boolean isExist;
            List<ItemGameSong> listNew = new ArrayList<>();
            for (int i = 0; i < gameUpdate.getItemUpdate().size(); i++) {
                isExist = false;
                for (int j = 0; j < list.size(); j++) {
                    if (gameUpdate.getItemUpdate().get(i).getId() == list.get(j).getId()) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    listNew.add(new ItemGameSong(
                            gameUpdate.getItemUpdate().get(i).getId(),
                            gameUpdate.getItemUpdate().get(i).getName(),
                            gameUpdate.getItemUpdate().get(i).getDescription(),
                            gameUpdate.getItemUpdate().get(i).getLevel(),
                            0,
                            gameUpdate.getItemUpdate().get(i).getLock(),
                            gameUpdate.getItemUpdate().get(i).getLinkJson(),
                            gameUpdate.getItemUpdate().get(i).getLinkMusic()
                    ));
                }
            }
            for (int i = 0; i < listNew.size(); i++) {
                myDatabase.setGameRhythmItem(listNew.get(i));
            }
        }
    }

    /**
     * Does the same id-based merge again, reading the training update string and writing to the
     * train table.
     */
    private void checkTrainData() {
        String dataTrain = MySetting.getDataTrainUpdate(this);
        if (!dataTrain.equals("")) {
            Gson gson = new Gson();
            GameUpdate gameUpdate = gson.fromJson(dataTrain, GameUpdate.class);
            List<ItemGameSong> list = myDatabase.getAllTrainItem();
            boolean isExist;
            List<ItemGameSong> listNew = new ArrayList<>();
            for (int i = 0; i < gameUpdate.getItemUpdate().size(); i++) {
                isExist = false;
                for (int j = 0; j < list.size(); j++) {
                    if (gameUpdate.getItemUpdate().get(i).getId() == list.get(j).getId()) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    listNew.add(new ItemGameSong(
                            gameUpdate.getItemUpdate().get(i).getId(),
                            gameUpdate.getItemUpdate().get(i).getName(),
                            gameUpdate.getItemUpdate().get(i).getDescription(),
                            gameUpdate.getItemUpdate().get(i).getLevel(),
                            0,
                            gameUpdate.getItemUpdate().get(i).getLock(),
                            gameUpdate.getItemUpdate().get(i).getLinkJson(),
                            gameUpdate.getItemUpdate().get(i).getLinkMusic()));
                }
            }
            for (int i = 0; i < listNew.size(); i++) {
                myDatabase.setTrainItem(listNew.get(i));
            }
        }
    }


    /**
     * Looks up the five rating stars and wires them. Each tap stores a rating from 1 to 5 and
     * redraws the stars; 500 ms later ratings 1–3 open Helper.feedback and ratings 4–5 open this
     * app's Play Store page.
     */
    private void initExitDialog() {
        imgStar1 = (ImageView) findViewById(R.id.imgStar1Rate);
        imgStar2 = (ImageView) findViewById(R.id.imgStar2Rate);
        imgStar3 = (ImageView) findViewById(R.id.imgStar3Rate);
        imgStar4 = (ImageView) findViewById(R.id.imgStar4Rate);
        imgStar5 = (ImageView) findViewById(R.id.imgStar5Rate);

        imgStar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySetting.putRateApp(MainActivity.this, 1);
                setRateDialogStar();
                // The Handler is created on the main thread, so the delayed action runs on the UI
                // thread with the redrawn stars already on screen.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Helper.feedback(MainActivity.this);
                    }
                }, 500);
            }
        });

        imgStar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySetting.putRateApp(MainActivity.this, 2);
                setRateDialogStar();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Helper.feedback(MainActivity.this);
                    }
                }, 500);
            }
        });

        imgStar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the three-star listener checks clickable, so later taps on it are ignored
                // until the activity is created again.
                if (clickable) {
                    MySetting.putRateApp(MainActivity.this, 3);
                    setRateDialogStar();
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Helper.feedback(MainActivity.this);
                        }
                    }, 500);
                    clickable = false;
                }
            }
        });

        imgStar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySetting.putRateApp(MainActivity.this, 4);
                setRateDialogStar();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Helper.callPlayStore(MainActivity.this, getPackageName());
                    }
                }, 500);
            }
        });

        imgStar5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySetting.putRateApp(MainActivity.this, 5);
                setRateDialogStar();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Helper.callPlayStore(MainActivity.this, getPackageName());
                    }
                }, 500);
            }
        });
        // Repeats the exit-panel wiring done in initView and onCreate; the assignments made later
        // in onCreate are the ones that stay.
        lnDialogExitApp.setVisibility(View.GONE);
        lnDialogExitApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lnDialogExitApp.setVisibility(View.GONE);
            }
        });
        tvCancelExitApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lnDialogExitApp.setVisibility(View.GONE);
            }
        });
        tvCancelExitRateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lnDialogExitApp.setVisibility(View.GONE);
            }
        });
        tvYesExitRateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExitActivity();
            }
        });
        tvYesExitApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExitActivity();
            }
        });
    }

    /**
     * Fills the first N stars, where N is the stored rating; a value outside 0–5 matches no branch
     * and leaves the images as they were.
     */
    private void setRateDialogStar() {
        if (MySetting.getRateApp(this) == 0) {
            imgStar1.setImageResource(R.drawable.ic_star_un_selected);
            imgStar2.setImageResource(R.drawable.ic_star_un_selected);
            imgStar3.setImageResource(R.drawable.ic_star_un_selected);
            imgStar4.setImageResource(R.drawable.ic_star_un_selected);
            imgStar5.setImageResource(R.drawable.ic_star_un_selected);
        } else if (MySetting.getRateApp(this) == 1) {
            imgStar1.setImageResource(R.drawable.ic_star_selected);
            imgStar2.setImageResource(R.drawable.ic_star_un_selected);
            imgStar3.setImageResource(R.drawable.ic_star_un_selected);
            imgStar4.setImageResource(R.drawable.ic_star_un_selected);
            imgStar5.setImageResource(R.drawable.ic_star_un_selected);
        } else if (MySetting.getRateApp(this) == 2) {
            imgStar1.setImageResource(R.drawable.ic_star_selected);
            imgStar2.setImageResource(R.drawable.ic_star_selected);
            imgStar3.setImageResource(R.drawable.ic_star_un_selected);
            imgStar4.setImageResource(R.drawable.ic_star_un_selected);
            imgStar5.setImageResource(R.drawable.ic_star_un_selected);
        } else if (MySetting.getRateApp(this) == 3) {
            imgStar1.setImageResource(R.drawable.ic_star_selected);
            imgStar2.setImageResource(R.drawable.ic_star_selected);
            imgStar3.setImageResource(R.drawable.ic_star_selected);
            imgStar4.setImageResource(R.drawable.ic_star_un_selected);
            imgStar5.setImageResource(R.drawable.ic_star_un_selected);
        } else if (MySetting.getRateApp(this) == 4) {
            imgStar1.setImageResource(R.drawable.ic_star_selected);
            imgStar2.setImageResource(R.drawable.ic_star_selected);
            imgStar3.setImageResource(R.drawable.ic_star_selected);
            imgStar4.setImageResource(R.drawable.ic_star_selected);
            imgStar5.setImageResource(R.drawable.ic_star_un_selected);
        } else if (MySetting.getRateApp(this) == 5) {
            imgStar1.setImageResource(R.drawable.ic_star_selected);
            imgStar2.setImageResource(R.drawable.ic_star_selected);
            imgStar3.setImageResource(R.drawable.ic_star_selected);
            imgStar4.setImageResource(R.drawable.ic_star_selected);
            imgStar5.setImageResource(R.drawable.ic_star_selected);
        }
    }

    /**
     * finish removes this screen, so backing out of ExitActivity does not return to the menu.
     */
    private void startExitActivity() {
        Intent outro = new Intent(this, ExitActivity.class);
        startActivity(outro);
        finish();
    }

    /**
     * Applies each saved profile field only when it is non-empty, so fields never saved keep their
     * layout defaults. Gender is matched case-insensitively against the localized male and female
     * strings, and anything else shows the others icon.
     */
    private void setStartUpItem() {
        if (!MySetting.getAvatar(this).equals("")) {
            Glide.with(this)
                    .load(MySetting.getAvatar(this))
                    .centerCrop()
                    .transform(new CircleCrop())
                    .placeholder(R.drawable.avatar)
                    .into(ivAvatar);
            // The background is cleared only when an avatar image is loaded.
            ivAvatar.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        }
        if (!MySetting.getUsername(this).equals("")) {
            tvUsername.setText(MySetting.getUsername(this));
        }
        if (!MySetting.getRank(this).equals("")) {
            tvRank.setText(MySetting.getRank(this));
        }
        if (!MySetting.getGender(this).equals("")) {
            if (MySetting.getGender(this).toUpperCase().equals(getString(R.string.male).toUpperCase())) {
                ivGender.setImageDrawable(getResources().getDrawable(R.drawable.gender_male));
            } else if (MySetting.getGender(this).toUpperCase().equals(getString(R.string.female).toUpperCase())) {
                ivGender.setImageDrawable(getResources().getDrawable(R.drawable.gender_female));
            } else {
                ivGender.setImageDrawable(getResources().getDrawable(R.drawable.gender_others));
            }
        }
    }

    /**
     * Writes eight default codes into chord slots 0 to 7, in list order, but only into slots that
     * still hold -1. Slots the user has already set are kept, and any slot at index 8 or above is
     * left alone. For example, if slot 2 reads -1 it becomes 1355.
     */
    private void initSharedPref() {
        List<Integer> listCode = new ArrayList<>();
        listCode.add(1);
        listCode.add(1051);
        listCode.add(1355);
        listCode.add(751);
        listCode.add(605);
        listCode.add(301);
        listCode.add(305);
        listCode.add(755);

        for (int i = 0; i < MyUtils.MAX_CHORD; i++) {
            if (MySetting.getChord(this, i) == -1 && i < listCode.size()) {
                MySetting.setChord(this, i, listCode.get(i));
            }
        }
    }

    private void initView() {
        // A failure in the exit-panel lookups is printed and swallowed, so the remaining lookups
        // below still run.
        try {
            lnDialogExitApp = (LinearLayout) findViewById(R.id.lnDialogExitApp);
            lnExitApp = (LinearLayout) findViewById(R.id.lnExitApp);
            lnRateApp = (LinearLayout) findViewById(R.id.lnRateApp);
            tvYesExitApp = (TextView) findViewById(R.id.tvYesExitApp);
            tvCancelExitApp = (TextView) findViewById(R.id.tvCancelExitApp);
            tvCancelExitRateApp = (TextView) findViewById(R.id.tvCancelExitRateApp);
            tvYesExitRateApp = (TextView) findViewById(R.id.tvYesExitRateApp);
            lnDialogExitApp.setVisibility(View.GONE);
            lnDialogExitApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lnDialogExitApp.setVisibility(View.GONE);
                }
            });
            tvCancelExitApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lnDialogExitApp.setVisibility(View.GONE);
                }
            });
            tvYesExitApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This finish listener is replaced in onCreate by one that calls
                    // startExitActivity.
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvCurrentGuitar = (TextView) findViewById(R.id.tv_main_current_guitar);
        lnGem = (LinearLayout) findViewById(R.id.iv_main_add_gem);
        ivDailyGift = (ImageView) findViewById(R.id.iv_main_daily_gift);
        scrollView = (NestedScrollView) findViewById(R.id.scroll_main);
        ivScrollBot = (ImageView) findViewById(R.id.iv_scroll_bottom);
        chord_mode = (CardView) findViewById(R.id.menu_chord_mode);
        solo_mode = (CardView) findViewById(R.id.menu_solo_mode);
        game_mode = (CardView) findViewById(R.id.menu_game_mode);
        train_mode = (CardView) findViewById(R.id.menu_train_mode);
        chord_finder = (CardView) findViewById(R.id.menu_chord_finder_mode);
        storage_mode = (CardView) findViewById(R.id.menu_storage_mode);
        more_app = (CardView) findViewById(R.id.menu_app_store);
        lnShop = (LinearLayout) findViewById(R.id.menu_shop);
        lnChangeGuitar = (LinearLayout) findViewById(R.id.menu_change_guitar);
        btnEditProfile = (Button) findViewById(R.id.btn_main_profile);
        tvRank = (TextView) findViewById(R.id.tv_main_rank);
        tvUsername = (TextView) findViewById(R.id.tv_main_username);
        ivAvatar = (ImageView) findViewById(R.id.iv_main_avatar);
        ivGender = (ImageView) findViewById(R.id.iv_main_gender);
        tvGem = (TextView) findViewById(R.id.tv_main_gem);
        // remove_ads is looked up here because onCreate attaches the purchase listener to it right
        // after initView returns.
        lnRemoveAds = (LinearLayout)findViewById(R.id.remove_ads);
    }

    @Override
    public void onClick(View view) {
        // The shop card and the gem button share one case and both open ShopActivity.
        switch (view.getId()) {
            case R.id.menu_train_mode:
                Helper.pushEventFirebase(this,"start_train");
                startActivity(new Intent(this, MenuTrainActivity.class));
                break;
            case R.id.menu_shop:
            case R.id.iv_main_add_gem:
                Helper.pushEventFirebase(this,"start_activity_shop");
                startActivity(new Intent(this, ShopActivity.class));
                break;
            // Builds the profile editor from dialog_edit_profile, pre-filled with the saved name,
            // gender, rank and avatar.
            case R.id.btn_main_profile:
                Helper.pushEventFirebase(this,"edit_profile");
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View view1 = LayoutInflater.from(this).inflate(R.layout.dialog_edit_profile, null);
                TextView save = (TextView) view1.findViewById(R.id.profile_save);
                TextView cancel = (TextView) view1.findViewById(R.id.profile_cancel);
                final AppCompatEditText ed_name = (AppCompatEditText) view1.findViewById(R.id.profile_edit_name);
                final AppCompatEditText ed_gender = (AppCompatEditText) view1.findViewById(R.id.profile_edit_gender);
                final TextView tv_name = (TextView) view1.findViewById(R.id.profile_name);
                TextView tv_rank = (TextView) view1.findViewById(R.id.profile_rank);
                final ImageView avaUser = (ImageView) view1.findViewById(R.id.profile_avatar);
                ImageView editAvatar = (ImageView) view1.findViewById(R.id.profile_edit_avatar);

                tv_name.setText(MySetting.getUsername(this));
                ed_name.setText(MySetting.getUsername(this));
                ed_gender.setText(MySetting.getGender(this));
                tv_rank.setText(MySetting.getRank(this));
                if (!MySetting.getAvatar(this).equals("")) {
                    Glide.with(this)
                            .load(MySetting.getAvatar(this))
                            .centerCrop()
                            .transform(new CircleCrop())
                            .placeholder(R.drawable.avatar)
                            .into(avaUser);
                }
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                // The name is saved only when non-empty. Gender is not saved here, because the
                // popup saves it as soon as it is picked, so Cancel does not undo a gender or
                // avatar choice. Save then redraws the main gender icon, where an unrecognised
                // value falls back to the male icon.
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ed_name.getText() != null && !ed_name.getText().toString().equals("")) {
                            tv_name.setText(ed_name.getText());
                            tvUsername.setText(ed_name.getText());
                            MySetting.setUsername(MainActivity.this, ed_name.getText().toString());
                        }
                        // The main-screen avatar is reloaded only when a picture was picked while
                        // this dialog was open.
                        if (isAvaChange) {
                            Glide.with(MainActivity.this)
                                    .load(MySetting.getAvatar(MainActivity.this))
                                    .centerCrop()
                                    .transform(new CircleCrop())
                                    .placeholder(R.drawable.avatar)
                                    .into(ivAvatar);
                            isAvaChange = false;
                        }
                        if (!MySetting.getGender(MainActivity.this).equals("")) {
                            if (MySetting.getGender(MainActivity.this).toUpperCase().equals(getString(R.string.female).toUpperCase())) {
                                ivGender.setImageDrawable(getResources().getDrawable(R.drawable.gender_female));
                            } else if (MySetting.getGender(MainActivity.this).toUpperCase().equals(getString(R.string.others).toUpperCase())) {
                                ivGender.setImageDrawable(getResources().getDrawable(R.drawable.gender_others));
                            } else {
                                ivGender.setImageDrawable(getResources().getDrawable(R.drawable.gender_male));
                            }
                        }
                        // One 800 ms countdown with an 800 ms interval; onFinish closes the
                        // dialog, so the edited values stay visible briefly after Save.
                        new CountDownTimer(800, 800) {
                            @Override
                            public void onTick(long l) {
                            }

                            @Override
                            public void onFinish() {
                                dialog.dismiss();
                                cancel();
                            }
                        }.start();
                    }
                });

                ed_gender.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final List<String> sortList = new ArrayList<>();
                        sortList.add(getString(R.string.male));
                        sortList.add(getString(R.string.female));
                        sortList.add(getString(R.string.others));
                        // The popup offers the three localized gender names, and the chosen string
                        // is both shown in the field and saved at once.
                        ArrayAdapter adapter = new ArrayAdapter(MainActivity.this, R.layout.item_simple_textview, sortList);
                        ListView listView = new ListView(MainActivity.this);
                        listView.setDividerHeight(0);
                        listView.setAdapter(adapter);
                        final PopupWindow popupWindow = new PopupWindow();
                        popupWindow.setFocusable(true);
                        popupWindow.setWidth(300);
                        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector_border, null));
                        popupWindow.setContentView(listView);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                                ed_gender.setText(sortList.get(pos));
                                MySetting.setGender(MainActivity.this, sortList.get(pos));
                                popupWindow.dismiss();
                            }
                        });
                        // The x offset places the 300 px popup flush with the field's right edge:
                        // for a 500 px field the offset is 500 - 300 = 200.
                        popupWindow.showAsDropDown(view, view.getWidth() - popupWindow.getWidth() , 0);
                    }
                });
                editAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the dialog's avatar view so that onSingleImageSelected draws the
                        // picked picture into it.
                        openImageLoader(avaUser);
                    }
                });

                dialog.setContentView(view1);
                dialog.show();
                break;
            // Asks the user to confirm; on confirm, a gift count below 5 loads a gem rewarded
            // video through Ads, while 5 or more shows the daily-limit dialog. The confirm dialog
            // closes in both cases.
            case R.id.iv_main_daily_gift:
                Helper.pushEventFirebase(this,"daily_gift");
                final Dialog dialogWatchVideo = new Dialog(this);
                dialogWatchVideo.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View v = LayoutInflater.from(this).inflate(R.layout.dialog_watch_video, null);
                TextView tvConfirm = (TextView) v.findViewById(R.id.watch_video_confirm);
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (giftCount < 5) {
                            Ads.loadGemRewardedItem(MainActivity.this, getString(R.string.VIDEO_G), myDatabase);
                        } else {
                            final Dialog dialogLimitGift = new Dialog(MainActivity.this);
                            dialogLimitGift.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            View view1 = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_daily_limit, null);
                            TextView ok = (TextView) view1.findViewById(R.id.daily_limit_ok);
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogLimitGift.dismiss();
                                }
                            });
                            dialogLimitGift.setContentView(view1);
                            dialogLimitGift.show();
                        }
                        dialogWatchVideo.dismiss();
                    }
                });
                dialogWatchVideo.setContentView(v);
                dialogWatchVideo.show();
                break;
            case R.id.menu_chord_mode:
                Helper.pushEventFirebase(this,"start_activity_play_chord");
                startActivity(new Intent(this, PlayChordActivity.class));
                break;
            case R.id.menu_solo_mode:
                Helper.pushEventFirebase(this,"start_activity_play_solo");
                startActivity(new Intent(this, PlaySoloActivity.class));
                break;
            // This case requests the storage permissions directly instead of going through
            // checkPermission, so MenuGameActivity opens from onRequestPermissionsResult, not
            // here.
            case R.id.menu_game_mode:
                String[] permissions = {
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                };
                intentIndicator = new Intent(this, MenuGameActivity.class);
                ActivityCompat.requestPermissions(this, permissions, 1);
                break;
            case R.id.menu_chord_finder_mode:
                Helper.pushEventFirebase(this,"start_activity_chord_finder");
                startActivity(new Intent(this, ChordFinderActivity.class));
                break;
            case R.id.menu_storage_mode:
                Helper.pushEventFirebase(this,"start_activity_record_storage");
                String[] permissionStrings = {
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.RECORD_AUDIO"
                };
                // RecordStorageActivity opens only if both write-storage and record-audio access
                // are granted, via onRequestPermissionsResult.
                intentIndicator = new Intent(this, RecordStorageActivity.class);
                ActivityCompat.requestPermissions(this, permissionStrings, 1);
                break;
            case R.id.menu_change_guitar:
                Helper.pushEventFirebase(this,"start_activity_change_guitar");
                startActivity(new Intent(this, ChangeGuitarActivity.class));
                break;
            case R.id.menu_app_store:
                // Opens this app's own package page in the Play Store.
                Helper.callPlayStore(this, getPackageName());
                break;
        }
    }

    /**
     * Explains a permanently refused permission in a plain dialog whose OK button only dismisses
     * it.
     */
    private void showDeniedPermission() {
        final Dialog builder = new Dialog(this);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(this);
        View permissionRequest = inflater.inflate(R.layout.dialog_denied_permission, null);
        TextView tvOk = (TextView) permissionRequest.findViewById(R.id.permission_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });

        builder.setContentView(permissionRequest);
        builder.show();
    }

    /**
     * A null uri keeps the previously saved avatar but still reloads it. The avaUser field must
     * already point at the profile dialog's image view, which only openImageLoader sets. The flag
     * set at the end tells Save to refresh the main avatar.
     */
    @Override
    public void onSingleImageSelected(Uri uri, String tag) {
        if (uri != null) {
            MySetting.setAvatar(this, uri.toString());
        }
        String strAvatar = MySetting.getAvatar(this);
        avaUser.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        Glide.with(this)
                .load(strAvatar)
                .centerCrop()
                .transform(new CircleCrop())
                .placeholder(R.drawable.avatar)
                .into(avaUser);
        isAvaChange = true;
    }

    /**
     * Remembers the target view, then shows a single-selection bottom-sheet picker with 4 columns
     * and a 360 dp peek height; the choice comes back through onSingleImageSelected because this
     * activity implements the picker's listener.
     */
    private void openImageLoader(ImageView ivAvaUser) {
        avaUser = ivAvaUser;
        BSImagePicker singleSelectionPicker = new BSImagePicker.Builder(getPackageName())
                .setMaximumDisplayingImages(Integer.MAX_VALUE)
                .setSpanCount(4)
                .setPeekHeight(MySetting.dpTopx(360))
                .setTag(getString(R.string.set_user_avatar))
                .build();
        singleSelectionPicker.show(getSupportFragmentManager(), "picker");
    }

    @Override
    public void onBillingInitialized() {

    }

    /**
     * Only the remove-ads product sets the stored flag; requestNewGGInterstitial checks that flag,
     * so no further Google interstitials are requested after the purchase.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        if (productId != null && productId.equals(getString(R.string.ID_REMOVE_ADS))) {
            MySetting.putRemoveAds(this, true);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    /**
     * Refreshes gems, current guitar, today's gift count and rank on every return to this screen,
     * for example after the shop or a game.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isCreated) {
            updateUIResume();
            checkGiftCount();
            setRank();
        }
    }

    /**
     * Uses a local database reference and reads the gift count for the current date.
     */
    private void checkGiftCount() {
        MyDatabase myDatabase = MyDatabase.getInstance(this);
        myDatabase.open();
        giftCount = myDatabase.getDailyGift(MySetting.getCurrentDate());
    }

    private void updateUIResume() {
        tvGem.setText(String.valueOf(MySetting.getGem(this)));
        tvCurrentGuitar.setText(MySetting.getCurrentGuitar(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the VIP receiver registered in onCreate and releases the Facebook
        // interstitial if one was created.
        if (receiver != null)
            unregisterReceiver(receiver);
        if (fbInterstitialAd != null)
            fbInterstitialAd.destroy();
    }

    /**
     * Acts only while the exit panel is hidden; super is never called, so a back press never
     * closes this screen directly and does nothing while the panel is showing.
     */
    @Override
    public void onBackPressed() {
        if (lnDialogExitApp.getVisibility() == View.GONE) {
            // With immediate set to true, ExitActivity is not started here; the intent is only
            // stored while any loaded interstitial is shown.
            showInterstitial(new Intent(MainActivity.this, ExitActivity.class), true);
            // A coin flip decides the panel: on heads with a stored rating below 4 the rating
            // panel appears with the exit section hidden; otherwise the plain exit section
            // appears.
            final boolean showRate = new Random().nextBoolean();
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (showRate) {
                        if (MySetting.getRateApp(getApplicationContext()) < 4) {
                            lnRateApp.setVisibility(View.VISIBLE);
                            lnDialogExitApp.setVisibility(View.VISIBLE);
                            lnExitApp.setVisibility(View.GONE);
                        } else {
                            lnRateApp.setVisibility(View.GONE);
                            lnDialogExitApp.setVisibility(View.VISIBLE);
                            lnExitApp.setVisibility(View.VISIBLE);
                        }
                    } else {
                        lnRateApp.setVisibility(View.GONE);
                        lnDialogExitApp.setVisibility(View.VISIBLE);
                        lnExitApp.setVisibility(View.VISIBLE);
                    }
                }
            }, 300);
        }
    }

    /**
     * Stores the intent, and when immediate is false starts it first so the ad shows over the new
     * screen. The Google ad wins over the Facebook one when both are loaded, and nothing is shown
     * when neither is. Any exception falls back to starting the stored intent.
     */
    public void showInterstitial(Intent intent, Boolean immediate) {
        targetIntent = intent;
        try {
            if (!immediate)
                startInterFlowActivity();
            if (ggInterstitialAd != null && ggInterstitialAd.isLoaded()) {
                ggInterstitialAd.show();
            } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                fbInterstitialAd.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            startInterFlowActivity();
        }
    }

    /**
     * Starts the stored intent if there is one; a failed start is printed instead of thrown.
     */
    private void startInterFlowActivity() {
        try {
            if (targetIntent != null)
                startActivity(targetIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the Google interstitial and its listener, then requests the first ad. Closing an ad
     * requests the next one, and a load failure switches to the Facebook fallback.
     */
    private void initInterstitialAd() {
        try {
            ggInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            ggInterstitialAd.setAdUnitId(getString(R.string.INTER_G));
            ggInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    requestNewGGInterstitial(MainActivity.this);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    initFbInterstitialAd(MainActivity.this);
                }
            });
            requestNewGGInterstitial(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recreates the Facebook interstitial, destroying any previous one, and loads it. Each
     * dismissal loads a new ad. On a load error, only the first error schedules a Google request
     * after 5 s, so a second Google failure creates a new Facebook ad that will not retry again.
     */
    private void initFbInterstitialAd(final Activity activity) {
        try {
            if (fbInterstitialAd != null)
                fbInterstitialAd.destroy();
            fbInterstitialAd = new InterstitialAd(activity, activity.getString(R.string.INTERSTITIAL_FB_AD));
            fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    requestNewFbInterstitial(activity);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    if (loadAdFirstTime) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestNewGGInterstitial(activity);
                            }
                        }, 5000);
                        loadAdFirstTime = false;
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            requestNewFbInterstitial(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads into the current Facebook interstitial; a failure, including one where that ad was
     * never created, is printed and ignored.
     */
    private void requestNewFbInterstitial(final Activity activity) {
        try {
            fbInterstitialAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called for the first load, after each Google ad closes, and from the one-time retry
     * scheduled by a Facebook error.
     */
    private void requestNewGGInterstitial(final Activity activity) {
        try {
            // only request interstitial if the user has not removed ads
            if (!MySetting.isRemoveAds(activity)) {
                AdRequest adRequest;
                // request non-personalized ads unless the user consented or is outside the EEA
                if (!ConsentInformation.getInstance(activity).getConsentStatus().equals(ConsentStatus.PERSONALIZED)
                        && ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown()) {
                    adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, Ads.getNonPersonalizedAdsBundle())
                            .build();
                } else {
                    adRequest = new AdRequest.Builder().build();
                }
                // The outcome of this load arrives in the listener set in initInterstitialAd,
                // where a failure switches to the Facebook fallback.
                ggInterstitialAd.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
