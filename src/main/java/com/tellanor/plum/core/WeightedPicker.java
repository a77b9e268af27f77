/*
 * Draws a given number of distinct AdSettings from a list, each chosen at random with probability
 * proportional to its weight among the items still left.
 */
package com.tellanor.plum.core;

import com.tellanor.plum.model.AdSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class WeightedPicker{
	private List<AdSettings> items;
	private static Random random;
    static {
        random = new Random();
    }

    public WeightedPicker(List<AdSettings> plans) {
    	this.items = plans;
    }

	private AdSettings pickWeighted() {
		int totalWeight = 0;
        for (AdSettings item : this.items) {
            totalWeight += item.weight;
        }

        int position = 0;
        if(totalWeight > 0) {
            // Example: weights 3 and 1 give a total of 4; index 0 to 2 falls in the first item's
            // range, index 3 in the second's, and zero-weight items are never picked.
            int index = random.nextInt(totalWeight);
            for (AdSettings item : this.items) {
                if (position <= index && index < position + item.weight) {
                    return item;
                }
                position += item.weight;
            }
        }else return null;
        return null;
    }

	public final List<AdSettings> drawItems(int count) {
		int i = 0;
		
		if(items != null){
			// A list no longer than count is returned as is; otherwise each pick is removed from
			// the caller's list, so picks never repeat, and a null pick ends the loop early.
			if(items.size() > count){
				List<AdSettings> picks = new ArrayList<AdSettings>(count);
				while(i < count){
					try{
						AdSettings choice = pickWeighted();
						if(items.size() == 0) break;
						
						if(choice != null){
							picks.add(choice);
							items.remove(choice);
							i++;
						}else break;
					}catch(Exception e){ }
				}
				return picks;
			}else return items;
		}else return items;
	}
}
