/*
 * Shows a full-width sheet at the bottom of the screen with a title, a cancel view and a list of
 * the given items. The adapter draws the items and reports checks. The dialog wraps the caller's
 * listener, so the sheet closes before each pick is passed on.
 */
package com.zenreno.grenergy.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.grenergy.R;
import com.zenreno.grenergy.adapter.GrenergyBottomSheetListAdapter;
import com.zenreno.grenergy.entity.BottomSelectBeanGrenergy;

import java.util.List;

/**
 * A list of checkable items at the bottom of the screen. Picking an item closes the sheet and
 * reports the pick.
 */
public class MyBottomSheetDialogGrenergy extends Dialog {

    private GrenergyBottomSheetListAdapter adapter;

    public MyBottomSheetDialogGrenergy(Context context, String title, List<BottomSelectBeanGrenergy> items) {
        super(context, R.style.dialog_bottom_full);
        setContentView(R.layout.grenergy_v2_dialog_bottom);
        Window window = getWindow();
        // The sheet is pinned to the bottom, as wide as the screen and as tall as its content, and
        // slides in and out with the bottom animation.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.dialog_bottom_animation);
        ((TextView) findViewById(R.id.tv_dialog_bottom_title)).setText(title);
        // Cancel only closes the sheet; the item listener hears nothing.
        findViewById(R.id.tv_dialog_bottom_canel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RecyclerView list = findViewById(R.id.rv_dialog_bottom);
        list.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is made here, so setBottomItemListener can reach it once construction is
        // done.
        adapter = new GrenergyBottomSheetListAdapter(items, context);
        list.setAdapter(adapter);
    }

    /**
     * Picks are passed on only once this has been called, and the listener given must not be null.
     */
    public void setBottomItemListener(final GrenergyBottomSheetListAdapter.BottomItemListener listener) {
        adapter.setBottomItemListener(new GrenergyBottomSheetListAdapter.BottomItemListener() {
            @Override
            public void onClickCheck(View view, int position, boolean isChecked) {
                // The sheet closes first, then the caller gets the view, position and check state
                // of the pick.
                dismiss();
                listener.onClickCheck(view, position, isChecked);
            }
        });
    }
}
