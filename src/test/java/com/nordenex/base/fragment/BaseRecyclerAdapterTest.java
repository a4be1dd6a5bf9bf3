/*
 * Checks how header and footer rows shift BaseRecyclerAdapter's positions and change notices. The
 * adapter under test maps each item to a view type equal to its item index and records each index
 * it is asked to bind, so adapter positions can be compared with item positions.
 */
package com.nordenex.base.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The header and footer rows shift item positions and insert notices. */
@RunWith(RobolectricTestRunner.class)
public class BaseRecyclerAdapterTest {

  @Test
  public void headerAndFooterPositions() {
    final List<Integer> bound = new ArrayList<>();
    BaseRecyclerAdapter<String> adapter = new BaseRecyclerAdapter<String>(RuntimeEnvironment.getApplication()) {
      @Override
      public int getItemType(int position) {
        // Returning the item index makes the view type reveal which item an adapter position maps
        // to.
        return position;
      }

      @Override
      public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        bound.add(position);
      }

      @Override
      public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return null;
      }
    };
    final int[] inserted = new int[2];
    adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onItemRangeInserted(int positionStart, int itemCount) {
        inserted[0] = positionStart;
        inserted[1] = itemCount;
      }
    });
    adapter.addItems(new ArrayList<>(Arrays.asList("a", "b")));
    adapter.addHeaderView(new TextView(adapter.getContext()));
    adapter.addFooterView(new TextView(adapter.getContext()));
    // Two items, a header, a footer and then three more, so the insert notice starts at 3 (one
    // header plus two items) and covers 3 rows.
    adapter.addItems(new ArrayList<>(Arrays.asList("c", "d", "e")));
    assertEquals(3, inserted[0]);
    assertEquals(3, inserted[1]);

    // One header, five items and one footer make 7 rows.
    assertEquals(7, adapter.getItemCount());
    assertEquals(BaseRecyclerAdapter.TYPE_HEADER, adapter.getItemViewType(0));
    assertEquals(0, adapter.getItemViewType(1));
    // Position 5 minus the header gives item 4.
    assertEquals(4, adapter.getItemViewType(5));
    assertEquals(BaseRecyclerAdapter.TYPE_FOOT, adapter.getItemViewType(6));

    RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(new View(adapter.getContext())) {
    };
    // Binding all 7 positions calls bindItemViewHolder only for the five item rows, with positions
    // shifted down by one to 0 through 4.
    for (int position = 0; position < 7; position++) {
      adapter.onBindViewHolder(holder, position);
    }
    assertEquals(Arrays.asList(0, 1, 2, 3, 4), bound);

    // Passing null drops the header, so item 0 is back at position 0 and the footer moves to 5.
    adapter.addHeaderView(null);
    assertEquals(BaseRecyclerAdapter.TYPE_FOOT, adapter.getItemViewType(5));
    assertEquals(0, adapter.getItemViewType(0));
  }
}
