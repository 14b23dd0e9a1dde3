-- Schema of "MyDatas.sqlite" (word notes), shipped as assets/MyDatas.sqlite.mp3.
--   UserDataDatabase copies it to XYWordUtilities.m_sUserDBPath + "/MyDatas.sqlite";
--   new UserDataAccess(ctx, "MyDatas.sqlite") reads/writes it (readMyNoteData / updateMyNoteData).
-- Same DDL the code has (unused) in UserDataAccess.createMyNotesTableIfNotExist. No rows.
CREATE TABLE IF NOT EXISTS MyNotes("WORD" NVARCHAR2(100),"NOTE" NVARCHAR2(1000), "WORD_NUMBER" INTEGER DEFAULT (0) );
