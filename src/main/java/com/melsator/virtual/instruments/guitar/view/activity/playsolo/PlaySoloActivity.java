/*
 * Runs a solo guitar screen: a fretboard of six strings by twelve frets and a strip of open
 * strings, where touches and slides are mapped to grid cells, played through the sound pool held
 * by SplashScreenActivity and shown with fade and Lottie animations. onCreate picks the layout,
 * wires views, ads, billing and gesture detectors, and defers size-dependent work until layout or
 * window focus. The record button requests permissions, and the permission callback toggles
 * recording: it starts a microphone capture, or stops it and saves a named file to the database.
 * The frets and std_frets arrays let a slide replay sound only on entering a new cell.
 */
package com.melsator.virtual.instruments.guitar.view.activity.playsolo;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.ads.Ads;
import com.melsator.virtual.instruments.guitar.dataset.Helper;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.dataset.MyUtils;
import com.melsator.virtual.instruments.guitar.model.database.MyDatabase;
import com.melsator.virtual.instruments.guitar.view.activity.main.SplashScreenActivity;
import com.melsator.virtual.instruments.guitar.view.customview.MyHScrollView;

import java.io.File;
import java.io.IOException;

/**
 * Also receives billing callbacks; a completed purchase, started from the record-limit dialog,
 * sets the VIP flag.
 */
