-- Schema of the WORD / COURSE database, shipped as assets/courses.sqlite.mp3.
--   CourseDatabase copies it to Helpers.getSaveFilePath(ctx) + "/" + MyEngine.m_sCoursesDBPath;
--   XYWordDataAccess and IdiomDataAccess open Helpers.getSaveFilePath(ctx) + "/" + MyEngine.m_sWordDBPath
--   (the same file name). Rows: word_rows.sql.
-- Text columns are NOT NULL DEFAULT '' on purpose: the Java setters store null as is and the
-- callers call .length()/.split() on the values without null checks.
-- Integer key columns are declared INTEGER because several queries compare them with text
-- (bound String args or '%d' in quotes); that only matches with INTEGER/NUMERIC affinity.

-------------------------------------------------------------------------------
-- Section A: tables reached from code that has callers
-------------------------------------------------------------------------------
CREATE TABLE MainGroup (
    ID     INTEGER PRIMARY KEY,
    TITLE  TEXT NOT NULL DEFAULT ''
);

CREATE TABLE SubGroup (                      -- also spelled SUBGROUP / Subgroup in the SQL
    ID          INTEGER PRIMARY KEY,         -- lessons are numbered from 101 (ID-100 = lesson no.)
    TITLE       TEXT NOT NULL DEFAULT '',    -- "line1;;line2"
    MAINGROUP   INTEGER NOT NULL,            -- = MainGroup.ID
    PRO_VERSION INTEGER NOT NULL DEFAULT 0,
    DETAIL      TEXT NOT NULL DEFAULT ''     -- "title;;brief"  (or "root;;description")
    -- must NOT contain any column named like an unqualified WordData column in readWordData
    -- (WORD_NUMBER, WORD, TRANSLATION, LEVEL, ET, ...) -> "ambiguous column name"
);

CREATE TABLE WordData (
    WORD_NUMBER        INTEGER NOT NULL,      -- word id used everywhere
    WORD               TEXT    NOT NULL DEFAULT '',
    SUBGROUP           INTEGER NOT NULL DEFAULT 0,   -- = SubGroup.ID
    ORDER_INDEX        INTEGER NOT NULL DEFAULT 0,   -- only if m_bSupportChangeWordOrder
    BRIEF_TRANSLATION  TEXT    NOT NULL DEFAULT '',
    TRANSLATION        TEXT    NOT NULL DEFAULT '',  -- "POS^^trans^^examples||..."
    KK_PHONET          TEXT    NOT NULL DEFAULT '',  -- iPhoneticType == 0
    DJ_PHONET          TEXT    NOT NULL DEFAULT '',  -- iPhoneticType != 0
    PICTURE            TEXT    NOT NULL DEFAULT '',  -- encoded with ET2
    WORD_SOUND         TEXT    NOT NULL DEFAULT '',  -- encoded with ET; "vid" or "vid;x"
    TENSE              TEXT    NOT NULL DEFAULT '',
    PLURAL             TEXT    NOT NULL DEFAULT '',
    PHRASE             TEXT    NOT NULL DEFAULT '',
    IDIOM              TEXT    NOT NULL DEFAULT '',
    PROVERB            TEXT    NOT NULL DEFAULT '',
    DERIVATIVE         TEXT    NOT NULL DEFAULT '',
    SYNONYM            TEXT    NOT NULL DEFAULT '',
    ANTONYM            TEXT    NOT NULL DEFAULT '',
    COMPARISON         TEXT    NOT NULL DEFAULT '',  -- ";"-separated keys into Comparison.WORD
    GRADE              INTEGER NOT NULL DEFAULT 0,
    OTHERS             TEXT    NOT NULL DEFAULT '',
    POSList            TEXT    NOT NULL DEFAULT '',  -- "1;3" (integers, see WordWithPOS<n>)
    ET                 INTEGER NOT NULL DEFAULT -1,  -- encode type of sound ids (-1 = plain)
    ET2                INTEGER NOT NULL DEFAULT -1,  -- encode type of PICTURE (-1 = plain)
    PRO_VERSION        INTEGER NOT NULL DEFAULT 0,
    TABLE_DATA         TEXT    NOT NULL DEFAULT '',  -- <=50 chars: key into TableData
    LEVEL              INTEGER NOT NULL DEFAULT 0,   -- 1 adds " *" after the word
    -- optional columns, selected only when the matching XYWordUtilities flag is true:
    GRAMMAR             TEXT NOT NULL DEFAULT '',    -- m_bWordDetailHasGrammar
    SYLLABLE            TEXT NOT NULL DEFAULT '',    -- m_bPhonetIncludeSyllable
    ENGLISH_TRANSLATION TEXT NOT NULL DEFAULT '',    -- m_bWordDetailHasEnglishTranslation
    TRANSLATION_SOUND   TEXT NOT NULL DEFAULT '',    -- m_bSupportTranslationSound
    COMBINED_WORD_SOUND TEXT NOT NULL DEFAULT ''     -- m_bSupportCombinedWordSound
);

