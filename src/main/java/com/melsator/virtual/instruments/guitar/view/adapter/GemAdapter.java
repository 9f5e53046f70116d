/*
 * Binds each Gem to a row and turns taps into either a rewarded-video offer or an in-app purchase,
 * depending on the gem's type. Type 1 rows show a dollar price and a pack image chosen by
 * comparing the quantity with the GEM_PACK_1 to GEM_PACK_5 string resources. A tap on any type
 * other than 0 maps the quantity to a GEM_ID_PACK product id and starts a BillingProcessor
 * purchase. A tap on a type 0 row opens a watch-video dialog while the daily gift count read from
 * MyDatabase is below 5. Both binding and taps read gemList by position, so the list must still
 * hold the bound position when a row is tapped.
 */
package com.melsator.virtual.instruments.guitar.view.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.ads.Ads;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.model.database.MyDatabase;
import com.melsator.virtual.instruments.guitar.model.object.Gem;

import java.util.List;

@SuppressWarnings("all")
public class GemAdapter extends RecyclerView.Adapter<GemAdapter.RecyclerViewHolder> {
    /**
     * Backing list read by position on every bind and every tap; the adapter keeps the caller's
     * list reference rather than its own.
     */
    private List<Gem> gemList;
    /**
     * Held as an Activity because it serves both as the Dialog context and as the activity handed
     * to BillingProcessor.purchase.
     */
    private Activity context;
    /**
     * May be null; taps on purchasable rows then start no purchase, because of the check before
     * purchase.
     */
    private BillingProcessor billingProcessor;

    public GemAdapter(List<Gem> gemList, Activity context, BillingProcessor billingProcessor) {
        this.gemList = gemList;
        this.context = context;
        this.billingProcessor = billingProcessor;
    }

    @Override
    public GemAdapter.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_gem, parent, false);
        return new GemAdapter.RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GemAdapter.RecyclerViewHolder holder, final int position) {
        // Label is the quantity, a space, then the localized gems word, so a quantity of 35 gives
        // "35 " followed by that word.
        holder.gemQuantity.setText(String.valueOf(gemList.get(position).getQuantity()).concat(" ").concat(context.getString(R.string.gems)));
        // Only type 1 rows have their price, video icon, price colour, background and image
        // changed here.
        if (gemList.get(position).getType() == 1) {
            int gem = gemList.get(position).getQuantity();
            holder.gemPrice.setText("$".concat(String.valueOf(gemList.get(position).getPrice())));
            holder.gemVideo.setVisibility(View.GONE);
            holder.gemPrice.setTextColor(context.getResources().getColor(R.color.colorTextPurple));
            holder.gemBackground.setBackground(null);
            // Picks the first pack whose threshold the quantity does not exceed, since gem < N + 1
            // means gem <= N. A quantity equal to GEM_PACK_1 gets package_10, one just above it is
            // tested against GEM_PACK_2, and anything above GEM_PACK_5 falls through to
            // package_250.
            if (gem < Integer.parseInt(context.getString(R.string.GEM_PACK_1)) + 1) {
                holder.gemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.package_10));
            } else if (gem < Integer.parseInt(context.getString(R.string.GEM_PACK_2)) + 1) {
                holder.gemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.package_35));
            } else if (gem < Integer.parseInt(context.getString(R.string.GEM_PACK_3)) + 1) {
                holder.gemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.package_60));
            } else if (gem < Integer.parseInt(context.getString(R.string.GEM_PACK_4)) + 1) {
                holder.gemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.package_150));
            } else if (gem < Integer.parseInt(context.getString(R.string.GEM_PACK_5)) + 1) {
                holder.gemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.package_180));
            } else {
                holder.gemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.package_250));
            }
        }
        holder.gemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type is looked up at tap time, using the position captured when the row was
                // bound.
                if (gemList.get(position).getType() == 0) {
                    // Dialog opens only while today's gift count is below 5; at 5 or more the tap
                    // does nothing.
                    if (checkGiftCount() < 5) {
                        final Dialog dialog = new Dialog(context);
                        // Window features must be requested before setContentView is called, so
                        // the title bar is dropped first.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        View view = LayoutInflater.from(context).inflate(R.layout.dialog_watch_video, null);
                        TextView watchConfirm = (TextView) view.findViewById(R.id.watch_video_confirm);
                        watchConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming hands the VIDEO_G string and the shared database to
                                // Ads.loadGemRewardedItem, then closes the dialog.
                                Ads.loadGemRewardedItem(context, context.getString(R.string.VIDEO_G), MyDatabase.getInstance(context));
                                dialog.dismiss();
                            }
                        });
                        dialog.setContentView(view);
                        dialog.show();

                    }
                } else {
                    // Product id is picked by exact match of the quantity against GEM_PACK_1 to
                    // GEM_PACK_6. Unlike the image thresholds, a quantity that lies between packs
                    // matches none of them, and idPurchase keeps its initial value.
                    String idPurchase = "";
                    if (gemList.get(position).getQuantity() == Integer.parseInt(context.getString(R.string.GEM_PACK_1))) {
                        idPurchase = context.getString(R.string.GEM_ID_PACK_1);
                    } else if (gemList.get(position).getQuantity() == Integer.parseInt(context.getString(R.string.GEM_PACK_2))) {
                        idPurchase = context.getString(R.string.GEM_ID_PACK_2);
                    } else if (gemList.get(position).getQuantity() == Integer.parseInt(context.getString(R.string.GEM_PACK_3))) {
                        idPurchase = context.getString(R.string.GEM_ID_PACK_3);
                    } else if (gemList.get(position).getQuantity() == Integer.parseInt(context.getString(R.string.GEM_PACK_4))) {
                        idPurchase = context.getString(R.string.GEM_ID_PACK_4);
                    } else if (gemList.get(position).getQuantity() == Integer.parseInt(context.getString(R.string.GEM_PACK_5))) {
                        idPurchase = context.getString(R.string.GEM_ID_PACK_5);
                    } else if (gemList.get(position).getQuantity() == Integer.parseInt(context.getString(R.string.GEM_PACK_6))) {
                        idPurchase = context.getString(R.string.GEM_ID_PACK_6);
                    }
                    // Purchase is attempted only when the processor exists and has finished
                    // initializing.
                    if (billingProcessor != null && billingProcessor.isInitialized()){
                        billingProcessor.purchase(context, idPurchase);
                    }
                }
            }
        });
    }

    /**
     * Opens the shared MyDatabase instance and returns the daily gift value stored for
     * MySetting.getCurrentDate(), which the tap handler compares against 5.
     */
    private int checkGiftCount() {
        MyDatabase db = MyDatabase.getInstance(context);
        db.open();
        return db.getDailyGift(MySetting.getCurrentDate());
    }

    @Override
    public int getItemCount() {
        return gemList.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so binding only has to set their
     * contents.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        LinearLayout gemBackground;
        ImageView gemImage;
        TextView gemQuantity;
        TextView gemPrice;
        LinearLayout gemLayout;
        ImageView gemVideo;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            gemBackground = (LinearLayout) itemView.findViewById(R.id.package_btn);
            gemImage = (ImageView) itemView.findViewById(R.id.gem_image);
            gemQuantity = (TextView) itemView.findViewById(R.id.gem_quantity);
            gemLayout = (LinearLayout) itemView.findViewById(R.id.gem_layout);
            gemVideo = (ImageView) itemView.findViewById(R.id.gem_video);
            gemPrice = (TextView) itemView.findViewById(R.id.gem_price);
        }
    }
}
