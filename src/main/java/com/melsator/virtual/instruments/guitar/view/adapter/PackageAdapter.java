/*
 * Shows the shop packages as a RecyclerView list and lets the user spend gems to unlock each one.
 * onBindViewHolder fills a card from the package's numeric type (1 to 4) and marks it purchased
 * when MySetting reports VIP or a prior purchase for that type. Tapping an unpurchased card opens
 * a nested set of dialogs: request, then either not enough gems or success. A successful purchase
 * deducts gems, unlocks content in MyDatabase or MySetting, broadcasts a gem update, rebinds the
 * list and can open the matching menu activity.
 */
package com.melsator.virtual.instruments.guitar.view.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.ads.Ads;
import com.melsator.virtual.instruments.guitar.dataset.Helper;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.model.database.MyDatabase;
import com.melsator.virtual.instruments.guitar.model.object.ShopPackage;
import com.melsator.virtual.instruments.guitar.view.activity.gamechord.MenuGameActivity;
import com.melsator.virtual.instruments.guitar.view.activity.train.MenuTrainActivity;

import java.util.List;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

/**
 * The adapter reads packList by position on every bind and click, so the list must not change
 * without notifying the adapter.
 */
@SuppressWarnings("all")
public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.RecyclerViewHolder> {
    /**
     * Each ShopPackage supplies a type (1 to 4 picks texts, images and unlock action) and an
     * integer price in gems.
     */
    private List<ShopPackage> packList;
    /**
     * Held as an Activity rather than a plain Context because a finished purchase may call
     * startActivity and then finish on it.
     */
    private Activity context;


    public PackageAdapter(List<ShopPackage> packList, Activity context) {
        this.packList = packList;
        this.context = context;
    }

    @Override
    public PackageAdapter.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_package, parent, false);
        return new PackageAdapter.RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PackageAdapter.RecyclerViewHolder holder, final int position) {
        // The price is set first so that the purchased branch below can overwrite it with the
        // purchased label.
        holder.price.setText(String.valueOf(packList.get(position).getPrice()));
        // VIP status counts as owning every package, so VIP users see each card as purchased.
        if (MySetting.isVip(context) || MySetting.isPackagePurchased(context, packList.get(position).getType())) {
            holder.price.setText(context.getString(R.string.purchased));
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_completed));
            holder.icon.setPadding(8, 8, 8, 8);
        }
        // A type outside 1 to 4 leaves title, content and background as they were inflated or last
        // bound.
        if (packList.get(position).getType() == 1) {
            holder.title.setText(context.getString(R.string.title_game_chord));
            holder.content.setText(context.getString(R.string.content_game_chord));
            holder.bg.setImageDrawable(context.getResources().getDrawable(R.drawable.chord_package));
        } else if (packList.get(position).getType() == 2) {
            holder.title.setText(context.getString(R.string.title_game_rhythm));
            holder.content.setText(context.getString(R.string.content_game_rhythm));
            holder.bg.setImageDrawable(context.getResources().getDrawable(R.drawable.rhythm_package));
        } else if (packList.get(position).getType() == 3) {
            holder.title.setText(context.getString(R.string.title_train));
            holder.content.setText(context.getString(R.string.content_train));
            holder.bg.setImageDrawable(context.getResources().getDrawable(R.drawable.train_package));
        } else if (packList.get(position).getType() == 4) {
            holder.title.setText(context.getString(R.string.title_record));
            holder.content.setText(context.getString(R.string.content_record));
            holder.bg.setImageDrawable(context.getResources().getDrawable(R.drawable.record_package));
        }
        // The listener captures the bound position, and every lookup inside it reads packList at
        // that index when the click happens.
        holder.lnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on owned packages do nothing, since no else branch exists.
                if(!MySetting.isVip(context) && !MySetting.isPackagePurchased(context, packList.get(position).getType())){
                    final Dialog requestDialog = new Dialog(context);
                    requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // Inflated with a null parent because the view becomes the dialog's content
                    // through setContentView below.
                    View view = LayoutInflater.from(context).inflate(R.layout.dialog_purchase_request, null);
                    TextView requestOk = (TextView) view.findViewById(R.id.request_ok);
                    TextView requestCancel = (TextView) view.findViewById(R.id.request_cancel);
                    TextView requestPrice = (TextView) view.findViewById(R.id.request_price);
                    requestPrice.setText(String.valueOf(packList.get(position).getPrice()));
                    ImageView packageBG = (ImageView) view.findViewById(R.id.package_bg);
                    TextView packageTitle = (TextView) view.findViewById(R.id.package_title);
                    // Mirrors the card's type switch so the dialog shows the same image and title
                    // as the tapped card.
                    switch (packList.get(position).getType()){
                        case 1:
                            packageBG.setImageDrawable(context.getResources().getDrawable(R.drawable.chord_package));
                            packageTitle.setText(context.getString(R.string.title_game_chord));
                            break;
                        case 2:
                            packageBG.setImageDrawable(context.getResources().getDrawable(R.drawable.rhythm_package));
                            packageTitle.setText(context.getString(R.string.title_game_rhythm));
                            break;
                        case 3:
                            packageBG.setImageDrawable(context.getResources().getDrawable(R.drawable.train_package));
                            packageTitle.setText(context.getString(R.string.title_train));
                            break;
                        case 4:
                            packageBG.setImageDrawable(context.getResources().getDrawable(R.drawable.record_package));
                            packageTitle.setText(context.getString(R.string.title_record));
                            break;
                    }
                    requestOk.setOnClickListener(new View.OnClickListener() {
                        // Kept as a field of this listener, not a local variable, so the switch
                        // can assign it and the nested success OK listener can still read it. It
                        // stays null for type 4.
                        Intent intent = null;
                        @Override
                        public void onClick(View v) {
                            // Only a strictly smaller balance is refused. With 100 gems and a
                            // price of 100 the purchase goes ahead and leaves 0. On refusal the
                            // request dialog stays open behind the new one.
                            if(MySetting.getGem(context) < packList.get(position).getPrice()){
                                final Dialog notEnoughDialog = new Dialog(context);
                                notEnoughDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                View view = LayoutInflater.from(context).inflate(R.layout.dialog_not_enough_gem, null);
                                TextView ok = (TextView) view.findViewById(R.id.not_enough_ok);
                                ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        notEnoughDialog.dismiss();
                                    }
                                });
                                notEnoughDialog.setContentView(view);
                                notEnoughDialog.show();
                            } else {
                                // The request dialog is closed only on the success path, before
                                // any state changes.
                                requestDialog.dismiss();
                                // Example: a balance of 120 and a price of 100 store 20.
                                MySetting.setGem(context, MySetting.getGem(context) - packList.get(position).getPrice());
                                MyDatabase db = MyDatabase.getInstance(context);
                                // The database is opened before the unlock calls in cases 1 to 3
                                // use it.
                                db.open();
                                String title = "";
                                // Each case logs a Firebase event, unlocks content, picks the
                                // guide title and records the purchase by type. That record is
                                // what isPackagePurchased checks on later binds and clicks.
                                switch (packList.get(position).getType()){
                                    case 1:
                                        Helper.pushEventFirebase(context, "unlock_pack_game_chord");
                                        db.unlockAllGameChord();
                                        title = context.getString(R.string.guide_game);
                                        MySetting.setPackagePurchased(context, 1);
                                        intent = new Intent(context, MenuGameActivity.class).putExtra("intent_game_type", 0);
                                        break;
                                    case 2:
                                        Helper.pushEventFirebase(context, "unlock_pack_game_rhythm");
                                        db.unlockAllGameRhythm();
                                        title = context.getString(R.string.guide_game);
                                        MySetting.setPackagePurchased(context, 2);
                                        intent = new Intent(context, MenuGameActivity.class).putExtra("intent_game_type", 1);
                                        break;
                                    case 3:
                                        Helper.pushEventFirebase(context, "unlock_pack_train");
                                        db.unlockAllTrain();
                                        title = context.getString(R.string.guide_train);
                                        MySetting.setPackagePurchased(context, 3);
                                        intent = new Intent(context, MenuTrainActivity.class);
                                        break;
                                    case 4:
                                        Helper.pushEventFirebase(context, "unlock_record_unlimited");
                                        // The record package unlocks nothing in the database. It
                                        // raises the stored record limit to 999999 and sets no
                                        // intent.
                                        MySetting.setRecordLimit(context, 999999);
                                        title = context.getString(R.string.guide_record);
                                        MySetting.setPackagePurchased(context, 4);
                                        break;
                                }

                                // Receivers registered for this action can refresh their gem
                                // display after the deduction.
                                context.sendBroadcast(new Intent("intent_update_gem"));
                                // Rebinding every row runs the purchased branch of
                                // onBindViewHolder, so the bought card switches to the purchased
                                // label and icon.
                                notifyDataSetChanged();
                                final Dialog successDialog = new Dialog(context);
                                successDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                View view = LayoutInflater.from(context).inflate(R.layout.dialog_purchase_success, null);
                                TextView successOk = (TextView) view.findViewById(R.id.success_ok);
                                TextView successCancel = (TextView) view.findViewById(R.id.success_cancel);
                                TextView successTitle = (TextView) view.findViewById(R.id.success_title);
                                successTitle.setText(title);
                                final KonfettiView viewKonfetti = (KonfettiView) view.findViewById(R.id.viewKonfetti);
                                // Posting defers the confetti until the view is laid out, so
                                // getWidth inside the Runnable returns the real width.
                                viewKonfetti.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Particles start 50 pixels above the top edge, across an
                                        // x range from -50 to width minus 50 (400 wide gives -50
                                        // to 350). They stream at 100 per second for 5 seconds,
                                        // and each one fades out after 2 seconds.
                                        viewKonfetti.build()
                                                .addColors(context.getResources().getColor(R.color.colorGreen),
                                                        context.getResources().getColor(R.color.colorYellow),
                                                        context.getResources().getColor(R.color.colorBlue),
                                                        context.getResources().getColor(R.color.colorRed))
                                                .setDirection(-20.0, 90.0)
                                                .setSpeed(1f, 5f)
                                                .setFadeOutEnabled(true)
                                                .setTimeToLive(2000L)
                                                .addShapes(Shape.RECT, Shape.CIRCLE)
                                                .addSizes(new Size(12, 5f))
                                                .setPosition(-50f, viewKonfetti.getWidth() - 50f, -50f, -50f)
                                                .streamFor(100, 5000L);
                                    }
                                });
                                successOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // For the record package, intent is null, so OK only
                                        // closes the dialog. For the others it opens the unlocked
                                        // menu and finishes the current activity.
                                        if (intent != null)
                                        {
                                            context.startActivity(intent);
                                            context.finish();
                                        }
                                        successDialog.dismiss();
                                    }
                                });
                                successCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        successDialog.dismiss();
                                    }
                                });
                                successDialog.setContentView(view);
                                successDialog.show();
                                // The ad call runs right after the success dialog is shown and
                                // receives the same intent and title, so it may also get a null
                                // intent.
                                Ads.showIntersPurchaseAd(context, intent, title);

                            }
                        }
                    });
                    // Cancelling only closes the dialog and changes no gems or purchase state.
                    requestCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestDialog.dismiss();
                        }
                    });
                    // The content view is set only after every listener and text in it is
                    // configured.
                    requestDialog.setContentView(view);
                    requestDialog.show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Each element of packList becomes one card.
        return packList.size();
    }

    /**
     * Holds the card's views, looked up once per inflated row and reused by onBindViewHolder.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lnBtn;
        ImageView icon;
        ImageView bg;
        TextView title;
        TextView content;
        TextView price;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            // lnBtn is the clickable area that opens the purchase dialog. The other views receive
            // the package's texts and images.
            lnBtn = (LinearLayout) itemView.findViewById(R.id.package_btn);
            icon = (ImageView) itemView.findViewById(R.id.package_icon);
            bg = (ImageView) itemView.findViewById(R.id.package_bg);
            title = (TextView) itemView.findViewById(R.id.package_title);
            content = (TextView) itemView.findViewById(R.id.package_content);
            price = (TextView) itemView.findViewById(R.id.package_price);
        }
    }
}
