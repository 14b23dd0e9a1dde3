/*
 * A header row that carries only its title: isSection always answers true, and get_section_index
 * always answers -1.
 */
package com.selvilia.xyword2000library.list;

/**
 * A section header row in a sectioned list.
 */
public class SectionItem implements Item {
    private final String title;

    public SectionItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int get_section_index() {
        return -1;
    }

    @Override
    public boolean isSection() {
        return true;
    }
}
