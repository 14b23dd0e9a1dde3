#!/bin/sh
# Rebuilds the three database assets from the SQL in this folder (needs the sqlite3 CLI):
#   ../assets/courses.sqlite.mp3   word/course DB   = word_db.sql + word_rows.sql
#   ../assets/userdata.sqlite.mp3  user DB          = userdata_db.sql + userdata_rows.sql
#   ../assets/MyDatas.sqlite.mp3   notes DB         = mydatas_db.sql
# Each file is a plain SQLite database; the .mp3 names are the asset names the code opens.
set -e
cd "$(dirname "$0")"
A=../assets
META="CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US'); INSERT INTO android_metadata VALUES ('en_US');"
mkdir -p $A
rm -f $A/courses.sqlite.mp3 $A/userdata.sqlite.mp3 $A/MyDatas.sqlite.mp3
{ cat word_db.sql word_rows.sql; echo "$META"; } | sqlite3 -bail $A/courses.sqlite.mp3
{ cat userdata_db.sql; echo "ATTACH '$A/courses.sqlite.mp3' AS w;"; cat userdata_rows.sql; echo "DETACH w; $META"; } | sqlite3 -bail $A/userdata.sqlite.mp3
{ cat mydatas_db.sql; echo "$META"; } | sqlite3 -bail $A/MyDatas.sqlite.mp3
ls -l $A/*.sqlite.mp3
