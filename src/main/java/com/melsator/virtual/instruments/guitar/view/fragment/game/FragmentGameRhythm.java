/*
 * Shows the rhythm-game song list from the local database and lets the user pull new songs through
 * Firebase Remote Config. onCreateView loads the list and wires a refresh button. The button
 * fetches and activates remote values and stores them through MySetting. A callback then merges
 * the stored chord, rhythm and train JSON into the database and reloads the list. onResume reloads
 * and sorts by level, onPause and onResume toggle the adapter's focus, and onDestroy unregisters
 * the adapter's receiver.
 */
package com.melsator.virtual.instruments.guitar.view.fragment.game;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.dataset.MyUtils;
import com.melsator.virtual.instruments.guitar.model.database.MyDatabase;
import com.melsator.virtual.instruments.guitar.model.object.GameUpdate.GameUpdate;
import com.melsator.virtual.instruments.guitar.model.object.GameUpdate.ItemUpdate;
import com.melsator.virtual.instruments.guitar.model.object.ItemGameSong;
import com.melsator.virtual.instruments.guitar.view.adapter.GameItemAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentGameRhythm extends Fragment {
    private ProgressDialog pg;
    private MyDatabase myDatabase;
    private RecyclerView rv_gameList;
    /**
     * This is the same list instance handed to the adapter, and every reload clears and refills it
     * in place instead of assigning a new list, so notifyDataSetChanged on the existing adapter is
     * enough.
     */
    private List<ItemGameSong> gameItem;
    private LinearLayout lnEmpty;
    private GameItemAdapter gameRhythmItemAdapter;
    /**
     * Captured in onAttach and used for the adapter, the dialog, the toast and MySetting; the
     * merge methods and the remote callback skip their work while it is null.
     */
    private Context context;
    /**
     * Set at the end of onCreateView; updateItemData checks it because it touches the views, the
     * database and the adapter assigned there.
     */
    private boolean isCreated;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_game_rhythm, null);
        rv_gameList = view.findViewById(R.id.menu_game_rhythm_list);
        lnEmpty = view.findViewById(R.id.menu_game_chord_empty);

        // The database is opened before the first query; the refresh click and updateItemData call
        // open() again before their own reads.
        myDatabase = MyDatabase.getInstance(getContext());
        myDatabase.open();
        gameItem = myDatabase.getAllGameRhythmItem();
        gameRhythmItemAdapter = new GameItemAdapter(context, gameItem, 2);
        rv_gameList.setAdapter(gameRhythmItemAdapter);

        // A grid with one span, vertical and not reversed, lays the songs out as a single-column
        // list.
        rv_gameList.setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false));

        // Only one of the empty placeholder and the list is visible at a time; the same toggle is
        // repeated after a refresh and in updateItemData.
        if (gameItem.isEmpty()) {
            lnEmpty.setVisibility(View.VISIBLE);
            rv_gameList.setVisibility(View.GONE);
        } else {
            lnEmpty.setVisibility(View.GONE);
            rv_gameList.setVisibility(View.VISIBLE);
        }
        TextView refreshView = view.findViewById(R.id.refresh);
        // The dialog cannot be dismissed by back or an outside touch, so it stays up until the
        // remote callback or the fetch-failure branch dismisses it.
        pg = new ProgressDialog(context);
        pg.setTitle(getString(R.string.connecting_to_server));
        pg.setCancelable(false);
        pg.setCanceledOnTouchOutside(false);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pg.show();
                myDatabase.open();
                // The merges run only inside this callback, after activation, so they read the
                // values just written to MySetting; if the fetch fails the callback never runs and
                // the list is left as it was.
                readRemoteConfigFirebase(new Runnable() {
                    @Override
                    public void run() {
                        // Chord and train data are merged here as well, even though this screen
                        // only lists rhythm items.
                        checkGameChordData();
                        checkGameRhythmData();
                        checkTrainData();
                        // Unlike updateItemData, this reload keeps database order and does not
                        // sort by level.
                        gameItem.clear();
                        gameItem.addAll(myDatabase.getAllGameRhythmItem());
                        gameRhythmItemAdapter.notifyDataSetChanged();
                        if ((pg != null) && (pg.isShowing())) {
                            pg.dismiss();
                        }
                        if (gameItem.isEmpty()) {
                            lnEmpty.setVisibility(View.VISIBLE);
                            rv_gameList.setVisibility(View.GONE);
                        } else {
                            lnEmpty.setVisibility(View.GONE);
                            rv_gameList.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        isCreated = true;
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gameRhythmItemAdapter != null) {
            gameRhythmItemAdapter.unregReceiver();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (gameRhythmItemAdapter != null) {
            gameRhythmItemAdapter.isFocus(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateItemData();
        if (gameRhythmItemAdapter != null) {
            gameRhythmItemAdapter.isFocus(true);
        }
    }

    /**
     * Configures Remote Config, fetches, activates, copies values into MySetting and then runs
     * onRead. onRead runs after activation even if copying threw, but is not run when the fetch
     * itself fails.
     */
    private void readRemoteConfigFirebase(final Runnable onRead) {
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The minimum fetch interval is 60 * 60 = 3600 seconds; the fetch call below passes
        // MyUtils.CONFIG_EXPIRE_SECOND explicitly, and Remote Config uses that value for that
        // call.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60 * 60)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // Defaults come from an XML resource; getString and getLong fall back to them for keys the
        // server does not send.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.file_path);

        mFirebaseRemoteConfig.fetch(MyUtils.CONFIG_EXPIRE_SECOND).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // The Boolean result of activate is not inspected; the values are read
                    // whichever way it completes.
                    mFirebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> task) {
                            try {
                                if (context != null) {
                                    // An empty string or a zero number leaves the stored setting
                                    // as it was, so an absent value never erases an earlier
                                    // update.
                                    String dataGameChordUpdate = mFirebaseRemoteConfig.getString("data_game_chord");
                                    if (!dataGameChordUpdate.equals("")) {
                                        MySetting.setDataGameChordUpdate(context, dataGameChordUpdate);
                                    }
                                    String dataGameRhythmUpdate = mFirebaseRemoteConfig.getString("data_game_rhythm");
                                    if (!dataGameRhythmUpdate.equals("")) {
                                        MySetting.setDataGameRhythmUpdate(context, dataGameRhythmUpdate);
                                    }

                                    String dataGameTrainUpdate = mFirebaseRemoteConfig.getString("data_train");
                                    if (!dataGameTrainUpdate.equals("")) {
                                        MySetting.setDataTrainUpdate(context, dataGameTrainUpdate);
                                    }

                                    long dataScore = mFirebaseRemoteConfig.getLong("data_score");
                                    if (dataScore != 0) {
                                        MySetting.setLevelMaxScore(context, dataScore);
                                    }
                                    long dataCountInter = mFirebaseRemoteConfig.getLong("config_exit_inter_count");
                                    if (dataCountInter != 0) {
                                        MySetting.setExitInterAdCount(context, dataCountInter);
                                    }
                                    long dataGemDaily = mFirebaseRemoteConfig.getLong("config_gem_daily");
                                    if (dataGemDaily != 0) {
                                        MySetting.setGemDaily(context, dataGemDaily);
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception while reading or storing is logged and swallowed
                                // so that onRead below still runs and the dialog gets dismissed.
                                e.printStackTrace();
                            }
                            onRead.run();
                        }
                    });
                } else {
                    // On a failed fetch the dialog is closed and a toast is shown; onRead is
                    // skipped, so nothing is merged or reloaded.
                    pg.dismiss();
                    Toast.makeText(context, context.getString(R.string.please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Parses the stored chord JSON into a GameUpdate and inserts each item whose id is not yet in
     * the chord table. For update ids 1, 2, 3 and stored ids 1, 3, only item 2 is inserted;
     * running it again with the same JSON inserts nothing, so repeated refreshes add no
     * duplicates. Rows already present are never changed, even if their remote fields differ.
     */
    private void checkGameChordData() {
        if (context != null) {
            String dataGameChordUpdate = MySetting.getDataGameChordUpdate(context);
            if (!dataGameChordUpdate.equals("")) {
                GameUpdate gameUpdate = new Gson().fromJson(dataGameChordUpdate, GameUpdate.class);
                List<ItemGameSong> dataChord = myDatabase.getAllGameChordItem();
                List<ItemGameSong> listInsert = new ArrayList<>();
                for (int i = 0; i < gameUpdate.getItemUpdate().size(); i++) {
                    boolean check = false;
                    for (int j = 0; j < dataChord.size(); j++) {
                        if (gameUpdate.getItemUpdate().get(i).getId() == dataChord.get(j).getId()) {
                            check = true;
                            break;
                        }
                    }
                    // New rows copy every field from the update item except the fifth constructor
                    // argument, which is always 0.
                    if (!check) {
                        listInsert.add(new ItemGameSong(gameUpdate.getItemUpdate().get(i).getId(),
                                gameUpdate.getItemUpdate().get(i).getName(),
                                gameUpdate.getItemUpdate().get(i).getDescription(),
                                gameUpdate.getItemUpdate().get(i).getLevel(),
                                0, gameUpdate.getItemUpdate().get(i).getLock(),
                                gameUpdate.getItemUpdate().get(i).getLinkJson(),
                                gameUpdate.getItemUpdate().get(i).getLinkMusic()));
                    }
                }
                for (int k = 0; k < listInsert.size(); k++) {
                    myDatabase.setGameChordItem(listInsert.get(k));
                }
            }
        }
    }

    /**
     * Same merge as checkGameChordData, but against the rhythm table and the stored rhythm JSON.
     */
    private void checkGameRhythmData() {
        if (context != null) {
            String dataGameRhythmUpdate = MySetting.getDataGameRhythmUpdate(context);
            if (!dataGameRhythmUpdate.equals("")) {
                GameUpdate gameUpdate = new Gson().fromJson(dataGameRhythmUpdate, GameUpdate.class);
                List<ItemGameSong> dataRhythm = myDatabase.getAllGameRhythmItem();
                List<ItemGameSong> listInsert = new ArrayList<>();
                for (int i = 0; i < gameUpdate.getItemUpdate().size(); i++) {
                    boolean check = false;
                    for (int j = 0; j < dataRhythm.size(); j++) {
                        if (gameUpdate.getItemUpdate().get(i).getId() == dataRhythm.get(j).getId()) {
                            check = true;
                            break;
                        }
                    }
                    if (!check) {
                        listInsert.add(new ItemGameSong(gameUpdate.getItemUpdate().get(i).getId(),
                                gameUpdate.getItemUpdate().get(i).getName(),
                                gameUpdate.getItemUpdate().get(i).getDescription(),
                                gameUpdate.getItemUpdate().get(i).getLevel(),
                                0, gameUpdate.getItemUpdate().get(i).getLock(),
                                gameUpdate.getItemUpdate().get(i).getLinkJson(),
                                gameUpdate.getItemUpdate().get(i).getLinkMusic()));
                    }
                }
                for (int k = 0; k < listInsert.size(); k++) {
                    myDatabase.setGameRhythmItem(listInsert.get(k));
                }
            }
        }
    }

    /**
     * Same merge as checkGameChordData, but against the train table and the stored train JSON.
     */
    private void checkTrainData() {
        if (context != null) {
            String dataTrainUpdate = MySetting.getDataTrainUpdate(context);
            if (!dataTrainUpdate.equals("")) {
                GameUpdate gameUpdate = new Gson().fromJson(dataTrainUpdate, GameUpdate.class);
                List<ItemGameSong> dataTrain = myDatabase.getAllTrainItem();
                List<ItemGameSong> listInsert = new ArrayList<>();
                for (int i = 0; i < gameUpdate.getItemUpdate().size(); i++) {
                    boolean check = false;
                    for (int j = 0; j < dataTrain.size(); j++) {
                        if (gameUpdate.getItemUpdate().get(i).getId() == dataTrain.get(j).getId()) {
                            check = true;
                            break;
                        }
                    }
                    if (!check) {
                        listInsert.add(new ItemGameSong(gameUpdate.getItemUpdate().get(i).getId(),
                                gameUpdate.getItemUpdate().get(i).getName(),
                                gameUpdate.getItemUpdate().get(i).getDescription(),
                                gameUpdate.getItemUpdate().get(i).getLevel(),
                                0, gameUpdate.getItemUpdate().get(i).getLock(),
                                gameUpdate.getItemUpdate().get(i).getLinkJson(),
                                gameUpdate.getItemUpdate().get(i).getLinkMusic()));
                    }
                }
                for (int k = 0; k < listInsert.size(); k++) {
                    myDatabase.setTrainItem(listInsert.get(k));
                }
            }
        }
    }

    /**
     * Reloads from the database and sorts ascending by level. For levels 3, 1, 2, compare(3, 1)
     * returns 2, which is positive, so level 1 moves ahead, giving 1, 2, 3. Collections.sort is
     * stable, so songs with equal levels keep their database order.
     */
    private void updateItemData() {
        if (isCreated) {
            myDatabase.open();
            gameItem.clear();
            gameItem.addAll(myDatabase.getAllGameRhythmItem());
            Collections.sort(gameItem, new Comparator<ItemGameSong>() {
                public int compare(ItemGameSong o1, ItemGameSong o2) {
                    return o1.getLevel() - (o2.getLevel());
                }
            });
            gameRhythmItemAdapter.notifyDataSetChanged();
            if (gameItem.isEmpty()) {
                lnEmpty.setVisibility(View.VISIBLE);
                rv_gameList.setVisibility(View.GONE);
            } else {
                lnEmpty.setVisibility(View.GONE);
                rv_gameList.setVisibility(View.VISIBLE);
            }
        }
    }
}
