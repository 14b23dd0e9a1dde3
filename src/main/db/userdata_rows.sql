-- Start state of the USER database (apply after userdata_db.sql, with the built word database
-- attached as "w": build.sh runs ATTACH '../assets/courses.sqlite.mp3' AS w).
-- Every word starts as "not memorized": it sits in DontKnowWord, and each lesson's
-- SubGroupMemorizeStatus row holds KNOW = 0, DONTKNOW = its word count. Marking a word known moves
-- it to KnowWord (UserDataAccess.updateKnowStatusOfMemorizeWord) and the callers rewrite the
-- lesson's counts from both tables; the statistics count memorized words as total - DontKnowWord.
INSERT INTO DontKnowWord (SUBGROUP, WORD_NUMBER) SELECT SUBGROUP, WORD_NUMBER FROM w.WordData ORDER BY WORD_NUMBER;
-- Sentence practices start the same way, in DontKnowPractice.
INSERT INTO DontKnowPractice (SUBGROUP, PRACTICE_NUMBER) SELECT SUBGROUP, PRACTICE_NUMBER FROM w.Practices ORDER BY PRACTICE_NUMBER;
INSERT INTO SubGroupMemorizeStatus (SUBGROUP, KNOW, DONTKNOW)
  SELECT ID, 0, (SELECT COUNT(*) FROM w.WordData WHERE w.WordData.SUBGROUP = w.SubGroup.ID) FROM w.SubGroup ORDER BY ID;
