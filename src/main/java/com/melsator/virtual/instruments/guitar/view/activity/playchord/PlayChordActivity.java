/*
 * Turns the screen into a six-string strum pad that plays the currently selected chord through the
 * SoundPool and sound id list that SplashScreenActivity loads, and it can record the microphone to
 * a named file. onCreate builds everything only when those shared sounds exist, in an order where
 * views come first, then the detector and sound table, then the touch hookup. Tapping a chord in
 * the horizontal list calls onChordClick, which rebuilds soundItemList through setFrets and
 * redraws the fingering diagram. The gesture detector maps a touch's Y position to one of six
 * bands and plays that band's entry. Pressing record always goes through the permission callback,
 * which either prepares and starts a recording or stops it and saves it under a chosen name.
 */
package com.melsator.virtual.instruments.guitar.view.activity.playchord;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.ads.Ads;
import com.melsator.virtual.instruments.guitar.dataset.Helper;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.dataset.MyUtils;
import com.melsator.virtual.instruments.guitar.model.database.ChordDatabase;
import com.melsator.virtual.instruments.guitar.model.database.MyDatabase;
import com.melsator.virtual.instruments.guitar.model.object.Chord;
import com.melsator.virtual.instruments.guitar.view.activity.main.SplashScreenActivity;
import com.melsator.virtual.instruments.guitar.view.adapter.CircleChordAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives chord taps from CircleChordAdapter through onChordClick and purchase events from the
 * billing library.
 */
public class PlayChordActivity extends AppCompatActivity implements CircleChordAdapter.CallBack , BillingProcessor.IBillingHandler {
    private ImageView background , addChord;
    private RecyclerView rv_chord;
    private LinearLayout lnStr1 , lnStr2 , lnStr3 , lnStr4 ,lnStr5 , lnStr6 , layout_strings;
    private GestureDetector mDetector;
    private FrameLayout home;
    private Button record , capo_up , capo_down;
    private TextView capo_current;
    /**
     * Six sound ids in list order f1..f6, replaced as a whole by setFrets; getSoundItem reads it
     * from the end, so string number 1 gets the last entry.
     */
    private List<Integer> soundItemList;
    private List<Chord> currentChordList;
    private Chord selectedChord;
    /**
     * ANIMATION_DELTA is the starting shake offset in pixels for getStrAnimation; range is the
     * height of one string band and stays 0 until the posted measurement in measureAndTouch runs.
     */
    private float ANIMATION_DELTA = 4f , range;
    /**
     * A false flag marks the string that was just played so onScroll skips it; getSoundItem
     * re-arms all six before clearing the new one.
     */
    private boolean touch1 = true , touch2 = true , touch3 = true , touch4 = true , touch5 = true,touch6 = true;

    /**
     * Added to every idList index in setFrets; kept in 0..capoMax-1 by setCapoCurrentValue.
     */
    private int capoCurrentValue = 0;
    /**
     * isCreated is set only at the end of the full onCreate path, so quitActivity does nothing
     * when the activity redirected to the splash screen.
     */
    private boolean isRecording = false , isCreated = false;
    private int capoMax = 8;
    private MediaRecorder recorder;
    /**
     * fileName and time are set when a recorder is prepared and reused after stop to rename the
     * file and store the record entry.
     */
    String fileName = "";
    private String folderPath;
    String time = "";
    private CircleChordAdapter circleChordAdapter;
    private MyDatabase myDatabase;
    private ChordDatabase chordDatabase;
    private BillingProcessor billingProcessor;
    /**
     * Lets onResume skip the reload on the first resume after onCreate and reload only after the
     * activity has been paused.
     */
    private boolean isOnPause = false;
    /**
     * Builds the screen only when the splash screen's sound ids and pool exist, because setFrets
     * and playback index into them; otherwise it reopens the splash screen and closes this one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (SplashScreenActivity.idList != null && SplashScreenActivity.soundPool != null) {
            setContentView(R.layout.activity_play_chord);
            initView();
            Ads.loadExitInterstitialAd(this , getString(R.string.INTER_G));
            Ads.loadInterstitialAd(this, getString(R.string.INTER_G));
            // Used only when the record limit is reached, to start the subscription purchase.
            billingProcessor = BillingProcessor.newBillingProcessor(this, getString(R.string.SUBSCRIPTION_ID), this);
            billingProcessor.initialize();
            myDatabase = MyDatabase.getInstance(this);
            myDatabase.open();
            setGuitarBackground();
            drawString();
            // The detector must exist before measureAndTouch installs the touch listener that
            // forwards to it.
            setGestureDetector();
            // The placeholder chord has six open strings and shares one list for frets and
            // fingers, so soundItemList is filled before any chord is tapped and the capo buttons
            // have frets to work on.
            List<Integer> frets = new ArrayList<>();
            for (int i = 0 ; i < 6 ; i++){
                frets.add(0);
            }
            selectedChord = new Chord(0 , "" , "" , "" , "" , frets , frets);
            currentChordList = new ArrayList<>();
            // Fills currentChordList before setAdapterChord hands that same list object to the
            // adapter.
            loadDatabase();
            setFrets(frets);
            setAdapterChord();
            setRecord();
            measureAndTouch();
            clickEvent();
            isCreated = true;

        }
        else {
            startActivity(new Intent(this, SplashScreenActivity.class));
            finish();
        }
    }

    /**
     * Compares the saved guitar type with three string resources, ignoring case; any other value
     * leaves the layout's default background.
     */
    private void setGuitarBackground() {
        String guitarType = MySetting.getCurrentGuitar(this);
        if (guitarType.toUpperCase().equals(getString(R.string.acoustic).toUpperCase())){
            background.setImageDrawable(getResources().getDrawable(R.drawable.bg_chord_ac));
        }
        else if (guitarType.toUpperCase().equals(getString(R.string.classic).toUpperCase())){
            background.setImageDrawable(getResources().getDrawable(R.drawable.bg_chord_cl));
        }
        else if (guitarType.toUpperCase().equals(getString(R.string.electric).toUpperCase())){
            background.setImageDrawable(getResources().getDrawable(R.drawable.bg_chord_el));
        }

    }


