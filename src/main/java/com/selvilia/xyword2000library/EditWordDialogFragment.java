/*
 * Shows a dialog for adding a new user word or editing an existing one, then saves it through
 * UserDataAccess. The arguments bundle chooses the mode with "NewWord", supplies "Word" when
 * editing and may carry a "Receiver" to notify. onAttach stores the host activity before
 * onCreateView reads it for strings, colors and data access. Phones get a full-screen black theme,
 * while tablets are sized in onResume and again on configuration change. Done validates the
 * fields, derives a word-type code from abbreviations in the translation, then adds or updates the
 * word and reports success to the receiver.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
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
import android.widget.Toast;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.WordData;

public class EditWordDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Set in onAttach, which runs before onCreateView; every string lookup, toast, system service
     * and UserDataAccess in this class goes through it.
     */
    Activity saveActivity =null;
    String dialog_title;
    float m_ViewWidth,m_ViewHeight;
    int m_iContentSource;

    int m_webViewWidth;
    int m_webViewHeight;

    TextView labelTitle;
    TextView labelWordPrompt;
    EditText textWord;
    EditText textTranslation;
    EditText textExample;
    EditText textExampleTranslation;
    WebView webView;

    Button btnCancel;
    Button btnDone;

    /**
     * 1 means add mode and anything else means edit mode. With no arguments bundle it stays 1, but
     * a bundle without a "NewWord" key gives 0 from getInt and so opens edit mode.
     */
    int m_iNewWord = 1;
    int iPhoneScreenType;
    int iDisplayLanguage;
    /**
     * Stays null unless the arguments bundle supplies one; after a successful save it receives
     * result code 1 with an empty bundle.
     */
    ResultReceiver resultReceiver = null;

    public static EditWordDialogFragment newInstance() {
        EditWordDialogFragment f = new EditWordDialogFragment();
        return f;
    }

    public EditWordDialogFragment() {
    }

    /**
     * Builds the view, applies window styling, reads the arguments, and in edit mode pre-fills the
     * fields from the stored word.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view;
        if(XYWordUtilities.isPad)
            view = inflater.inflate(R.layout.edit_word_dialog_tablet, container, false);
        else
            view = inflater.inflate(R.layout.edit_word_dialog, container, false);

        // The no-title feature is requested here, before the dialog's content view is installed,
        // because a window rejects feature requests after that.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Status bar coloring is for phones only, and only from API 21, where setStatusBarColor
        // and this flag exist.
        if( !XYWordUtilities.isPad && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
        }


        String sWord = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            m_iNewWord = bundle.getInt("NewWord");
            // sWord stays empty in add mode, and the empty value also skips the pre-fill below.
            if(m_iNewWord == 0)
                sWord = bundle.getString("Word");
            resultReceiver = (ResultReceiver) bundle.getParcelable("Receiver");
        }

        labelTitle = (TextView)view.findViewById(R.id.labelTitle);
        labelWordPrompt = (TextView)view.findViewById(R.id.labelWordPrompt);
        textWord = (EditText) view.findViewById(R.id.textWord);
        textTranslation = (EditText) view.findViewById(R.id.textTranslation);
        textExample = (EditText) view.findViewById(R.id.textExample);
        textExampleTranslation= (EditText) view.findViewById(R.id.textExampleTranslation);

        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnDone = (Button)view.findViewById(R.id.btnDone);

        // Must follow the findViewById calls, because setListeners dereferences both buttons.
        setListeners();

        if(m_iNewWord == 1) {
            labelTitle.setText(saveActivity.getString(R.string.AddNewWordKey));
            labelWordPrompt.setText(saveActivity.getString(R.string.WordToAddKey));
        }
        else {
            labelTitle.setText(saveActivity.getString(R.string.EditWordKey));
            labelWordPrompt.setText(saveActivity.getString(R.string.WordToEditKey));
            // In edit mode with an empty or missing word, the fields stay blank.
            if(sWord.length()>0){
                WordData wd = new WordData();
                UserDataAccess uda = new UserDataAccess(saveActivity);
                // Any result other than -1 counts as a successful read. On -1 the fields stay
                // empty but the dialog remains in edit mode.
                if(uda.readUserWordData(sWord, wd) != -1){
                    textWord.setText(wd.get_sWord());
                    // Locking the word keeps the value later passed to updateUserWordData the same
                    // as the one that was loaded.
                    textWord.setEnabled(false);
                    textTranslation.setText(wd.get_sTranslation());
                    textExample.setText(wd.get_sExample());
                    textExampleTranslation.setText(wd.get_sExampleTranslation());
                }
            }
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets keep the default dialog style so that setDialogSize can size them.
        if(!XYWordUtilities.isPad) {
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
        }
    }

    @Override
    public void onAttach(Activity activity){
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
     * Tablet windows get a fixed width of 410dp and a height equal to the screen height in dp
     * minus 40, capped at 640; both are converted to pixels. For example, an 800dp-tall screen
     * gives 760, capped to 640, and a 600dp screen gives 560.
     */
    private void setDialogSize(){
        if(XYWordUtilities.isPad) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
            Point size = new Point();
            display.getSize(size);

            Window window = getDialog().getWindow();
            if (window != null) {
                Point pt = OtekLib.getScreenSizeInDp(saveActivity);

                int mg_conts = 40;
                int dHeight = pt.y-mg_conts;

                if(dHeight > 640)
                    dHeight = 640;
                int dWidth = 410;
                window.setLayout(OtekLib.convDpToPx(saveActivity, dWidth), OtekLib.convDpToPx(saveActivity, dHeight));
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sizing runs on each resume, and on configuration changes below, because the dp height of
        // the screen changes with rotation.
        setDialogSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setDialogSize();
    }

    private void setListeners(){
        btnCancel.setOnClickListener(clickCancel);
        btnDone.setOnClickListener(clickDone);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Closes without saving and without calling resultReceiver; the keyboard is hidden first,
     * while the focused field still has its window token.
     */
    private View.OnClickListener clickCancel = new View.OnClickListener() {
        public void onClick(final View v) {
            hideSoftKeyboard();
            getDialog().dismiss();
        }
    };


    /**
     * Stops at the first validation error with a toast. Otherwise it saves, and on a result of 0
     * it notifies the receiver and dismisses; any other result shows a toast and keeps the dialog
     * open.
     */
    private View.OnClickListener clickDone = new View.OnClickListener() {
        public void onClick(final View v) {
            String sWord = "";
            String sTranslation = "";
            String sExample = "";
            String sExampleTranslation = "";
            // sMsg holds the first error. Each check runs only while it is still empty, so at most
            // one message is shown.
            String sMsg= "";


            if(sMsg.length()<=0) {
                // The word is trimmed before its length check, but the translation is not. Only a
                // zero-length translation fails, so a translation of only spaces passes.
                sWord = textWord.getText().toString().trim();
                if(sWord.length()<=0) {
                    sMsg = saveActivity.getString(R.string.MustHaveWordKey);
                }
            }

            if(sMsg.length()<=0) {
                sTranslation = textTranslation.getText().toString();
                if(sTranslation.length()<=0) {
                    sMsg = saveActivity.getString(R.string.MustHaveTranslationKey);
                }
            }

            if(sMsg.length()<=0) {
                sExample = textExample.getText().toString();
                // The example translation is read only when an example exists; otherwise an empty
                // string is saved, whatever is in that field.
                if(sExample.length()>0) {
                    sExampleTranslation = textExampleTranslation.getText().toString();
                }
            }

            if (sMsg.length()>0) {
                Toast.makeText(saveActivity, sMsg, Toast.LENGTH_LONG).show();
                return;
            }

            // word types: 1 noun, 2 adjective, 3 verb
            String sWordType = "";
            // Markers are found anywhere as substrings, and codes are appended in the order noun,
            // verb, adjective. For example, "n. book; vt. to reserve; adj. booked" gives "1;3;2".
            // "adv." contains "v.", so it also adds 3.
            int iStartIndex = sTranslation.indexOf("n.");
            if (iStartIndex >=0)
                sWordType = sWordType + "1";

            // "v.", "vi." and "vt." are tried in turn, so at most one 3 is added. Neither "vi."
            // nor "vt." contains "v.", which is why the fallbacks are reachable.
            iStartIndex = sTranslation.indexOf("v.");
            if (iStartIndex >=0) {
                if (sWordType.length() > 0)
                    sWordType = sWordType + ";";
                sWordType = sWordType + "3";
            }
            else {
                iStartIndex = sTranslation.indexOf("vi.");
                if (iStartIndex >=0) {
                    if (sWordType.length() > 0)
                        sWordType = sWordType + ";";
                    sWordType = sWordType + "3";
                }
                else {
                    iStartIndex = sTranslation.indexOf("vt.");
                    if (iStartIndex >=0) {
                        if (sWordType.length() > 0)
                            sWordType = sWordType + ";";
                        sWordType = sWordType + "3";
                    }
                }
            }

            // "a." then "adj." adds at most one 2. "adj." contains no "a." substring, so it needs
            // its own check.
            iStartIndex = sTranslation.indexOf("a.");
            if (iStartIndex >=0) {
                if (sWordType.length() > 0)
                    sWordType = sWordType + ";";
                sWordType = sWordType + "2";
            }
            else {
                iStartIndex = sTranslation.indexOf("adj.");
                if (iStartIndex >=0) {
                    if (sWordType.length() > 0)
                        sWordType = sWordType + ";";
                    sWordType = sWordType + "2";
                }
            }

            // With no marker found, the word defaults to noun.
            if (sWordType.length() <= 0)
                sWordType = "1";

            UserDataAccess uda = new UserDataAccess(saveActivity);
            int add_result =-1;
            // Both calls are treated as successful only when they return 0.
            if(m_iNewWord == 1)
                add_result = uda.addUserWordData(sWord, sTranslation, sExample, sExampleTranslation, sWordType);
            else
                add_result = uda.updateUserWordData(sWord, sTranslation, sExample, sExampleTranslation, sWordType);
            if ( add_result== 0){
                if(resultReceiver != null) {
                    Bundle resultData = new Bundle();
                    // The caller learns only that a save succeeded; no word data is sent back.
                    resultReceiver.send(1, resultData);
                }
                getDialog().dismiss();
            }
            else {
                Toast.makeText(saveActivity, saveActivity.getString(R.string.CanNotAddThisWordKey), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Hides the keyboard by using the window token of whichever of the four fields has focus. If
     * none is focused, nothing happens.
     */
    private void hideSoftKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)saveActivity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        if(textWord.isFocused())
            imm.hideSoftInputFromWindow(textWord.getWindowToken(), 0);
        if(textTranslation.isFocused())
            imm.hideSoftInputFromWindow(textTranslation.getWindowToken(), 0);
        if(textExample.isFocused())
            imm.hideSoftInputFromWindow(textExample.getWindowToken(), 0);
        if(textExampleTranslation.isFocused())
            imm.hideSoftInputFromWindow(textExampleTranslation.getWindowToken(), 0);
    }
}
