/*
 * Shows the stored chord-game songs in a one-column list and lets the user pull new song entries
 * from Firebase Remote Config. Rows are read from MyDatabase into gameItem, the list given to the
 * adapter, so each reload clears and refills that same list and then notifies the adapter. A tap
 * on the refresh view fetches and activates remote values and saves the non-empty ones through
 * MySetting. Only after that do the check methods merge the saved JSON into the chord, rhythm and
 * train item sets. onResume reloads and sorts the list by level once the view exists, and onResume
 * and onPause switch the adapter's focus flag.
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
import com.melsator.virtual.instruments.guitar.model.object.ItemGameSong;
import com.melsator.virtual.instruments.guitar.view.adapter.GameItemAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentGameChord extends Fragment {

    private RecyclerView rv_gameList;
    private LinearLayout lnEmpty;
    private MyDatabase myDatabase;
    /**
     * Reloads change this list in place with clear and addAll instead of reassigning it, so the
     * instance passed to the adapter's constructor is the one that changes.
     */
    private List<ItemGameSong> gameItem;
    private GameItemAdapter gameItemAdapter;
    private ProgressDialog pg;
    /**
     * Stored in onAttach; the remote-config and check methods test it for null before calling
     * MySetting.
     */
    private Context context;
    /**
     * Set at the end of onCreateView; updateItemData does nothing until then, because gameItem,
     * the adapter and the views are only assigned there.
     */
    private boolean isCreated;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_game_chord, null);

        rv_gameList = view.findViewById(R.id.menu_game_chord_list);
        lnEmpty = view.findViewById(R.id.menu_game_chord_empty);

        // open() is called here and again before each later read, in the refresh callback and in
        // updateItemData.
        myDatabase = MyDatabase.getInstance(getContext());
        myDatabase.open();

        gameItem = myDatabase.getAllGameChordItem();
        gameItemAdapter = new GameItemAdapter(context, gameItem, 1);
        rv_gameList.setAdapter(gameItemAdapter);
        // A GridLayoutManager with a span count of 1 and vertical orientation lays the items out
        // as a single column.
        rv_gameList.setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false));

        // With no rows the placeholder layout is shown and the list hidden. The same check is
        // repeated after every reload.
        if (gameItem.isEmpty()) {
            lnEmpty.setVisibility(View.VISIBLE);
            rv_gameList.setVisibility(View.GONE);
        }else {
            lnEmpty.setVisibility(View.GONE);
            rv_gameList.setVisibility(View.VISIBLE);
        }

        TextView refreshView = view.findViewById(R.id.refresh);
        // The dialog cannot be cancelled by back or by an outside touch. It stays up until the
        // remote-config path dismisses it, either after the merge or on a failed fetch.
        pg = new ProgressDialog(context);
        pg.setTitle(context.getString(R.string.connecting_to_server));
        pg.setCancelable(false);
        pg.setCanceledOnTouchOutside(false);

        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pg.show();

                // Reopened before the asynchronous fetch so the database is open when the callback
                // reads and writes it.
                myDatabase.open();
                readRemoteConfigFirebase(new Runnable() {
                    @Override
                    public void run() {
                        // The chord merge runs before gameItem is refilled so that songs inserted
                        // from the update appear in this list. The rhythm and train merges come
                        // after, since they write through other database methods.
                        checkGameChordData();
                        gameItem.clear();
                        gameItem.addAll(myDatabase.getAllGameChordItem());
                        gameItemAdapter.notifyDataSetChanged();
                        checkGameRhythmData();
                        checkTrainData();

                        if (pg != null && pg.isShowing()){ pg.dismiss(); }

                        // This reload does not sort by level, so rows keep the order returned by
                        // getAllGameChordItem until the next onResume.
                        if (gameItem.isEmpty()) {
                            lnEmpty.setVisibility(View.VISIBLE);
                            rv_gameList.setVisibility(View.GONE);
                        }else {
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

    /**
     * The null check covers a fragment destroyed before onCreateView created the adapter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gameItemAdapter != null) {
            gameItemAdapter.unregReceiver();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the foreground, so rows written to the database in the
        // meantime appear.
        updateItemData();

        if (gameItemAdapter != null) {
            gameItemAdapter.isFocus(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (gameItemAdapter != null) {
            gameItemAdapter.isFocus(false);
        }
    }

    /**
     * Fetches remote config and, on success, activates it, copies selected values into MySetting
     * and then runs onRead. A failed fetch dismisses the dialog and shows a toast without running
     * onRead. After a successful fetch, onRead runs once activation completes, whether or not
     * activation succeeded. It also runs after any exception while copying, because the catch
     * falls through to it.
     */
    private void readRemoteConfigFirebase(final Runnable onRead) {
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();

        firebaseRemoteConfig.setConfigSettingsAsync(firebaseRemoteConfigSettings);
        firebaseRemoteConfig.setDefaultsAsync(R.xml.file_path);
        // The interval passed here applies to this call instead of the 3600-second minimum in the
        // settings; cached values younger than it are returned without a server request.
        firebaseRemoteConfig.fetch(MyUtils.CONFIG_EXPIRE_SECOND)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            firebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                                @Override
                                public void onComplete(@NonNull Task<Boolean> task) {
                                    try {
                                        if (context != null) {

                                            // Empty strings and zero numbers are skipped, so the
                                            // previously saved setting stays. For example, a
                                            // data_score of 0 never overwrites a stored maximum.
                                            // With a null context nothing is copied, but onRead
                                            // still runs.
                                            String dataGameChordUpdate = firebaseRemoteConfig.getString("data_game_chord");
                                            if (!dataGameChordUpdate.equals("")) {
                                                MySetting.setDataGameChordUpdate(context, dataGameChordUpdate);
                                            }

                                            String dataGameRhythmUpdate = firebaseRemoteConfig.getString("data_game_rhythm");
                                            if (!dataGameRhythmUpdate.equals("")) {
                                                MySetting.setDataGameRhythmUpdate(context, dataGameRhythmUpdate);
                                            }

                                            String dataTrainUpdate = firebaseRemoteConfig.getString("data_train");
                                            if (!dataTrainUpdate.equals("")) {
                                                MySetting.setDataTrainUpdate(context, dataTrainUpdate);
                                            }

                                            long dataScore = firebaseRemoteConfig.getLong("data_score");
                                            if (dataScore != 0) {
                                                MySetting.setLevelMaxScore(context, dataScore);
                                            }

                                            long countExitInterAd = firebaseRemoteConfig.getLong("config_exit_inter_count");
                                            if (countExitInterAd != 0) {
                                                MySetting.setExitInterAdCount(context, countExitInterAd);
                                            }

                                            long gemDaily = firebaseRemoteConfig.getLong("config_gem_daily");
                                            if (gemDaily != 0) {
                                                MySetting.setGemDaily(context, gemDaily);
                                            }
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    // Task listeners added without an executor run on the main
                                    // thread, which the view and adapter updates inside onRead
                                    // depend on.
                                    onRead.run();
                                }
                            });
                        } else {
                            // The dialog is dismissed here because onRead, which normally
                            // dismisses it, is not called on this path.
                            pg.dismiss();
                            Toast.makeText(context, context.getString(R.string.please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Merges the chord entries from the saved update JSON into the database. Gson parses the
     * string into GameUpdate, and each update item is compared by id against every stored chord
     * item. Only ids not yet stored become new ItemGameSong rows, with the fifth constructor
     * argument fixed at 0. For example, stored ids 1 and 2 with update ids 2, 3 and 4 insert 3 and
     * 4. An empty saved string skips the step, and any parse or database exception is printed and
     * swallowed.
     */
    private void checkGameChordData() {
        try {
            if (context != null) {
                String dataUpdate = MySetting.getDataGameChordUpdate(context);
                if (!dataUpdate.equals("")) {
                    GameUpdate gameUpdate = new Gson().fromJson(dataUpdate, GameUpdate.class);
                    List<ItemGameSong> itemList = myDatabase.getAllGameChordItem();
                    List<ItemGameSong> listInsert = new ArrayList<>();
                    // An id repeated inside the update is checked only against rows read before
                    // the loop, not against listInsert, so each copy is passed to
                    // setGameChordItem.
                    for (int i = 0; i < gameUpdate.getItemUpdate().size(); i++) {
                        boolean isExits = false;
                        for (int j = 0; j < itemList.size(); j++) {
                            if (gameUpdate.getItemUpdate().get(i).getId() == itemList.get(j).getId()) {
                                isExits = true;
                                break;
                            }
                        }
                        if (!isExits) {
                            ItemGameSong itemGameSong = new ItemGameSong(
                                    gameUpdate.getItemUpdate().get(i).getId(),
                                    gameUpdate.getItemUpdate().get(i).getName(),
                                    gameUpdate.getItemUpdate().get(i).getDescription(),
                                    gameUpdate.getItemUpdate().get(i).getLevel(),
                                    0,
                                    gameUpdate.getItemUpdate().get(i).getLock(),
                                    gameUpdate.getItemUpdate().get(i).getLinkJson(),
                                    gameUpdate.getItemUpdate().get(i).getLinkMusic()
                            );

                            listInsert.add(itemGameSong);
                        }
                    }
                    // New rows are collected first and written after the scan, so every comparison
                    // uses itemList as it was before any write.
                    for (int i = 0; i < listInsert.size(); i++) {
                        myDatabase.setGameChordItem(listInsert.get(i));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same merge as checkGameChordData, applied to the rhythm update string, reading
     * getAllGameRhythmItem and writing through setGameRhythmItem.
     */
    private void checkGameRhythmData() {
        try {
            if (context != null) {
                String dataUpdate = MySetting.getDataGameRhythmUpdate(context);
                if (!dataUpdate.equals("")) {
                    GameUpdate gameUpdate = new Gson().fromJson(dataUpdate, GameUpdate.class);
                    List<ItemGameSong> itemList = myDatabase.getAllGameRhythmItem();
                    List<ItemGameSong> listInsert = new ArrayList<>();
                    for (int i = 0; i < gameUpdate.getItemUpdate().size(); i++) {
                        boolean isExits = false;
                        for (int j = 0; j < itemList.size(); j++) {
                            if (gameUpdate.getItemUpdate().get(i).getId() == itemList.get(j).getId()) {
                                isExits = true;
                                break;
                            }
                        }
                        if (!isExits) {
                            ItemGameSong itemGameSong = new ItemGameSong(
                                    gameUpdate.getItemUpdate().get(i).getId(),
                                    gameUpdate.getItemUpdate().get(i).getName(),
                                    gameUpdate.getItemUpdate().get(i).getDescription(),
                                    gameUpdate.getItemUpdate().get(i).getLevel(),
                                    0,
                                    gameUpdate.getItemUpdate().get(i).getLock(),
                                    gameUpdate.getItemUpdate().get(i).getLinkJson(),
                                    gameUpdate.getItemUpdate().get(i).getLinkMusic()
                            );

                            listInsert.add(itemGameSong);
                        }
                    }
                    for (int i = 0; i < listInsert.size(); i++) {
                        myDatabase.setGameRhythmItem(listInsert.get(i));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same merge for the train update string, reading getAllTrainItem and writing through
     * setTrainItem.
     */
    private void checkTrainData() {
        try {
            if (context != null) {
                String dataUpdate = MySetting.getDataTrainUpdate(context);
                if (!dataUpdate.equals("")) {
                    GameUpdate gameUpdate = new Gson().fromJson(dataUpdate, GameUpdate.class);
                    List<ItemGameSong> itemList = myDatabase.getAllTrainItem();
                    List<ItemGameSong> listInsert = new ArrayList<>();
                    for (int i = 0; i < gameUpdate.getItemUpdate().size(); i++) {
                        boolean isExits = false;
                        for (int j = 0; j < itemList.size(); j++) {
                            if (gameUpdate.getItemUpdate().get(i).getId() == itemList.get(j).getId()) {
                                isExits = true;
                                break;
                            }
                        }
                        if (!isExits) {
                            ItemGameSong itemGameSong = new ItemGameSong(
                                    gameUpdate.getItemUpdate().get(i).getId(),
                                    gameUpdate.getItemUpdate().get(i).getName(),
                                    gameUpdate.getItemUpdate().get(i).getDescription(),
                                    gameUpdate.getItemUpdate().get(i).getLevel(),
                                    0,
                                    gameUpdate.getItemUpdate().get(i).getLock(),
                                    gameUpdate.getItemUpdate().get(i).getLinkJson(),
                                    gameUpdate.getItemUpdate().get(i).getLinkMusic()
                            );

                            listInsert.add(itemGameSong);
                        }
                    }
                    for (int i = 0; i < listInsert.size(); i++) {
                        myDatabase.setTrainItem(listInsert.get(i));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Refills the chord list from the database and sorts it by ascending level before notifying
     * the adapter, so levels 3, 1 and 2 become 1, 2 and 3. The visibility toggle then follows the
     * new row count.
     */
    private void updateItemData() {
        if (isCreated) {
            myDatabase.open();
            gameItem.clear();
            gameItem.addAll(myDatabase.getAllGameChordItem());
            Collections.sort(gameItem, new Comparator<ItemGameSong>() {
                @Override
                public int compare(ItemGameSong o1, ItemGameSong o2) {
                    // A negative, zero or positive difference puts lower levels first.
                    // Collections.sort is stable, so equal levels keep their database order.
                    return o1.getLevel() - o2.getLevel();
                }
            });
            gameItemAdapter.notifyDataSetChanged();
            if (gameItem.isEmpty()) {
                lnEmpty.setVisibility(View.VISIBLE);
                rv_gameList.setVisibility(View.GONE);
            }else {
                lnEmpty.setVisibility(View.GONE);
                rv_gameList.setVisibility(View.VISIBLE);
            }
        }
    }
}
