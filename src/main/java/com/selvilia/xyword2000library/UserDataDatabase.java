package com.selvilia.xyword2000library;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.selvilia.oteklibrary2.FileLib;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * HelperClass for XYWord
 */
public class UserDataDatabase extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper whose database name is MyEngine.m_sUserDBPath. onCreate and onUpgrade are
     * empty because the tables come from database files copied out of the assets.
     */
    public String FILE_PATH ;
    private int m_iCurAPIVersion;

    private static String DB_NAME = "userdata.db";
    private static String DB_NAME_SRC = "userdata.sqlite.mp3";
    private final Context myContext;

    public UserDataDatabase(Context context)
    {
        super(context, MyEngine.m_sUserDBPath, null, 1);
        this.myContext = context;

        // DB_NAME is static, so every construction overwrites it for all instances.
        DB_NAME = MyEngine.m_sUserDBPath;
        m_iCurAPIVersion = android.os.Build.VERSION.SDK_INT;
        String appVersion;
        context.getFilesDir();
        if(m_iCurAPIVersion>=Build.VERSION_CODES.FROYO) {
            String filesDir = context.getFilesDir().getPath();
            appVersion = filesDir.substring(0, filesDir.lastIndexOf("/"));
            String drawablePath = FileLib.getExternalDataFileDir(context);
            if(drawablePath.length()>0)
                drawablePath += "/";
            // FILE_PATH always ends with "/".
            FILE_PATH = context.getFilesDir().getPath() + "/";
        }
        else {
            String strPath = "/data/data/";
            FILE_PATH = strPath + context.getPackageName() + "/files/";
        }
    }

    /**
     * Copies the bundled databases from the assets when they don't exist yet.
     * */
    public void createDataBase() throws IOException {

        // Opens the helper's database first; if the file is absent, SQLiteOpenHelper creates it
        // and calls the empty onCreate.
        this.getReadableDatabase();

        try {
            // A file is copied only when it can't be opened, so an existing database is never
            // overwritten.
            if(!checkDataBase(DB_NAME)) {
                copyDataBase(DB_NAME_SRC, DB_NAME);
            }
            if(!checkDataBase("MyDatas.sqlite")) {
                copyDataBase("MyDatas.sqlite.mp3", "MyDatas.sqlite");
            }
        } catch (IOException e) {
            // Callers get an unchecked Error rather than the IOException.
            throw new Error("Error copying database");
        }
    }

    /**
     * Check if the database already exists.
     * @return true if it exists, false if it doesn't
     */
    public boolean checkDataBase(String strDBName) {

        SQLiteDatabase checkDB = null;

        try {
            String myPath = XYWordUtilities.m_sUserDBPath + "/" + strDBName;
            // Any SQLiteException counts as "absent", including a file that exists but won't open
            // as a database.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            //database does't exist yet.
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null ? true : false;
    }
    /**
     * Copies a database from the assets into the user database folder.
     */
    private void copyDataBase(String strSrcName, String strDstName) throws IOException {
        //Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(strSrcName);
        //Open the empty db as the output stream
        String myPath = XYWordUtilities.m_sUserDBPath + "/" + strDstName;
        OutputStream myOutput = new FileOutputStream(myPath);
        //transfer bytes from the input file to the output file
        byte[] buffer = new byte[665600];
        int length;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }
    /**
     * Left empty: the tables come from the copied asset files.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
    }
}
