/*
 * Mutable record holding the full detail of one word: the same integer keys as WordData plus
 * forms, usages, related words, grammar, notes and sound references as Strings, and grade, level
 * and status ints. The constructor sets all twenty-five String fields to an empty string, so a
 * fresh instance returns no null from a getter until a setter stores one. Ordering and text form
 * depend on word number alone, through compareTo and toString. Every other member is a plain
 * get_/set_ pair with no validation, so callers own consistency between fields.
 */
package com.selvilia.xyword2000library.data;

/**
 * Raw Comparable like WordData: compareTo accepts Object and casts, so sorting a list that mixes
 * this type with others fails only at run time with ClassCastException.
 */
public class WordDetailData implements Comparable{

    /**
     * Sole key for ordering and for toString; two instances with the same number compare as equal
     * even when their text differs.
     */
    private int m_iWordNumber;
    private int m_iSubGroup;

    /**
     * Kept apart from m_iWordNumber, and nothing here ties the two values together or checks their
     * ranges.
     */
    private int m_iWordIndex;
    private String m_sWord;
    private String m_sPronunciation;
    private String m_sWordSound;
    private String m_sTranslation;
    private String m_sTense;

    private String m_sPlural;
    private String m_sPhrase;
    private String m_sIdiom;
    private String m_sProverb;
    private String m_sDerivative;
    private String m_sSynonym;

    private String m_sAntonym;
    private String m_sComparison;
    private String m_sOthers;
    private String m_sBriefTranslation;
    private String m_sPictureID;
    private String m_sPOSList;

    private String m_sSubgroupTitle;
    private String m_sTableData;
    private String m_sGrammar;
    private String m_sSyllable;
    private String m_sEnglishTranslation;

    private String m_sTranslationSound;
    /**
     * Read and written through get_sCombinedWordSound and set_sCombinedWordSound; the field's
     * spelling differs from the accessor names, so a search for one spelling misses the other.
     */
    private String m_sCombinedWordSount;
    private String m_sMyNote;

