/*
 * Lists game songs in a RecyclerView and decides, for each row and each tap, whether a song can be
 * played, needs a rewarded ad or needs a premium purchase. It then makes sure the song's files are
 * on disk before launching the chord or rhythm game. A tap stores the chosen song in shared fields
 * and either plays at once or waits on broadcasts. The game starts only when both isAdsClosed and
 * isDownloadCompleted are true; the reward receiver and the download receiver set these in either
 * order. Missing files are fetched as a zip through DownloadManager, matched by downloadId, and
 * unpacked where checkGameStorage looks for them. The four receivers registered in the constructor
 * stay live until unregReceiver is called.
 */
package com.melsator.virtual.instruments.guitar.view.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.ads.Ads;
import com.melsator.virtual.instruments.guitar.dataset.Helper;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.model.object.ItemGameSong;
import com.melsator.virtual.instruments.guitar.view.activity.gamechord.GameChordActivity;
import com.melsator.virtual.instruments.guitar.view.activity.gamerhythm.GameRhythmActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class GameItemAdapter extends RecyclerView.Adapter<GameItemAdapter.ViewHolder> {

    private Context context;
    private List<ItemGameSong> list;
    /**
     * 1 selects the chord game and 2 the rhythm game; the value also picks the storage subfolder
     * and filters reward broadcasts by game type.
     */
    private int gameType;

    /**
     * Relative path app_name/game/<type>, used below Android P, where it is resolved against the
     * external storage directory.
     */
    private String rootPath;
    /**
     * Absolute path under the app's external files directory, used from Android P on; for gameType
     * 2 it ends in game/rhythm.
     */
    private String rootPathP;
    private ProgressDialog pg;
    private Dialog downloadDialog;
    /**
     * Song from the last tap; the receivers ignore broadcasts while it is null, and playGame
     * clears it after launching a game.
     */
    private ItemGameSong currentItemGameSong;
    private boolean isFocus = true;

    private BroadcastReceiver startGameAd;
    private BroadcastReceiver onAdNotRewarded;
    private BroadcastReceiver closeLoadingReceiver;
    private BroadcastReceiver onDownloadCompleted;

    private String sGameType = "";
    /**
     * Id returned by DownloadManager.enqueue, compared with
     * OnFileDownloadCompleteReceiver.referenceId so that only this adapter's own download triggers
     * unpacking.
     */
    private long downloadId;
    private String sGameName;
    /**
     * filePath and zipName are set by downloadFile(item) and read again when the
     * download-completed broadcast arrives, so a second tap before completion replaces them.
     */
    private File filePath;
    private String zipName;

    /**
     * Two gates for one tap: the ad side and the download side each set their flag and play only
     * if the other flag is already set, so the game starts once, after whichever finishes last.
     */
    private boolean isDownloadCompleted = false;
    private boolean isAdsClosed = false;

    public GameItemAdapter(Context c, List<ItemGameSong> l, int type) {
        context = c;
        this.list = l;
        this.gameType = type;

        // Any type other than 1 or 2 leaves sGameType empty, so both root paths end in "game"
        // followed by a separator.
        switch (gameType){
            case 1:
                sGameType = "chord";
                break;
            case 2:
                sGameType = "rhythm";
                break;
        }

        rootPath = context.getResources().getString(R.string.app_name) + File.separator + "game" + File.separator + sGameType;
        rootPathP = "" + context.getExternalFilesDir(null) + File.separator + "game" + File.separator + sGameType;

        // Neither cancelable nor closable by touching outside, so it stays up until the
        // "action_close_load_dialog" broadcast dismisses it.
        pg = new ProgressDialog(c);
        pg.setTitle(context.getString(R.string.preparing));
        pg.setIcon(context.getResources().getDrawable(R.drawable.ic_clock));
        pg.setCanceledOnTouchOutside(false);
        pg.setCancelable(false);

        closeLoadingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                pg.dismiss();
            }
        };
        startGameAd = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Reward broadcasts carry the game type; the default of -1 means a broadcast
                // without the extra never matches gameType 1 or 2.
                if(gameType == intent.getIntExtra("intent_ad_game_type", -1)){

                    if(currentItemGameSong != null){
                        isAdsClosed = true;

                        // If the files are not ready yet, only isAdsClosed is recorded, and the
                        // download receiver starts the game later.
                        if(isDownloadCompleted){

                            if(downloadDialog != null)
                                downloadDialog.dismiss();

                            playGame(currentItemGameSong);
                        }

                    }
                }
            }
        };
        onAdNotRewarded = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                try {

                    // Closes a pending download dialog when the ad gives no reward; the gate flags
                    // stay as they were.
                    if(currentItemGameSong != null){

                        if(downloadDialog != null)
                            downloadDialog.dismiss();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        };
        onDownloadCompleted = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if(downloadId == OnFileDownloadCompleteReceiver.referenceId){
                    if(currentItemGameSong != null) {
                        try {
                            // The zip is read from filePath/zipName, the place downloadFile told
                            // DownloadManager to save it; on failure the dialog closes and
                            // isDownloadCompleted stays false, so nothing plays.
                            if(!unpackZip(filePath.getPath(), zipName)){

                                if(downloadDialog != null)
                                    downloadDialog.dismiss();
                                return;
                            }

                            isDownloadCompleted = true;

                            // For lock type 0 or a VIP user, isAdsClosed was set at tap time, so
                            // the game starts right after unpacking.
                            if(isAdsClosed){

                                if(downloadDialog != null)
                                    downloadDialog.dismiss();

                                playGame(currentItemGameSong);
                            }


                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        // Each registration here is paired with an unregisterReceiver call on the same context in
        // unregReceiver.
        c.registerReceiver(onAdNotRewarded, new IntentFilter("action_ad_not_reward"));

        c.registerReceiver(closeLoadingReceiver, new IntentFilter("action_close_load_dialog"));

        c.registerReceiver(startGameAd, new IntentFilter("action_ad_reward"));

        c.registerReceiver(onDownloadCompleted, new IntentFilter("action_download_completed"));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_game, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.name.setText(list.get(position).getName());
        if(list.get(position).getDescription().equals("")){
            holder.description.setVisibility(View.GONE);
        }
        else{
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(list.get(position).getDescription());
        }

        // VIP rows show the purple play button whatever the lock type.
        if(MySetting.isVip(context)){
            holder.icon_play.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_play));
            holder.text_play.setText(context.getString(R.string.play));
            holder.background.setImageDrawable(context.getResources().getDrawable(R.drawable.button_selector_gradient_purple));
        }
        else if(MySetting.isRemoveAds(context)){

            switch (list.get(position).getLockType()){
                case 0:
                case 1:
                    holder.icon_play.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_play));
                    holder.text_play.setText(context.getString(R.string.play));
                    holder.background.setImageDrawable(context.getResources().getDrawable(R.drawable.button_selector_gradient_purple));
                    break;
                case 2:
                    holder.icon_play.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_premium));
                    holder.text_play.setText(context.getString(R.string.premium));
                    holder.background.setImageDrawable(context.getResources().getDrawable(R.drawable.button_selector_gradient_orange));
                    break;
            }

        }
        else{

            // Without VIP or ad removal, 0 shows play, 1 shows the ad-unlock button and 2 the
            // premium button.
            switch (list.get(position).getLockType()){
                case 0:
                    holder.icon_play.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_play));
                    holder.text_play.setText(context.getString(R.string.play));
                    holder.background.setImageDrawable(context.getResources().getDrawable(R.drawable.button_selector_gradient_purple));
                    break;
                case 1:
                    holder.icon_play.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_adsunlock));
                    holder.text_play.setText(context.getString(R.string.unlock));
                    holder.background.setImageDrawable(context.getResources().getDrawable(R.drawable.button_selector_gradient_blue));
                    break;
                case 2:
                    holder.icon_play.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_premium));
                    holder.text_play.setText(context.getString(R.string.premium));
                    holder.background.setImageDrawable(context.getResources().getDrawable(R.drawable.button_selector_gradient_orange));
                    break;
            }
        }

        holder.score.setText(String.valueOf(list.get(position).getHighScore()));

        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both gates are reset on every tap, so flags left by an earlier song cannot start
                // this one.
                isAdsClosed = false;
                isDownloadCompleted = false;

                final ItemGameSong item = list.get(position);
                sGameName = list.get(position).getName();
                currentItemGameSong = list.get(position);

                if(MySetting.isVip(context)){

                    // The free paths set isAdsClosed first so that, if playGame has to download,
                    // the download receiver plays on completion.
                    isAdsClosed = true;
                    playGame(item);

                }
                else if(MySetting.isRemoveAds(context)){
                    switch (item.getLockType()){
                        // This default branch covers every lock type except 2.
                        default:

                            isAdsClosed = true;
                            playGame(item);
                            break;
                        case 2:

                            Helper.pushEventFirebase(context, "click_game_premium");

                            Ads.initVipDialog((Activity) context, false);
                            Ads.showVipDialog();

                            break;
                    }
                }
                else{

                    switch (item.getLockType()){
                        case 0:

                            isAdsClosed = true;
                            playGame(item);
                            break;
                        case 1:
                            Helper.pushEventFirebase(context, "click_game_ad_unlock");
                            // Lock type 1 asks for confirmation before a rewarded ad; isAdsClosed
                            // stays false until the reward broadcast arrives.
                            dialogUnlock(item).show();
                            break;
                        // Lock type 2 and any unknown value lead to the VIP offer.
                        default:
                            Helper.pushEventFirebase(context, "click_game_premium");
                            Ads.initVipDialog((Activity) context, false);
                            Ads.showVipDialog();

                            break;
                    }
                }
            }
        });

        // Only levels 1 to 3 set a label; other values leave the text untouched.
        switch (list.get(position).getLevel()){
            case 1:
                holder.level.setText(context.getString(R.string.easy));
                break;
            case 2:
                holder.level.setText(context.getString(R.string.normal));
                break;
            case 3:
                holder.level.setText(context.getString(R.string.hard));
                break;
        }

    }

    /**
     * Launches the game when both data files exist; otherwise it starts the download that the
     * receivers later finish. Exceptions are only printed.
     */
    private void playGame(ItemGameSong item){

        try {
            if(checkGameStorage(item.getName())){

                // Shown before the activity starts and dismissed by the close-loading broadcast.
                pg.show();

                // FLAG_ACTIVITY_NEW_TASK lets context start the activity even when it is not an
                // Activity; both games receive the song's name and id.
                Intent intent = gameType == 1 ?
                        new Intent(context, GameChordActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("intent_name", item.getName()).putExtra("intent_id", item.getId())
                        : new Intent(context, GameRhythmActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("intent_name", item.getName()).putExtra("intent_id", item.getId());

                Helper.pushEventFirebase(context, "play_game: " + item.getName());

                context.startActivity(intent);

                // Clearing the song makes any later reward or download broadcast for this tap do
                // nothing.
                currentItemGameSong = null;
            }
            else{

                downloadFile(item);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private Dialog dialogUnlock(ItemGameSong item){

        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_ads_unlock_item, null);
        TextView yes = view.findViewById(R.id.dialog_ads_unlock_start);
        TextView no = view.findViewById(R.id.dialog_ads_unlock_cancel);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The ad code receives the adapter itself, along with the game type and the item.
                Ads.loadUnlockRewardedItem((Activity) context, context.getString(R.string.VIDEO_G), gameType, item, false, GameItemAdapter.this);
                d.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        d.setContentView(view);
        return d;
    }

    /**
     * Returns true only when both <name>.json and <name>.wav exist in the song's folder; for
     * example, for name Song on Android P and up it checks rootPathP/Song/Song.json and then
     * rootPathP/Song/Song.wav.
     */
    public boolean checkGameStorage(String name){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            File f = new File(rootPathP + File.separator + name + File.separator + name + ".json");

            if(f.exists()){
                f = new File(rootPathP + File.separator + name + File.separator + name + ".wav");
                if(f.exists()){
                    return true;
                }
                return false;
            }
            return false;
        }
        else{

            // Below P, the relative rootPath is prefixed with the external storage directory.
            File f = new File(Environment.getExternalStorageDirectory()+ File.separator + File.separator + rootPath + File.separator + name + File.separator + name + ".json");
            if(f.exists()) {
                File gm = new File(Environment.getExternalStorageDirectory() + File.separator + File.separator + rootPath + File.separator + name + File.separator + name + ".wav");

                // This branch also records the result in isDownloadCompleted; the P branch does
                // not.
                isDownloadCompleted = gm.exists();

                return gm.exists();
            }
            else return false;
        }
    }

    /**
     * Prepares a non-cancelable progress dialog and a failure dialog and fixes zipName and
     * filePath for the receiver. It enqueues the download only when Helper reports an internet
     * connection.
     */
    public void downloadFile(ItemGameSong item){

        downloadDialog = new Dialog(context);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View viewDownload = LayoutInflater.from(context).inflate(R.layout.dialog_downloading, null);
        downloadDialog.setContentView(viewDownload);
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setCancelable(false);

        String link = item.getLinkJson();
        String name = item.getName();

        // For a song named Song, the archive is Song.zip inside a folder named Song.
        zipName = name.concat(".zip");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            filePath = new File(rootPathP + File.separator + name);
        }
        else{
            filePath = new File(rootPath + File.separator + name);
        }
        if(!filePath.exists()){
            filePath.mkdirs();
        }

        Dialog downloadFail = new Dialog(context);
        View viewFail = LayoutInflater.from(context).inflate(R.layout.dialog_download_failed, null);

        TextView ok_fail = viewFail.findViewById(R.id.download_ok);

        ok_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadFail.dismiss();
            }
        });

        downloadFail.setContentView(viewFail);
        downloadFail.setCanceledOnTouchOutside(false);
        downloadFail.setCancelable(false);

        // When offline, only the failure dialog appears; downloadDialog is built but never shown.
        if(Helper.isConnectedInternet(context)){

            downloadDialog.show();
            downloadFile(filePath.getPath(), link);
        }
        else
            downloadFail.show();
    }

    /**
     * Extracts every entry of <path>/<zipname> into <path>; it returns true after the last entry
     * and false on any IOException.
     */
    private boolean unpackZip(String path, String zipname) {

        String _path = path;
        // Below P the path is relative, matching setDestinationInExternalPublicDir, so it is
        // resolved under external storage here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            _path = Environment.getExternalStorageDirectory() + File.separator + File.separator + _path;

        String _zipFile = _path + File.separator + zipname;

        InputStream is;
        ZipInputStream zis = null;
        FileOutputStream fout = null;
        try {

            is = new FileInputStream(_zipFile);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;

            while ((ze = zis.getNextEntry()) != null) {

                String filename = ze.getName();
                // Entries whose canonical path does not lie under the target folder are skipped
                // instead of written; one example is a name starting with ../.
                if (!new File(_path + File.separator + filename).getCanonicalPath().startsWith(new File(_path).getCanonicalPath() + File.separator))
                    continue;
                if (ze.isDirectory()) {
                    File fmd = new File(_path + File.separator + filename);
                    fmd.mkdirs();
                    continue;
                }

                // Each file entry gets its own stream, closed after copying in 1024-byte chunks.
                // If no earlier directory entry created a file's parent folder, this constructor
                // throws and the method returns false.
                fout = new FileOutputStream(_path + File.separator + filename);

                while ((count = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }

                fout.close();
                zis.closeEntry();
            }

            // Closing the ZipInputStream also closes the underlying FileInputStream; the zip
            // itself stays on disk.
            zis.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // On failure, the streams opened so far are closed and errors while closing are
            // ignored.
            try {
                if (fout != null) fout.close();
                if (zis != null) zis.close();
            } catch (IOException ignored) {
            }
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's views, looked up once for each inflated item_game layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView name;
        TextView description;
        FrameLayout play;
        TextView score;
        TextView level;
        ImageView icon_play;
        TextView text_play;
        ImageView background;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.item_game_name);
            description = itemView.findViewById(R.id.item_game_description);
            play = itemView.findViewById(R.id.item_game_play);
            score = itemView.findViewById(R.id.item_game_score);
            level = itemView.findViewById(R.id.item_game_level);
            icon_play = itemView.findViewById(R.id.item_game_play_type);
            text_play = itemView.findViewById(R.id.item_game_play_text);
            background = itemView.findViewById(R.id.item_game_play_bg);

        }
    }

    /**
     * Enqueues the download of link into the zip location that unpackZip reads, and keeps the
     * returned id for the completion receiver.
     */
    private void downloadFile(String path_download, String link){
        try{

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));
            // Either mobile data or Wi-Fi may carry the download.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setTitle("Download data");
            request.setDescription("Downloading file ...");
            request.allowScanningByMediaScanner();
            request.setShowRunningNotification(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // From P on, the destination is the app's external files directory plus
            // game/<type>/<song>, the same folder as rootPathP/<song>. Below P, path_download is
            // the relative rootPath/<song> under the public external storage directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                request.setDestinationInExternalFilesDir(context, "game" + File.separator + sGameType + File.separator + sGameName, zipName);
            }
            else
                request.setDestinationInExternalPublicDir(path_download, zipName);

            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadId = dm.enqueue(request);

        }catch (Exception e){
            e.printStackTrace();
            // If building or enqueueing the request fails, nothing was enqueued, so the dialog is
            // closed here.
            if(downloadDialog != null)
                downloadDialog.dismiss();
        }
    }

    /**
     * Call once, before the context goes away. The fields are set in the constructor, so each
     * check passes, and unregistering the same receiver twice makes Context throw
     * IllegalArgumentException.
     */
    public void unregReceiver(){

        if(closeLoadingReceiver != null){
            context.unregisterReceiver(closeLoadingReceiver);
        }
        if(startGameAd != null){
            context.unregisterReceiver(startGameAd);
        }
        if(onDownloadCompleted != null){
            context.unregisterReceiver(onDownloadCompleted);
        }
        if(onAdNotRewarded != null){
            context.unregisterReceiver(onAdNotRewarded);
        }
    }

    public void isFocus(boolean isFocus){
        this.isFocus = isFocus;
    }

}
