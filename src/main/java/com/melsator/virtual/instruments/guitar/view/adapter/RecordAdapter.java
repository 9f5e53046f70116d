/*
 * Lists recordings with a 1-based index, a name and the raw getTime value, and highlights each row
 * whose name matches currentSelected. A tap or setCurrentPosition stores a name and calls
 * notifyDataSetChanged, so every visible row is rebound. Matching rows get the rounded selected
 * background and text colour, and all others are reset. Each time a matching row is bound it also
 * broadcasts "intent_record" with its adapter position, which is how listeners learn the selected
 * index.
 */
package com.melsator.virtual.instruments.guitar.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.model.object.Record;

import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecyclerViewHolder>  {

    private List<Record> recordList;
    private Context context;
    /**
     * Selection is kept by name, not by position, so every record that shares the name is
     * highlighted.
     */
    private String currentSelected = "";

    public RecordAdapter(Context context, List<Record> recordList) {
        this.recordList = recordList;
        this.context = context;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_record, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
        if (recordList.get(position).getName().equals(currentSelected)){

            holder.main.setBackground(context.getResources().getDrawable(R.drawable.background_round_select));
            holder.name.setTextColor(context.getResources().getColor(R.color.colorText));
            holder.title.setTextColor(context.getResources().getColor(R.color.colorText));
            holder.index.setTextColor(context.getResources().getColor(R.color.colorText));

            // Sent on every bind of a selected row. Any later notify, or scrolling the row back
            // into view, sends the position again. With duplicate names, each matching row sends
            // its own position.
            context.sendBroadcast(new Intent("intent_record").putExtra("intent_record_position", position));

        } else {
            // Unselected rows are reset explicitly because a recycled holder may still carry the
            // selected style.
            holder.main.setBackground(null);
            holder.name.setTextColor(context.getResources().getColor(R.color.colorBgBigFrets));
            holder.title.setTextColor(context.getResources().getColor(R.color.colorBgBigFrets));
            holder.index.setTextColor(context.getResources().getColor(R.color.colorBgBigFrets));

        }
        // Shown index is position + 1, so the first record reads 1.
        holder.index.setText(String.valueOf(position + 1));
        holder.name.setText(recordList.get(position).getName());
        // Time is shown as String.valueOf of getTime, with no formatting.
        holder.title.setText(String.valueOf(recordList.get(position).getTime()));
        holder.main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the name from the row's text, which this bind set from recordList.
                currentSelected = holder.name.getText().toString();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return recordList.size();
    }

    /**
     * Lets callers select a record by name from outside, with the same rebind and broadcast as a
     * tap.
     */
    public void setCurrentPosition(String name){
        this.currentSelected = name;
        notifyDataSetChanged();
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView index;
        TextView name;
        TextView title;
        LinearLayout main;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            index = (TextView) itemView.findViewById(R.id.item_record_index);
            name = (TextView) itemView.findViewById(R.id.item_record_name);
            title = (TextView) itemView.findViewById(R.id.item_record_duration);
            main = (LinearLayout) itemView.findViewById(R.id.item_record_main);
        }
    }

}
