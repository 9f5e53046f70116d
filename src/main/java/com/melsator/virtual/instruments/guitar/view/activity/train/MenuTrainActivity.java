/*
 * Shows a one-column list of train items read from the local database, re-reading it and sorting
 * it by level and then lock type each time the screen resumes. The refresh button shows a progress
 * dialog, fetches Firebase Remote Config, stores its JSON payloads and numeric settings through
 * MySetting, and then runs the three check methods. Those methods insert any items whose ids are
 * new into the chord, rhythm and train tables, after which the list is reloaded. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, fills and shows a lock dialog
 * chosen by a command extra. Both back paths go through a shared exit counter.
 */
package com.melsator.virtual.instruments.guitar.view.activity.train;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.ads.Ads;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.dataset.MyUtils;
import com.melsator.virtual.instruments.guitar.model.database.MyDatabase;
import com.melsator.virtual.instruments.guitar.model.object.GameUpdate.GameUpdate;
import com.melsator.virtual.instruments.guitar.model.object.ItemGameSong;
import com.melsator.virtual.instruments.guitar.view.activity.shop.ShopActivity;
import com.melsator.virtual.instruments.guitar.view.adapter.TrainItemAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MenuTrainActivity extends AppCompatActivity {


    private RecyclerView rvListItem;
    private LinearLayout lnUnlockAll;
    private ImageView back;
    private BroadcastReceiver ingameReceiver;

    private ProgressDialog pg;
    private MyDatabase myDatabase;
    private TrainItemAdapter trainAdapter;

    private LinearLayout lnEmpty;
    private TextView refresh;

    /**
     * The same list instance is handed to the adapter, so every reload clears and refills it in
     * place and then notifies the adapter; assigning a new list here would leave the adapter
     * showing the old one.
     */
    private List<ItemGameSong> listItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_train);
        initView();
        //Ads
        Ads.initBanner(getString(R.string.BANNER_G), (LinearLayout) findViewById(R.id.lnBanner), this);
        Ads.loadExitInterstitialAd(this, getString(R.string.INTER_G));
        //setting list item
        myDatabase = MyDatabase.getInstance(this);
        // The database is opened before any read, and it is opened again before the reads in the
        // refresh handler and in onResume.
        myDatabase.open();
        listItem = myDatabase.getAllTrainItem();
        trainAdapter = new TrainItemAdapter(this, listItem);
        rvListItem.setAdapter(trainAdapter);
        // A grid with a span count of 1 and vertical orientation lays the items out as a
        // single-column list.
        rvListItem.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        //dialog
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_game_lock, null);
        TextView title = view.findViewById(R.id.lock_title);
        TextView ok = view.findViewById(R.id.lock_confirm);
        ImageView image = view.findViewById(R.id.lock_icon);
        TextView lock_content = view.findViewById(R.id.lock_content);
        //set event
        ingameReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Setting the same inflated view again on each broadcast keeps one layout instance
                // in use, and the OK listener is simply replaced each time.
                dialog.setContentView(view);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // If the command is missing or matches none of the three cases, the dialog is
                // still shown, with whatever texts and icon the views held before.
                String cmd = intent.getStringExtra("intent_ingame_cmd");
                if (cmd != null) {
                    switch (cmd) {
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
        // The receiver only reacts to broadcasts with the action "intent_ingame", and this
        // registration must be paired with the unregister call in onDestroy.
        registerReceiver(ingameReceiver, new IntentFilter("intent_ingame"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quitActivity();
            }
        });
        pg = new ProgressDialog(this);
        pg.setTitle(getString(R.string.connecting_to_server));
        // Touches and back presses cannot cancel the dialog, so it stays up until the refresh
        // callback, its catch block, or the failure branch of readRemoteConfigFirebase dismisses
        // it.
        pg.setCancelable(false);
        pg.setCanceledOnTouchOutside(false);
        // khởi động lại danh sách
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pg.show();
                myDatabase.open();
                //tải các thứ cần thiết từ firebase
                readRemoteConfigFirebase(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // cập nhật dữ liệu game
                            checkGameChordData();
                            checkGameRhythmData();
                            checkTrainData();

                            listItem.clear();
                            listItem.addAll(myDatabase.getAllTrainItem());
                            trainAdapter.notifyDataSetChanged();
                            // The null and showing check keeps the dismiss call from acting on a
                            // dialog that is not on screen.
                            if (pg != null && pg.isShowing()) {
                                pg.dismiss();
                            }
                            if (listItem.isEmpty()) {
                                lnEmpty.setVisibility(View.VISIBLE);
                                rvListItem.setVisibility(View.GONE);
                            } else {
                                lnEmpty.setVisibility(View.GONE);
                                rvListItem.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            pg.dismiss();
                        }
                    }
                });
            }
        });
        lnUnlockAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the shop with the extra "intent_set_shop_page" set to 1.
                startActivity(new Intent(MenuTrainActivity.this, ShopActivity.class).putExtra("intent_set_shop_page", 1));
            }
        });
    }

    /**
     * Counts exits in the static MyUtils.INTER_COUNT, which is shared across screens. When it
     * equals the configured count, the exit ad is shown and the counter resets to 1, and finish is
     * not called here. Otherwise the counter goes up and the activity finishes. For example, with
     * a setting of 3 and a counter starting at 1, the first two exits finish and raise the counter
     * to 3, and the third exit shows the ad. Because the check is an exact equality, the ad
     * appears only when the counter hits the value exactly.
     */
    private void quitActivity() {
        if (MyUtils.INTER_COUNT == MySetting.getExitInterAdCount(this)) {
            //exit
            Ads.showExitIntersAd(this);
            MyUtils.INTER_COUNT = 1;
        } else {
            MyUtils.INTER_COUNT++;
            finish();
        }
    }

    /**
     * Fetches and activates Remote Config, then copies selected values into MySetting before
     * running onRead. onRead runs after activate completes, whether or not activation changed
     * anything, because that task's result is never checked. If the fetch fails, onRead is not
     * run; the progress dialog is dismissed here and a connection toast is shown instead.
     */
    private void readRemoteConfigFirebase(final Runnable onRead) {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        // Defaults come from the R.xml.file_path resource, so any key missing on the server falls
        // back to that file.
        remoteConfig.setDefaultsAsync(R.xml.file_path);
        // The argument to fetch is the minimum fetch interval for this call only, and it takes
        // precedence over the 3600 seconds set in the settings above.
        remoteConfig.fetch(MyUtils.CONFIG_EXPIRE_SECOND).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    remoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            try {
                                // An empty string or a zero long skips the write, so the value
                                // stored earlier in MySetting is kept rather than cleared.
                                String data_game_chord = remoteConfig.getString("data_game_chord");
                                if (!data_game_chord.equals("")) {
                                    MySetting.setDataGameChordUpdate(MenuTrainActivity.this, data_game_chord);
                                }
                                String data_game_rhythm = remoteConfig.getString("data_game_rhythm");
                                if (!data_game_rhythm.equals("")) {
                                    MySetting.setDataGameRhythmUpdate(MenuTrainActivity.this, data_game_rhythm);
                                }
                                String data_train = remoteConfig.getString("data_train");
                                if (!data_train.equals("")) {
                                    MySetting.setDataTrainUpdate(MenuTrainActivity.this, data_train);
                                }
                                // data_score, config_exit_inter_count and config_gem_daily are
                                // read as longs, so a missing key reads as 0 and is skipped by the
                                // same guard.
                                long data_score = remoteConfig.getLong("data_score");
                                if (data_score != 0) {
                                    MySetting.setLevelMaxScore(MenuTrainActivity.this, data_score);
                                }
                                long config_exit_inter_count = remoteConfig.getLong("config_exit_inter_count");
                                if (config_exit_inter_count != 0) {
                                    MySetting.setExitInterAdCount(MenuTrainActivity.this, config_exit_inter_count);
                                }
                                long config_gem_daily = remoteConfig.getLong("config_gem_daily");
                                if (config_gem_daily != 0) {
                                    MySetting.setGemDaily(MenuTrainActivity.this, config_gem_daily);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The listener is added without an executor, so this callback runs on
                            // the main thread, and the view updates in the refresh runnable are
                            // therefore made on the UI thread.
                            onRead.run();
                        }
                    });
                } else {
                    pg.dismiss();
                    Toast.makeText(MenuTrainActivity.this, getString(R.string.please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Parses the stored chord JSON into a GameUpdate and compares each update item's id with the
     * ids already in the chord table. Only items whose id is absent are inserted, with the fifth
     * constructor argument fixed at 0. Rows that already exist are never modified. For example,
     * with stored ids {1, 2} and update ids {2, 3, 4}, only items 3 and 4 are inserted.
     */
    private void checkGameChordData() {
        String data = MySetting.getDataGameChordUpdate(this);
        if (!data.equals("")) {
            GameUpdate gameUpdate = new Gson().fromJson(data, GameUpdate.class);
            List<ItemGameSong> list = myDatabase.getAllGameChordItem();
            ArrayList<ItemGameSong> listAdd = new ArrayList<>();
            for (int i = 0; i < gameUpdate.getItemUpdate().size(); i++) {
                boolean exist = false;
                for (int l = 0; l < list.size(); l++) {
                    // Ids are compared with ==, so this relies on getId returning a primitive
                    // numeric value.
                    if (gameUpdate.getItemUpdate().get(i).getId() == list.get(l).getId()) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    listAdd.add(new ItemGameSong(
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
            // Inserts happen only after the scan finishes, so the list being compared against is
            // the one read before any writes.
            for (int i = 0; i < listAdd.size(); i++) {
                myDatabase.setGameChordItem(listAdd.get(i));
            }
        }
    }

    /**
     * Follows the same id-based merge as checkGameChordData, but reads the stored rhythm payload
     * and reads from and writes to the rhythm table.
     */
    private void checkGameRhythmData() {
        String data = MySetting.getDataGameRhythmUpdate(this);
        if (!data.equals("")) {
            GameUpdate gameUpdate = new Gson().fromJson(data, GameUpdate.class);
            List<ItemGameSong> list = myDatabase.getAllGameRhythmItem();
            ArrayList<ItemGameSong> listAdd = new ArrayList<>();
            for (int i = 0; i < gameUpdate.getItemUpdate().size(); i++) {
                boolean exist = false;
                for (int l = 0; l < list.size(); l++) {
                    if (gameUpdate.getItemUpdate().get(i).getId() == list.get(l).getId()) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    listAdd.add(new ItemGameSong(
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
            for (int i = 0; i < listAdd.size(); i++) {
                myDatabase.setGameRhythmItem(listAdd.get(i));
            }
        }
    }

    /**
     * Follows the same id-based merge, but uses the stored train payload and the train table.
     * These are the rows that the refresh handler reloads into the visible list right afterwards.
     */
    private void checkTrainData() {
        String data = MySetting.getDataTrainUpdate(this);
        if (!data.equals("")) {
            GameUpdate gameUpdate = new Gson().fromJson(data, GameUpdate.class);
            List<ItemGameSong> list = myDatabase.getAllTrainItem();
            ArrayList<ItemGameSong> listAdd = new ArrayList<>();
            for (int i = 0; i < gameUpdate.getItemUpdate().size(); i++) {
                boolean exist = false;
                for (int l = 0; l < list.size(); l++) {
                    if (gameUpdate.getItemUpdate().get(i).getId() == list.get(l).getId()) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    listAdd.add(new ItemGameSong(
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
            for (int i = 0; i < listAdd.size(); i++) {
                myDatabase.setTrainItem(listAdd.get(i));
            }
        }
    }

    /**
     * The system back press is routed through quitActivity so that it advances the same exit
     * counter as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        quitActivity();
    }

    /**
     * Must run after setContentView and before onCreate attaches the adapter and listeners, since
     * every lookup here needs the inflated layout.
     */
    private void initView() {
        lnUnlockAll = findViewById(R.id.unlock_all);
        rvListItem = findViewById(R.id.menu_train_list);
        back = findViewById(R.id.menu_train_back);
        refresh = findViewById(R.id.refresh);
        lnEmpty = findViewById(R.id.menu_game_chord_empty);

    }

    /**
     * The null guard skips the reload if onCreate has not set up the adapter and database.
     * Otherwise the list is re-read on each return to this screen, so changes made elsewhere
     * appear without pressing refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (trainAdapter != null && myDatabase != null) {
            listItem.clear();
            myDatabase.open();
            listItem.addAll(myDatabase.getAllTrainItem());
            // Sorts by ascending level, then by ascending lock type within the same level. For
            // example, items with (level, lockType) of (2,0), (1,1) and (1,0) end up in the order
            // (1,0), (1,1), (2,0).
            Collections.sort(listItem, new Comparator<ItemGameSong>() {
                @Override
                public int compare(ItemGameSong item1, ItemGameSong item2) {
                    int levelCompare = item1.getLevel() - item2.getLevel();
                    if (levelCompare == 0) {
                        return item1.getLockType() - item2.getLockType();
                    }
                    return levelCompare;
                }
            });
            trainAdapter.notifyDataSetChanged();
            // The empty panel and the list are toggled so that exactly one of them is visible.
            if (listItem.isEmpty()) {
                lnEmpty.setVisibility(View.VISIBLE);
                rvListItem.setVisibility(View.GONE);
            } else {
                lnEmpty.setVisibility(View.GONE);
                rvListItem.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering the receiver releases the registration made in onCreate, so the receiver
        // no longer references this destroyed activity and its dialog.
        if (ingameReceiver != null) {
            unregisterReceiver(ingameReceiver);
        }
    }
}
