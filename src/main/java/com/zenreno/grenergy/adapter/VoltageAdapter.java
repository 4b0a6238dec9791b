/*
 * Lists resistance parameters, with each row showing a name, the current value and a unit, plus an
 * input field and a button. Pressing a row's button hands the trimmed input, the row position and
 * its item to the registered listener, or shows a prompt toast if the input is blank. The adapter
 * itself neither parses nor stores the input. The caller writes results back through
 * setItemParamsData, which either replaces the item or sets its params, and then redraws the list.
 */
package com.zenreno.grenergy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.grenergy.R;
import com.zenreno.grenergy.entity.ResistanceItemBeanGrenergy;
import com.zenreno.grenergy.util.ToastUtils;

import java.util.List;

/**
 * 电阻参数列表适配器
 */
public class VoltageAdapter extends RecyclerView.Adapter<VoltageAdapter.AdapterViewHolder> {
    /* 数据源 */
    private List<ResistanceItemBeanGrenergy> mListData;

    /**
     * Needed for the blank-input toast and its text.
     */
    private Context mContext;

    /**
     * Null until setOnItemClickListener is called; while it is null, the row buttons do nothing.
     */
    private OnItemClickListener listener;

    public VoltageAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public VoltageAdapter(List<ResistanceItemBeanGrenergy> mListData, Context mContext) {
        this.mListData = mListData;
        this.mContext = mContext;
    }

    public void setData(List<ResistanceItemBeanGrenergy> data){
        // The first list received is kept, and later data from another list is copied into that
        // same list object.
        if (mListData != null && mListData != data) {
            this.mListData.clear();
            this.mListData.addAll(data);
        } else {
            this.mListData = data;
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the item object at the position; positions at or beyond the list size are ignored
     * without notice.
     */
    public void setItemParamsData(int position, ResistanceItemBeanGrenergy item){
        if (mListData != null && position < mListData.size()){
            mListData.set(position, item);
            notifyDataSetChanged();
        }
    }

    /**
     * Changes the existing item in place, so any other reference to that same object sees the new
     * params too.
     */
    public void setItemParamsData(int position, float params){
        if (mListData != null && position < mListData.size()){
            mListData.get(position).setParams(params);
            notifyDataSetChanged();
        }
    }

    @Override
    public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grenergy_v2_item_voltage, parent, false);
        return new AdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterViewHolder holder, final int position) {
        // Each field is concatenated with an empty string to form a String, so a null field is
        // displayed as "null".
        holder.tvDzParamsName.setText("" + mListData.get(position).getName());
        holder.tvDzParams.setText("" + mListData.get(position).getParams());
        holder.tvDzParamsUnit.setText("" + mListData.get(position).getUnit());
        // A new click listener is attached on every bind, replacing the one from the holder's
        // previous position, so a click reports this row's position and item.
        holder.btnDzParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    // The text is trimmed before the check, so input made only of spaces counts as
                    // blank.
                    if (holder.edtDzParams.getText().toString().trim().equals("")){
                        ToastUtils.getInstance().showDefault(mContext,mContext.getString(R.string.txt_inputblename));
                    }else {
                        // The value is passed on as raw text; any parsing is up to the listener.
                        listener.onButtonClick(position,holder.edtDzParams.getText().toString().trim(),mListData.get(position));
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListData == null ? 0 : mListData.size();
    }

    public class AdapterViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llyResistanceRoot;
        private TextView tvDzParamsName;
        private TextView tvDzParams;
        private TextView tvDzParamsUnit;
        private EditText edtDzParams;
        private TextView btnDzParams;

        public AdapterViewHolder(View itemView) {
            super(itemView);
            llyResistanceRoot = itemView.findViewById(R.id.lly_resistance_root);
            tvDzParamsName = itemView.findViewById(R.id.tv_dz_params_name);
            tvDzParams = itemView.findViewById(R.id.tv_dz_params);
            tvDzParamsUnit = itemView.findViewById(R.id.tv_dz_params_unit);
            edtDzParams = itemView.findViewById(R.id.edt_dz_params);
            btnDzParams = itemView.findViewById(R.id.btn_dz_params);
        }
    }

    /**
     * Callback for the row buttons; the adapter calls onButtonClick with the row's position, input
     * text and item.
     */
    public interface OnItemClickListener {
        /**
         * Item 点击事件
         */
        void onItemClick(int position, ResistanceItemBeanGrenergy itemData);

        void onButtonClick(int position,String value, ResistanceItemBeanGrenergy itemData);
    }

    /**
     * Only one listener is held; a later call replaces it, and passing null disables the buttons.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
