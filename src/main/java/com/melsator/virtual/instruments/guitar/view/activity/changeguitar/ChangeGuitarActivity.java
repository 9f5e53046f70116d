/*
 * Lets the user browse four guitars in a scaled pager, unlock them through a rewarded ad, gems or
 * a purchase, and switch the active guitar's sound set. onCreate reads each guitar's lock value
 * from MyDatabase into one FragmentGuitar per page, and updateLockType turns the selected page's
 * lock value into the action button's label, icon and colour. Unlock paths write to the database
 * and then copy the new lock value back into the fragment, either directly or through the unlock
 * broadcast. changeGuitar reloads every sample into the shared SplashScreenActivity sound pool and
 * leaves through quitActivity once the expected number of loads has completed.
 */
package com.melsator.virtual.instruments.guitar.view.activity.changeguitar;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.ads.Ads;
import com.melsator.virtual.instruments.guitar.dataset.Helper;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.dataset.MyUtils;
import com.melsator.virtual.instruments.guitar.model.database.MyDatabase;
import com.melsator.virtual.instruments.guitar.model.object.ItemGameSong;
import com.melsator.virtual.instruments.guitar.view.activity.main.MainActivity;
import com.melsator.virtual.instruments.guitar.view.activity.main.SplashScreenActivity;
import com.melsator.virtual.instruments.guitar.view.adapter.FragmentAdapter;
import com.melsator.virtual.instruments.guitar.view.fragment.changeguitar.FragmentGuitar;
import com.jinqiu.view.scaleviewpager.ScaleViewPager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

