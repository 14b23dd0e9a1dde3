/*
 * Edits the user's note for one word in a dialog. onCreateView reads the "WordNumber", "Word" and
 * "Receiver" arguments, loads any stored note from MyDatas.sqlite into the text field and keeps a
 * copy of it in m_sSaveMyNote. Done saves the trimmed text with updateMyNoteData and, if a
 * ResultReceiver was given, sends it code 1 with an empty Bundle; empty input asks for
 * confirmation only when a note existed before. Cancel closes without writing. On tablets the
 * window gets a fixed size in onResume and on configuration changes.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.MyNoteData;

public class EditMyNodeDialogFragment extends DialogFragment implements  View.OnClickListener {

    /**
     * Host activity set in onAttach and used as the context for database access, dialogs and the
     * keyboard service.
     */
    Activity saveActivity = null;

    int iDisplayLanguage;
    Button btnCancel;
    Button btnDone;
    Button btnClear;
    TextView labelTitle;
    TextView labelWordPrompt;
    EditText textWord;

    WebView webView;
    String dialog_title;
    float m_ViewWidth;
    float m_ViewHeight;

    int m_webViewWidth, m_webViewHeight;
    int m_iContentSource = 0;
    int m_iWordNumber=0;
    String m_sWord="";
    /**
     * Note text as loaded. Done checks it to decide whether an empty field means deleting a note,
     * which needs confirmation, or nothing, which just closes. It stays empty when no record
     * exists.
     */
    String m_sSaveMyNote = "";

    /**
     * Optional listener for a saved note; when it is null, saves happen without notifying anyone.
     */
    ResultReceiver resultReceiver=null;


    /**
     * The caller must set the arguments Bundle; without one the word number stays 0 and the word
     * stays empty.
     */
    public static EditMyNodeDialogFragment newInstance() {
        EditMyNodeDialogFragment frag = new EditMyNodeDialogFragment();

        return frag;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        if (XYWordUtilities.isPad)
            view = inflater.inflate(R.layout.edit_mynote_dialog_tablet, container, false);
        else
            view = inflater.inflate(R.layout.edit_mynote_dialog, container, false);

        //去掉 dialog 的標題
        Dialog dialog = getDialog();
        // The feature request has to come before the dialog content is set, so it is made before
        // the view is returned.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        if (!XYWordUtilities.isPad) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                //設定狀態列顏色
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                dialog.getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
            }
        }

        //接收參数
        Bundle args = getArguments();
        // Missing arguments keep the defaults: word number 0, an empty word and no receiver.
        if (args != null) {
            m_iWordNumber = args.getInt("WordNumber");
            m_sWord = args.getString("Word");
            resultReceiver = args.getParcelable("Receiver");
        }


        labelTitle = (TextView) view.findViewById(R.id.labelTitle);
        labelWordPrompt = (TextView) view.findViewById(R.id.labelWordPrompt);
        textWord = (EditText) view.findViewById(R.id.textWord);

        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnDone = (Button) view.findViewById(R.id.btnDone);
        btnClear = (Button) view.findViewById(R.id.btnClear);

        setListeners();

        MyNoteData myNoteData = new MyNoteData();
        UserDataAccess dbUserData = new UserDataAccess(saveActivity, "MyDatas.sqlite");

        // readMyNoteData returns -1 when the word has no stored note. In that case the field and
        // m_sSaveMyNote stay empty.
        int recordID = dbUserData.readMyNoteData(m_iWordNumber, myNoteData);
        if (recordID != -1) {
            textWord.setText(myNoteData.sNote);
            m_sSaveMyNote = myNoteData.sNote;
        }


        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!XYWordUtilities.isPad) {
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        saveActivity = activity;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }



    /**
     * Tablets only: 610dp wide and as tall as the screen in dp minus 40, capped at 640. An 800dp
     * screen gives 760, which is capped to 640; a 600dp screen gives 560.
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

            int defHeight = 640;
            int windowHeight = OtekLib.getScreenSizeInDp(saveActivity).y - 40;
            if (windowHeight > defHeight) windowHeight = defHeight;
            window.setLayout(OtekLib.convDpToPx(saveActivity, 610), OtekLib.convDpToPx(saveActivity,windowHeight));
            window.setGravity(Gravity.CENTER);
        }
    }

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


    private void setListeners() {
        btnCancel.setOnClickListener(clickCancel);
        btnDone.setOnClickListener(clickDone);
        btnClear.setOnClickListener(clickClear);
    }



    @Override
    public void onClick(View v) {
    }


    private View.OnClickListener clickCancel = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            hideSoftKeyboard();
            getDialog().dismiss();
        }
    };

    /**
     * Handles Done by comparing the trimmed input with the loaded note. For example, with "abc"
     * loaded and the field cleared, a confirmation appears; with nothing loaded and nothing typed,
     * the dialog just closes and nothing is written.
     */
    private View.OnClickListener clickDone = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String sMessage = "";
            String sMyNote = textWord.getText().toString().trim();
            if (sMyNote.length() <= 0) {
                if (m_sSaveMyNote.trim().length() > 0) {
                    sMessage = getString(R.string.IfClearCurrentNoteKey);

                    AlertDialog.Builder builder = new AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle);
                    builder.setMessage(sMessage);

                    //addButtons to AlertDialog.Builder;
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            UserDataAccess dbUserData = new UserDataAccess(saveActivity, "MyDatas.sqlite");
                            dbUserData.updateMyNoteData(m_iWordNumber, m_sWord, "");

                            if (resultReceiver != null) {
                                // send message to resultReceiver
                                Bundle showMyNoteBundle = new Bundle();
                                resultReceiver.send(1, showMyNoteBundle);
                            }

                            hideSoftKeyboard();
                            getDialog().dismiss();
                        }
                    });
                    // Declining closes only the alert; the edit dialog stays open with its text.
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ;
                        }
                    });
                    builder.show();
                } else {
                    hideSoftKeyboard();
                    getDialog().dismiss();
                }

                // Stops empty input from reaching the save below.
                return;
            }

            UserDataAccess dbUserData = new UserDataAccess(saveActivity, "MyDatas.sqlite");
            // Stores the trimmed text, so "  hi " is saved as "hi".
            dbUserData.updateMyNoteData(m_iWordNumber, m_sWord, sMyNote);

            if (resultReceiver != null) {
                // send message to result receiver
                Bundle showMyNoteBundle = new Bundle();
                resultReceiver.send(1, showMyNoteBundle);
            }

            hideSoftKeyboard();
            getDialog().dismiss();
        }
    };


    /**
     * Empties the field only; nothing is stored until Done.
     */
    private View.OnClickListener clickClear = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            textWord.setText("");
        }
    };


    /**
     * Hides the keyboard only when the note field has focus. It is called before each dismiss
     * while the field's window token is still valid.
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) saveActivity.getSystemService(saveActivity.INPUT_METHOD_SERVICE);

        if (textWord.isFocused()) {
            imm.hideSoftInputFromWindow(textWord.getWindowToken(), 0);
        }
    }

}
