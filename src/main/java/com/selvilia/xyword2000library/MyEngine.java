/*
 * Holds process-wide static paths for the course, user and word databases and the data files, plus
 * a tablet flag, alongside a lazily created single instance returned by a synchronized
 * getInstance.
 */
package com.selvilia.xyword2000library;

public class MyEngine {
    private static MyEngine mInstance= null;
    public static String	m_sCoursesDBPath = "";
    public static String	m_sUserDBPath = "";
    public static String	m_sDataFilesDir = "";
    public static String	m_sWordDBPath = "";
    public static int m_isTablet= 0;

    protected MyEngine(){}

    public static synchronized MyEngine getInstance(){
        if(null == mInstance){
            mInstance = new MyEngine();
        }
        return mInstance;
    }
}
