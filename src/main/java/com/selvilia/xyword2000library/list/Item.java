/*
 * Lets one list adapter tell header rows from entry rows and find an entry's section.
 */
package com.selvilia.xyword2000library.list;

/**
 * A row of a sectioned list: either a section header or an entry of a section.
 */
public interface Item {
    int get_section_index();

    boolean isSection();
}