public class PlaySoloActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    private LinearLayout std_str1, std_str2, std_str3, std_str4, std_str5, std_str6;
    private MyHScrollView hScrollView, animScrollView;
    private LinearLayout solo_str1, solo_str2, solo_str3, solo_str4, solo_str5, solo_str6;
    private LinearLayout solo_frets;
    private ImageView cord_example;
    /**
     * Width of one fret column and height of one string row in pixels. Both stay 0 until the
     * hScrollView post runnable measures the layout.
     */
    private int range_x, range_y;
    private GestureDetector solo_detector, std_detector;
    private boolean hasDraw = false;
    /**
     * One flag per fretboard cell. Row 0 is string 6 and row 5 is string 1; column k-1 is fret k.
     * True means sliding onto the cell may play it; false marks the cell last played.
     */
    private boolean[][] frets = new boolean[6][12];
    /**
     * One flag per open string, indexed 6 minus the string number, so string 6 is index 0. False
     * marks the string last played.
     */
    private boolean[] std_frets = new boolean[6];
    private SeekBar seekBar;
    /**
     * Horizontal distance the fretboard can scroll: content width minus viewport width, measured
     * after layout.
     */
    private float scrollRange;
    private FrameLayout home, solo_exam_str6, std_cover;
    private MyDatabase myDatabase;
    private Button record;
    private MediaRecorder recorder;
    /**
     * Set when a recorder is created and read again when recording stops, so the stop branch finds
     * the same file and timestamp.
     */
    String time = "", fileName = "";
    private String folderPath;
    /**
     * True only between a successful recorder.start() and the stop branch of the permission
     * callback; it decides whether the next record tap starts or stops.
     */
    private boolean isRecording;
    private BillingProcessor billingProcessor;
    /**
     * Set only when onCreate finishes full setup; quitActivity does nothing while it is false, so
     * Back is ignored on the redirect path.
     */
    private boolean isCreated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The sound ids and pool are static fields filled by the splash screen; if either is null,
        // nothing here can play, so the activity relaunches the splash screen instead.
        if (null != SplashScreenActivity.idList && null != SplashScreenActivity.soundPool) {
            int layout;
            String guitar = MySetting.getCurrentGuitar(PlaySoloActivity.this);

            // Case-insensitive match of the saved guitar against the three name resources; any
            // other value falls back to the acoustic layout.
            if (guitar.toUpperCase().equals(getString(R.string.acoustic).toUpperCase())) {
                layout = R.layout.activity_play_solo_acoustic;
            } else if (guitar.toUpperCase().equals(getString(R.string.classic).toUpperCase())) {
                layout = R.layout.activity_play_solo_classic;
            } else if (guitar.toUpperCase().equals(getString(R.string.electric).toUpperCase())) {
                layout = R.layout.activity_play_solo_electric;
            } else {
                layout = R.layout.activity_play_solo_acoustic;
            }

            // Must come before initView, because every findViewById there reads from this layout.
            setContentView(layout);

            initView();

            billingProcessor = BillingProcessor.newBillingProcessor(this, getString(R.string.BASE64), this);
            billingProcessor.initialize();

            Ads.loadExitInterstitialAd(this, getString(R.string.INTER_G));
            Ads.loadInterstitialAd(this, getString(R.string.INTER_G));
            Ads.initBanner(getString(R.string.BANNER_G), (LinearLayout) findViewById(R.id.lnBanner), this);

            myDatabase = MyDatabase.getInstance(this);
            myDatabase.open();

            // The detectors read range_x and range_y, which are still 0 here; until the post
            // runnable runs, only touches at coordinate 0 or less match a cell.
            setGestureDetector();
            // With string and fret 0 no cell is cleared, so every cell starts playable.
            disableFret(0, 0);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress is treated as a percentage of scrollRange: with scrollRange 1200
                    // and progress 25 both views scroll to 300. Moving both keeps the touch layer
                    // and the animation layer aligned.
                    hScrollView.scrollTo((int) ((progress * scrollRange) / 100f), 0);
                    animScrollView.scrollTo((int) ((progress * scrollRange) / 100f), 0);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Posted so it runs after the first layout pass, when measured sizes are available.
            hScrollView.post(new Runnable() {
                @Override
                public void run() {
                    hScrollView.fullScroll(View.FOCUS_RIGHT);
                    // The fretboard width is divided into 12 equal columns and the scroll view
                    // height into 6 equal rows; these sizes map touch coordinates to cells in the
                    // detectors.
                    scrollRange = solo_exam_str6.getMeasuredWidth() - hScrollView.getMeasuredWidth();
                    range_x = solo_exam_str6.getMeasuredWidth() / 12;
                    range_y = hScrollView.getMeasuredHeight() / 6;
                    // With enableScroll(false) on both views, the seek bar listener's scrollTo
                    // calls are what move them.
                    hScrollView.enableScroll(false);
                }
            });

            animScrollView.post(new Runnable() {
                @Override
                public void run() {
                    animScrollView.fullScroll(View.FOCUS_RIGHT);
                    animScrollView.enableScroll(false);
                    // Runs inside the post so the animation container has a non-zero height for
                    // the row placement math.
                    drawLottieAnimation();
                }
            });

            solo_frets.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    solo_detector.onTouchEvent(event);
                    // Returning true consumes ACTION_DOWN, which the view needs in order to
                    // receive the move events that drive onScroll.
                    return true;
                }
            });

            std_cover.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    std_detector.onTouchEvent(event);
                    return true;
                }
            });

            setRecord();

            home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While recording, leaving asks for confirmation first; confirming goes
                    // through the same quitActivity path as a normal exit.
                    if (isRecording) {
                        final Dialog recordDialog = new Dialog(PlaySoloActivity.this);
                        recordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        View view = LayoutInflater.from(PlaySoloActivity.this).inflate(R.layout.dialog_record_exit, null);
                        TextView confirm = view.findViewById(R.id.record_exit_confirm);
                        TextView cancel = view.findViewById(R.id.record_exit_cancel);

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                recordDialog.dismiss();
                            }
                        });

                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                recordDialog.dismiss();
                                quitActivity();
                            }
                        });

                        recordDialog.setContentView(view);
                        recordDialog.show();
                    } else {
                        quitActivity();
                    }
                }
            });

            isCreated = true;
        } else {
            // Redirect path: isCreated stays false, so no other setup has run.
            startActivity(new Intent(this, SplashScreenActivity.class));
            finish();
        }
    }

    /**
     * Places six rows over each container: each row is a quarter of the container height, rows 0
     * to 2 hang from the top with top margins of 0, 15% and 30%, and rows 3 to 5 sit on the bottom
     * with bottom margins of 30%, 15% and 0. With height 400 the rows are 100 tall and their tops
     * land at 0, 60, 120, 180, 240 and 300, evenly 15% apart.
     */
    private void drawLottieAnimation() {
        FrameLayout fretAnim = findViewById(R.id.solo_fret_anim_main);

        for (int i = 0; i < fretAnim.getChildCount(); i++) {
            View row = fretAnim.getChildAt(i);

            // The cast requires every child to carry FrameLayout.LayoutParams; children past index
            // 5 get only the width and height.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) row.getLayoutParams();
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = (int) (fretAnim.getHeight() * 0.25);

            if (i == 0) {
                layoutParams.gravity = Gravity.TOP;
                layoutParams.setMargins(0, 0, 0, 0);
            } else if (i == 1) {
                layoutParams.gravity = Gravity.TOP;
                layoutParams.setMargins(0, (int) (fretAnim.getHeight() * 0.15), 0, 0);
            } else if (i == 2) {
                layoutParams.gravity = Gravity.TOP;
                layoutParams.setMargins(0, (int) (fretAnim.getHeight() * 2 * 0.15), 0, 0);
            } else if (i == 3) {
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.setMargins(0, 0, 0, (int) (fretAnim.getHeight() * 2 * 0.15));
            } else if (i == 4) {
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.setMargins(0, 0, 0, (int) (fretAnim.getHeight() * 0.15));
            } else if (i == 5) {
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.setMargins(0, 0, 0, 0);
            }

            row.setLayoutParams(layoutParams);
        }

        // Same placement for the open-string strip, so its animation rows line up with its six
        // touch rows.
        for (int i = 0; i < std_cover.getChildCount(); i++) {
            View row = std_cover.getChildAt(i);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) row.getLayoutParams();
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = (int) (std_cover.getHeight() * 0.25);

            if (i == 0) {
                layoutParams.gravity = Gravity.TOP;
                layoutParams.setMargins(0, 0, 0, 0);
            } else if (i == 1) {
                layoutParams.gravity = Gravity.TOP;
                layoutParams.setMargins(0, (int) (std_cover.getHeight() * 0.15), 0, 0);
            } else if (i == 2) {
                layoutParams.gravity = Gravity.TOP;
                layoutParams.setMargins(0, (int) (std_cover.getHeight() * 2 * 0.15), 0, 0);
            } else if (i == 3) {
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.setMargins(0, 0, 0, (int) (std_cover.getHeight() * 2 * 0.15));
            } else if (i == 4) {
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.setMargins(0, 0, 0, (int) (std_cover.getHeight() * 0.15));
            } else if (i == 5) {
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.setMargins(0, 0, 0, 0);
            }
            row.setLayoutParams(layoutParams);
        }
    }

    /**
     * Shown when the system will not show a rationale, which includes every denial before API 23,
     * where showRationale stays false.
     */
    private void showDeniedPermission() {
        final Dialog denyPermission = new Dialog(this);
        denyPermission.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_denied_permission, null);
        TextView ok = view.findViewById(R.id.permission_ok);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                denyPermission.dismiss();
            }
        });

        denyPermission.setContentView(view);
        denyPermission.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permissions are requested as WRITE then RECORD, so grantResults[0] is the storage
        // result; both are rechecked below before any recorder work. requestCode is not examined.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.checkSelfPermission(PlaySoloActivity.this, Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(PlaySoloActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                MyDatabase myDatabase = MyDatabase.getInstance(PlaySoloActivity.this);
                myDatabase.open();
                // Recording is refused once the saved record count reaches the limit; for example,
                // with a limit of 5 and 5 saved records the limit dialog opens instead.
                boolean isUpLimit = myDatabase.getRecord().size() >= MySetting.getRecordLimit(PlaySoloActivity.this);

                if (isUpLimit) {
                    final Dialog dialogLimit = new Dialog(PlaySoloActivity.this);
                    View limitView = LayoutInflater.from(this).inflate(R.layout.dialog_record_limit, null);
                    dialogLimit.setContentView(limitView);

                    TextView start = limitView.findViewById(R.id.record_vip_start);
                    TextView cancel = limitView.findViewById(R.id.record_vip_cancel);

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogLimit.dismiss();
                        }
                    });

                    start.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Purchase result arrives through onProductPurchased, which sets the
                            // VIP flag.
                            billingProcessor.purchase(PlaySoloActivity.this, getString(R.string.SUBSCRIPTION_ID));
                        }
                    });

                    dialogLimit.show();
                    // Re-enables the button that setRecord disabled before asking for permissions;
                    // every branch of this callback does the same.
                    record.setEnabled(true);
                } else {
                    // Not recording: build and prepare a recorder, then wait for the user to press
                    // start in the warning dialog.
                    if (!isRecording) {
                        recorder = new MediaRecorder();
                        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                        time = MySetting.getCurrentTime();
                        // File name is ten characters from getRandomName followed by "-solo.mp3";
                        // the naming dialog later strips the last four characters, turning
                        // "X-solo.mp3" into "X-solo".
                        fileName = MySetting.getRandomName(10) + "-solo.mp3";

                        // From API 28 the folder is the app-specific external files dir; below
                        // that it is a folder named after the app on shared external storage.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            folderPath = getExternalFilesDir(null) +
                                    File.separator + "record";
                        } else {
                            folderPath = Environment.getExternalStorageDirectory() +
                                    File.separator + File.separator +
                                    getResources().getString(R.string.app_name) +
                                    File.separator + "record";
                        }

                        File f = new File(folderPath);
                        // mkdirs creates any missing parent folders; its result is not checked, so
                        // a failure surfaces as an IOException from prepare.
                        if (!f.exists()) {
                            f.mkdirs();
                        }

                        recorder.setOutputFile(f.getPath() +
                                File.separator + fileName);

                        try {
                            recorder.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On a failed prepare the recorder is released, the user is told, and
                            // the method returns with isRecording still false, so the next tap
                            // starts over.
                            recorder.release();
                            Toast.makeText(PlaySoloActivity.this,
                                    getString(R.string.something_wrong_check_the_file),
                                    Toast.LENGTH_SHORT).show();
                            record.setEnabled(true);
                            return;
                        }

                        final Dialog dialog = new Dialog(PlaySoloActivity.this);
                        View view = LayoutInflater.from(this).inflate(R.layout.dialog_record_warning, null);
                        TextView start = view.findViewById(R.id.record_warn_start);
                        TextView cancel = view.findViewById(R.id.record_warn_cancel);

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel releases the prepared recorder without starting it; the
                                // next record tap creates a fresh one.
                                recorder.release();
                                dialog.dismiss();
                            }
                        });

                        start.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Guards against a second tap on start after recording has begun.
                                if (!isRecording) {
                                    // Set before start() so a failure can be rolled back in the
                                    // catch block below.
                                    isRecording = true;

                                    try {
                                        recorder.start();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        isRecording = false;
                                        recorder.release();
                                        Toast.makeText(PlaySoloActivity.this,
                                                getString(R.string.something_wrong_check_the_file),
                                                Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();
                                        return;
                                    }

                                    record.setText(getString(R.string.recording));
                                    record.setTextColor(getResources().getColor(R.color.colorRed));
                                    dialog.dismiss();
                                }
                            }
                        });

                        dialog.setContentView(view);
                        dialog.show();
                        // Re-enabled while the warning dialog is still open, so the next tap goes
                        // to the stop branch once recording has started.
                        record.setEnabled(true);
                    } else if (null != recorder) {
                        if (isRecording) {
                            isRecording = false;

                            try {
                                // MediaRecorder.stop throws when no valid audio was captured, for
                                // example right after start; the exception is swallowed so release
                                // and the naming dialog still run.
                                recorder.stop();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            recorder.release();

                            record.setText(getString(R.string.record));
                            record.setTextColor(getResources().getColor(R.color.colorTextWhite));

                            final Dialog setNameDialog = new Dialog(PlaySoloActivity.this);
                            View setView = LayoutInflater.from(this).inflate(R.layout.dialog_set_record, null);
                            setNameDialog.setContentView(setView);

                            final TextView nameText = setView.findViewById(R.id.set_name_text);
                            nameText.setText(fileName.substring(0, fileName.length() - 4));

                            TextView ok = setView.findViewById(R.id.set_name_ok);
                            TextView cancel = setView.findViewById(R.id.set_name_cancel);

                            // Outside taps are ignored; the Back key can still cancel the dialog,
                            // which fires onDismiss without saving or deleting the file.
                            setNameDialog.setCanceledOnTouchOutside(false);

                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // An empty name does nothing and leaves the dialog open.
                                    if (!nameText.getText().toString().equals("")) {
                                        File f = new File(folderPath +
                                                File.separator + fileName);
                                        File named = new File(f.getParentFile(), nameText.getText().toString() +
                                                ".mp3");
                                        // The file is renamed to the typed name only when the
                                        // original exists and no file already has that name; if
                                        // any check or the rename fails, the original path is kept
                                        // and stored.
                                        if (f.exists() && !named.exists() && f.renameTo(named)) {
                                            f = named;
                                        }

                                        myDatabase.open();
                                        // The stored display name is always the typed name plus
                                        // ".mp3", even when the rename above did not happen.
                                        myDatabase.setRecordItem(nameText.getText().toString() + ".mp3",
                                                f.getPath(), time);

                                        Ads.showIntersAd(PlaySoloActivity.this, setNameDialog);
                                    }
                                }
                            });

                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancel deletes the recorded file, so nothing is kept or
                                    // stored for this take.
                                    File f = new File(folderPath +
                                            File.separator + fileName);
                                    if (f.exists()) {
                                        f.delete();
                                    }

                                    if (setNameDialog.isShowing()) {
                                        setNameDialog.dismiss();
                                    }
                                }
                            });

                            // Every way of closing the naming dialog re-enables the record button.
                            setNameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    record.setEnabled(true);
                                }
                            });

                            setNameDialog.show();
                        }
                    }
                }
            }
        } else if (permissions.length > 0) {
            // Reached only when the first result is not a grant and at least one permission was
            // asked.
            boolean showRationale = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                showRationale = shouldShowRequestPermissionRationale(permissions[0]);
            }

            if (!showRationale)
                showDeniedPermission();
            else
                Toast.makeText(PlaySoloActivity.this,
                        getString(R.string.you_have_denied_the_permission),
                        Toast.LENGTH_SHORT).show();

            record.setEnabled(true);
        }
    }

    private void setRecord() {
        // The button is disabled only when both permissions are already held, because the result
        // callback may then open dialogs; it always requests permissions, so the start-or-stop
        // work happens in onRequestPermissionsResult.
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(PlaySoloActivity.this, Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(PlaySoloActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {

                    record.setEnabled(false);
                }

                Helper.pushEventFirebase(PlaySoloActivity.this, "start_record_play_solo");

                String[] permission = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO
                };

                // Request code 1 is passed, but the callback does not read it.
                ActivityCompat.requestPermissions(PlaySoloActivity.this, permission, 1);
            }
        });
    }

    /**
     * Counts exits in the shared static MyUtils.INTER_COUNT. With an exit ad count of 3 and the
     * counter at 1, the next two exits raise it to 2 and 3 and finish; the third shows the exit ad
     * and resets the counter to 1, with no finish() call here.
     */
    private void quitActivity() {
        if (isCreated) {
            long interTerm = MySetting.getExitInterAdCount(this);

            if (MyUtils.INTER_COUNT == interTerm) {
                Ads.showExitIntersAd(this);
                MyUtils.INTER_COUNT = 1;
            } else {
                MyUtils.INTER_COUNT++;
                finish();
            }
        }
    }

    private void initView() {
        seekBar = findViewById(R.id.solo_seek_bar);

        home = findViewById(R.id.play_solo_home);
        record = findViewById(R.id.play_solo_record);

        std_cover = findViewById(R.id.solo_standard_cover);

        std_str1 = findViewById(R.id.solo_standard_string_1);
        std_str2 = findViewById(R.id.solo_standard_string_2);
        std_str3 = findViewById(R.id.solo_standard_string_3);
        std_str4 = findViewById(R.id.solo_standard_string_4);
        std_str5 = findViewById(R.id.solo_standard_string_5);
        std_str6 = findViewById(R.id.solo_standard_string_6);

        solo_exam_str6 = findViewById(R.id.solo_cst_str_6);

        hScrollView = findViewById(R.id.solo_scroll_view);
        animScrollView = findViewById(R.id.solo_anim_scroll_view);

        solo_frets = findViewById(R.id.solo_total_firm);

        solo_str1 = findViewById(R.id.solo_fret_string_1);
        solo_str2 = findViewById(R.id.solo_fret_string_2);
        solo_str3 = findViewById(R.id.solo_fret_string_3);
        solo_str4 = findViewById(R.id.solo_fret_string_4);
        solo_str5 = findViewById(R.id.solo_fret_string_5);
        solo_str6 = findViewById(R.id.solo_fret_string_6);

        cord_example = findViewById(R.id.solo_ex_cord_6);
    }

    /**
     * Marks every open string playable, then clears the one just played; string 0 clears nothing.
     * String 6 maps to index 0, string 1 to index 5.
     */
    private void disableStdFret(int string) {
        for (int i = 0; i < std_frets.length; i++) {
            std_frets[i] = true;
        }

        if (string > 0) {
            std_frets[std_frets.length - string] = false;
        }
    }

    /**
     * Strings below 1 report not playable; otherwise it reads the same index disableStdFret
     * writes.
     */
    private boolean getStdFrets(int string) {
        if (string < 1) {
            return false;
        } else {
            return std_frets[std_frets.length - string];
        }
    }

    /**
     * Views first have real widths when the window gains focus; hasDraw limits string tiling to
     * the first time, since later focus changes would add more images.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !hasDraw) {
            drawString();
            hasDraw = true;
        }
    }

    /**
     * Fills each string row with repeated string images sized by cord_example. With a row 1000
     * wide and a 90 wide sample, real_cord is 11 and the loop adds 12 images per standard string,
     * one more than the integer quotient to cover the remainder. A zero-width sample makes the
     * division throw ArithmeticException.
     */
    private void drawString() {
        int width = std_str6.getWidth();
        int imgCCord = cord_example.getWidth();
        int real_cord = width / imgCCord;

        for (int i = 0; i <= real_cord; i++) {
            ImageView imageView;
            imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.drawable.cord_6);
            std_str6.addView(imageView);

            imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.drawable.cord_5);
            std_str5.addView(imageView);

            imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.drawable.cord_4);
            std_str4.addView(imageView);

            imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.drawable.cord_3);
            std_str3.addView(imageView);

            imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.drawable.cord_2);
            std_str2.addView(imageView);

            imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.drawable.cord_1);
            std_str1.addView(imageView);
        }

        // Fretboard strings get exactly width divided by sample width images, with no extra one.
        for (int i = 0; i < solo_str6.getWidth() / imgCCord; i++) {
            ImageView imageView;
            imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.drawable.cord_6);
            solo_str6.addView(imageView);

            imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.drawable.cord_5);
            solo_str5.addView(imageView);

            imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.drawable.cord_4);
            solo_str4.addView(imageView);

            imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.drawable.cord_3);
            solo_str3.addView(imageView);

            imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.drawable.cord_2);
            solo_str2.addView(imageView);

            imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.drawable.cord_1);
            solo_str1.addView(imageView);
        }
    }

    /**
     * Marks every cell playable, then clears the cell just played; a string or fret of 0 clears
     * nothing. For string 4, fret 3 the cleared cell is frets[2][2].
     */
    private void disableFret(int string, int fret) {
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 12; j++) {
                frets[i][j] = true;
            }
        }

        if (string > 0 && fret > 0) {
            frets[frets.length - string][fret - 1] = false;
        }
    }

    /**
     * Out-of-range strings or frets below 1 report not playable rather than indexing the array.
     */
    private boolean getFret(int string, int fret) {
        if (string < 1 || fret < 1) {
            return false;
        } else {
            return frets[frets.length - string][fret - 1];
        }
    }

    /**
     * Resolves ids by name, for example "solo_fret_text_4_3" and "solo_fret_anim_4_3" for string
     * 4, fret 3. The layout must define both for every string 1 to 6 and fret 1 to 12; a missing
     * name resolves to id 0, findViewById returns null, and the calls below throw.
     */
    private void animTouch(int string, int fret) {
        TextView touch = findViewById(getResources().getIdentifier("solo_fret_text" + "_" +
                string + "_" + fret, "id", getPackageName()));
        touch.setAlpha(1.0f);
        touch.startAnimation(AnimationUtils.loadAnimation(this, R.anim.solo_fade_in));
        LottieAnimationView lottie = findViewById(getResources().getIdentifier("solo_fret_anim" + "_" +
                string + "_" + fret, "id", getPackageName()));
        lottie.playAnimation();
    }

    /**
     * Same id lookup for the open-string strip, using "solo_std_anim_N" and "solo_std_lottie_N"
     * for string N.
     */
    private void animStdTouch(int string) {
        TextView touch = findViewById(getResources().getIdentifier("solo_std_anim" + "_" + string,
                "id", getPackageName()));
        touch.setAlpha(1.0f);
        touch.startAnimation(AnimationUtils.loadAnimation(this, R.anim.solo_fade_in));
        LottieAnimationView lottie = findViewById(getResources().getIdentifier("solo_std_lottie" + "_" +
                string, "id", getPackageName()));
        lottie.playAnimation();
    }

    private void setGestureDetector() {
        solo_detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Rows are tested top to bottom while i counts strings from 6 down, so the top row
                // is string 6. With range_y 100 and Y 250, i = 6 and 5 fail against 100 and 200,
                // and i = 4 matches 300, giving string 4 in row 3.
                for (int i = 6; i > 0; i--) {
                    if (e.getY() <= range_y * (7 - i)) {
                        for (int k = 1; k <= 12; k++) {
                            // The first column whose right edge is at or beyond X wins. With
                            // range_x 80 and X 170, columns 1 and 2 end at 80 and 160, so fret 3
                            // matches; X beyond twelve columns plays nothing.
                            if (e.getX() <= range_x * k) {
                                // index of the open-string sound in idList for this string row
                                int offset = 0;

                                switch (7 - i) {
                                    case 2:
                                        offset = 5;
                                        break;

                                    case 3:
                                        offset = 10;
                                        break;

                                    case 4:
                                        offset = 15;
                                        break;

                                    case 5:
                                        offset = 19;
                                        break;

                                    case 6:
                                        offset = 24;
                                        break;
                                }

                                // Clears this cell so a slide that stays within it does not
                                // replay; a fresh touch always plays.
                                disableFret(i, k);
                                // Sound index is the row offset plus the fret: string 4 (row 3,
                                // offset 10) at fret 3 plays idList index 13.
                                SplashScreenActivity.soundPool.play(SplashScreenActivity.idList.get(offset + k),
                                        SplashScreenActivity.VOLUME, SplashScreenActivity.VOLUME,
                                        SplashScreenActivity.PRIORITY, SplashScreenActivity.LOOP,
                                        SplashScreenActivity.RATE);
                                animTouch(i, k);

                                break;
                            }
                        }
                        // Stops at the first matching row; a Y below all six rows matches none and
                        // plays nothing.
                        break;
                    }
                }

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Same cell mapping as onDown, using the latest move position e2.
                for (int i = 6; i > 0; i--) {
                    if (e2.getY() <= range_y * (7 - i)) {
                        for (int k = 1; k <= 12; k++) {
                            if (e2.getX() <= range_x * k) {
                                // only play when sliding onto a different fret than the last one
                                if (getFret(i, k)) {
                                    int offset = 0;

                                    switch (7 - i) {
                                        case 2:
                                            offset = 5;
                                            break;

                                        case 3:
                                            offset = 10;
                                            break;

                                        case 4:
                                            offset = 15;
                                            break;

                                        case 5:
                                            offset = 19;
                                            break;

                                        case 6:
                                            offset = 24;
                                            break;
                                    }

                                    // Clearing the cell just played means the next move event in
                                    // the same cell fails getFret and stays silent.
                                    disableFret(i, k);
                                    SplashScreenActivity.soundPool.play(SplashScreenActivity.idList.get(offset + k),
                                            SplashScreenActivity.VOLUME, SplashScreenActivity.VOLUME,
                                            SplashScreenActivity.PRIORITY, SplashScreenActivity.LOOP,
                                            SplashScreenActivity.RATE);
                                    animTouch(i, k);
                                }

                                break;
                            }
                        }
                        break;
                    }
                }

                return true;
            }
        });

        std_detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                for (int i = 1; i <= 6; i++) {
                    // Rows are tested top to bottom, with row i mapped to string 7 - i, so the top
                    // row is string 6, matching the fretboard.
                    if (e.getY() <= range_y * i) {
                        int offset = 0;

                        switch (i) {
                            case 2:
                                offset = 5;
                                break;

                            case 3:
                                offset = 10;
                                break;

                            case 4:
                                offset = 15;
                                break;

                            case 5:
                                offset = 19;
                                break;

                            case 6:
                                offset = 24;
                                break;
                        }

                        // Open strings play idList at the row offset alone, with no fret added:
                        // the third row plays index 10.
                        SplashScreenActivity.soundPool.play(SplashScreenActivity.idList.get(offset),
                                SplashScreenActivity.VOLUME, SplashScreenActivity.VOLUME,
                                SplashScreenActivity.PRIORITY, SplashScreenActivity.LOOP,
                                SplashScreenActivity.RATE);
                        disableStdFret(7 - i);
                        animStdTouch(7 - i);
                        break;
                    }
                }

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                for (int i = 1; i <= 6; i++) {
                    if (e2.getY() <= range_y * i) {
                        // Plays only when the slide enters a different string row than the last
                        // one played.
                        if (getStdFrets(7 - i)) {
                            int offset = 0;

                            switch (i) {
                                case 2:
                                    offset = 5;
                                    break;

                                case 3:
                                    offset = 10;
                                    break;

                                case 4:
                                    offset = 15;
                                    break;

                                case 5:
                                    offset = 19;
                                    break;

                                case 6:
                                    offset = 24;
                                    break;
                            }

                            SplashScreenActivity.soundPool.play(SplashScreenActivity.idList.get(offset),
                                    SplashScreenActivity.VOLUME, SplashScreenActivity.VOLUME,
                                    SplashScreenActivity.PRIORITY, SplashScreenActivity.LOOP,
                                    SplashScreenActivity.RATE);
                            disableStdFret(7 - i);
                            animStdTouch(7 - i);
                        }

                        break;
                    }
                }

                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same confirmation flow as the home button: while recording, leaving needs a confirm in
        // the exit dialog.
        if (isRecording) {
            final Dialog recordDialog = new Dialog(this);
            recordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_record_exit, null);
            TextView confirm = view.findViewById(R.id.record_exit_confirm);
            TextView cancel = view.findViewById(R.id.record_exit_cancel);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordDialog.dismiss();
                }
            });

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordDialog.dismiss();
                    quitActivity();
                }
            });

            recordDialog.setContentView(view);
            recordDialog.show();
        } else {
            quitActivity();
        }
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        // Any completed purchase sets the VIP flag; productId is not checked.
        MySetting.putVip(this, true);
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
