/*
 * Shows a shop screen with two tabbed item lists, gems and packages, both driven by one in-app
 * billing processor, plus a carousel of promotional pages that advances on its own every five
 * seconds. onCreate reads the starting tab and whether exit ads apply from the launching intent,
 * binds the views, starts billing and registers a receiver for "intent_update_gem". The gem label
 * is refreshed on that broadcast, on resume and after a purchase. Buying a known gem pack adds
 * that pack's amount to the stored total. Both the back button and the back arrow go through
 * quitActivity, which may show an exit interstitial instead of finishing.
 */
package com.melsator.virtual.instruments.guitar.view.activity.shop;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.material.tabs.TabLayout;
import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.ads.Ads;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.dataset.MyUtils;
import com.melsator.virtual.instruments.guitar.model.database.MyDatabase;
import com.melsator.virtual.instruments.guitar.view.adapter.FragmentAdapter;
import com.melsator.virtual.instruments.guitar.view.fragment.shop.FragmentAds;
import com.melsator.virtual.instruments.guitar.view.fragment.shop.FragmentItem;
import com.jinqiu.view.scaleviewpager.ScaleViewPager;

public class ShopActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    private ViewPager viewPager;
    private ScaleViewPager adPager;
    private TabLayout itemTab;
    private BroadcastReceiver updateReceiver;
    /**
     * Set only at the end of onCreate, so onResume refreshes the label only once onCreate has
     * finished.
     */
    private boolean isCreated;
    /**
     * Comes from the "intent_show_ads" extra and defaults to true; when false, quitActivity
     * finishes without touching the shared ad counter.
     */
    private boolean quitShowAds;
    private ImageView back;
    private TextView tvGem;

    /**
     * Holds the single pending auto-advance timer; getCountDown replaces it each time, and
     * onDestroy cancels it.
     */
    private CountDownTimer pageScrollCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        // Tab index to open, 0 when the extra is absent; it is applied only after the adapter is
        // set, because ViewPager ignores setCurrentItem while it has no pages.
        int pageNumber=getIntent().getIntExtra("intent_set_shop_page",0);
         quitShowAds=getIntent().getBooleanExtra("intent_show_ads",true);
        initView();
        Ads.loadExitInterstitialAd(this,getString(R.string.INTER_G));
        // This one processor is handed to both item fragments, with this activity as its handler,
        // so purchase callbacks arrive in onProductPurchased.
        BillingProcessor loadBillingProcessor = BillingProcessor.newBillingProcessor(this, getString(R.string.BASE64), this);
        loadBillingProcessor.initialize();
        // Needs tvGem, so it must come after initView.
        updateGem();
        setViewPagerAds();
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        FragmentItem gemFragment = new FragmentItem();
        gemFragment.initItem(FragmentItem.TYPE_GEM, loadBillingProcessor);
        FragmentItem packagesFragment = new FragmentItem();
        packagesFragment.initItem(FragmentItem.TYPE_PACKAGE, loadBillingProcessor);
        adapter.addFragment(gemFragment, getString(R.string.gems));
        adapter.addFragment(packagesFragment, getString(R.string.packages));
        viewPager.setAdapter(adapter);
        itemTab.setupWithViewPager(viewPager);
        // The first colour is for unselected tabs and the second for the selected tab.
        itemTab.setTabTextColors(getResources().getColor(R.color.colorText),getResources().getColor(R.color.colorTextWhite));
        viewPager.setCurrentItem(pageNumber);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              quitActivity();
            }
        });


        // Lets other code refresh the gem label by sending "intent_update_gem"; it is unregistered
        // in onDestroy.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateGem();
            }
        };
        registerReceiver(updateReceiver, new IntentFilter("intent_update_gem"));
        isCreated = true;

    }

    private void updateGem() {
        tvGem.setText(String.valueOf(MySetting.getGem(this)));
    }

    private void setViewPagerAds() {
        final FragmentAdapter floatingAdsAdapter = new FragmentAdapter(getSupportFragmentManager());
        // When ads are removed the carousel has three pages; otherwise it has five, two of them
        // built with an empty string and the flag set to true.
        if (MySetting.isRemoveAds(this)) {
            floatingAdsAdapter.addFragment(new FragmentAds(R.drawable.unlock, getString(R.string.experience_all_the_instruments), false));
            floatingAdsAdapter.addFragment(new FragmentAds(R.drawable.ad_blocker, getString(R.string.unlimited_recording_and_practicing_music), false));
            floatingAdsAdapter.addFragment(new FragmentAds(R.drawable.task, getString(R.string.get_all_features_for_once), false));
        } else {
            floatingAdsAdapter.addFragment(new FragmentAds(R.drawable.unlock, getString(R.string.access_to_all_upcoming_advanced_feature), false));
            floatingAdsAdapter.addFragment(new FragmentAds(0, "", true));
            floatingAdsAdapter.addFragment(new FragmentAds(R.drawable.ad_blocker, getString(R.string.remove_all_ads), false));
            floatingAdsAdapter.addFragment(new FragmentAds(R.drawable.task, getString(R.string.get_all_features_for_once), false));
            floatingAdsAdapter.addFragment(new FragmentAds(0, "", true));
        }

        // 160dp of padding on each side lets the neighbouring pages show; a limit of 5 keeps every
        // page of either list alive.
        adPager.setPadding(MySetting.dpTopx(160), 0, MySetting.dpTopx(160), 0);
        adPager.setOffscreenPageLimit(5);
        adPager.setAdapter(floatingAdsAdapter);
       // Opens on the third page, although the first scheduled move targets page 0.
       adPager.setCurrentItem(2);
        adPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Index of the page the next timer should move to.
            int currentPosition;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                if (currentPosition == floatingAdsAdapter.getCount() - 1) {
                    currentPosition = 0;
                } else {
                    currentPosition++;
                }
                getCountDown(currentPosition);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts the cycle: after five seconds the pager moves to page 0, and the scroll this
        // causes schedules the next move.
        getCountDown(0);
    }

    /**
     * Cancels any pending timer so that only one is ever live, then moves the pager to
     * currentPosition after 5000 ms; the tick interval equals the duration, so onTick has nothing
     * to do.
     */
    private void getCountDown(final int currentPosition) {
        if (pageScrollCount != null) {
            pageScrollCount.cancel();
        }
        pageScrollCount = new CountDownTimer(5000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                adPager.setCurrentItem(currentPosition);
                cancel();
            }
        }.start();
    }


    private void initView() {
        viewPager=(ViewPager)findViewById(R.id.shop_viewpager);
        back=(ImageView)findViewById(R.id.shop_iv_back);
        adPager=(ScaleViewPager)findViewById(R.id.shop_pager_ads);
        itemTab=(TabLayout)findViewById(R.id.tablayout);
        tvGem=(TextView)findViewById(R.id.shop_tv_gem);

    }

    /**
     * With exit ads on, compares the static MyUtils.INTER_COUNT, which is shared beyond this
     * screen, against the configured count. For example, with a count of 3, a counter at 1 or 2 is
     * incremented and the activity finishes; at 3 the interstitial is shown without finishing
     * here, and the counter resets to 1.
     */
    public void quitActivity() {
        if (quitShowAds) {
            if (MyUtils.INTER_COUNT == MySetting.getExitInterAdCount(this)) {
                Ads.showExitIntersAd(this);
                MyUtils.INTER_COUNT = 1;
            } else {
                MyUtils.INTER_COUNT++;
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        quitActivity();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Picks up gem changes made while this screen was in the background.
        if (isCreated) {
            updateGem();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        if (updateReceiver != null)
            unregisterReceiver(updateReceiver);
        if (pageScrollCount != null)
            pageScrollCount.cancel();
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        // The total is read once before the product id is compared against the six configured pack
        // ids, and the pack amount is parsed from the matching string resource. For example, a
        // total of 100 with a pack resource reading 500 gives 600. An unmatched id leaves the
        // total as it was, but the label is still refreshed.
        int currentGem = MySetting.getGem(this);
        MyDatabase db = MyDatabase.getInstance(this);
        db.open();
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (productId.equals(getString(R.string.GEM_ID_PACK_1))) {
            MySetting.setGem(this, currentGem + Integer.parseInt(getString(R.string.GEM_PACK_1)));
        } else if (productId.equals(getString(R.string.GEM_ID_PACK_2))) {
            MySetting.setGem(this, currentGem + Integer.parseInt(getString(R.string.GEM_PACK_2)));
        } else if (productId.equals(getString(R.string.GEM_ID_PACK_3))) {
            MySetting.setGem(this, currentGem + Integer.parseInt(getString(R.string.GEM_PACK_3)));
        } else if (productId.equals(getString(R.string.GEM_ID_PACK_4))) {
            MySetting.setGem(this, currentGem + Integer.parseInt(getString(R.string.GEM_PACK_4)));
        } else if (productId.equals(getString(R.string.GEM_ID_PACK_5))) {
            MySetting.setGem(this, currentGem + Integer.parseInt(getString(R.string.GEM_PACK_5)));
        } else if (productId.equals(getString(R.string.GEM_ID_PACK_6))) {
            MySetting.setGem(this, currentGem + Integer.parseInt(getString(R.string.GEM_PACK_6)));
        }
        updateGem();
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {

    }

    @Override
    public void onBillingInitialized() {

    }
}