    /**
     * Falls back to 0 when the stored value is outside 0..capoMax-1, so idList offsets never get a
     * negative capo.
     */
    private int getCapoCurrentValue(){
        if (capoCurrentValue < capoMax && capoCurrentValue > -1){
            return capoCurrentValue;
        }
        else {
            return 0;
        }
    }
    /**
     * An out-of-range value leaves the field and label unchanged, but the buttons still follow the
     * value passed in; disabling minus at 0 and plus at capoMax-1 (7) keeps button clicks inside
     * the range.
     */
    private void setCapoCurrentValue(int value){
        if (value > -1 && value < capoMax){
            capoCurrentValue = value;
            capo_current.setText(String.valueOf(value));
        }
        if (value == 0){
            capo_down.setEnabled(false);
        }
        else {
            capo_down.setEnabled(true);
        }
        if (value == capoMax - 1){
            capo_up.setEnabled(false);
        }
        else {
            capo_up.setEnabled(true);
        }
    }

    private void clickEvent() {
        addChord.setOnClickListener(view -> {
            // While recording, leaving for the chord picker needs confirmation; confirm releases
            // the recorder without calling stop and resets the button before opening
            // SelectChordActivity.
            if (isRecording){
                Dialog dialog = new Dialog(PlayChordActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View customView = LayoutInflater.from(PlayChordActivity.this).inflate(R.layout.dialog_record_exit , null);
                TextView confirm = customView.findViewById(R.id.record_exit_confirm);
                TextView cancel = customView.findViewById(R.id.record_exit_cancel);
                confirm.setOnClickListener(view1 -> {
                    dialog.dismiss();
                    recorder.release();
                    record.setText(getString(R.string.record));
                    record.setTextColor(getResources().getColor(R.color.colorTextWhite));
                    isRecording = false;
                    startActivity(new Intent(PlayChordActivity.this , SelectChordActivity.class));
                });
                cancel.setOnClickListener(view1 -> {
                    dialog.dismiss();
                });
                dialog.setContentView(customView);
                dialog.show();
            }
            else {
                startActivity(new Intent(PlayChordActivity.this , SelectChordActivity.class));
            }

        });
        // Recomputes the sound ids from the selected chord so the next strum uses the shifted
        // notes; the fingering diagram is not redrawn.
        capo_up.setOnClickListener(view -> {
            setCapoCurrentValue(getCapoCurrentValue() + 1);
            setFrets(selectedChord.getFrets());
        });
        capo_down.setOnClickListener(view -> {
            setCapoCurrentValue(getCapoCurrentValue() - 1);
            setFrets(selectedChord.getFrets());
        });
        // Same confirmation as the add-chord button, but confirm goes to quitActivity.
        home.setOnClickListener(view -> {
            if (isRecording){
                Dialog dialog = new Dialog(PlayChordActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View customView = LayoutInflater.from(PlayChordActivity.this).inflate(R.layout.dialog_record_exit , null);
                TextView confirm = customView.findViewById(R.id.record_exit_confirm);
                TextView cancel = customView.findViewById(R.id.record_exit_cancel);
                confirm.setOnClickListener(view1 -> {
                    dialog.dismiss();
                    quitActivity();
                });
                cancel.setOnClickListener(view1 -> {
                    dialog.dismiss();
                });
                dialog.setContentView(customView);
                dialog.show();
            }
            else {
                quitActivity();
            }
        });
    }

    /**
     * Counts exits in the shared MyUtils.INTER_COUNT; when it equals the configured count the exit
     * ad is shown and the counter resets to 1, and finish is not called here. For example, with a
     * setting of 3 and a counter of 1, two exits finish and raise the counter to 3, and the third
     * shows the ad.
     */
    private void quitActivity(){
        if(isCreated){
            if(recorder != null){
                recorder.release();
            }
            if(MyUtils.INTER_COUNT == MySetting.getExitInterAdCount(PlayChordActivity.this)){
                Ads.showExitIntersAd(PlayChordActivity.this);
                MyUtils.INTER_COUNT = 1;
            }else {
                MyUtils.INTER_COUNT += 1;
                finish();
            }
        }
    }
    /**
     * Must run right after setContentView, since every later setup step uses these fields.
     */
    private void initView() {
        layout_strings = findViewById(R.id.cover);
        background = findViewById(R.id.play_chord_background);
        rv_chord = findViewById(R.id.play_chord_chord_list);
        lnStr1 = findViewById(R.id.string_1);
        lnStr2 = findViewById(R.id.string_2);
        lnStr3 = findViewById(R.id.string_3);
        lnStr4 = findViewById(R.id.string_4);
        lnStr5 = findViewById(R.id.string_5);
        lnStr6 = findViewById(R.id.string_6);
        record = findViewById(R.id.play_chord_record);
        home = findViewById(R.id.play_chord_home);
        addChord = findViewById(R.id.play_chord_add_chord);
        capo_current = findViewById(R.id.capo_current);
        capo_down = findViewById(R.id.capo_minus);
        capo_up = findViewById(R.id.capo_plus);

    }

    /**
     * The Runnable is posted so it runs after layout, when the measured height is known. Integer
     * division gives the band height, for example 605 px / 6 = 100.
     */
    private void measureAndTouch() {
        layout_strings.post(new Runnable() {
            @Override
            public void run() {
                int measureHeight = layout_strings.getMeasuredHeight();
                range = measureHeight / 6;
            }
        });
        layout_strings.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true claims the whole gesture, so the detector receives every move
                // after the down event.
                mDetector.onTouchEvent(motionEvent);
                return true;
            }
        });
    }

    /**
     * Shown when the system reports that no rationale should be shown for a denied permission; it
     * only informs and has an OK button.
     */
    private void showDeniedPermission(){
        final Dialog dialog = new Dialog(PlayChordActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View custom = LayoutInflater.from(PlayChordActivity.this).inflate(R.layout.dialog_denied_permission , null);
        TextView ok = custom.findViewById(R.id.permission_ok);
        ok.setOnClickListener(view -> {
            dialog.dismiss();
        });
        dialog.setContentView(custom);
        dialog.show();
    }
    /**
     * Each record press lands here, and the result toggles recording: it prepares and offers a
     * start when idle, and stops and asks for a name when recording. requestCode is not checked.
     * Only the first grant result is tested, so both permissions are checked again before acting.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            if(ActivityCompat.checkSelfPermission(PlayChordActivity.this , Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(PlayChordActivity.this , Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                if(!isRecording){
                    // Once the stored record count reaches the limit, a subscription dialog
                    // replaces recording; its OK button starts the purchase handled by
                    // onProductPurchased.
                    if(myDatabase.getRecord().size() >=  MySetting.getRecordLimit(PlayChordActivity.this)){
                        Dialog dialog = new Dialog(PlayChordActivity.this);
                        View warning = LayoutInflater.from(PlayChordActivity.this).inflate(R.layout.dialog_record_limit , null);
                        dialog.setContentView(warning);
                        TextView ok = warning.findViewById(R.id.record_vip_start);
                        TextView cancel = warning.findViewById(R.id.record_vip_cancel);
                        ok.setOnClickListener(view -> {
                            billingProcessor.purchase(this, getString(R.string.SUBSCRIPTION_ID));
                        });
                        cancel.setOnClickListener(view -> {
                            dialog.dismiss();
                        });
                        dialog.show();
                        // Re-enabled because setRecord disabled the button before requesting
                        // permissions.
                        record.setEnabled(true);
                    }else {
                        Dialog dialog = new Dialog(PlayChordActivity.this);
                        View warning = LayoutInflater.from(PlayChordActivity.this).inflate(R.layout.dialog_record_warning , null);
                        TextView ok = warning.findViewById(R.id.record_warn_start);
                        TextView cancel = warning.findViewById(R.id.record_warn_cancel);
                        // The recorder is built and prepared before the user confirms, so the
                        // start button only has to call start.
                        fileName = MySetting.getRandomName(10) + "-" + "chord.mp3";
                        time = MySetting.getCurrentTime();
                        recorder = new MediaRecorder();
                        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                        // From Android 9 on the file goes under the app's own external files dir;
                        // older versions use a folder named after the app on shared external
                        // storage.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            folderPath = getExternalFilesDir(null)+ File.separator + "record";
                        } else {
                            folderPath =  Environment.getExternalStorageDirectory() + File.separator + File.separator + getResources().getString(R.string.app_name) + File.separator + "record";
                        }
                        File folder = new File(folderPath);
                        // Creates the folder tree when absent so setOutputFile points into an
                        // existing directory.
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        recorder.setOutputFile(folder.getPath() + File.separator +fileName);
                        // If prepare fails the recorder is released and isRecording stays false,
                        // so the next press starts over with a new recorder.
                        try {
                            recorder.prepare();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            recorder.release();
                            Toast.makeText(this,this.getString(R.string.something_wrong_check_the_file),Toast.LENGTH_SHORT).show();
                            record.setEnabled(true);
                            return;
                        }
                        ok.setOnClickListener(view -> {
                            // Guards against a second tap on start; if start throws, the flag is
                            // cleared and the recorder released so the button still reads as idle.
                            if (!isRecording) {
                                try {
                                    isRecording = true;
                                    recorder.start();
                                    record.setText(getString(R.string.recording));
                                    record.setTextColor(getResources().getColor(R.color.colorRed));
                                    dialog.dismiss();
                                }catch (Exception e){
                                    e.printStackTrace();
                                    isRecording = false;
                                    recorder.release();
                                    Toast.makeText(this,this.getString(R.string.something_wrong_check_the_file),Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            }
                        });
                        // Cancel releases the prepared recorder; the next press builds a new one
                        // with a new file name.
                        cancel.setOnClickListener(view -> {
                            recorder.release();
                            dialog.dismiss();
                        });
                        dialog.setContentView(warning);
                        dialog.show();
                        record.setEnabled(true);
                    }
                }
                else {
                    // stop can throw, for example when almost nothing was recorded; it is caught
                    // and the recorder is released either way.
                    if(recorder != null && isRecording){
                        isRecording = false;
                        try {
                            recorder.stop();
                            record.setText(getString(R.string.record));
                            record.setTextColor(getResources().getColor(R.color.colorTextWhite));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        recorder.release();
                        Dialog dialog = new Dialog(PlayChordActivity.this);
                        View customView = LayoutInflater.from(PlayChordActivity.this).inflate(R.layout.dialog_set_record , null);
                        dialog.setContentView(customView);
                        TextView tv_name = customView.findViewById(R.id.set_name_text);
                        // Drops the 4-character ".mp3" suffix to offer a name, for example
                        // "abcdefghij-chord.mp3" becomes "abcdefghij-chord".
                        tv_name.setText(fileName.substring(0 , fileName.length()- 4));
                        TextView ok = customView.findViewById(R.id.set_name_ok);
                        TextView cancel = customView.findViewById(R.id.set_name_cancel);
                        // Tapping outside does not close the dialog, so the user has to choose
                        // between saving and discarding.
                        dialog.setCanceledOnTouchOutside(false);

                        ok.setOnClickListener(view -> {
                            // An empty name does nothing. The file is renamed only if it exists
                            // and the target name is free; otherwise the entry stores the typed
                            // name with the original path, for example "take.mp3" pointing at the
                            // random file name.
                            if(!tv_name.getText().toString().equals("")){
                                File file = new File(folderPath+ File.separator +fileName);
                                File named = new File(file.getParentFile(),tv_name.getText().toString()+".mp3");
                                if(file.exists() && !named.exists() && file.renameTo(named)){
                                    file = named;
                                }
                                myDatabase.setRecordItem(tv_name.getText().toString()+".mp3",file.getPath() ,time);
                                // The dialog is handed to the ad helper rather than dismissed
                                // here.
                                Ads.showIntersAd(PlayChordActivity.this , dialog);

                            }


                        });
                        // Discarding deletes the recorded file; nothing is written to the
                        // database.
                        cancel.setOnClickListener(v -> {
                            File file = new File(folderPath+ File.separator +fileName);
                            if(file.exists()){
                                file.delete();
                            }
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        });
                        // Covers every way the name dialog closes, so the record button is usable
                        // again afterwards.
                        dialog.setOnDismissListener(dialogInterface -> {
                            record.setEnabled(true);
                        });
                        dialog.show();



                    }
                }

            }
        }
        else {
            // Only the first permission is checked for a rationale, and before Android 6 there is
            // no rationale, so the denied dialog is used.
            if(permissions.length > 0){
                boolean showRationale = false;
                if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M){
                    showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                }
                if(showRationale){
                    Toast.makeText(this,this.getString(R.string.you_have_denied_the_permission),Toast.LENGTH_SHORT).show();
                }
                else {
                    showDeniedPermission();
                }
                record.setEnabled(true);
            }
        }

    }

    /**
     * The button is disabled only when both permissions are already granted, blocking repeat taps
     * while dialogs are open. Permissions are requested even when granted, because the callback
     * then returns at once and carries the actual start or stop logic.
     */
    private void setRecord() {
        record.setOnClickListener(view -> {
            if(ActivityCompat.checkSelfPermission(PlayChordActivity.this , Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(PlayChordActivity.this , Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                record.setEnabled(false);
            }
            Helper.pushEventFirebase(PlayChordActivity.this , "start_record_play_chord");
            String[] appPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE , Manifest.permission.RECORD_AUDIO};
            int requestCode = 1;
            ActivityCompat.requestPermissions(PlayChordActivity.this , appPermissions , requestCode);
        });
    }




    /**
     * Cleared first so a reload from onResume does not duplicate entries, and the same list object
     * is refilled so the adapter sees the change. Each of the MyUtils.MAX_CHORD saved slots is
     * looked up, and chords not found are skipped, so the list can be shorter than the slot count.
     */
    private void loadDatabase() {
        currentChordList.clear();
        chordDatabase = ChordDatabase.getInstance(this);
        chordDatabase.open();
        for (int i = 0 ; i < MyUtils.MAX_CHORD ; i++){
            Chord chord = chordDatabase.getChord(MySetting.getChord(PlayChordActivity.this, i));
            if(chord !=null) currentChordList.add(chord);
        }
    }


    // Tiles the string images; the count divides by the negated template width
    private void drawString() {
        // The other layout is inflated only to read the template string image's layout width.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_play_solo_acoustic,null);
        ImageView cord_6 = view.findViewById(R.id.solo_ex_cord_6);
        LayoutParams params = cord_6.getLayoutParams();
        int width = params.width;
        int screenWidth = MySetting.getWindowWidth(this);
        screenWidth = -screenWidth;
        int count = screenWidth / width;
        // Each pass appends one tile to each of the six string rows; row lnStrN gets drawable
        // cord_N.
        for(int i = 0 ; i < count ; i++){
            ImageView cord = new ImageView(PlayChordActivity.this);
            cord.setImageResource(R.drawable.cord_6);
            cord.setScaleType(ImageView.ScaleType.MATRIX);
            lnStr6.addView(cord);
            ImageView cord2 = new ImageView(PlayChordActivity.this);
            cord2.setImageResource(R.drawable.cord_5);
            cord2.setScaleType(ImageView.ScaleType.MATRIX);
            lnStr5.addView(cord2);
            ImageView cord3 = new ImageView(PlayChordActivity.this);
            cord3.setImageResource(R.drawable.cord_4);
            cord3.setScaleType(ImageView.ScaleType.MATRIX);
            lnStr4.addView(cord3);
            ImageView cord4 = new ImageView(PlayChordActivity.this);
            cord4.setImageResource(R.drawable.cord_3);
            cord4.setScaleType(ImageView.ScaleType.MATRIX);
            lnStr3.addView(cord4);
            ImageView cord5 = new ImageView(PlayChordActivity.this);
            cord5.setImageResource(R.drawable.cord_2);
            cord5.setScaleType(ImageView.ScaleType.MATRIX);
            lnStr2.addView(cord5);
            ImageView cord6 = new ImageView(PlayChordActivity.this);
            cord6.setImageResource(R.drawable.cord_1);
            cord6.setScaleType(ImageView.ScaleType.MATRIX);
            lnStr1.addView(cord6);

        }


    }


    private void setGestureDetector() {
        mDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){

            // Bands run from the top: Y up to range is string 6, up to 2*range string 5, and so on
            // down to string 1 at 6*range; below that nothing plays. A string is skipped while its
            // touch flag is false, so a finger held in one band does not retrigger on every scroll
            // event. With range 100, a drag from y=50 to y=150 plays string 6 on the down event,
            // skips it while y stays at or below 100, then plays string 5.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                int tempNote = 0;
                if(e2.getY() <= range){
                    if(touch6){
                        tempNote = getSoundItem(6);
                        lnStr6.startAnimation(getStrAnimation(ANIMATION_DELTA,lnStr6));
                    }

                }else if(e2.getY() <= range*2){
                    if(touch5){
                        tempNote = getSoundItem(5);
                        lnStr5.startAnimation(getStrAnimation(ANIMATION_DELTA,lnStr5));
                    }

                }else if(e2.getY() <= range*3){
                    if(touch4){
                        tempNote = getSoundItem(4);
                        lnStr4.startAnimation(getStrAnimation(ANIMATION_DELTA,lnStr4));
                    }

                }else if(e2.getY() <= range*4){
                    if(touch3){
                        tempNote = getSoundItem(3);
                        lnStr3.startAnimation(getStrAnimation(ANIMATION_DELTA,lnStr3));
                    }

                }else if(e2.getY() <= range*5){
                    if(touch2){
                        tempNote = getSoundItem(2);
                        lnStr2.startAnimation(getStrAnimation(ANIMATION_DELTA,lnStr2));
                    }

                }else if(e2.getY() <= range*6){
                    if(touch1){
                        tempNote = getSoundItem(1);
                        lnStr1.startAnimation(getStrAnimation(ANIMATION_DELTA,lnStr1));
                    }

                }
                // 0 means no band matched or the band's string was skipped.
                if(tempNote !=0 ){
                    SplashScreenActivity.soundPool.play(tempNote, SplashScreenActivity.VOLUME, SplashScreenActivity.VOLUME, SplashScreenActivity.PRIORITY,SplashScreenActivity.LOOP,SplashScreenActivity.RATE);
                }

                return true;
            }

            // Unlike onScroll, it ignores the touch flags, so tapping the same string again
            // replays it; getSoundItem still updates the flags for the scroll that may follow.
            // Before range is measured it is 0, so almost no touch matches a band.
            @Override
            public boolean onDown(MotionEvent motionEvent) {

                int tempNote = 0;
                if(motionEvent.getY() <= range*1){
                    tempNote = getSoundItem(6);
                    lnStr6.startAnimation(getStrAnimation(ANIMATION_DELTA,lnStr6));

                }else if(motionEvent.getY() <= range*2){
                    tempNote = getSoundItem(5);
                    lnStr5.startAnimation(getStrAnimation(ANIMATION_DELTA,lnStr5));

                }else if(motionEvent.getY() <= range*3){
                    tempNote = getSoundItem(4);
                    lnStr4.startAnimation(getStrAnimation(ANIMATION_DELTA,lnStr4));

                }else if(motionEvent.getY() <= range*4){
                    tempNote = getSoundItem(3);
                    lnStr3.startAnimation(getStrAnimation(ANIMATION_DELTA,lnStr3));

                }else if(motionEvent.getY() <= range*5){
                    tempNote = getSoundItem(2);
                    lnStr2.startAnimation(getStrAnimation(ANIMATION_DELTA,lnStr2));

                }else if(motionEvent.getY() <= range*6){
                    tempNote = getSoundItem(1);
                    lnStr1.startAnimation(getStrAnimation(ANIMATION_DELTA,lnStr1));

                }
                if(tempNote !=0 ){
                    SplashScreenActivity.soundPool.play(tempNote, SplashScreenActivity.VOLUME, SplashScreenActivity.VOLUME, SplashScreenActivity.PRIORITY,SplashScreenActivity.LOOP,SplashScreenActivity.RATE);

                }
                return true;
            }
        });
    }

    /**
     * The adapter holds a reference to currentChordList and reports taps back through
     * onChordClick; a one-row horizontal grid lays the chords out in a single strip.
     */
    public void setAdapterChord(){
        circleChordAdapter = new CircleChordAdapter(PlayChordActivity.this , currentChordList, R.layout.item_chord_circle_small_black,false,PlayChordActivity.this);
        rv_chord.setAdapter(circleChordAdapter);
        rv_chord.setLayoutManager(new GridLayoutManager(PlayChordActivity.this,1,GridLayoutManager.HORIZONTAL,false));
        circleChordAdapter.notifyDataSetChanged();
    }

    // Maps each string's fret (shifted by the capo) to a loaded sound id
    private void setFrets(List<Integer> list) {
        // Each string has its own base index in idList (0, 5, 10, 15, 19, 24), and the fret and
        // capo are added to it, with -1 treated as fret 0. For example, list.get(1) = 3 with capo
        // 2 reads idList.get(3 + 5 + 2) = idList.get(10). The list needs at least six entries.
        int f1;
        int f2;
        int f3;
        int f4;
        int f5;
        int f6;
        if (list.get(0) != -1) {
            f1 = SplashScreenActivity.idList.get(list.get(0) + getCapoCurrentValue());
        } else {
            f1 = SplashScreenActivity.idList.get(0 + getCapoCurrentValue());
        }

        if (list.get(1) != -1) {
            f2 = SplashScreenActivity.idList.get((list.get(1) + 5)+ getCapoCurrentValue());
        } else {
            f2 = SplashScreenActivity.idList.get(5 + getCapoCurrentValue());
        }

        if (list.get(2) != -1) {
            f3 = SplashScreenActivity.idList.get((list.get(2) + 10)+ getCapoCurrentValue());
        } else {
            f3 = SplashScreenActivity.idList.get(10 + getCapoCurrentValue());
        }

        if (list.get(3) != -1) {
            f4 = SplashScreenActivity.idList.get((list.get(3) + 15)+ getCapoCurrentValue());
        } else {
            f4 = SplashScreenActivity.idList.get(15 + getCapoCurrentValue());
        }
        if (list.get(4) != -1) {
            f5 = SplashScreenActivity.idList.get((list.get(4) + 19)+ getCapoCurrentValue());
        } else {
            f5 = SplashScreenActivity.idList.get(19 + getCapoCurrentValue());
        }

        if (list.get(5) != -1) {
            f6 = SplashScreenActivity.idList.get((list.get(5) + 24)+ getCapoCurrentValue());
        } else {
            f6 = SplashScreenActivity.idList.get(24+ getCapoCurrentValue());
        }
        // A new list is built each call rather than updating the old one in place.
        soundItemList = new ArrayList<>();
        soundItemList.add(f1);
        soundItemList.add(f2);
        soundItemList.add(f3);
        soundItemList.add(f4);
        soundItemList.add(f5);
        soundItemList.add(f6);
    }


    // Marks the touched string so a scroll over it doesn't replay it immediately
    public int getSoundItem(final int yPoint){
        // The index is reversed: yPoint 1 reads soundItemList.get(5), the entry with base 24, and
        // yPoint 6 reads get(0). The callers pass only 1 to 6.
        touch6 = true;
        touch5 = true;
        touch4 = true;
        touch3 = true;
        touch2 = true;
        touch1 = true;
        switch(yPoint){
            case 1:
                touch1 = false;
                break;
            case 2:
                touch2 = false;
                break;
            case 3:
                touch3 = false;
                break;
            case 4:
                touch4 = false;
                break;
            case 5:
                touch5 = false;
                break;
            case 6:
                touch6 = false;
                break;

        }
        return soundItemList.get(soundItemList.size() - yPoint);

    }

    /**
     * Moves the row from -yDelta to +yDelta over 1 ms and back once. Each end builds a weaker
     * animation, 0.2 px smaller, and attaches it to the same row with setAnimation, so the chain
     * stops once the delta is no longer positive, about twenty steps from 4.
     */
    private Animation getStrAnimation(final float yDelta , final LinearLayout strLayout){
        Animation anim = new TranslateAnimation(0 , 0 , -yDelta , yDelta);
        anim.setRepeatCount(1);
        anim.setDuration(1);
        anim.setRepeatMode(Animation.REVERSE);
        strLayout.setAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(yDelta > 0){
                    getStrAnimation(yDelta-0.2f , strLayout);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return anim;
    }

    /**
     * The tapped chord is kept so capo changes and onResume can rebuild sounds from it.
     */
    @Override
    public void onChordClick(Chord chord) {
        selectedChord = chord;
        setFrets(chord.getFrets());
        drawChord(chord.getFrets(),chord.getFingers());
    }

    /**
     * Finds views by built names, so the layout must contain chord_dis_1..6, chord_col_1_1..4_6
     * and chord_row_1..4; a missing name gives id 0 and a null view. The passes run in order: mute
     * markers, clearing all dots, placing finger dots column by column, then fret labels.
     */
    private void drawChord(List<Integer> frets, List<Integer> fingers) {
        for(int i = 0 ; i < frets.size() ; i++){
            // Fret index i goes to marker size-i, so index 0 drives chord_dis_6; a marker is
            // visible only for a muted (-1) string.
            int resId = getResources().getIdentifier("chord_dis_" + (frets.size() - i), "id", getPackageName());
            View dis = findViewById(resId);
            dis.setVisibility(View.INVISIBLE);
            if(frets.get(i) == -1){
                dis.setVisibility(View.VISIBLE);
            }
        }
        for(int j = 0 ; j < 4 ; j++){
            for(int k = 0 ; k < 6; k++){
                int resId = getResources().getIdentifier("chord_col_" + (j + 1) + "_" + (k + 1), "id", getPackageName());
                ImageView img = findViewById(resId);
                if(img.getVisibility() == View.VISIBLE){
                    img.setVisibility(View.INVISIBLE);
                }
            }
        }
        // used[i] records that some string is pressed at fret i; index 0 is never set, and frets
        // above 14 are never drawn.
        boolean[] used = new boolean[15];
        // c is the diagram column (1..4) that receives dots for the current fret i.
        int c = 1;
        for(int i = 1 ; i <= 14 ; i++){
            for(int j = frets.size() ; j > 0; j--){
                // j counts down, so string index size-j is drawn in row j of column c.
                if(frets.get(frets.size() - j)  == i){
                    used[i] = true;
                    int resId = getResources().getIdentifier("chord_col_" + c + "_" + j, "id", getPackageName());
                    ImageView img = findViewById(resId);
                    img.setVisibility(View.VISIBLE);
                    Drawable drawable = null;
                    // Finger numbers 1 to 4 pick a numbered dot; any other value shows the dot
                    // with whatever image it already had.
                    switch (fingers.get(frets.size() - j)){
                        case 1:
                            drawable = getResources().getDrawable(R.drawable.n1);
                            break;
                        case 2:
                            drawable = getResources().getDrawable(R.drawable.n2);
                            break;
                        case 3:
                            drawable = getResources().getDrawable(R.drawable.n3);
                            break;
                        case 4:
                            drawable = getResources().getDrawable(R.drawable.n4);
                            break;
                    }
                    if(drawable != null){
                        img.setImageDrawable(drawable);
                    }
                }

            }
            // With an open chord (lowest fret 0) the column equals the fret, for example x32010
            // puts fret 1 in column 1, fret 2 in column 2 and fret 3 in column 3. Otherwise column
            // 1 waits for the lowest pressed fret, for example 355433 puts fret 3 in column 1,
            // fret 4 in column 2 and fret 5 in column 3. Once columns have started, c advances
            // after a fret that is used or follows a used one, and stops at 4.
            if(i == 1 && getMin(frets)  == 0){
                c++;
            }else{
                if(c != 1 || getMin(frets) <= 0){
                    if ((used[i] || used[i - 1]) && c < 4) {
                        c++;
                    }
                }else
                {
                    if(used[i]) {
                        c++;
                    }
                }

            }
        }

        // Labels count up from the lowest pressed fret only when it is above 1, for example 3, 4,
        // 5, 6; chords in open position hide all four labels.
        int min = getMin(frets);
        if(min < 0){
            min = 1;
        }
        for(int i = 1 ; i <= 4 ; i++){
            int resId = getResources().getIdentifier("chord_row_" + i, "id", getPackageName());
            TextView textView = findViewById(resId);
            if(min > 1){
                textView.setText(String.valueOf(min++));
                textView.setVisibility(View.VISIBLE);
            }else{
                textView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns the smallest fret, ignoring muted (-1) strings; returns Integer.MAX_VALUE when every
     * string is muted or the list is empty. Float.compare orders these ints the same way as the
     * plain less-than operator.
     */
    private int getMin(List<Integer> frets){
        int min = Integer.MAX_VALUE;
        for(int i : frets){
            if(i != -1){
                if(Float.compare(i, min) < 0){
                    min = i;
                }
            }
        }
        return min;
    }

    /**
     * Back uses the same recording confirmation as the home button and otherwise goes straight to
     * quitActivity.
     */
    @Override
    public void onBackPressed() {
        if(isRecording){
            Dialog dialog = new Dialog(PlayChordActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View customView = LayoutInflater.from(PlayChordActivity.this).inflate(R.layout.dialog_record_exit , null);
            TextView confirm = customView.findViewById(R.id.record_exit_confirm);
            TextView cancel = customView.findViewById(R.id.record_exit_cancel);
            confirm.setOnClickListener(view -> {
                dialog.dismiss();
                quitActivity();
            });
            cancel.setOnClickListener(view -> {
                dialog.dismiss();
            });
            dialog.setContentView(customView);
            dialog.show();
        }
        else {
            quitActivity();
        }
    }

    /**
     * After a pause, for example returning from SelectChordActivity, it reloads the saved chord
     * slots, refreshes the list and rebuilds sounds for the kept chord. The null checks skip this
     * when onCreate took the splash redirect.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(isOnPause && circleChordAdapter != null && chordDatabase != null){
            loadDatabase();
            circleChordAdapter.notifyDataSetChanged();
            setFrets(selectedChord.getFrets());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnPause = true;
    }

    /**
     * A completed purchase only stores the VIP flag; the other three billing callbacks do nothing.
     */
    @Override
    public void onProductPurchased(String s, TransactionDetails transactionDetails) {
        MySetting.putVip(this , true);
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int i, Throwable throwable) {

    }

    @Override
    public void onBillingInitialized() {

    }
}
