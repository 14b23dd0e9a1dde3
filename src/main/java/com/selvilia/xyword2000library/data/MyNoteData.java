/*
 * Holds one note string, the empty string until it is filled.
 */
package com.selvilia.xyword2000library.data;

/**
 * The user's note on one word, as read from MyNotes.
 */
public class MyNoteData {
    public String sNote = "";
}
