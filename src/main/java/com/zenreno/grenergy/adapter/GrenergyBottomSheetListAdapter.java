/*
 * Shows a list of check-box rows, one per BottomSelectBeanGrenergy. Each row is labelled with the
 * item's name and checked from its isItemSelect flag. The list comes in through the constructor or
 * updateData, and updateData redraws every row. When a box changes, the registered
 * BottomItemListener gets the view, the row position and the new checked state. The adapter itself
 * does not write that state back into the bean.
 */
package com.zenreno.grenergy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.grenergy.R;
import com.zenreno.grenergy.entity.BottomSelectBeanGrenergy;

import java.util.List;

public class GrenergyBottomSheetListAdapter extends RecyclerView.Adapter<GrenergyBottomSheetListAdapter.AdapterViewHolder> {

    private Context mContext;
    // 数据集合适配器内共有一份
    private List<BottomSelectBeanGrenergy> mListData;
    private BottomItemListener itemListener;

    /**
     * Keeps the caller's list by reference, so later changes to it show once the adapter is
     * notified. A null list is allowed and gives zero rows.
     */
    public GrenergyBottomSheetListAdapter(List<BottomSelectBeanGrenergy> mListData, Context mContext) {
        this.mListData = mListData;
        this.mContext = mContext;
    }

    /**
     * 刷新数据
     *
     * @param data
     */
    public void updateData(List<BottomSelectBeanGrenergy> data) {
        // Another list is copied into the one already held, so the list object given to the
        // constructor stays the one shown. The argument is kept by reference only when no list is
        // held yet, or when it is that same list.
        if (mListData != null && mListData != data) {
            mListData.clear();
            mListData.addAll(data);
        } else {
            this.mListData = data;
        }

        // Redraws every row, since the whole list may have changed. No per-item notifications are
        // sent.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grenergy_v2_item_bottom, parent, false);
        return new AdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GrenergyBottomSheetListAdapter.AdapterViewHolder holder, final int position) {
        // Concatenating with "" makes a String from whatever getItemName returns, so a null name
        // shows as the text null.
        holder.bottomCheckBox.setText(mListData.get(position).getItemName() + "");
        // A recycled row still holds the listener bound to its previous position.
        holder.bottomCheckBox.setOnCheckedChangeListener(null);
        holder.bottomCheckBox.setChecked(mListData.get(position).isItemSelect());
        // The position is captured when the row is bound. It is the one reported on each later
        // change until the row is bound again.
        holder.bottomCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (itemListener != null) {
                    itemListener.onClickCheck(buttonView, position, isChecked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        //有数据才显示
        return mListData == null ? 0 : mListData.size();
    }

    public class AdapterViewHolder extends RecyclerView.ViewHolder {
        private CheckBox bottomCheckBox;

        public AdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            bottomCheckBox = itemView.findViewById(R.id.item_check_bottom);
        }
    }

    public interface BottomItemListener {
        void onClickCheck(View view, int position, boolean isChecked);
    }

    /**
     * Replaces any earlier listener. Passing null stops the callbacks, because onCheckedChanged
     * skips a null listener.
     */
    public void setBottomItemListener(BottomItemListener listener) {
        itemListener = listener;
    }
}
