/*
 * Holds one non-section list row: its section and item indexes, a title, a subtitle and a progress
 * number, all fixed when it is built.
 */
package com.selvilia.xyword2000library.list;

public class EntryItem implements Item{
    public final int section_index;
    public final int item_index;
    public final String title;
    public final String subtitle;
    public final int item_progress;

    /**
     * susindex becomes section_index and sindex becomes item_index.
     */
    public EntryItem(int susindex, int sindex, String title, String subtitle, int item_progress) {
        this.section_index = susindex;
        this.item_index = sindex;
        this.title = title;
        this.subtitle = subtitle;
        this.item_progress = item_progress;
    }

    @Override
    public int get_section_index() {
        return section_index;
    }

    @Override
    public boolean isSection() {
        return false;
    }

}
