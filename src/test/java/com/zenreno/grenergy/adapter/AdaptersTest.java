/*
 * Checks four list adapters under Robolectric. Each adapter is built over a list, a row is added
 * to that same list, the list is handed back, and the item count must then show exactly that row.
 * A bottom-sheet row that is reused for a second item must not call the pick listener just by
 * being bound.
 */
package com.zenreno.grenergy.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;

import com.zenreno.grenergy.R;
import com.zenreno.grenergy.entity.BottomSelectBeanGrenergy;
import com.zenreno.grenergy.entity.ParamsItemBeanGrenergy;
import com.zenreno.grenergy.entity.SingleVoltageBeanGrenergy;
import com.zenreno.grenergy.entity.TemperatureBeanGrenergy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The list adapters: a list handed back after a change keeps its rows, and a recycled row reports no pick. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aListHandedBackAfterAChangeKeepsItsRows() {
        // The adapter is given the same list object it was built with, so the update must keep the
        // row: a count of 1, not 0 or 2.
        List<ParamsItemBeanGrenergy> rows = new ArrayList<>();
        GrenergyParamsAdapter params = new GrenergyParamsAdapter(rows, context);
        rows.add(new ParamsItemBeanGrenergy(0, "Basic", R.mipmap.basic_information));
        params.setNewData(rows);
        assertEquals(1, params.getItemCount());

        // The other three adapters are checked with the same same-list pattern through updateData,
        // each with a single row.
        List<TemperatureBeanGrenergy> temperatures = new ArrayList<>();
        TemperatureAdapter temperature = new TemperatureAdapter(temperatures, context);
        temperatures.add(new TemperatureBeanGrenergy(0, "BAT", 25));
        temperature.updateData(temperatures);
        assertEquals(1, temperature.getItemCount());

        List<SingleVoltageBeanGrenergy> cells = new ArrayList<>();
        GrenergySingleVoltageAdapter voltage = new GrenergySingleVoltageAdapter(cells, context);
        cells.add(new SingleVoltageBeanGrenergy(1, 3.3f, 4.5f));
        voltage.updateData(cells);
        assertEquals(1, voltage.getItemCount());

        List<BottomSelectBeanGrenergy> items = new ArrayList<>();
        GrenergyBottomSheetListAdapter sheet = new GrenergyBottomSheetListAdapter(items, context);
        items.add(new BottomSelectBeanGrenergy(false, "Static", 0, ""));
        sheet.updateData(items);
        assertEquals(1, sheet.getItemCount());
    }

    @Test
    public void aRecycledRowReportsNoPickForItsNewItem() {
        List<BottomSelectBeanGrenergy> items = new ArrayList<>();
        // Only the second item is built with its first flag true, so the single row holder is
        // bound to both values in turn.
        items.add(new BottomSelectBeanGrenergy(false, "Static", 0, ""));
        items.add(new BottomSelectBeanGrenergy(true, "Charge", 1, ""));
        GrenergyBottomSheetListAdapter sheet = new GrenergyBottomSheetListAdapter(items, context);
        List<Integer> picked = new ArrayList<>();
        // Every listener call would add its position here, so an empty list at the end means
        // binding never reported a pick.
        sheet.setBottomItemListener((view, position, checked) -> picked.add(position));
        // One holder is bound to position 0 and then to position 1, as a recycled row is rebound,
        // with no click in between.
        GrenergyBottomSheetListAdapter.AdapterViewHolder row = sheet.createViewHolder(new FrameLayout(context), 0);
        sheet.bindViewHolder(row, 0);
        sheet.bindViewHolder(row, 1);
        assertEquals(0, picked.size());
    }
}
