/*
 * A plain holder of two strings, both empty until they are filled.
 */
package com.selvilia.xyword2000library.data;

/**
 * One phrase of the phrase table and its translation.
 */
public class PhraseData {
    public String sPhrase = "";
    public String sTranslation = "";
}
