/*
 * Tests that WeightedPicker.drawItems returns distinct items drawn from its list, hands back the
 * very same list when it holds no more items than asked for, and returns fewer items once only
 * zero weights are left.
 */
package com.tellanor.plum.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tellanor.plum.model.AdSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class WeightedPickerTest {

    @Test
    public void drawItemsPicksDistinctItemsOrReturnsShortListWhole() {
        List<AdSettings> items = settings(5, 1, 3);
        // A copy, so the containsAll check compares against the items as they were, whatever
        // drawItems does to the list it is given.
        List<AdSettings> given = new ArrayList<>(items);
        List<AdSettings> picks = new WeightedPicker(items).drawItems(2);
        assertEquals(2, picks.size());
        assertNotEquals(picks.get(0), picks.get(1));
        assertTrue(given.containsAll(picks));

        List<AdSettings> two = settings(1, 2);
        // Two items and a request for two, so the same list object comes back.
        assertSame(two, new WeightedPicker(two).drawItems(2));
    }

    /**
     * The timeout turns a draw that never ends into a test failure.
     */
    @Test(timeout = 5000)
    public void drawItemsEndsWhenOnlyZeroWeightsAreLeft() {
        List<AdSettings> items = settings(0, 4, 0);
        AdSettings weighted = items.get(1);
        // Only the item with weight 4 can be drawn, so a request for 2 yields that item alone.
        assertEquals(List.of(weighted), new WeightedPicker(items).drawItems(2));
    }

    /**
     * Builds items whose only set field is the weight, in the order given.
     */
    private static List<AdSettings> settings(int... weights) {
        List<AdSettings> list = new ArrayList<>();
        for (int weight : weights) {
            AdSettings item = new AdSettings();
            item.weight = weight;
            list.add(item);
        }
        return list;
    }
}
