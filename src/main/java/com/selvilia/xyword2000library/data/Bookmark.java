/*
 * Holds a list of BookmarkItem entries and reorders it in place when SetOrderMode runs; this class
 * keeps no order on its own, so items added after a sort stay unsorted until SetOrderMode is
 * called again.
 */
package com.selvilia.xyword2000library.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Bookmark {

	public static final int kOrderBySavingTime =1;
	public static final int kOrderByWord=2;
	
	/**
	 * Starts at 0, which matches neither constant, until SetOrderMode records a mode.
	 */
	public int m_nOrderMode = 0;

	public int iMaxItemCount = 1000;
	public ArrayList<BookmarkItem> arrayItem = new ArrayList<BookmarkItem>();

	public void SetOrderMode(int nOrderMode) {

		// An empty list skips sorting, but the mode is still recorded below.
		if (arrayItem.size() > 0) {
			// Any other value, including 0, falls through to the word sort.
			if (nOrderMode == kOrderBySavingTime) {
				Comparator<BookmarkItem> comparator;
				comparator = new Comparator<BookmarkItem>() {
					@Override
					public int compare(BookmarkItem lhs, BookmarkItem rhs) {
						// Newest first by plain string order: sCreateTime "2" sorts before "1".
						if (lhs.sCreateTime.compareTo(rhs.sCreateTime)>0) {
							return -1;
						} else if (lhs.sCreateTime.compareTo(rhs.sCreateTime)==0) {
							return 0;
						} else {
							return 1;
						}
					}
				};
				Collections.sort(arrayItem, comparator);
				
			}else{
				Comparator<BookmarkItem> comparator;
				comparator = new Comparator<BookmarkItem>() {
					@Override
					public int compare(BookmarkItem lhs, BookmarkItem rhs) {
						// Ascending and case-insensitive, so "apple" comes before "Banana".
						return lhs.sWord.compareToIgnoreCase(rhs.sWord);
					}
				};
				Collections.sort(arrayItem, comparator);
			}

		}
		this.m_nOrderMode = nOrderMode;
	}

}