CREATE TABLE WordDataOrder (                 -- dictionary order (list id 2)
    NUMBER      INTEGER NOT NULL,            -- 1..MAX, contiguous
    WORD        TEXT    NOT NULL DEFAULT '',
    WORD_NUMBER INTEGER NOT NULL             -- = WordData.WORD_NUMBER
);

CREATE TABLE CombinedWordDataOrder (         -- only when m_bShowCombinedWordData
    NUMBER            INTEGER NOT NULL,
    WORD              TEXT    NOT NULL DEFAULT '',
    WORD_NUMBER       INTEGER NOT NULL,
    COURSE_LEVEL      INTEGER NOT NULL DEFAULT 0,
    BRIEF_TRANSLATION TEXT    NOT NULL DEFAULT ''
);

-- one table per POS code in XYWordUtilities.m_sAvailablePOSList (default "1;3;99")
CREATE TABLE WordWithPOS1  (NUMBER INTEGER NOT NULL, WORD_NUMBER INTEGER NOT NULL); -- NUMBER 0-based
CREATE TABLE WordWithPOS3  (NUMBER INTEGER NOT NULL, WORD_NUMBER INTEGER NOT NULL);
CREATE TABLE WordWithPOS99 (NUMBER INTEGER NOT NULL, WORD_NUMBER INTEGER NOT NULL);

CREATE TABLE Comparison (WORD TEXT NOT NULL, COMPARISON TEXT NOT NULL DEFAULT '');
CREATE TABLE TableData  (WORD TEXT NOT NULL, TABLE_DATA TEXT NOT NULL DEFAULT '');

-- audio / image blobs, looked up by decoded id (bound as a String)
CREATE TABLE WordVoice            (VID TEXT NOT NULL, VDATA BLOB);  -- ids without '-' after pos 0
CREATE TABLE OTHER_VOICEDATA      (VID TEXT NOT NULL, VDATA BLOB);  -- ids containing '-'
CREATE TABLE CounterpartWordVoice (VID TEXT NOT NULL, VDATA BLOB);  -- ids ending "-c" (suffix cut)
CREATE TABLE PICTURES             (VID TEXT NOT NULL, VDATA BLOB);  -- jpg data

CREATE TABLE Tense  (TYPE INTEGER NOT NULL DEFAULT 0, ROOT TEXT NOT NULL DEFAULT '', PAST TEXT NOT NULL DEFAULT '',
                     PP TEXT NOT NULL DEFAULT '', TRANSLATION TEXT NOT NULL DEFAULT '');
CREATE TABLE Phrase (LEAD_CHAR TEXT NOT NULL, PHRASE TEXT NOT NULL DEFAULT '', TRANSLATION TEXT NOT NULL DEFAULT '');

CREATE TABLE Practices (                     -- also spelled PRACTICES
    PRACTICE_NUMBER    INTEGER NOT NULL,
    SUBGROUP           INTEGER NOT NULL DEFAULT 0,
    QUESTION           TEXT    NOT NULL DEFAULT '',
    OPTIONS            TEXT    NOT NULL DEFAULT '',  -- "opt1||opt2||opt3||opt4"
    ANSWER             INTEGER NOT NULL DEFAULT 1,   -- 1-based index into OPTIONS
    ANSWER_WORD_NUMBER INTEGER NOT NULL              -- must exist in WordData
);

-------------------------------------------------------------------------------
-- Section B: tables only used by XYWordDataAccess methods that have no caller in this
-- snapshot (courses / purchase / test-exam features). Needed only to make *every* query valid.
-------------------------------------------------------------------------------
CREATE TABLE ExampleVoice (VID TEXT NOT NULL, VDATA BLOB);   -- getVoiceData(iDataType != 1)

