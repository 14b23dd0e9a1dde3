/*
 * Mutable record for one vocabulary word. It holds integer keys such as word number, subgroup,
 * index and row id; String fields for the word, pronunciation, sound, translations, example,
 * picture and POS list; and status and type ints. Instances order and print by word number alone
 * through compareTo and toString. duplicateFromWordData copies part of another instance into this
 * one and leaves the remaining fields untouched.
 */
package com.selvilia.xyword2000library.data;

/**
 * Raw Comparable: compareTo takes Object and casts, so a sort that mixes types fails only at run
 * time.
 */
public class WordData implements Comparable{

    private int m_iWordNumber;
    private int m_iSubGroup;
    private int m_iWordIndex;
    private String m_sWord;
    private String m_sPronunciation;
    private String m_sWordSound;
    private String m_sTranslation;
    private String m_sExample;
    private String m_sExampleTranslation;
    private String m_sPictureID;
    private String m_sPOSList;
    /**
     * These ints get no value in the constructor apart from m_iCourseLevel, so they start at
     * Java's default 0.
     */
    private int m_iKnowStatus;
    private int m_rowid;
    private int m_iEncodeType;
    private int m_iProVersion;
    private int m_iCourseLevel;
    
    /**
     * Replaces each String field's null default with an empty string, so a fresh instance can be
     * used without null checks until a setter stores null.
     */
    public WordData()
    {
    	super();
    	m_iCourseLevel = 0;
    	m_sWord = "";
        m_sPronunciation = "";
        m_sWordSound = "";
        m_sTranslation = "";
        m_sExample = "";
        m_sExampleTranslation = "";
        m_sPictureID = "";
        m_sPOSList = "";
        

    }
    
    public int get_iWordNumber() {
        return m_iWordNumber;
    }

    public void set_iWordNumber(int m_iWordNumber) {
        this.m_iWordNumber = m_iWordNumber;
    }

    public int get_iWordIndex() {
        return m_iWordIndex;
    }

    public void set_iWordIndex(int m_iWordIndex) {
        this.m_iWordIndex = m_iWordIndex;
    }


    public String get_sWord() {
        return m_sWord;
    }

    public void set_sWord(String m_sWord) {
        this.m_sWord = m_sWord;
    }

    public String get_sPronunciation() {
        return m_sPronunciation;
    }

    public void set_sPronunciation(String m_sPronunciation) {
        this.m_sPronunciation = m_sPronunciation;
    }

    public String get_sWordSound() {
        return m_sWordSound;
    }

    public void set_sWordSound(String m_sWordSound) {
        this.m_sWordSound = m_sWordSound;
    }

    public String get_sTranslation() {
        return m_sTranslation;
    }

    public void set_sTranslation(String m_sTranslation) {
        this.m_sTranslation = m_sTranslation;
    }

    public String get_sExample() {
        return m_sExample;
    }

    public void set_sExample(String m_sExample) {
        this.m_sExample = m_sExample;
    }

    public String get_sExampleTranslation() {
        return m_sExampleTranslation;
    }

    public void set_sExampleTranslation(String m_sExampleTranslation) {
        this.m_sExampleTranslation = m_sExampleTranslation;
    }

    public String get_sPictureID() {
        return m_sPictureID;
    }

    public void set_sPictureID(String m_sPictureID) {
        this.m_sPictureID = m_sPictureID;
    }

    public String get_sPOSList() {
        return m_sPOSList;
    }

    public void set_sPOSList(String m_sPOSList) {
        this.m_sPOSList = m_sPOSList;
    }

    public int get_iKnowStatus() {
        return m_iKnowStatus;
    }

    public void set_iKnowStatus(int m_iKnowStatus) {
        this.m_iKnowStatus = m_iKnowStatus;
    }

    public int get_rowid() {
        return m_rowid;
    }

    public void set_rowid(int m_rowid) {
        this.m_rowid = m_rowid;
    }

    public int get_iSubGroup() {
        return m_iSubGroup;
    }

    public void set_iSubGroup(int m_iSubGroup) {
        this.m_iSubGroup = m_iSubGroup;
    }

    public int get_iEncodeType() {
        return m_iEncodeType;
    }

    public void set_iEncodeType(int m_iEncodeType) {
        this.m_iEncodeType = m_iEncodeType;
    }

    public int get_iProVersion() {
        return m_iProVersion;
    }

    public void set_iProVersion(int m_iProVersion) {
        this.m_iProVersion = m_iProVersion;
    }

    public int get_iCourseLevel() {
        return m_iCourseLevel;
    }

    public void set_iCourseLevel(int m_iCourseLevel) {
        this.m_iCourseLevel = m_iCourseLevel;
    }

    /**
     * Copies seven fields: word number, subgroup, word, word sound, translation, POS list and
     * encode type. Index, pronunciation, examples, picture ID, know status, row id, pro version
     * and course level keep this object's values. A null other throws NullPointerException at the
     * first getter.
     */
    public void duplicateFromWordData( WordData other)
    {
        m_iWordNumber = other.get_iWordNumber();
        m_iSubGroup = other.get_iSubGroup();
        m_sWord = other.get_sWord();
        m_sWordSound = other.get_sWordSound();
        m_sTranslation = other.get_sTranslation();
        m_sPOSList = other.get_sPOSList();
        m_iEncodeType = other.get_iEncodeType();
    }
    @Override
    public int compareTo(Object another) {
        // A non-WordData argument throws ClassCastException here; null throws NullPointerException
        // at the field read below.
        WordData data = (WordData)another;
        if( this.m_iWordNumber > data.m_iWordNumber)
        {
            return 1;
        }else if( this.m_iWordNumber < data.m_iWordNumber)
        {
            return -1;
        }else
        {
            return 0;
        }
    }

    @Override
    public String toString() {
        return String.valueOf( get_iWordNumber());
    }
}
