/*
 * Groups PhraseData rows under one lead character; the list starts empty and callers fill it.
 */
package com.selvilia.xyword2000library.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The phrases of the phrase table that share one lead character.
 */
public class PhraseLeadCharData {
    public String sLeadChar = "";
    public List<PhraseData> arrayPhrase = new ArrayList<PhraseData>();
}
