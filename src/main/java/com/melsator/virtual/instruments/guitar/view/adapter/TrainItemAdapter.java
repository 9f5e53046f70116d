/*
 * Fills a RecyclerView with training songs, each row showing the name, high score, an optional
 * description, the difficulty and a play button. The button's icon, label and background depend on
 * the user's status and the song's lock type. onBindViewHolder and playGame check status in the
 * same order (VIP first, then remove-ads, then the free tier), so a button's look matches what
 * tapping it does. A tap either starts TrainActivity with the song's name and id, opens an unlock
 * dialog that requests a rewarded video, or shows the VIP dialog. The ad and VIP calls cast the
 * context to Activity, so it must be an Activity whenever those branches run.
 */
package com.melsator.virtual.instruments.guitar.view.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.model.object.ItemGameSong;
import com.melsator.virtual.instruments.guitar.view.activity.train.TrainActivity;

import java.util.List;

public class TrainItemAdapter extends RecyclerView.Adapter<TrainItemAdapter.ViewHolder> {

    private Context context;
    /**
     * Kept as passed in, not copied, so getItemCount and every bind read the caller's current
     * list.
     */
    private List<ItemGameSong> list;

    public TrainItemAdapter(Context context, List<ItemGameSong> list) {
        this.context = context;
        this.list = list;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
        // params but leaves attaching to the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_game, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.name.setText(list.get(position).getName());
        holder.score.setText(String.valueOf(list.get(position).getHighScore()));

        // An empty description hides the view, and the else branch sets VISIBLE again because
        // holders are recycled and a row hidden for one song would otherwise stay hidden for the
        // next.
        if (list.get(position).getDescription().equals("")){
            holder.description.setVisibility(View.GONE);
        }else {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(list.get(position).getDescription());
        }

        // lock types: 0 free, 1 unlocked by a rewarded video, 2 premium
        int resID = R.drawable.round_button_gradient_orange;
        // resID starts as orange and only the premium branches leave it there; for example, a
        // free-tier user with lock type 1 ends with the blue background, the ads-unlock icon and
        // the unlock label.
        if (MySetting.isVip(context)){
            holder.play_ic.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_play));
            holder.text_play.setText(context.getString(R.string.play));
            resID = R.drawable.round_button_gradient_purple;
        }else if (MySetting.isRemoveAds(context)){
            // With ads removed, lock type 1 is treated like 0 and shows play, so only type 2 stays
            // premium.
            switch (list.get(position).getLockType()){
                case 0:
                case 1:{
                    holder.play_ic.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_play));
                    holder.text_play.setText(context.getString(R.string.play));
                    resID = R.drawable.round_button_gradient_purple;
                    break;
                }
                case 2:{
                    holder.play_ic.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_premium));
                    holder.text_play.setText(context.getString(R.string.premium));
                    break;
                }
                // An unknown lock type only sets the purple background; the icon and label are not
                // set in this branch.
                default:{
                    resID = R.drawable.round_button_gradient_purple;
                    break;
                }
            }
        }else {
            // The free tier is the only path where lock type 1 gets its own look, the blue unlock
            // button.
            switch (list.get(position).getLockType()){
                case 0:{
                    holder.play_ic.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_play));
                    holder.text_play.setText(context.getString(R.string.play));
                    resID = R.drawable.round_button_gradient_purple;
                    break;
                }
                case 1:{
                    resID = R.drawable.round_button_gradient_blue;
                    holder.play_ic.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_adsunlock));
                    holder.text_play.setText(context.getString(R.string.unlock));
                    break;
                }
                case 2:{
                    holder.play_ic.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_premium));
                    holder.text_play.setText(context.getString(R.string.premium));
                    break;
                }
                default:{
                    resID = R.drawable.round_button_gradient_purple;
                    break;
                }
            }
        }
        // Applied once after the branches so each branch only has to pick the drawable id.
        holder.play_bg.setImageDrawable(context.getResources().getDrawable(resID));

        // Levels other than 1, 2 or 3 leave the level text unchanged.
        switch (list.get(position).getLevel()){
            case 1:{
                holder.level.setText(context.getString(R.string.easy));
                break;
            }
            case 2:{
                holder.level.setText(context.getString(R.string.normal));
                break;
            }
            case 3:{
                holder.level.setText(context.getString(R.string.hard));
                break;
            }
        }
        // Each bind replaces the previous listener, and the listener keeps the position captured
        // at bind time.
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playGame(position);
            }
        });
    }

    /**
     * Repeats the branch order of onBindViewHolder so the action fits the button shown: VIP always
     * plays, remove-ads plays lock types 0 and 1, and the free tier plays only type 0.
     */
    private void playGame(int position){
        if (MySetting.isVip(context)){
            // FLAG_ACTIVITY_NEW_TASK lets the launch work even when the context is not an
            // Activity; TrainActivity reads the song by the intent_name and intent_id extras.
            context.startActivity(new Intent(context, TrainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("intent_name", list.get(position).getName())
                    .putExtra("intent_id", list.get(position).getId()));
        }else if (MySetting.isRemoveAds(context)){
            switch (list.get(position).getLockType()){
                case 0:
                case 1:{
                    context.startActivity(new Intent(context, TrainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("intent_name", list.get(position).getName())
                            .putExtra("intent_id", list.get(position).getId()));
                    break;
                }
                case 2:{
                    // The VIP dialog is initialised with this Activity just before it is shown.
                    Ads.initVipDialog((Activity) context, false);
                    Ads.showVipDialog();
                    break;
                }
            }
        }else {
            // Unknown lock types match no case, so the tap does nothing.
            switch (list.get(position).getLockType()){
                case 0:{
                    context.startActivity(new Intent(context, TrainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("intent_name", list.get(position).getName())
                            .putExtra("intent_id", list.get(position).getId()));
                    break;
                }
                case 1:{
                    // A new dialog is built on each tap rather than reused.
                    Dialog dialog = dialogUnlock(list.get(position));
                    dialog.show();
                    break;
                }
                case 2:{
                    Ads.initVipDialog((Activity) context, false);
                    Ads.showVipDialog();
                    break;
                }
            }
        }
    }

    /**
     * Builds a titleless dialog with two buttons: start asks Ads for a rewarded video tied to this
     * song, and cancel only closes the dialog.
     */
    private Dialog dialogUnlock(ItemGameSong itemGameSong) {
        final Dialog dialog = new Dialog(context);
        // The window feature has to be requested before setContentView, which is why the content
        // is set only at the end.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with no root because the dialog's window supplies the container.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_ads_unlock_item, null);
        TextView start = (TextView) dialogView.findViewById(R.id.dialog_ads_unlock_start);
        TextView cancel = (TextView) dialogView.findViewById(R.id.dialog_ads_unlock_cancel);

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the song and the rewarded-video string to Ads, then closes the dialog at
                // once without waiting for the video.
                Ads.loadUnlockRewardedItem((Activity) context, context.getString(R.string.VIDEO_G), 3, itemGameSong, true, null);
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        return dialog;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up each child view once per holder so binds only set values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, score, description, level, text_play;
        FrameLayout play;
        ImageView play_bg, play_ic;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_game_name);
            score = itemView.findViewById(R.id.item_game_score);
            description = itemView.findViewById(R.id.item_game_description);
            level = itemView.findViewById(R.id.item_game_level);
            play = itemView.findViewById(R.id.item_game_play);
            play_bg = itemView.findViewById(R.id.item_game_play_bg);
            play_ic = itemView.findViewById(R.id.item_game_play_type);
            text_play = itemView.findViewById(R.id.item_game_play_text);
        }
    }
}