CREATE TABLE PurchasedCourses (
    COURSEID TEXT NOT NULL, COURSE_VERSION INTEGER NOT NULL DEFAULT 0, TITLE TEXT NOT NULL DEFAULT '',
    SEPERATE_TITLE_SENT_AUDIO INTEGER NOT NULL DEFAULT 0, DOWNLOADED INTEGER NOT NULL DEFAULT 0);
CREATE TABLE AvailableCourses (
    COURSEID TEXT NOT NULL, COURSE_VERSION INTEGER NOT NULL DEFAULT 0, TITLE TEXT NOT NULL DEFAULT '',
    PRICE_TIER INTEGER NOT NULL DEFAULT 0, SUMMARY TEXT NOT NULL DEFAULT '', FILE_SIZE TEXT NOT NULL DEFAULT '',
    LOCALIZED_PRICE TEXT DEFAULT '', SEPERATE_TITLE_SENT_AUDIO INTEGER NOT NULL DEFAULT 0);
CREATE TABLE SystemReferences (ParamName TEXT NOT NULL, ParamValue TEXT);

CREATE TABLE TestIndex (TEST_ID INTEGER NOT NULL, TITLE TEXT NOT NULL DEFAULT '', TYPE INTEGER NOT NULL DEFAULT 0);
CREATE TABLE Questions (
    TEST_ID INTEGER NOT NULL,
    PART_NUMBER INTEGER, SUBPART_NUMBER INTEGER, PAGE_NUMBER INTEGER, QUESTION_ID INTEGER,
    QUESTION_TYPE INTEGER, GROUP_NUMBER INTEGER, INDEX_IN_GROUP INTEGER, ARTICLE_NUMBER INTEGER,
    QUESTION TEXT, OPTION1 TEXT, OPTION2 TEXT, OPTION3 TEXT, OPTION4 TEXT, ANSWER TEXT, ANALYSIS TEXT,
    OPTION1_TRANS TEXT, OPTION2_TRANS TEXT, OPTION3_TRANS TEXT, OPTION4_TRANS TEXT,
    ALLOW_RANDOM INTEGER, QUESTION_TRANS TEXT, NEW_WORDS TEXT, SECTION_INDEX INTEGER,
    ANSWER_REFERENCE_TEXT INTEGER);
CREATE TABLE Articles (TEST_ID INTEGER NOT NULL, ARTICLE_NUMBER INTEGER NOT NULL, ARTICLE TEXT,
    ARTICLE_INSTRUCTION TEXT, TRANSLATION TEXT, WORDS TEXT);
CREATE TABLE EXAM (TEST_ID INTEGER NOT NULL, EXAMDATE TEXT NOT NULL, EXAMDATA TEXT, TITLE TEXT, PART_STATISTICS TEXT);
CREATE TABLE Statistics (TEST_ID INTEGER NOT NULL, CORRECT_COUNT INTEGER, WRONG_COUNT INTEGER,
    NOANSWER_COUNT INTEGER, HAS_TEST_HISTORY INTEGER);
CREATE TABLE AnswerReferenceText (TEST_ID INTEGER NOT NULL, TEXT_ID INTEGER NOT NULL, ANSWER_TEXT TEXT);

-------------------------------------------------------------------------------
-- Section C: user-data tables that XYWordDataAccess / IdiomDataAccess query in the WORD db
-- (branches that look like slips: the same tables live in userdata.db). Not reached by the
-- current callers; add only if you want those branches not to throw.
-------------------------------------------------------------------------------
-- CREATE TABLE KnowWord         (SUBGROUP INTEGER, WORD_NUMBER INTEGER);  -- readWordsAtOffset type 2
-- CREATE TABLE DontKnowWord     (SUBGROUP INTEGER, WORD_NUMBER INTEGER);  -- readWordsAtOffset type 3
-- CREATE TABLE KnowPractice     (SUBGROUP INTEGER, PRACTICE_NUMBER INTEGER); -- IdiomDataAccess type 2
-- CREATE TABLE DontKnowPractice (SUBGROUP INTEGER, PRACTICE_NUMBER INTEGER); -- IdiomDataAccess type 3
-- CREATE TABLE UserWordData (WORD TEXT, TRANSLATION TEXT, POSList TEXT, MEMORIZED INTEGER DEFAULT 0);
