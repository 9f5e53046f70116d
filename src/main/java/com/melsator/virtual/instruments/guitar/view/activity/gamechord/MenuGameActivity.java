/*
 * Shows a two-tab game menu in a ViewPager, with a chord game first and a rhythm game second, plus
 * a banner ad and a preloaded exit interstitial. onCreate finds the views, builds the tabs,
 * selects the tab asked for by the launching intent, and registers a broadcast receiver that shows
 * a lock dialog for game commands. Leaving through the back button or back arrow goes through
 * quitActivity, which counts exits in a shared static counter. The receiver lives from onCreate
 * until onDestroy.
 */
package com.melsator.virtual.instruments.guitar.view.activity.gamechord;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.ads.Ads;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.dataset.MyUtils;
import com.melsator.virtual.instruments.guitar.view.activity.shop.ShopActivity;
import com.melsator.virtual.instruments.guitar.view.adapter.FragmentAdapter;
import com.melsator.virtual.instruments.guitar.view.fragment.game.FragmentGameChord;
import com.melsator.virtual.instruments.guitar.view.fragment.game.FragmentGameRhythm;

/**
 * Hosts the game tabs and reacts to "intent_ingame" broadcasts by showing a dialog.
 */
public class MenuGameActivity extends AppCompatActivity {

    private ImageView back;
    private TabLayout tabBar;
    private ViewPager viewPager;
    private LinearLayout lnUnlockAll;
    /**
     * Kept as a field so onDestroy can unregister the same receiver instance that onCreate
     * registered.
     */
    private BroadcastReceiver ingameReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_game);
        // Must run before initItem and before the listeners are attached, because both use the
        // view fields it fills.
        initView();
        Ads.initBanner(getString(R.string.BANNER_G), findViewById(R.id.lnBanner), this);
        Ads.loadExitInterstitialAd(this, getString(R.string.INTER_G));
        initItem();

        // The index follows the order in initItem: 0, the default, selects the chord game and 1
        // selects the rhythm game.
        int position = getIntent().getIntExtra("intent_game_type", 0);
        viewPager.setCurrentItem(position);

        // One dialog and one inflated view are built once and reused for every broadcast; each
        // broadcast only rewrites the title, icon and text.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.dialog_game_lock, null);
        final TextView title = dialogView.findViewById(R.id.lock_title);
        final TextView ok = dialogView.findViewById(R.id.lock_confirm);
        final ImageView image = dialogView.findViewById(R.id.lock_icon);
        final TextView lock_content = dialogView.findViewById(R.id.lock_content);

        ingameReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Sets the same content view again on each broadcast and replaces the OK listener,
                // so repeated broadcasts never stack listeners.
                dialog.setContentView(dialogView);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                String command = intent.getStringExtra("intent_ingame_cmd");
                // A missing or unrecognised command still reaches dialog.show() below, so the
                // dialog appears with whatever texts it showed last or the layout's own defaults.
                if (command != null) {

                    switch (command) {
                        case "intent_game_not_downloaded":
                            title.setText(getString(R.string.the_game_has_not_been_downloaded));
                            image.setImageDrawable(getResources().getDrawable(R.drawable.cloud_download));
                            lock_content.setText(getString(R.string.to_continue_click_to_the_button_on_the_right_side_to_see_instruction));

                            break;
                        case "intent_game_not_unlocked":
                            title.setText(getString(R.string.the_game_has_not_been_unlocked));
                            image.setImageDrawable(getResources().getDrawable(R.drawable.lock));
                            lock_content.setText(getString(R.string.to_continue_click_to_the_button_on_the_right_side_to_see_instruction));

                            break;
                        case "intent_game_last_item":
                            title.setText(getString(R.string.you_have_finished_the_last_game));
                            image.setImageDrawable(getResources().getDrawable(R.drawable.finish_line));
                            lock_content.setText(getString(R.string.please_unlock_all_other_levels_and_score_higher_to_level_up));

                            break;
                    }
                }
                dialog.show();
            }
        };
        registerReceiver(ingameReceiver, new IntentFilter("intent_ingame"));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitActivity();
            }
        });

        lnUnlockAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuGameActivity.this, ShopActivity.class)
                        .putExtra("intent_set_shop_page", 1));
            }
        });
    }

    /**
     * Counts exits in the static MyUtils.INTER_COUNT. If the setting returns 3, exits at counts 1
     * and 2 finish the activity and raise the count, and the exit at count 3 shows the
     * interstitial and resets the count to 1.
     */
    private void quitActivity() {
        if (MyUtils.INTER_COUNT == MySetting.getExitInterAdCount(MenuGameActivity.this)) {
            // This branch does not call finish() itself, so closing the screen here depends on
            // Ads.showExitIntersAd.
            Ads.showExitIntersAd(MenuGameActivity.this);
            MyUtils.INTER_COUNT = 1;
        } else {
            MyUtils.INTER_COUNT += 1;
            finish();
        }
    }

    /**
     * Sends the system back action through the same ad counter as the on-screen back arrow.
     */
    @Override
    public void onBackPressed() {
        quitActivity();
    }

    /**
     * Tab order comes from the order of addFragment calls, and the launch-intent index in onCreate
     * depends on that order.
     */
    private void initItem() {
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());

        adapter.addFragment(new FragmentGameChord(), getString(R.string.chord_game));
        adapter.addFragment(new FragmentGameRhythm(), getString(R.string.rhythm_game));

        viewPager.setAdapter(adapter);
        // Links the tabs to the pager so each tab takes its title from the adapter and stays in
        // sync with swipes.
        tabBar.setupWithViewPager(viewPager);
        // The first color is for unselected tabs and the second is for the selected tab.
        tabBar.setTabTextColors(getResources().getColor(R.color.colorText),
                getResources().getColor(R.color.colorTextWhite));
    }

    private void initView() {
        lnUnlockAll = findViewById(R.id.unlock_all);
        back = findViewById(R.id.ringtone_ib_back);
        tabBar = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewpager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers an onDestroy that runs before onCreate has registered the
        // receiver.
        if (ingameReceiver != null) {
            unregisterReceiver(ingameReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
