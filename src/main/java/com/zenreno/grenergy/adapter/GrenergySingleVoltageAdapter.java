/*
 * Shows one row for each voltage entry in a RecyclerView. Each row gets the entry number, the
 * voltage text and a progress bar scaled in millivolts. The lowest and highest voltage of the
 * current list are kept in two fields: calculate fills them and onBindViewHolder reads them to
 * pick the bar color. The two-argument constructor and updateData both call calculate before rows
 * are bound, so colors match the list shown. The one-argument constructor leaves the list null and
 * both extremes at zero until updateData is called.
 */
package com.zenreno.grenergy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.grenergy.R;
import com.zenreno.grenergy.entity.SingleVoltageBeanGrenergy;

import java.util.List;

/**
 * 说明：单体电压列表适配器
 */
public class GrenergySingleVoltageAdapter extends RecyclerView.Adapter<GrenergySingleVoltageAdapter.AdapterViewHolder> {
    /* 数据源 */
    private List<SingleVoltageBeanGrenergy> mListData;

    /**
     * Used only to load the progress drawables; if it is null, bars are bound with neither
     * progress nor color.
     */
    private Context mContext;

    //电压值排序后最小的
    private float lowVoltage;

    //电压值排序后最大的
    private float highVoltage;

    /**
     * The list stays null here, so getItemCount reports 0 rows until updateData supplies data.
     */
    public GrenergySingleVoltageAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public GrenergySingleVoltageAdapter(List<SingleVoltageBeanGrenergy> mListData, Context mContext) {
        this.mListData = mListData;
        this.mContext = mContext;
        // The extremes are computed right away so the first bind can already color the highest and
        // lowest rows.
        calculate(mListData);
    }

    /**
     * 说明：更新数据
     */
    public void updateData(List<SingleVoltageBeanGrenergy> data) {
        // The first list received is kept, and later updates from another list are copied into
        // that same list object, so a list passed to the constructor changes along with the adapter.
        if (mListData != null && mListData != data) {
            this.mListData.clear();
            this.mListData.addAll(data);
        } else {
            this.mListData = data;
        }
        // Recomputed on every update and before notifyDataSetChanged, so the rebinding rows
        // compare against the new list's extremes.
        calculate(mListData);
        notifyDataSetChanged();
    }

    /**
     * 计算排序，得出最大和最小电压
     */
    public void calculate(List<SingleVoltageBeanGrenergy> list) {
        // A null or empty list returns early without touching lowVoltage and highVoltage, so they
        // keep the previous list's values, or 0 if there was none.
        if (list == null || list.size() <= 0) {
            return;
        }
        int size = list.size();
        // The voltages are copied into their own array, so sorting never reorders the list items
        // that the rows display.
        float volArr[] = new float[size];
        float temp;
        for (int i = 0; i < size; i++) {
            volArr[i] = list.get(i).getNowVoltage();
        }
        //冒泡排序
        for (int i = 0; i < size - 1; i++) {
            // Each outer pass moves the largest remaining value to the end, which is why the inner
            // loop stops i places earlier.
            for (int j = 0; j < size - i - 1; j++) {
                if (volArr[j] > volArr[j + 1]) {
                    temp = volArr[j];
                    volArr[j] = volArr[j + 1];
                    volArr[j + 1] = temp;
                }
            }
        }
        // After the ascending sort, the last element is the maximum and the first is the minimum:
        // 3.30, 3.42, 3.28 gives high 3.42 and low 3.28.
        highVoltage = volArr[size - 1];
        lowVoltage = volArr[0];
    }

    @Override
    public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grenergy_v2_item_signle_voltage, parent, false);
        return new AdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterViewHolder holder, final int position) {
        holder.tvSingleVoltage.setText(mListData.get(position).getNowVoltage() + " V");

        // The progress bar takes whole numbers, so it counts millivolts: a maximum of 3.6 V is
        // 3600, and 3.3 V is progress 3300.
        holder.progressSingleVoltage.setMax((int) (mListData.get(position).getMaxVoltage() * 1000));

        // Prefixing an empty string makes this a String, because setText with a bare int would be
        // read as a resource id.
        holder.tvCircleVoltageNum.setText("" + mListData.get(position).getNumber());

        //按最高、最低、其它电压改变progressbar背景色
        if (mContext != null) {
            // The high test runs first, so if every value is equal, each row passes >= highVoltage
            // and gets the red drawable. For 3.28, 3.30, 3.42 the rows get gray, blue and red,
            // while progress is set the same way in all three branches.
            if (mListData.get(position).getNowVoltage() >= highVoltage) {
                holder.progressSingleVoltage.setProgress((int) (mListData.get(position).getNowVoltage() * 1000));
                holder.progressSingleVoltage.setProgressDrawable(mContext.getDrawable(R.drawable.grenergy_shape_progressbar_red_bg));
            } else if (mListData.get(position).getNowVoltage() <= lowVoltage) {
                holder.progressSingleVoltage.setProgress((int) (mListData.get(position).getNowVoltage() * 1000));
                holder.progressSingleVoltage.setProgressDrawable(mContext.getDrawable(R.drawable.grenergy_shape_progressbar_gray_bg));
            } else {
                holder.progressSingleVoltage.setProgress((int) (mListData.get(position).getNowVoltage() * 1000));
                holder.progressSingleVoltage.setProgressDrawable(mContext.getDrawable(R.drawable.grenergy_shape_progressbar_blue_bg));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mListData == null ? 0 : mListData.size();
    }

    /**
     * Looks up the row's views once when the row is inflated, so binding only sets their contents.
     */
    public class AdapterViewHolder extends RecyclerView.ViewHolder {
        private TextView tvCircleVoltageNum;
        private ProgressBar progressSingleVoltage;
        private TextView tvSingleVoltage;
        private LinearLayout llyRootBg;

        public AdapterViewHolder(View itemView) {
            super(itemView);
            tvCircleVoltageNum = itemView.findViewById(R.id.tv_circle_voltage_num);
            progressSingleVoltage = itemView.findViewById(R.id.progress_signle_voltage);
            tvSingleVoltage = itemView.findViewById(R.id.tv_signle_voltage);
            llyRootBg = itemView.findViewById(R.id.lly_item_signle_bg);
        }
    }
}
