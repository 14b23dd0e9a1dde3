/*
 * Shows a dialog that lists the words named by a word-number string, with each word's state in the
 * current bookmark table, and lets the user bookmark every listed word or remove them all.
 * onCreateView reads the "WordNumbers" and "DataType" arguments, sets the layout width and calls
 * setListContent. setListContent loads the words into m_arrayWrongWord, builds one row map per
 * word and attaches a new adapter. Both bookmark handlers walk the same m_arrayWrongWord, change
 * the bookmark table through UserDataAccess, then rebuild the list so the icons match.
 * saveActivity comes from onAttach, so every method that uses it needs the fragment attached.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.xyword2000library.list.DontKnowDetailListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DontKnowDetailFragment extends DialogFragment implements  View.OnClickListener {

    ListView myListView;
    Button btnBack;
    Button btnAllBookmark;
    Button btnRemoveBookmark;

    /**
     * Fixed dialog and list width in dp used on tablets in place of the screen width.
     */
    final int kMainViewWidth_Tablet = 560;
    /**
     * Width in dp shared by the tablet window size and the list rows: the screen width in dp on
     * phones, 560 on tablets. It must be set before setListContent reads it.
     */
    int m_iMainLayoutWidth;


    boolean m_bShowWaiting = false;
    int m_iDataType = 1;
    int m_ViewWidth = 0;
    /**
     * Word-number string passed to readWordsByWordNumbers; while it is empty, setListContent
     * returns before building any rows.
     */
    String m_sWordNumbers = "";


    /**
     * Row maps read by the adapter; setListContent clears and refills this one list object on each
     * rebuild.
     */
    final ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
    /**
     * Words behind the rows, filled by readWordsByWordNumbers in row order, so a list position
     * indexes both this list and listItems.
     */
    List<WordData> m_arrayWrongWord = new ArrayList<>();

    private DontKnowDetailListAdapter listItemAdapter = null;
    /**
     * Host activity captured in onAttach and used as the context for database access, colors,
     * styles and window sizing.
     */
    Activity saveActivity = null;


    /**
     * Sets no arguments, so the caller must attach a Bundle with "WordNumbers" and "DataType";
     * with no Bundle the word string stays empty and the list shows no rows.
     */
    public static DontKnowDetailFragment newInstance() {
        DontKnowDetailFragment frag = new DontKnowDetailFragment();

        return frag;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dontknow_detail, container, false);

        //去掉 dialog 的標題
        Dialog dialog = getDialog();
        // A window feature must be requested before the dialog's content is set, so the title bar
        // is removed here, before the view is returned.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Phones only: colors the status bar, which needs API 21 because setStatusBarColor first
        // appears in Lollipop.
        if (!XYWordUtilities.isPad) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                //設定狀態列顏色
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                dialog.getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
            }
        }

        //接收參数
        Bundle args = getArguments();
        // Without arguments the defaults stay: an empty word string and data type 1.
        if (args != null) {
            m_sWordNumbers = args.getString("WordNumbers");
            m_iDataType = args.getInt("DataType");
        }


        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        new OtekLib(getActivity());
        txtTitle.setText(getString(R.string.WrongAnswerWordKey));


        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnAllBookmark = (Button) view.findViewById(R.id.btnAllBookmark);
        btnRemoveBookmark = (Button) view.findViewById(R.id.btnRemoveBookmark);

        // Tablets swap in the tablet navigation bar and back button backgrounds and the tablet
        // title text style.
        if (XYWordUtilities.isPad) {
            RelativeLayout layoutNavigationBar = (RelativeLayout) view.findViewById(R.id.layoutNavigationBar);
            layoutNavigationBar.setBackground(getResources().getDrawable(R.drawable.navibar_bkground_ipad_ios7));

            txtTitle.setTextAppearance(saveActivity, R.style.NavigationBarTitleTextTablet);
            btnBack.setBackground(getResources().getDrawable(R.drawable.back_ipad_selector));
        }


        // Runs after the three buttons are found, because setListeners attaches handlers to them.
        setListeners();

        myListView = (ListView) view.findViewById(R.id.myListView);
        myListView.setOnItemClickListener(listItemClicked);

        // The width has to be known before setListContent, which uses it as the table width.
        Point ptScreenSize = OtekLib.getScreenSizeInDp(getActivity());
        if (!XYWordUtilities.isPad) {
            m_iMainLayoutWidth = ptScreenSize.x;
        } else {
            m_iMainLayoutWidth = kMainViewWidth_Tablet;
        }

        setListContent(m_iDataType, m_sWordNumbers);

        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!XYWordUtilities.isPad) {
            // Phones use the Theme_Black style; tablets keep the default dialog style and get
            // their size from setDialogSize.
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        saveActivity = activity;
    }


    private void setListeners() {
        btnBack.setOnClickListener(clickBack);
        btnAllBookmark.setOnClickListener(clickAllBookmark);
        btnRemoveBookmark.setOnClickListener(clickRemoveBookmark);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    private View.OnClickListener clickBack = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
             getDialog().dismiss();
        }
    };


    /**
     * Adds each listed word that is not yet in the current bookmark table, storing its translation
     * after removeTextInParenthesis with 12 as the third argument. Words already present are left
     * alone, so pressing the button twice adds nothing the second time.
     */
    private View.OnClickListener clickAllBookmark = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean bIfInBookmark = false;
            UserDataAccess userDataAccess = new UserDataAccess(saveActivity);

            for (int i = 0; i < m_arrayWrongWord.size(); i++) {
                WordData wordData = m_arrayWrongWord.get(i);
                String sTranslation = "";

                bIfInBookmark = false;
                // In the non-full version, words in a subgroup at or past the cutoff are skipped
                // when the cutoff is positive; with a cutoff of 5, subgroup 7 is skipped and
                // subgroup 3 is added. A cutoff of 0 skips nothing.
                if (!XYWordUtilities.m_bIsFullVersion) {
                    if ((XYWordUtilities.m_iStartDisabledSubgroupID > 0) && (wordData.get_iSubGroup() >= XYWordUtilities.m_iStartDisabledSubgroupID))
                        continue;
                }
                if (userDataAccess.ifItemInBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), wordData.get_sWord(), wordData.get_iWordNumber()) > 0)
                    bIfInBookmark = true;


                if (!bIfInBookmark) {

                    sTranslation = XYWordUtilities.removeTextInParenthesis(saveActivity, wordData.get_sTranslation(), 12);
                    userDataAccess.addItemToBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), wordData.get_sWord(),
                            sTranslation, wordData.get_iWordNumber());
                }
            }

            // Rebuilds the rows so each btnBookmark flag is read again from the table.
            setListContent(m_iDataType, m_sWordNumbers);
        }
    };



    /**
     * Removes each listed word found in the current bookmark table. Unlike adding, this has no
     * subgroup check, so words in disabled subgroups are removed as well.
     */
    private View.OnClickListener clickRemoveBookmark = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean bIfInBookmark = false;
            UserDataAccess userDataAccess = new UserDataAccess(saveActivity);

            for (int i = 0; i < m_arrayWrongWord.size(); i++) {
                WordData wordData = m_arrayWrongWord.get(i);

                bIfInBookmark = false;
                if (userDataAccess.ifItemInBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), wordData.get_sWord(), wordData.get_iWordNumber()) > 0)
                    bIfInBookmark = true;


                if (bIfInBookmark) {
                    userDataAccess.removeItemFromBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), wordData.get_sWord(), wordData.get_iWordNumber());
                }
            }

            setListContent(m_iDataType, m_sWordNumbers);
        }
    };



    /**
     * Stops any playing audio and marks the tapped row as selected in the adapter.
     */
    AdapterView.OnItemClickListener listItemClicked = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> arg0, View v, int position,
                                long id) {

            int rowPosition = position;

            XYWordUtilities.stopAudio();
            WordData wordData = m_arrayWrongWord.get(rowPosition);

            listItemAdapter.setSelectedPosition(rowPosition);
        }
    };


    /**
     * Tablets only: sets the width to m_iMainLayoutWidth dp in pixels and the height to the full
     * screen height in pixels minus 40dp. For example, on a 1600px-tall screen at density 2 the
     * height is 1600 − 80 = 1520px. Phones keep the size their theme gives them.
     */
    private void setDialogSize() {
        if (XYWordUtilities.isPad) {
            DisplayMetrics display = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) saveActivity.getSystemService(saveActivity.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(display);

            Point ptScreenSize = new Point();
            windowManager.getDefaultDisplay().getSize(ptScreenSize);

            Window window = getDialog().getWindow();

            if (window == null) return;

            window.setLayout(OtekLib.convDpToPx(saveActivity, m_iMainLayoutWidth),ptScreenSize.y - OtekLib.convDpToPx(saveActivity, 40.0F));
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * The size is applied here because the dialog window exists by onResume, and it is applied
     * again in onConfigurationChanged because the screen height changes on rotation.
     */
    @Override
    public void onResume() {
        super.onResume();

        setDialogSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setDialogSize();
    }


    @Override
    public void onStop() {

        // Stops audio started from this list before the dialog stops.
        XYWordUtilities.stopAudio();

        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }




    /**
     * Rebuilds the rows from the word string. An empty string returns at once and leaves the
     * existing rows and adapter as they are. Each row holds Title, Translation, WordNumber,
     * SubgroupID and btnBookmark (1 if the word is in the current bookmark table, otherwise 0),
     * checked through a new UserDataAccess per word.
     */
    private void setListContent(int iDataType, String sWordNumbers)
    {
        int i;
        WordData wordItemData;

        if (sWordNumbers.length() <= 0) return;


        listItems.clear();


        boolean bIfInBookmark = false;
        OtekLib otekLib = new OtekLib(saveActivity);
        XYWordDataAccess dbWordData = new XYWordDataAccess(getActivity());

        OtekLib.getScreenSizeInDp(saveActivity);

        dbWordData.readWordsByWordNumbers(sWordNumbers, m_arrayWrongWord);

        for (i = 0; i < m_arrayWrongWord.size(); i++) {
            wordItemData = m_arrayWrongWord.get(i);

            bIfInBookmark = false;
            UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
            if (userDataAccess.ifItemInBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), wordItemData.get_sWord(), wordItemData.get_iWordNumber()) > 0)
                bIfInBookmark = true;

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("Title", wordItemData.get_sWord());
            map.put("Translation", wordItemData.get_sTranslation());

            if (bIfInBookmark)
                map.put("btnBookmark", 1);
            else
                map.put("btnBookmark", 0);

            map.put("WordNumber", wordItemData.get_iWordNumber());
            map.put("SubgroupID", wordItemData.get_iSubGroup());
            listItems.add(map);
        }


        //手機使用 dp，高解析度螢幕的手機dp跟螢幕像素不一致
        float ratio = saveActivity.getResources().getDisplayMetrics().density;
        int wordListTableRowHeight_px = saveActivity.getResources().getDimensionPixelSize(R.dimen.DontKnowDetailTableRowHeight);
        int iRowLayoutID = R.layout.dontknow_list_word;
        int iTableWidth = m_iMainLayoutWidth;
        // Turns the row height from pixels into dp by dividing by the density; a 96px row at
        // density 2 gives 48.
        int iTableHeight = (int) ((float) wordListTableRowHeight_px / (float) ratio);

        int iListLeftPadding = 0;
        int iListRightPadding = 0;
        int iRowLeftPadding = 0;
        float scaleRate;
        String [] listContent_From = {"Title", "Translation", "btnBookmark", "WordNumber", "SubgroupID"};
        int [] listContent_To = {R.id.Title, R.id.Translation, R.id.btnBookmark, R.id.WordNumber};



        iListLeftPadding = 0;
        iRowLeftPadding = 40;

        // Both list paddings are 0, so the table width equals m_iMainLayoutWidth.
        iTableWidth = m_iMainLayoutWidth + iListLeftPadding + iListRightPadding;


        Point ptImageSize = new Point();
        ptImageSize = otekLib.getImageSize(saveActivity, R.drawable.dontknowword_rowbkground);
        // Ratio of the row background image height to the row height in dp; an image height of 120
        // against a 48dp row gives 2.5.
        scaleRate = (float) ptImageSize.y / (float) iTableHeight;

        // The adapter receives the sizes computed above together with the normal and selected row
        // backgrounds, the disabled-subgroup cutoff and the in- and out-of-bookmark icons. A new
        // adapter replaces the old one on each rebuild.
        listItemAdapter = new DontKnowDetailListAdapter(saveActivity, listItems, iRowLayoutID, listContent_From, listContent_To,
                iTableWidth, iTableHeight, iTableWidth - iRowLeftPadding, iTableWidth, R.drawable.dontknowword_rowbkground, R.drawable.dontknowword_rowbkground_selected, scaleRate, 2,
                XYWordUtilities.m_iStartDisabledSubgroupID, R.drawable.in_bookmark, R.drawable.not_in_bookmark);
        myListView.setAdapter(listItemAdapter);
        myListView.setDividerHeight(0);

    }


    /**
     * Has getVoiceData write the word's voice data to "word_audio_file.mp3", then registers that
     * file with setVoiceFile. Returns 1 when setVoiceFile reports success, otherwise 0.
     */
    private int readAndSetDictVoiceData(String sWord, int iWordNumber) {
        XYWordDataAccess wordDB = new XYWordDataAccess(saveActivity);
        String sAudioFile = "word_audio_file.mp3";

        wordDB.getVoiceData(sWord, iWordNumber, sAudioFile);

        boolean ret = XYWordUtilities.setVoiceFile(saveActivity, sAudioFile);
        if (ret)
            return 1;
        else
            return 0;
    }


    private void doBookmark() {
    }
}
