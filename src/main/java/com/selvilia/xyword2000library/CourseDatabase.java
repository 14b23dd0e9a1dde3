package com.selvilia.xyword2000library;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a prebuilt course database copied from the assets instead of building a schema. onCreate
 * and onUpgrade do nothing, so version 1 is never migrated.
 */
public class CourseDatabase  extends SQLiteOpenHelper {
    //The Android's default system path of your application database.
    private static String DB_PATH;
    private static String DB_NAME = "courses.db";
    private static String DB_NAME_SRC = "courses.sqlite.mp3";
    private final Context myContext;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public CourseDatabase(Context context) {
        super(context, MyEngine.m_sCoursesDBPath, null, 1);
        this.myContext = context;
        // DB_NAME is static, so each construction overwrites it for every instance. checkDataBase
        // and copyDataBase both join it to DB_PATH.
        DB_NAME = MyEngine.m_sCoursesDBPath;

        m_iCurAPIVersion = Build.VERSION.SDK_INT;
        myContext.getFilesDir();
        if (m_iCurAPIVersion >= 8) {
            String sUpperDir = myContext.getFilesDir().getPath();
            sUpperDir = sUpperDir.substring(0, sUpperDir.lastIndexOf("/"));
            DB_PATH = Helpers.getSaveFilePath(myContext) + "/";
            FILE_PATH = myContext.getFilesDir().getPath() + "/";
        } else {
            // Fixed fallback paths for API levels below 8.
            DB_PATH= "/data/data/" +context.getPackageName() + "/databases/";
            FILE_PATH= "/data/data/" +context.getPackageName() + "/files/";
        }

    }

    private int m_iCurAPIVersion;
    public String FILE_PATH;


    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase() throws IOException{

        boolean dbExist = checkDataBase();

        if(dbExist){
            //do nothing - database already exist
        }else{
            //By calling this method and empty database will be created into the default system path
            //of your application so we are gonna be able to overwrite that database with our database.
            this.getReadableDatabase();

            try {

                copyDataBase();

            } catch (IOException e) {

                // Rethrown as Error, so callers catching IOException or Exception do not see a
                // failed copy.
                throw new Error("Error copying database");

            }
        }

    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    public boolean checkDataBase() {

        SQLiteDatabase checkDB = null;

        try{
            String myPath = DB_PATH + DB_NAME;
            // A read-only open serves as the existence test. Any SQLiteException, including one
            // from an unreadable file, counts as absent and leads to a fresh copy.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

        }catch(SQLiteException e){
            //database does't exist yet.
        }

        if(checkDB != null){

            checkDB.close();

        }

        return checkDB != null ? true : false;
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     * */
    private void copyDataBase() throws IOException{

        //Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(DB_NAME_SRC);

        // Path to the just created empty db
        String outFileName = DB_PATH + DB_NAME;

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[65*10240];
        int length;
        // Copies in chunks of up to 65*10240 = 665,600 bytes until read reports no more data.
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Intentionally empty.
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Intentionally empty.
     * @param db
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
