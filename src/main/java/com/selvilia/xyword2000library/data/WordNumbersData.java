/*
 * Holds only a list of Integer word numbers, empty at creation, which callers add to.
 */
package com.selvilia.xyword2000library.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The word numbers already drawn as answer options for one part of speech.
 */
public class WordNumbersData {
    public List<Integer> arrayWordNumber = new ArrayList<Integer>();
}
