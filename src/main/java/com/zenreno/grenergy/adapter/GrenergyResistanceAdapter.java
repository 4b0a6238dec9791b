/*
 * Lists resistance entries as numbered rows, each showing the item's value and unit along with an
 * input field and a button. The list comes in through a constructor or setData. Single entries can
 * be replaced, or have their value changed, through the two setItemParamsData overloads, and each
 * of these redraws the whole list. When a listener is set, pressing a row's button reads the
 * trimmed text from that row's field. If the text is not blank, it goes to the OnItemClickListener
 * with the row position and its bean; a blank field shows a toast instead.
 */
package com.zenreno.grenergy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.grenergy.R;
import com.zenreno.grenergy.entity.ResistanceItemBeanGrenergy;
import com.zenreno.grenergy.util.ToastUtils;

import java.util.List;

/**
 * 电阻
 */
public class GrenergyResistanceAdapter extends RecyclerView.Adapter<GrenergyResistanceAdapter.AdapterViewHolder> {

    private Context mContext;
    // 数据集合适配器内共有一份
    private List<ResistanceItemBeanGrenergy> mListData;
    private OnItemClickListener listener;

    public GrenergyResistanceAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public GrenergyResistanceAdapter(List<ResistanceItemBeanGrenergy> mListData, Context mContext) {
        this.mListData = mListData;
        this.mContext = mContext;
    }

    /**
     * 设置数据
     *
     * @param data
     */
    public void setData(List<ResistanceItemBeanGrenergy> data) {
        // Another list is copied into the one already held. Otherwise, or when it is that same
        // list, the argument is kept by reference.
        if (this.mListData != null && this.mListData != data) {
            // Writing into the held list keeps the same list object, so any other code holding it
            // sees the new entries.
            this.mListData.clear();
            this.mListData.addAll(data);
        } else {
            this.mListData = data;
        }
        notifyDataSetChanged();

    }


    /**
     * 设置数据
     *
     * @param item
     */
    public void setItemParamsData(int position, ResistanceItemBeanGrenergy item) {
        // A position at or past the end, or a null list, leaves everything unchanged and causes no
        // redraw.
        if (this.mListData != null && position < this.mListData.size()) {
            this.mListData.set(position, item);
            notifyDataSetChanged();
        }

    }

    /**
     * Changes the value inside the existing bean instead of replacing the bean. Anything else
     * holding that bean sees the new ohm value too.
     */
    public void setItemParamsData(int position, float ohm) {
        if (this.mListData != null && position < this.mListData.size()) {
            this.mListData.get(position).setParams(ohm);
            notifyDataSetChanged();
        }

    }

    @NonNull
    @Override
    public AdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grenergy_v2_item_resistance, parent, false);
        return new AdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GrenergyResistanceAdapter.AdapterViewHolder holder, final int position) {

        // The row label is the 1-based position, so the first row reads 1 and the tenth reads 10.
        holder.tvDzParamsName.setText((position + 1) + "");
        // The value and unit become text through string concatenation, which works for whatever
        // type getParams and getUnit return.
        holder.tvDzParams.setText(mListData.get(position).getParams() + "");
        holder.tvDzParamsUnit.setText(mListData.get(position).getUnit() + "");

        // The button only acts when a listener is set. With no listener, nothing happens, not even
        // the toast.
        holder.btnDzParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The field is read at tap time, not at bind time, so whatever the user has
                    // typed into this row is what gets sent. Because of the trim, a field holding
                    // only spaces counts as empty.
                    if (holder.edtDzParams.getText().toString().trim().equals("")) {
                        ToastUtils.getInstance().showDefault(mContext, mContext.getString(R.string.txt_inputblename));
                    } else {
                        // The value is passed as the trimmed string, with no parsing. The bean is
                        // looked up at tap time using the position captured at bind time.
                        listener.onButtonClick(position, holder.edtDzParams.getText().toString().trim(), mListData.get(position));
                    }

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        //有数据才显示listData.size
        return mListData == null ? 0 : mListData.size();
    }

    public class AdapterViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llyResistanceRoot;
        private TextView tvDzParamsName;
        private TextView tvDzParams;
        private TextView tvDzParamsUnit;
        private EditText edtDzParams;
        private TextView btnDzParams;

        public AdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            llyResistanceRoot = itemView.findViewById(R.id.lly_resistance_root);
            tvDzParamsName = itemView.findViewById(R.id.tv_dz_params_name);
            tvDzParams = itemView.findViewById(R.id.tv_dz_params);
            tvDzParamsUnit = itemView.findViewById(R.id.tv_dz_params_unit);
            edtDzParams = itemView.findViewById(R.id.edt_dz_params);
            btnDzParams = itemView.findViewById(R.id.btn_dz_params);
        }
    }


    public interface OnItemClickListener {
        void onButtonClick(int position, String value, ResistanceItemBeanGrenergy item);

        void onItemClick(int position, ResistanceItemBeanGrenergy item);
    }

    /**
     * Replaces any earlier listener.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
