/*
 * Lists temperature entries, with each row showing a name and the value in both Fahrenheit and
 * Celsius. Row 0 is drawn as a header with unit labels and an image and never reads its list item.
 * Every other row reads its name and temperature from the list at its position. getItemCount
 * counts the whole list, so the first list element takes the header slot.
 */
package com.zenreno.grenergy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.grenergy.R;
import com.zenreno.grenergy.entity.TemperatureBeanGrenergy;
import com.zenreno.grenergy.util.GrenergyCommonUtil;

import java.util.List;

/**
 * 多温度列表适配器
 */
public class TemperatureAdapter extends RecyclerView.Adapter<TemperatureAdapter.AdapterViewHolder> {

    /* 数据源 */
    private List<TemperatureBeanGrenergy> mListData;

    /**
     * Must be non-null whenever rows are bound, since both branches of onBindViewHolder call
     * getResources on it.
     */
    private Context mContext;

    /**
     * The list stays null here, so the adapter shows no rows until updateData is called.
     */
    public TemperatureAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public TemperatureAdapter(List<TemperatureBeanGrenergy> mListData, Context mContext) {
        this.mListData = mListData;
        this.mContext = mContext;
    }

    /**
     * 更新数据
     */
    public void updateData(List<TemperatureBeanGrenergy> data) {
        // The first list received is kept, and later updates from another list are copied into
        // that same list object.
        if (mListData != null && mListData != data) {
            this.mListData.clear();
            this.mListData.addAll(data);
        } else {
            this.mListData = data;
        }
        // Every row is redrawn, since no finer change information is tracked.
        notifyDataSetChanged();
    }

    @Override
    public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grenergy_v2_item_temperature, parent, false);
        return new AdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterViewHolder holder, final int position) {
        // The header row shows the unit labels in black at size 12 instead of data from the list.
        if (position == 0) {
            holder.fahrenheitTv.setText(R.string.fahrenheit);
            holder.fahrenheitTv.setTextSize(12);

            holder.centigradeTv.setText(R.string.centigrade);
            holder.centigradeTv.setTextSize(12);

            holder.fahrenheitTv.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.centigradeTv.setTextColor(mContext.getResources().getColor(R.color.black));

            // Holders are reused between positions, so each branch sets text, size, color and
            // image visibility; otherwise a recycled row would keep the other branch's style.
            holder.instructionTv.setText("");
            holder.img.setVisibility(View.VISIBLE);
        } else {
            // Hides the image that a holder previously bound as the header may still show.
            holder.img.setVisibility(View.GONE);

            holder.fahrenheitTv.setTextSize(16);
            holder.centigradeTv.setTextSize(16);

            // Concatenating with an empty string yields a String, so a null name is displayed as
            // "null".
            holder.instructionTv.setText("" + mListData.get(position).getName());

            // Uses F = 9C/5 + 32: for example, 25 gives 77 and -40 gives -40. Both values pass
            // through formatFloat with 2 before the unit sign is appended.
            holder.fahrenheitTv.setText(GrenergyCommonUtil.formatFloat((9 * mListData.get(position).getTemperature() / 5 + 32), 2) + "℉");
            holder.centigradeTv.setText(GrenergyCommonUtil.formatFloat((mListData.get(position).getTemperature()), 2) + "℃");

            holder.fahrenheitTv.setTextColor(mContext.getResources().getColor(R.color.base_blue));
            holder.centigradeTv.setTextColor(mContext.getResources().getColor(R.color.base_blue));
        }
    }

    @Override
    public int getItemCount() {
        return mListData == null ? 0 : mListData.size();
    }

    public class AdapterViewHolder extends RecyclerView.ViewHolder {
        private TextView fahrenheitTv;
        private TextView instructionTv;
        private TextView centigradeTv;
        private ImageView img;

        public AdapterViewHolder(View itemView) {
            super(itemView);
            fahrenheitTv = itemView.findViewById(R.id.fahrenheitTv);
            instructionTv = itemView.findViewById(R.id.instructionTv);
            centigradeTv = itemView.findViewById(R.id.centigradeTv);
            img = itemView.findViewById(R.id.img);

        }
    }
}
