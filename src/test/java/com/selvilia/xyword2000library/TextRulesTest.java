/*
 * Checks fixed inputs against expected outputs for three text helpers: literal splitting on a
 * multi-character separator, decoding a voice id by its encode type, and dropping text in
 * parentheses. Only the parentheses test needs an Android Context, which the Robolectric runner
 * supplies through RuntimeEnvironment.
 */
package com.selvilia.xyword2000library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.selvilia.oteklibrary2.OtekLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The text rules the data readers and the word page rest on. */
@RunWith(RobolectricTestRunner.class)
public class TextRulesTest {
    @Test
    public void splitUsesTheSeparatorLiterally() {
        // Each "||" ends a part, so the two separators in a row after apple give an empty string
        // between them instead of being merged.
        assertArrayEquals(new String[] {"n.", "apple", "", "I eat."},
                OtekLib.OtekStringSplit("n.||apple||||I eat.", "||"));
        // A lone ^ stays inside a part: only the full "^^" at index 3 splits, giving "a^b" and
        // "c".
        assertArrayEquals(new String[] {"a^b", "c"}, OtekLib.OtekStringSplit("a^b^^c", "^^"));
    }

    @Test
    public void voiceIdsDecodeByTheirEncodeType() {
        // Encode type -1 is expected to give the id back unchanged, while types 0 and 1 each
        // rewrite it.
        assertEquals("w12", XYWordUtilities.decodeVoiceID("w12", -1));
        assertEquals("bbdddg", XYWordUtilities.decodeVoiceID("abcdef", 0));
        assertEquals("12345", XYWordUtilities.decodeVoiceID("/3334", 1));
        // A one-character id under type 0 is expected back as it is.
        assertEquals("x", XYWordUtilities.decodeVoiceID("x", 0));
        // An encode type outside -1, 0 and 1 is expected to give an empty string, not the input.
        assertEquals("", XYWordUtilities.decodeVoiceID("abc", 5));
    }

    @Test
    public void parenthesesGoWhenLongOrHoldingAnEqualSign() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // An equal sign inside drops the parentheses and their text even though the limit is 20.
        // The space before them stays.
        assertEquals("run ", XYWordUtilities.removeTextInParenthesis(context, "run (=sprint)", 20));
        // With the limit at 5, the long phrase in parentheses goes while the short "(to)" below
        // stays whole.
        assertEquals("go ", XYWordUtilities.removeTextInParenthesis(context, "go (to a place far away)", 5));
        assertEquals("go (to)", XYWordUtilities.removeTextInParenthesis(context, "go (to)", 5));
        // Full-width parentheses and a full-width equal sign are expected to be handled like the
        // ASCII ones.
        assertEquals("跑", XYWordUtilities.removeTextInParenthesis(context, "跑（＝sprint, =run）", 3));
    }
}
