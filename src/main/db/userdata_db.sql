-- Schema of the USER database, shipped as assets/userdata.sqlite.mp3.
--   UserDataDatabase copies it to XYWordUtilities.m_sUserDBPath + "/" + MyEngine.m_sUserDBPath
--   ("userdata.db"); UserDataAccess(Context) and IdiomUserDataAccess open
--   XYWordUtilities.m_sUserDBPath + "/userdata.db". Start rows: userdata_rows.sql.

CREATE TABLE SubGroupMemorizeStatus (SUBGROUP INTEGER NOT NULL, KNOW INTEGER NOT NULL DEFAULT 0,
                                     DONTKNOW INTEGER NOT NULL DEFAULT 0);

-- must NOT have WORD / TRANSLATION / CREATE_TIME columns: readBookmarkItems joins it with a
-- bookmark table and selects those names unqualified ("ambiguous column name" otherwise)
CREATE TABLE KnowWord     (SUBGROUP INTEGER NOT NULL DEFAULT 0, WORD_NUMBER INTEGER NOT NULL);
CREATE TABLE DontKnowWord (SUBGROUP INTEGER NOT NULL DEFAULT 0, WORD_NUMBER INTEGER NOT NULL);

CREATE TABLE KnowPractice     (SUBGROUP INTEGER NOT NULL DEFAULT 0, PRACTICE_NUMBER INTEGER NOT NULL);
CREATE TABLE DontKnowPractice (SUBGROUP INTEGER NOT NULL DEFAULT 0, PRACTICE_NUMBER INTEGER NOT NULL);

CREATE TABLE Bookmarks (NAME TEXT NOT NULL, TABLENAME TEXT NOT NULL);   -- rowid 1 = default
-- default bookmark table (its name is the one BookmarkSettingListAdapter refuses to delete);
-- same DDL the code uses in addBookmark (UserDataAccess.java:445-447)
CREATE TABLE Table9999_99_99_99_99_99 ("WORD" NVARCHAR2(50),"TRANSLATION" NVARCHAR2(100),"CREATE_TIME" NVARCHAR2(50) DEFAULT (('')) ,"SOURCE" INTEGER DEFAULT (0), "WORD_NUMBER" INTEGER DEFAULT (0) );
INSERT INTO Bookmarks (rowid, NAME, TABLENAME) VALUES (1, 'My Bookmarks', 'Table9999_99_99_99_99_99');

-- lookup history (wordsFragment / wordsTabletFragment), same shape as a bookmark table
CREATE TABLE LookupHistory ("WORD" NVARCHAR2(50),"TRANSLATION" NVARCHAR2(100),"CREATE_TIME" NVARCHAR2(50) DEFAULT (('')) ,"SOURCE" INTEGER DEFAULT (0), "WORD_NUMBER" INTEGER DEFAULT (0) );

CREATE TABLE Reminders      (ID TEXT NOT NULL, CALENDAR_ID TEXT NOT NULL, REMINDTIME TEXT NOT NULL);
CREATE TABLE ReminderSetting(ID TEXT NOT NULL, INTERVALTYPE INTEGER NOT NULL DEFAULT 0,
                             HOUR INTEGER NOT NULL DEFAULT 0, MINUTE INTEGER NOT NULL DEFAULT 0);

CREATE TABLE UserWordData (                  -- addressed by rowid
    WORD TEXT NOT NULL DEFAULT '', TRANSLATION TEXT NOT NULL DEFAULT '',
    EXAMPLE TEXT NOT NULL DEFAULT '', EXAMPLE_TRANSLATION TEXT NOT NULL DEFAULT '',
    POSList TEXT NOT NULL DEFAULT '', MEMORIZED INTEGER NOT NULL DEFAULT 0);

-- only used by methods without callers (addWordsToMemorizeTable, get/setLastWordIndexInSubgroup)
CREATE TABLE MemorizeWord (SUBGROUP INTEGER, WORD_NUMBER INTEGER, WORD TEXT, KNOW INTEGER DEFAULT 0);
CREATE TABLE LastWordIndexInSubgroup (SUBGROUP INTEGER NOT NULL, WORD_INDEX INTEGER NOT NULL DEFAULT 0,
                                      CONTENT_TYPE INTEGER NOT NULL DEFAULT 0);  -- CONTENT_TYPE optional
