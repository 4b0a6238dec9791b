/*
 * Shows a list of rows, each an icon and a name taken from a ParamsItemBeanGrenergy. A tap on a
 * row is reported to an OnItemClickListener together with the row position and its bean. Data
 * arrives through a constructor or through setNewData, which redraws the whole list. With the
 * one-argument constructor no list is held until setNewData is called, and until then the list
 * shows no rows.
 */
package com.zenreno.grenergy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.grenergy.R;
import com.zenreno.grenergy.entity.ParamsItemBeanGrenergy;

import java.util.List;

public class GrenergyParamsAdapter extends RecyclerView.Adapter<GrenergyParamsAdapter.AdapterViewHolder> {

    private Context mContext;
    // 数据集合适配器内共有一份
    private List<ParamsItemBeanGrenergy> mListData;
    private OnItemClickListener listener;

    public GrenergyParamsAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Holds the given list by reference. When setNewData later gets a different list, it copies
     * the entries into this same list object.
     */
    public GrenergyParamsAdapter(List<ParamsItemBeanGrenergy> mListData, Context mContext) {
        this.mListData = mListData;
        this.mContext = mContext;
    }

    public void setNewData(List<ParamsItemBeanGrenergy> data) {
        // Another list is copied into the one already held. Otherwise, or when it is that same
        // list, the argument is kept by reference.
        if (mListData != null && mListData != data) {
            mListData.clear();
            mListData.addAll(data);
        } else {
            this.mListData = data;
        }
        // Redraws everything rather than signalling single changes.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grenergy_v2_parameter_item, parent, false);
        return new AdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GrenergyParamsAdapter.AdapterViewHolder holder, final int position) {

        // getIconImg is passed as a drawable resource id, so it must name an existing drawable.
        holder.itemParameterIcon.setImageResource(mListData.get(position).getIconImg());
        // Appending "" makes a String of the name, so a null name shows as the text null.
        holder.itemParameterName.setText(mListData.get(position).getName() + "");

        // The tap target is the row's root layout, found as relat_item in the holder. The new
        // listener replaces the one left from the row's earlier binding.
        holder.relatItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // The bean is looked up at tap time, using the position captured at bind time.
                    // It therefore reflects the list's current content at that index.
                    listener.onClick(position, mListData.get(position));
                }
            }

        });
    }

    @Override
    public int getItemCount() {

        return mListData == null ? 0 : mListData.size();
    }

    public class AdapterViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout relatItem;
        private ImageView itemParameterIcon;
        private TextView itemParameterName;

        public AdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            relatItem = itemView.findViewById(R.id.relat_item);
            itemParameterIcon = itemView.findViewById(R.id.item_parameter_icon);
            itemParameterName = itemView.findViewById(R.id.item_parameter_name);
        }

    }

    public interface OnItemClickListener {
        void onClick(int position, ParamsItemBeanGrenergy entity);
    }

    /**
     * Only one listener is held at a time. Passing null turns taps into no-ops.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