    /**
     * These ints, like the three above, start at Java's default 0; only m_iCourseLevel is also set
     * explicitly in the constructor.
     */
    private int m_iKnowStatus;
    private int m_rowid;
    /**
     * m_iGrade and m_iLevel have no counterpart in WordData, so no copy between the two types can
     * carry them.
     */
    private int m_iGrade;
    private int m_iEncodeType;
    private int m_iProVersion;
    private int m_iLevel;
    private int m_iCourseLevel;
    /**
     * Runs before any setter. Replacing null defaults with empty strings lets string code call
     * methods on every field of a new instance; a field becomes null again only if a caller passes
     * null to its setter.
     */
    public WordDetailData()
    {
    	super();
        m_sWord = "";
        m_sPronunciation = "";
        m_sWordSound = "";
        m_sTranslation = "";
        m_sTense = "";

        m_sPlural= "";
        m_sPhrase= "";
        m_sIdiom= "";
        m_sProverb= "";
        m_sDerivative= "";
        m_sSynonym= "";

        m_sAntonym= "";
        m_sComparison= "";
        m_sOthers= "";
        m_sBriefTranslation= "";
        m_sPictureID= "";
        m_sPOSList= "";

        m_sSubgroupTitle= "";
        m_sTableData= "";
        m_sGrammar= "";
        m_sSyllable= "";
        m_sEnglishTranslation= "";

        m_sTranslationSound= "";
        m_sCombinedWordSount= "";
        m_sMyNote = "";
        // This explicit zero equals the int default, so removing it would not change behaviour.
        m_iCourseLevel = 0;
    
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

    public String get_sTense() {
        return m_sTense;
    }

    public void set_sTense(String m_sTense) {
        this.m_sTense = m_sTense;
    }

    public String get_sPlural() {
        return m_sPlural;
    }

    public void set_sPlural(String m_sPlural) {
        this.m_sPlural = m_sPlural;
    }

    public String get_sPhrase() {
        return m_sPhrase;
    }

    public void set_sPhrase(String m_sPhrase) {
        this.m_sPhrase = m_sPhrase;
    }

    public String get_sIdiom() {
        return m_sIdiom;
    }

    public void set_sIdiom(String m_sIdiom) {
        this.m_sIdiom = m_sIdiom;
    }

    public String get_sProverb() {
        return m_sProverb;
    }

    public void set_sProverb(String m_sProverb) {
        this.m_sProverb = m_sProverb;
    }

    public String get_sDerivative() {
        return m_sDerivative;
    }

    public void set_sDerivative(String m_sDerivative) {
        this.m_sDerivative = m_sDerivative;
    }

    public String get_sSynonym() {
        return m_sSynonym;
    }

    public void set_sSynonym(String m_sSynonym) {
        this.m_sSynonym = m_sSynonym;
    }

    public String get_sAntonym() {
        return m_sAntonym;
    }

    public void set_sAntonym(String m_sAntonym) {
        this.m_sAntonym = m_sAntonym;
    }

    public String get_sComparison() {
        return m_sComparison;
    }

    public void set_sComparison(String m_sComparison) {
        this.m_sComparison = m_sComparison;
    }

    public String get_sOthers() {
        return m_sOthers;
    }

    public void set_sOthers(String m_sOthers) {
        this.m_sOthers = m_sOthers;
    }

    public String get_sBriefTranslation() {
        return m_sBriefTranslation;
    }

    public void set_sBriefTranslation(String m_sBriefTranslation) {
        this.m_sBriefTranslation = m_sBriefTranslation;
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

    public String get_sSubgroupTitle() {
        return m_sSubgroupTitle;
    }

    public void set_sSubgroupTitle(String m_sSubgroupTitle) {
        this.m_sSubgroupTitle = m_sSubgroupTitle;
    }

    public String get_sTableData() {
        return m_sTableData;
    }

    public void set_sTableData(String m_sTableData) {
        this.m_sTableData = m_sTableData;
    }

    public String get_sGrammar() {
        return m_sGrammar;
    }

    public void set_sGrammar(String m_sGrammar) {
        this.m_sGrammar = m_sGrammar;
    }

    public String get_sSyllable() {
        return m_sSyllable;
    }

    public void set_sSyllable(String m_sSyllable) {
        this.m_sSyllable = m_sSyllable;
    }

    public String get_sEnglishTranslation() {
        return m_sEnglishTranslation;
    }

    public void set_sEnglishTranslation(String m_sEnglishTranslation) {
        this.m_sEnglishTranslation = m_sEnglishTranslation;
    }

    public String get_sTranslationSound() {
        return m_sTranslationSound;
    }

    public void set_sTranslationSound(String m_sTranslationSound) {
        this.m_sTranslationSound = m_sTranslationSound;
    }

    /**
     * Returns m_sCombinedWordSount, which starts as an empty string, not null.
     */
    public String get_sCombinedWordSound() {
        return m_sCombinedWordSount;
    }

    public void set_sCombinedWordSound(String m_sCombinedWordSount) {
        this.m_sCombinedWordSount = m_sCombinedWordSount;
    }

    public String get_sMyNote() {
        return m_sMyNote;
    }

    public void set_sMyNote(String m_sMyNote) {
        this.m_sMyNote = m_sMyNote;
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

    public int get_iGrade() {
        return m_iGrade;
    }

    public void set_iGrade(int m_iGrade) {
        this.m_iGrade = m_iGrade;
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

    public int get_iLevel() {
        return m_iLevel;
    }

    public void set_iLevel(int m_iLevel) {
        this.m_iLevel = m_iLevel;
    }

    public int get_iCourseLevel() {
        return m_iCourseLevel;
    }

    public void set_iCourseLevel(int m_iCourseLevel) {
        this.m_iCourseLevel = m_iCourseLevel;
    }
    
    /**
     * Same three-way rule as WordData: 30 vs 5 gives 1, 5 vs 30 gives -1, and 5 vs 5 gives 0.
     * Because equals is not overridden, two distinct objects with one number compare as 0 yet are
     * not equal, so a sorted set or map keyed on them keeps only one.
     */
    @Override
     public int compareTo(Object another) {
        // Null passes the cast and throws NullPointerException at the field read below; any other
        // non-WordDetailData throws ClassCastException here.
        WordDetailData data = (WordDetailData)another;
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

    /**
     * Prints just the word number, so 5 gives "5"; anything calling toString sees the number
     * rather than the word text.
     */
    @Override
    public String toString() {
        return String.valueOf(get_iWordNumber());
    }
}