public class ChangeGuitarActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    /**
     * Guitar ids passed to MyDatabase; each is one more than the pager position createItemGuitar
     * gives that guitar.
     */
    public static final int GUITAR_ACOUSTIC = 1;
    public static final int GUITAR_CLASSIC = 2;
    public static final int GUITAR_ELECTRIC = 3;
    public static final int GUITAR_UPDATE = 4;
    private BillingProcessor billingProcessor;
    private FragmentAdapter fragmentAdapter;
    private ScaleViewPager viewPager;
    private LinearLayout unlockGuitar;
    private TextView lockText;
    private TextView guitarName;
    private ImageView ivAdType;
    private ImageView back;
    private LinearLayout unlockGem;
    private LinearLayout unlockAll;
    private TextView gemText;
    private MyDatabase myDatabase;
    private ProgressDialog dialog;
    private boolean isOnPause = false;
    /**
     * Pager index of the page on screen; the unlock, gem and broadcast handlers all act on the
     * fragment at this index.
     */
    private int guitarCurrentPosition = 0;
    /**
     * Number of sound samples changeGuitar expects to load; it sizes idList and is the load count
     * that ends the switch.
     */
    private int allSizeField = 40;
    /**
     * Counts completed sample loads for the switch in progress and goes back to 0 once it reaches
     * allSizeField.
     */
    private int sizeLoaded = 0;
    private BroadcastReceiver rewardReceiver;
    /**
     * When true, onResume moves the pager back to the guitar in use; it is set to false after a
     * rewarded ad starts, so returning from the ad keeps the page the user was unlocking.
     */
    private boolean setItemToCurrentGuitar;
    private TextView orText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means no saved fragment state is restored, so
        // the fragments createItemGuitar builds below are the only pages.
        super.onCreate(null);
        setContentView(R.layout.activity_change_guitar);
        initView();
        myDatabase = MyDatabase.getInstance(this);
        myDatabase.open();
        // Loads the exit interstitial here so quitActivity can show it later without waiting.
        Ads.initVipDialog(this, false);
        Ads.loadExitInterstitialAd(this, getString(R.string.INTER_G));
        // These grants are written to the database before createItemGuitar reads lock values, so
        // the pages are built with the unlocked state: VIP unlocks every guitar, and removed ads
        // unlock only the classic one.
        if (MySetting.isVip(this)) {
            myDatabase.unlockAllGuitar();
        } else {
            if (MySetting.isRemoveAds(this)) {
                myDatabase.unlockGuitar(GUITAR_CLASSIC);
            }
        }
        createItemGuitar();
        // Page 0 sets up the button first; checkCurrentGuitar below may move the pager to the
        // guitar in use.
        updateLockType(0);
        guitarName.setText(MySetting.getCurrentGuitar(this));
        viewPager.setAdapter(fragmentAdapter);
        // Left padding is a tenth of the window width converted from dp, and right padding is a
        // third of the raw width, so neighbouring guitars show beside the selected one.
        viewPager.setPadding(MySetting.dpTopx(MainActivity.WINDOW_WIDTH / 10), 0, MainActivity.WINDOW_WIDTH / 3, 0);
        // A limit of 4 is at least the page count minus one, so none of the four guitar fragments
        // is destroyed while swiping.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the shared index in sync before any click handler reads it.
                guitarCurrentPosition = position;
                // Exactly one fragment, the selected one, gets focus true; every other fragment is
                // told it lost focus.
                for (int i = 0; i < fragmentAdapter.getCount(); i++) {
                    if (i == position) {
                        ((FragmentGuitar) fragmentAdapter.getItem(i)).onGuitarFocus(true);
                    } else {
                        ((FragmentGuitar) fragmentAdapter.getItem(i)).onGuitarFocus(false);
                    }

                }
                // The lock label is set first, so the "in use" check below can overwrite it for
                // the guitar already active.
                updateLockType(position);

                guitarName.setText(((FragmentGuitar) fragmentAdapter.getItem(position)).getGuitarName());
                // The comparison ignores case, so a stored name that differs from the page name
                // only in case still counts as in use.
                if (guitarName.getText().toString().toUpperCase().equals(MySetting.getCurrentGuitar(ChangeGuitarActivity.this).toUpperCase())){
                    lockText.setText(getString(R.string.in_use));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // True at start so a later resume snaps the pager back to the active guitar.
        setItemToCurrentGuitar = true;
        // Must run after the adapter is attached, because it calls setCurrentItem; that move can
        // fire onPageSelected before the unlock listeners below are set.
        checkCurrentGuitar();
        //Init billing
        billingProcessor = BillingProcessor.newBillingProcessor(this, this.getString(R.string.BASE64), ChangeGuitarActivity.this);
        billingProcessor.initialize();

        unlockGuitar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the name and lock type from the fragment at the tracked position, not from
                // the view that was clicked.
                final String guitarName = ((FragmentGuitar) fragmentAdapter.getItem(guitarCurrentPosition)).getGuitarName();
                if (!guitarName.equals(MySetting.getCurrentGuitar(ChangeGuitarActivity.this))) {
                    int lockType = ((FragmentGuitar) fragmentAdapter.getItem(guitarCurrentPosition)).getLockType();
                    // Lock type 0 switches straight away, 1 offers an ad unlock unless the
                    // database already shows the classic guitar unlocked, and 2 opens the VIP
                    // dialog; the coming-soon value -1 matches no case, so tapping that page does
                    // nothing.
                    switch (lockType) {
                        case 0:
                            Helper.pushEventFirebase(ChangeGuitarActivity.this, "change_guitar_acoustic");
                            changeGuitar(guitarName);
                            break;
                        case 1: {
                            Helper.pushEventFirebase(ChangeGuitarActivity.this, "change_guitar_classic");
                            // Checks the database again, because the fragment's lock type may lag
                            // behind an unlock that has not yet been copied into it.
                            int lockStatus = myDatabase.getLockGuitar(GUITAR_CLASSIC);
                            if (lockStatus == 0) {
                                changeGuitar(guitarName);
                            } else {
                                final Dialog dialog = new Dialog(ChangeGuitarActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                final View dialogView = LayoutInflater.from(ChangeGuitarActivity.this).inflate(R.layout.dialog_ads_unlock_item, null);
                                TextView dialogStart = dialogView.findViewById(R.id.dialog_ads_unlock_start);
                                TextView dialogCancel = dialogView.findViewById(R.id.dialog_ads_unlock_cancel);
                                dialogStart.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The ItemGameSong carries only the classic guitar id,
                                        // with every other field empty or zero; the unlock result
                                        // comes back through rewardReceiver.
                                        Ads.loadUnlockRewardedItem(ChangeGuitarActivity.this, getString(R.string.VIDEO_G), 0, new ItemGameSong(GUITAR_CLASSIC, "", "", 0, 0L, 0, "", ""), true, null);
                                        // Stops onResume from moving the pager away from the
                                        // classic page when the ad activity returns.
                                        setItemToCurrentGuitar = false;
                                        dialog.dismiss();
                                    }
                                });
                                dialogCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setContentView(dialogView);
                                dialog.show();
                            }

                            break;
                        }
                        case 2: {
                            Helper.pushEventFirebase(ChangeGuitarActivity.this, "change_guitar_electric");
                            Ads.showVipDialog();
                            break;
                        }
                    }
                } else {
                    Toast.makeText(ChangeGuitarActivity.this, getString(R.string.this_guitar_in_use), Toast.LENGTH_SHORT).show();
                }
            }
        });

        unlockGem.setOnClickListener(new View.OnClickListener() {
            // Kept on the listener object, so the id persists between clicks; only a classic or
            // electric name updates it.
            int guitarId = 0;

            @Override
            public void onClick(View v) {
                Helper.pushEventFirebase(ChangeGuitarActivity.this, "unlock_guitar_gem");
                // Captured as final so the success dialog's OK button can switch to this guitar
                // after the gem purchase.
                final String guitar = ((FragmentGuitar) fragmentAdapter.getItem(guitarCurrentPosition)).getGuitarName();
                final Dialog dialog = new Dialog(ChangeGuitarActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                final View dialogView = LayoutInflater.from(ChangeGuitarActivity.this).inflate(R.layout.dialog_purchase_request, null);
                TextView okButton = dialogView.findViewById(R.id.request_ok);
                TextView cancelButton = dialogView.findViewById(R.id.request_cancel);
                final TextView price = dialogView.findViewById(R.id.request_price);
                ImageView bg = dialogView.findViewById(R.id.package_bg);
                TextView title = dialogView.findViewById(R.id.package_title);
                title.setVisibility(View.GONE);
                ImageView packageGuitar = dialogView.findViewById(R.id.package_guitar);
                packageGuitar.setVisibility(View.VISIBLE);
                // Clears the image so the solo background drawable, set as the view background, is
                // what shows.
                bg.setImageDrawable(null);
                bg.setBackground(getResources().getDrawable(R.drawable.background_menu_solo));
                // Chooses price, id and artwork by matching the page name against the string
                // resources, ignoring case.
                if (guitar.toLowerCase().equals(getString(R.string.classic).toLowerCase())) {
                    price.setText(getString(R.string.GEM_UNLOCK_GUITAR_CLASSIC));
                    guitarId = GUITAR_CLASSIC;
                    packageGuitar.setImageDrawable(getResources().getDrawable(R.drawable.guitar_classic));
                } else if (guitar.toLowerCase().equals(getString(R.string.electric).toLowerCase())) {
                    price.setText(getString(R.string.GEM_UNLOCK_GUITAR_ELECTRIC));
                    guitarId = GUITAR_ELECTRIC;
                    packageGuitar.setImageDrawable(getResources().getDrawable(R.drawable.guitar_electric));
                }
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //not enough gem
                        if (MySetting.getGem(ChangeGuitarActivity.this) < Integer.parseInt(price.getText().toString())) {
                            final Dialog dialog = new Dialog(ChangeGuitarActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            final View dialogView = LayoutInflater.from(ChangeGuitarActivity.this).inflate(R.layout.dialog_not_enough_gem, null);
                            TextView okButton = dialogView.findViewById(R.id.not_enough_ok);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setContentView(dialogView);
                            dialog.show();
                        } else {
                            //enough gem
                            dialog.dismiss();
                            // Deducts the parsed price from the saved gem balance; for example 50
                            // gems and a price of 30 leaves 20.
                            MySetting.setGem(ChangeGuitarActivity.this, MySetting.getGem(ChangeGuitarActivity.this) - Integer.parseInt(price.getText().toString()));
                            // The database holds the unlock; the fragment's lock type is refreshed
                            // only if the user picks cancel.
                            myDatabase.unlockGuitar(guitarId);
                            //success
                            String title = getString(R.string.use_guitar_now);
                            final Dialog dialog = new Dialog(ChangeGuitarActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            final View dialogView = LayoutInflater.from(ChangeGuitarActivity.this).inflate(R.layout.dialog_purchase_success, null);
                            TextView okButton = dialogView.findViewById(R.id.success_ok);
                            TextView cancelButton = dialogView.findViewById(R.id.success_cancel);
                            TextView titleText = dialogView.findViewById(R.id.success_title);
                            titleText.setText(title);
                            final KonfettiView konfettiView = (KonfettiView) dialogView.findViewById(R.id.viewKonfetti);
                            // Posting waits for layout, so konfettiView.getWidth() is measured
                            // when the emitter's horizontal range is set.
                            konfettiView.post(new Runnable() {
                                @Override
                                public void run() {
                                    konfettiView.build()
                                            .addColors(getResources().getColor(R.color.colorGreen), getResources().getColor(R.color.colorYellow), getResources().getColor(R.color.colorBlue), getResources().getColor(R.color.colorRed))
                                            .setDirection(-20.0, 90.0)
                                            .setSpeed(1f, 5f)
                                            .setFadeOutEnabled(true)
                                            .setTimeToLive(2000L)
                                            .addShapes(Shape.RECT, Shape.CIRCLE)
                                            .addSizes(new Size(12, 5f))
                                            .setPosition(-50f, konfettiView.getWidth() - 50f, -50f, -50f)
                                            .streamFor(100, 5000L);
                                }
                            });
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // changeGuitar quits the activity when loading finishes, so
                                    // the lock display is not refreshed on this path.
                                    changeGuitar(guitar);
                                    dialog.dismiss();
                                }
                            });
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((FragmentGuitar) fragmentAdapter.getItem(guitarCurrentPosition)).setLockType(myDatabase.getLockGuitar(guitarId));
                                    updateLockType(guitarCurrentPosition);
                                    dialog.dismiss();
                                }
                            });
                            // Cannot be dismissed by back or an outside touch, so the user must
                            // pick one of the two buttons and the page is either switched or
                            // refreshed.
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setContentView(dialogView);
                            dialog.show();
                        }
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(dialogView);
                dialog.show();
            }
        });

        unlockAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.pushEventFirebase(ChangeGuitarActivity.this, "unlock_all_guitar");
                Ads.showVipDialog();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes any running switch progress dialog first so it does not leak when the
                // activity finishes.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                quitActivity();

            }
        });
        rewardReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // get status here from intent
                int guitarId = intent.getIntExtra("intent_guitar_id", 0);
                if (guitarId != 0) {
                    ((FragmentGuitar) fragmentAdapter.getItem(guitarCurrentPosition)).setLockType(myDatabase.getLockGuitar(guitarId));
                    updateLockType(guitarCurrentPosition);
                }

            }
        };
        // Unregistered in onDestroy.
        registerReceiver(rewardReceiver, new IntentFilter("intent_unlock_guitar"));
    }

    /**
     * Moves the pager to the page whose name matches the saved current guitar, ignoring case, and
     * labels the button "in use". If the name matches none of the four, the pager stays put but
     * the label still reads "in use".
     */
    private void checkCurrentGuitar() {
        String guitarName = MySetting.getCurrentGuitar(this);
        if (guitarName.toUpperCase().equals(getString(R.string.acoustic).toUpperCase())) {
            viewPager.setCurrentItem(0);
        } else if (guitarName.toUpperCase().equals(getString(R.string.classic).toUpperCase())) {
            viewPager.setCurrentItem(1);
        } else if (guitarName.toUpperCase().equals(getString(R.string.electric).toUpperCase())) {
            viewPager.setCurrentItem(2);
        } else if (guitarName.toUpperCase().equals(getString(R.string.coming_soon).toUpperCase())) {
            viewPager.setCurrentItem(3);
        }
        lockText.setText(getString(R.string.in_use));
    }

    /**
     * Sets the button, ad icon, gem option and "or" text from the lock type of the fragment at the
     * given position: -1 coming soon, 0 selectable, 1 ad or gem unlock, 2 premium or gem unlock.
     * Any other value leaves the views as they were.
     */
    private void updateLockType(int guitarCurrentPosition) {
        int lockType = ((FragmentGuitar) fragmentAdapter.getItem(guitarCurrentPosition)).getLockType();
        switch (lockType) {
            // The coming-soon page hides the gem option and shows the coming-soon label on an
            // orange button.
            case -1: {
                ivAdType.setVisibility(View.GONE);
                unlockGem.setVisibility(View.GONE);
                orText.setVisibility(View.GONE);
                lockText.setText(getString(R.string.coming_soon));
                unlockGuitar.setBackground(getResources().getDrawable(R.drawable.round_button_gradient_orange));
                break;
            }
            case 0: {
                ivAdType.setVisibility(View.GONE);
                lockText.setText(getString(R.string.select));
                unlockGuitar.setBackground(getResources().getDrawable(R.drawable.round_button_gradient_purple));
                unlockGem.setVisibility(View.GONE);
                orText.setVisibility(View.GONE);
                break;
            }
            // Ad-unlockable guitars show the ad icon and offer the classic guitar's gem price as
            // the alternative.
            case 1: {
                ivAdType.setVisibility(View.VISIBLE);
                ivAdType.setImageDrawable(getResources().getDrawable(R.drawable.ic_adsunlock));
                lockText.setText(getString(R.string.unlock));
                unlockGuitar.setBackground(getResources().getDrawable(R.drawable.round_button_gradient_blue));
                unlockGem.setVisibility(View.VISIBLE);
                orText.setVisibility(View.VISIBLE);
                gemText.setText(getString(R.string.GEM_UNLOCK_GUITAR_CLASSIC));
                break;
            }
            // Premium guitars show the premium icon and offer the electric guitar's gem price.
            case 2: {
                ivAdType.setVisibility(View.VISIBLE);
                ivAdType.setImageDrawable(getResources().getDrawable(R.drawable.ic_premium));
                lockText.setText(getString(R.string.premium));
                unlockGuitar.setBackground(getResources().getDrawable(R.drawable.round_button_gradient_orange));
                unlockGem.setVisibility(View.VISIBLE);
                orText.setVisibility(View.VISIBLE);
                gemText.setText(getString(R.string.GEM_UNLOCK_GUITAR_ELECTRIC));
                break;
            }
        }
    }

    /**
     * Builds the four pages in a fixed order (acoustic, classic, electric, coming soon) with
     * database lock values. This order is what checkCurrentGuitar's indexes and the guitar id
     * constants rely on. An existing adapter is cleared and reused rather than replaced.
     */
    private void createItemGuitar() {
        if (fragmentAdapter != null) {
            fragmentAdapter.clearData();
        } else {
            fragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
        }
        FragmentGuitar fragmentAcoustic = new FragmentGuitar();
        fragmentAcoustic.initData(getString(R.string.acoustic), myDatabase.getLockGuitar(GUITAR_ACOUSTIC));
        fragmentAdapter.addFragment(fragmentAcoustic);

        FragmentGuitar fragmentClassic = new FragmentGuitar();
        fragmentClassic.initData(getString(R.string.classic), myDatabase.getLockGuitar(GUITAR_CLASSIC));
        fragmentAdapter.addFragment(fragmentClassic);

        FragmentGuitar fragmentElectric = new FragmentGuitar();
        fragmentElectric.initData(getString(R.string.electric), myDatabase.getLockGuitar(GUITAR_ELECTRIC));
        fragmentAdapter.addFragment(fragmentElectric);

        FragmentGuitar fragmentUpdate = new FragmentGuitar();
        fragmentUpdate.initData(getString(R.string.coming_soon), myDatabase.getLockGuitar(GUITAR_UPDATE));
        fragmentAdapter.addFragment(fragmentUpdate);
    }

    /**
     * Shows the exit interstitial when the shared counter reaches the configured count, then
     * resets the counter to 1; otherwise it adds one and finishes. With a configured count of 3,
     * the first two exits finish directly and the third shows the ad. On the ad path this method
     * does not call finish itself.
     */
    private void quitActivity() {
        if (MyUtils.INTER_COUNT == MySetting.getExitInterAdCount(ChangeGuitarActivity.this)) {
            Ads.showExitIntersAd(ChangeGuitarActivity.this);
            MyUtils.INTER_COUNT = 1;
        } else {
            MyUtils.INTER_COUNT++;
            finish();
        }
    }

    /**
     * Shows a blocking progress dialog, and if the guitar differs from the saved one, queues every
     * sample in assets/sounds/<name in lower case> into the shared sound pool and saves the new
     * name. Loads finish asynchronously; the activity quits only when the load callback has
     * counted allSizeField completions.
     */
    private void changeGuitar(String guitarName) {
        dialog = new ProgressDialog(ChangeGuitarActivity.this);
        dialog.setTitle(getString(R.string.change_guitar));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Cleared before loading starts.
        MyUtils.SHOW_VIP = false;
        if (!MySetting.getCurrentGuitar(ChangeGuitarActivity.this).equals(guitarName)) {
            // Rebuilt with allSizeField zeros so each sample id can be written by index with set()
            // below.
            SplashScreenActivity.idList = new ArrayList<>();
            for (int i = 0; i < allSizeField; i++) {
                SplashScreenActivity.idList.add(0);
            }
            try {
                String[] guitarPath = getAssets().list("sounds" + "/" + guitarName.toLowerCase());
                if (guitarPath != null) {
                    for (int i = 0; i < guitarPath.length; i++) {
                        String indexLoad;
                        // Asset files are numbered from 1 with two digits, so i = 0 opens "01.mp3"
                        // and i = 9 opens "10.mp3".
                        if (i + 1 < 10) {
                            indexLoad = "0" + (i + 1);
                        } else {
                            indexLoad = (i + 1) + "";
                        }
                        AssetFileDescriptor descriptor = getResources().getAssets().openFd("sounds" + "/" + guitarName.toLowerCase() + File.separator + indexLoad + ".mp3");
                        // Each pass installs a new listener on the same shared pool, replacing the
                        // previous one; all share the sizeLoaded counter.
                        SplashScreenActivity.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                            @Override
                            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                                sizeLoaded = sizeLoaded + 1;
                                if (sizeLoaded == allSizeField) {
                                    try {
                                        // The counter is reset before quitting so a later switch
                                        // starts counting from zero.
                                        sizeLoaded = 0;
                                        dialog.dismiss();
                                        quitActivity();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        try {
                            // load() returns the sample id at once while decoding continues in the
                            // background; the id goes into the slot matching the file number minus
                            // one.
                            SplashScreenActivity.idList.set(i, SplashScreenActivity.soundPool.load(descriptor, 1));
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                        // Closing the descriptor right after load() relies on the pool having read
                        // what it needs when the call returns.
                        descriptor.close();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            // Saved after the loads are queued, not when they complete, so the stored current
            // guitar changes even if the activity is still loading.
            MySetting.setCurrentGuitar(ChangeGuitarActivity.this, guitarName);
        }

    }

    private void initView() {
        ivAdType = findViewById(R.id.change_guitar_lock_icon);
        viewPager = findViewById(R.id.change_guitar_pager);
        unlockGuitar = findViewById(R.id.change_guitar_unlock);
        unlockGem = findViewById(R.id.change_guitar_gem);
        gemText = findViewById(R.id.change_guitar_gem_text);
        orText = findViewById(R.id.change_guitar_or);
        unlockAll = findViewById(R.id.unlock_all);
        back = findViewById(R.id.change_guitar_back);
        lockText = findViewById(R.id.change_guitar_lock_text);
        guitarName = findViewById(R.id.change_guitar_name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only on resumes that follow a pause, not the first resume after onCreate, which
        // already did this work.
        if (isOnPause) {
            myDatabase.open();
            if (setItemToCurrentGuitar) {
                checkCurrentGuitar();
            }
        }
    }

    @Override
    protected void onPause() {
        isOnPause = true;
        super.onPause();
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        MySetting.putVip(this, true);
        // Uses a local database reference from getInstance and opens it before reading and
        // unlocking.
        MyDatabase myDatabase = MyDatabase.getInstance(this);
        myDatabase.open();
        myDatabase.unlockAllGuitar();
        // Walks i from 1 to count - 1, giving the fragment at i - 1 the database lock value for
        // guitar id i; with four pages, this refreshes the acoustic, classic and electric pages
        // and leaves the coming-soon page unchanged.
        for (int i = 1; i < fragmentAdapter.getCount(); i++) {
            ((FragmentGuitar) fragmentAdapter.getItem(i - 1)).setLockType(myDatabase.getLockGuitar(i));
        }
        updateLockType(guitarCurrentPosition);
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any switch progress dialog still showing so it does not outlive the activity
        // window.
        if (dialog != null) {
            dialog.cancel();
        }
        // Matches the registration at the end of onCreate.
        if (rewardReceiver != null)
            unregisterReceiver(rewardReceiver);
    }


}
