/*
 * Shows the saved recordings as a list and plays one at a time through a single MediaPlayer, with
 * a seek bar and play, next, previous and delete controls. The record list is read from the
 * database in onCreate, and setAdapter prunes entries whose files no longer exist; onResume calls
 * it each time the screen becomes visible. currentPosition is the shared index into that list,
 * with -1 meaning nothing is selected. The broadcast receiver, next and prev set it and then load
 * the file through prepareMediaData, while delete and resume reset it through updateDeleteUI.
 * During playback a Handler reposts a runnable every second to move the seek bar, and pause,
 * delete, exit and destroy remove that callback.
 */
package com.melsator.virtual.instruments.guitar.view.activity.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.ads.Ads;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.dataset.MyUtils;
import com.melsator.virtual.instruments.guitar.model.database.MyDatabase;
import com.melsator.virtual.instruments.guitar.model.object.Record;
import com.melsator.virtual.instruments.guitar.view.adapter.RecordAdapter;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class RecordStorageActivity extends AppCompatActivity {

    private RecyclerView rv_list;
    private TextView tv_name, tv_title, tv_current_time, tv_end_time, tv_empty, tv_record_count;
    private SeekBar sb_progress;
    private FrameLayout play, next, prev;
    private ImageView iv_play,back,remove;
    private MediaPlayer mediaPlayer;
    private DateFormat formatter;
    private List<Record> recordList;
    /**
     * Index of the selected record in recordList, or -1 when none is selected; the next, prev and
     * delete guards all rely on this sentinel.
     */
    private int currentPosition = -1;
    private RecordAdapter recordAdapter;
    private Handler handler;
    private Runnable runnable;
    /**
     * True only once the prepared listener has run for the current player; the play and seek
     * handlers ignore input while it is false.
     */
    private boolean isPrepared;
    private MyDatabase myDatabase;
    private BroadcastReceiver fromAdapter;
    /**
     * Set on the first pause and never cleared, so setAdapter builds a new adapter only before the
     * first pause and afterwards just notifies the existing one.
     */
    private boolean isOnPause = false;
    private boolean activityCreated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        initView();
        Ads.loadExitInterstitialAd(this, getString(R.string.INTER_G));
        // Formats in UTC so that a millisecond value such as 83000 renders as 01:23 without any
        // local time zone offset.
        formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        myDatabase = MyDatabase.getInstance(this);

        // The database is opened before the records are read, and this list is the one instance
        // that setAdapter later prunes and the adapter receives.
        myDatabase.open();
        recordList = myDatabase.getRecord();
        // A player exists from the start so that prepareMediaData, quitActivity and onDestroy can
        // release it before anything has been loaded.
        mediaPlayer = new MediaPlayer();
        sb_progress.setEnabled(false);
        fromAdapter = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra yields -1, which clears the selection and loads
                // nothing.
                currentPosition = intent.getIntExtra("intent_record_position", -1);
                if (currentPosition != -1) {
                    tv_name.setText(recordList.get(currentPosition).getName());
                    tv_title.setText(recordList.get(currentPosition).getTime());
                    prepareMediaData(currentPosition);
                }
            }
        };
        // Stays registered for the life of the activity and is unregistered in onDestroy.
        registerReceiver(fromAdapter, new IntentFilter("intent_record"));
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before preparation do nothing. Starting playback also begins the one-second
                // progress loop, and pausing removes the pending tick so the bar stops moving.
                if (isPrepared) {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        iv_play.setImageDrawable(getResources().getDrawable(R.drawable.pause_record));
                        setProgressBar();
                    } else {
                        mediaPlayer.pause();
                        iv_play.setImageDrawable(getResources().getDrawable(R.drawable.play_record));
                        if (handler != null && runnable != null) {
                            handler.removeCallbacks(runnable);
                        }
                    }
                }
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves forward only when another record exists, so a tap on the last index does
                // nothing. From -1 with a non-empty list, the first tap selects index 0.
                if (currentPosition + 1 < recordList.size()) {
                    currentPosition++;
                    String name = recordList.get(currentPosition).getName();
                    tv_name.setText(name);
                    tv_title.setText(recordList.get(currentPosition).getTime());
                    // The adapter's setCurrentPosition receives the record's name rather than its
                    // index.
                    recordAdapter.setCurrentPosition(name);
                    prepareMediaData(currentPosition);
                }
            }
        });
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves back only from index 1 or higher, so both 0 and -1 leave the selection
                // unchanged.
                if (currentPosition > 0) {
                    currentPosition--;
                    String name = recordList.get(currentPosition).getName();
                    tv_name.setText(name);
                    tv_title.setText(recordList.get(currentPosition).getTime());
                    recordAdapter.setCurrentPosition(name);
                    prepareMediaData(currentPosition);
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitActivity();
            }
        });
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete is offered only when currentPosition is a valid index into the list.
                if (currentPosition != -1 && recordList.size() > currentPosition) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(RecordStorageActivity.this);
                    builder.setMessage(getString(R.string.do_you_want_to_delete_this_file));
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The tick is stopped and isPrepared is cleared before the file is
                            // deleted, so no handler reads the player afterwards. setAdapter then
                            // drops the now-missing file from both the database and the list, and
                            // updateDeleteUI selects the new first record or shows the empty
                            // state.
                            if (handler != null && runnable != null)
                                handler.removeCallbacks(runnable);
                            isPrepared = false;
                            File file = new File(recordList.get(currentPosition).getFilePath());
                            if (file.exists()) {
                                file.delete();
                                setAdapter();
                                updateDeleteUI();
                                mediaPlayer.release();
                            } else {
                                // If the file is already gone, nothing is removed and only a toast
                                // is shown.
                                Toast.makeText(RecordStorageActivity.this, getString(R.string.something_wrong_check_the_file), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });
        sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only programmatic progress changes, such as the one-second tick, update the
                // elapsed label; a user's drag is applied when the touch ends.
                if (mediaPlayer != null && isPrepared && !fromUser) {
                    tv_current_time.setText(formatter.format(mediaPlayer.getCurrentPosition()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null && isPrepared) {
                    // The bar's maximum is the duration in milliseconds, so progress maps directly
                    // to a seek position: releasing at 30000 on a 60000 bar seeks to 30 seconds.
                    mediaPlayer.seekTo(seekBar.getProgress());
                    tv_current_time.setText(formatter.format(mediaPlayer.getCurrentPosition()));
                }
            }
        });

        activityCreated = true;

    }

    /**
     * Called after the list changes. With records left, it selects index 0 and shows its name and
     * time with the play icon. With an empty list, it disables and dims delete, shows dashes and
     * placeholder times, and releases the player.
     */
    private void updateDeleteUI() {
        if (!recordList.isEmpty()) {
            remove.setEnabled(true);
            remove.setAlpha(1f);
            currentPosition = 0;
            iv_play.setImageDrawable(getResources().getDrawable(R.drawable.play_record));
            String name = recordList.get(currentPosition).getName();
            tv_name.setText(name);
            tv_title.setText(recordList.get(currentPosition).getTime());
            recordAdapter.setCurrentPosition(name);
            recordAdapter.notifyDataSetChanged();

        } else {
            remove.setEnabled(false);
            remove.setAlpha(0.5f);
            currentPosition = -1;
            tv_name.setText("------------");
            tv_title.setText("------------");
            tv_current_time.setText(getString(R.string.ex_time));
            tv_end_time.setText(getString(R.string.ex_time));
            mediaPlayer.release();
            iv_play.setImageDrawable(getResources().getDrawable(R.drawable.play_record));
        }
    }


    /**
     * Releases any current player, then builds a new one from the record's file and prepares it
     * synchronously. The seek bar stays disabled and isPrepared stays false until the prepared
     * listener sets the end time, gives the bar the duration as its maximum, resets it to 0 and
     * enables it. If the file does not exist, the old player is left untouched. An IOException
     * from setDataSource or prepare leaves isPrepared false.
     */
    private void prepareMediaData(int position) {
        try {
            isPrepared = false;
            sb_progress.setEnabled(false);
            File file = new File(recordList.get(position).getFilePath());
            if (file.exists()) {
                Uri uri = Uri.fromFile(file);
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(this, uri);
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        tv_end_time.setText(formatter.format(mp.getDuration()));
                        sb_progress.setMax(mp.getDuration());
                        sb_progress.setProgress(0);
                        isPrepared = true;
                        sb_progress.setEnabled(true);
                    }
                });
            }
        } catch (IOException e) {
            isPrepared = false;
            e.printStackTrace();
        }
    }

    /**
     * Each call creates a new runnable and, while the player is playing, schedules it one second
     * later; the runnable moves the bar to the current position and calls back in, which forms the
     * loop. Once playback has stopped, the loop ends and the controls reset to the play icon,
     * progress 0 and the placeholder time. Because the handler and runnable fields are replaced on
     * every call, removeCallbacks elsewhere targets the most recently scheduled tick.
     */
    private void setProgressBar() {
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                sb_progress.setProgress(mediaPlayer.getCurrentPosition());
                setProgressBar();
            }
        };
        if (mediaPlayer.isPlaying()) {
            handler.postDelayed(runnable, 1000);
        } else {
            handler.removeCallbacks(runnable);
            iv_play.setImageDrawable(getResources().getDrawable(R.drawable.play_record));
            sb_progress.setProgress(0);
            tv_current_time.setText(getString(R.string.ex_time));
        }
    }

    /**
     * Deletes from the database and from recordList every record whose file is missing, then
     * refreshes the count label and switches between the empty view and the list.
     */
    private void setAdapter() {
        MyDatabase myDatabase = MyDatabase.getInstance(this);
        myDatabase.open();
        for (int i = 0; i < recordList.size(); i++) {
            File file = new File(recordList.get(i).getFilePath());
            if (!file.exists()) {
                myDatabase.removeRecord(recordList.get(i).getFilePath());
                recordList.remove(recordList.get(i));
                // the next record has moved into this index
                i--;
            }
        }
        // Shows the playlist string followed by the count in parentheses, for example "(3)" for
        // three records.
        tv_record_count.setText(getString(R.string.playlist).concat("(" + recordList.size() + ")"));
        if (recordList.size() == 0) {
            tv_empty.setVisibility(View.VISIBLE);
            rv_list.setVisibility(View.GONE);
        } else {
            tv_empty.setVisibility(View.GONE);
            rv_list.setVisibility(View.VISIBLE);
        }
        // After the first pause the existing adapter is reused and only notified; before that, a
        // new adapter and a single-column vertical grid manager are installed.
        if (isOnPause) {
            recordAdapter.notifyDataSetChanged();
        } else {
            recordAdapter = new RecordAdapter(this, recordList);
            rv_list.setAdapter(recordAdapter);
            GridLayoutManager layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
            rv_list.setLayoutManager(layoutManager);
        }
    }

    private void initView() {
        rv_list = findViewById(R.id.record_list);
        tv_name = findViewById(R.id.record_current_name);
        tv_title = findViewById(R.id.record_current_path);
        tv_current_time = findViewById(R.id.record_time_current);
        tv_end_time = findViewById(R.id.record_time_end);
        sb_progress = findViewById(R.id.record_seekbar);
        play = findViewById(R.id.record_play);
        next = findViewById(R.id.record_next);
        prev = findViewById(R.id.record_prev);
        iv_play = findViewById(R.id.record_iv_play);
        tv_record_count = findViewById(R.id.record_playlist_count);
        tv_empty = findViewById(R.id.record_tv_empty);
        back = findViewById(R.id.record_back);
        remove = findViewById(R.id.record_remove);
    }

    /**
     * Releases the player and stops the tick, then checks a shared counter. When INTER_COUNT
     * equals the configured exit count, the exit interstitial is shown and the counter is reset to
     * 1, with no finish call here; otherwise the counter is incremented and the activity finishes.
     * Starting from 1 with a setting of 3, the first two exits finish directly and the third shows
     * the ad.
     */
    private void quitActivity() {
        if (mediaPlayer != null)
            mediaPlayer.release();
        if (handler != null && runnable != null)
            handler.removeCallbacks(runnable);
        if (MyUtils.INTER_COUNT == MySetting.getExitInterAdCount(RecordStorageActivity.this)) {
            Ads.showExitIntersAd(RecordStorageActivity.this);
            MyUtils.INTER_COUNT = 1;
        } else {
            MyUtils.INTER_COUNT++;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Repeats the cleanup from quitActivity because the activity can be destroyed without
        // going through that path.
        if (mediaPlayer != null)
            mediaPlayer.release();
        if (fromAdapter != null)
            unregisterReceiver(fromAdapter);
        if (handler != null && runnable != null)
            handler.removeCallbacks(runnable);
    }

    @Override
    public void onBackPressed() {
        // Back presses take the same exit path as the back button, including the interstitial
        // counter.
        quitActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The size before pruning is kept so that the selection is reset through updateDeleteUI if
        // files vanished while the screen was away. On the first resume currentPosition is -1, so
        // a non-empty list starts with record 0 shown.
        int count = recordList.size();
        setAdapter();
        if (currentPosition == -1 || recordList.size() != count)
            updateDeleteUI();
    }
}
