/*
 * Shows the saved bookmarks in a dialog fragment where the user can add a bookmark, pick one as
 * current, and switch the list into delete mode. onAttach stores the activity, and onCreateView
 * then uses it to size the background, read a ResultReceiver from the arguments, note the current
 * bookmark name, load the bookmarks and build the list. Adding a bookmark or tapping a row changes
 * the shared current bookmark in XYWordUtilities. When the fragment stops, it sends result code 1
 * to the receiver if the current bookmark now differs from the one noted at creation.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.BookmarkData;
import com.selvilia.xyword2000library.list.BookmarkSettingListAdapter;

import java.util.ArrayList;

public class BookmarkSettingView extends DialogFragment implements
		View.OnClickListener {
	// Screen demensions
	private Integer m_ScreenWidth;
	/**
	 * Width and height in dp. On phones the width is capped at 400 in onCreateView, and on tablets
	 * setDialogSize sets it to 400. The width is passed to every list adapter that gets built.
	 */
	private Integer m_ScreenHeight;
	private Button btnBack;
	private Button btnAdd;
	private Button btnDelete;
	private ListView listView;
	private BookmarkSettingListAdapter listItemAdapter = null;
	ResultReceiver resultReceiver;
	/**
	 * Read by the delayed runnables, so it must be set before they are posted.
	 */
	private int m_iCurSelectedRow = -1;	// -1: no selections
	private Boolean bDeleteMode = false;			// true: delete mode
	/**
	 * Holds the name of the current bookmark when the view is first created. onStop compares
	 * against it to decide whether the caller is told of a change.
	 */
	private String m_sSaveBookmarkName = "";
	private TextView labelTitle;
	Activity saveActivity = null;
	private ArrayList<BookmarkData> arrayBookmark = new ArrayList<BookmarkData>();		// the bookmarks

	public static BookmarkSettingView newInstance() {
		BookmarkSettingView fragment = new BookmarkSettingView();
		return fragment;
	}

	public BookmarkSettingView() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bookmarksetting, container,
				false);
		// The no-title feature has to be requested on the dialog's window before the dialog
		// installs its content.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		// Only on phones running API 21 or later, the status bar is drawn with the top bar color.
		if (!XYWordUtilities.isPad && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
        }
		
        Point displaySize = OtekLib.getScreenSizeInDp(saveActivity);
		m_ScreenWidth = displaySize.x;
		m_ScreenHeight = displaySize.y;
		
		OtekLib otekLib = new OtekLib(getActivity());
		Point point = new Point();
		point.x = displaySize.x;
		point.y = displaySize.y;
		
		LinearLayout layoutBackground = (LinearLayout)view.findViewById(R.id.layoutBackground);
		if (!XYWordUtilities.isPad) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutBackground.getLayoutParams();
			// Example: on a phone 411 dp wide, the width becomes 400 and the background is laid
			// out at 400 dp converted to pixels. The drawable is tailored to 400 by (screen height
			// minus tab height minus 50) dp. Phones 400 dp wide or narrower keep their full width.
			if (displaySize.x > 400) {
				m_ScreenWidth = 400;
				layoutParams.width = OtekLib.convDpToPx(saveActivity, 400.0f);
                point.x = 400;
			}
			layoutBackground.setLayoutParams(layoutParams);
		}
		layoutBackground.setBackground(XYWordUtilities.isPad ? 
				saveActivity.getResources().getDrawable(R.drawable.bookmarksetting_bkground_ipad) :
				otekLib.getTailoredDrawable(saveActivity, R.drawable.lessonindex_bkground3, point.x, 
						displaySize.y - XYWordUtilities.m_iTabHeightInDp - 50, 1.0f));

		// The receiver is stored under the key "Receiver". When no arguments are given it stays
		// null.
		Bundle mArgs = getArguments();
		if (mArgs != null) {
			resultReceiver = mArgs.getParcelable("Receiver");
		}

		findViews(view);
		
		if (XYWordUtilities.isPad) {
			RelativeLayout naviBar = (RelativeLayout) view.findViewById(R.id.laboutNavigationBar);
			naviBar.setBackground(getResources().getDrawable(R.drawable.navibar_bkground_ipad_ios7));
			this.labelTitle.setTextAppearance(saveActivity, R.style.NavigationBarTitleTextTablet);
			this.btnBack.setTextAppearance(saveActivity, R.style.NavigationBarTextButtonTablet);
		}
		setViewListeners();

		// The name is captured only while it is still empty, so a view recreated by the same
		// fragment keeps the name from the first creation.
		if (m_sSaveBookmarkName.length() <= 0)
			m_sSaveBookmarkName = XYWordUtilities.m_CurBookmark.get_sName();

		// Fills the arrayBookmark field, which setListContent then hands to the adapter.
		UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
		userDataAccess.readBookmarks(arrayBookmark);
		
		setListContent(bDeleteMode);
		scrollToCurSelectedBookmark();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Phones get a full-screen black theme. Tablets keep the default dialog style, and
		// setDialogSize sizes the window there.
		if (!XYWordUtilities.isPad) {
			setStyle(DialogFragment.STYLE_NORMAL,
					android.R.style.Theme_Black);
		}
	}

	public void onClick(View view) {
		int nViewID = view.getId();
		switch (nViewID) {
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
    
    /**
     * Applies only on tablets. The window is 400 dp wide, and its height is the screen height
     * minus 40, capped at 640. For example, a 1024 dp screen gives 984, capped to 640, while a 600
     * dp screen gives 560. This runs in onResume, after onCreateView has built the first adapter,
     * so the 400 width reaches only adapters built later.
     */
    private void setDialogSize()
    {
        if(XYWordUtilities.isPad)
        {
            DisplayMetrics dm = new DisplayMetrics();
            Display display;
            display = ((WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            display.getMetrics(dm);
            display.getSize(new Point());

            Window window = getDialog().getWindow();
            if(window != null)
            {
                Point displaySize = OtekLib.getScreenSizeInDp(saveActivity);
                int adjustedHeight = displaySize.y - 40;
                if(adjustedHeight > 640) adjustedHeight = 640;
                window.setLayout(OtekLib.convDpToPx(saveActivity, 400.0f), OtekLib.convDpToPx(saveActivity, adjustedHeight));
                m_ScreenWidth = 400;
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        setDialogSize();
    }

    /**
     * Reapplies the tablet size after a configuration change such as rotation.
     */
    public void onConfigurationChanged(Configuration config)
    {
       super.onConfigurationChanged(config);
       setDialogSize();
    }

	@Override
    public void onStop() {
        if (m_sSaveBookmarkName.compareTo(XYWordUtilities.m_CurBookmark.get_sName()) != 0) {
			Bundle bundle = new Bundle();
			resultReceiver.send(1, bundle);
        }
        super.onStop();
    }
	
	private void findViews(View view)
	{
		btnBack = (Button)view.findViewById(R.id.btnBack);
		btnAdd = (Button)view.findViewById(R.id.btnAdd);
		btnDelete = (Button)view.findViewById(R.id.btnDelete);
		listView = (ListView)view.findViewById(R.id.mylist);
		
		labelTitle = (TextView) view.findViewById(R.id.labelTitle);
	}

	private void setViewListeners()
	{    	
		btnBack.setOnClickListener(clickBack);
        btnAdd.setOnClickListener(clickAdd);
        btnDelete.setOnClickListener(clickDelete);
    	listView.setOnItemClickListener(clickListItem);
	}
	
	/**
	 * In delete mode, Back leaves delete mode the same way the delete button does. Otherwise it
	 * closes the dialog.
	 */
	private View.OnClickListener clickBack = new View.OnClickListener() {
		public void onClick(View v) {
			if (bDeleteMode) {
				bDeleteMode = false;
				btnAdd.setEnabled(true);
				btnDelete.setBackground(
						getResources().getDrawable(R.drawable.delete) ) ;
				setListContent(bDeleteMode);
			} else {
				getDialog().dismiss();
			}
		}
	};

    /**
     * Set on the positive button after the dialog is shown, in place of the builder's handler.
     * This keeps the dialog open when the input is rejected, because only the success path calls
     * dismiss.
     */
    class CustomListener implements View.OnClickListener {
        private final Dialog dialog;
        public CustomListener(Dialog dialog) {
            this.dialog = dialog;
        }
        @Override
        public void onClick(View v) {
			EditText textBookmarkName = (EditText) dialog.findViewById(R.id.txtName);
			String sBookmarkName = textBookmarkName.getEditableText().toString().trim();

			// An empty or all-space name is ignored without a message, and the dialog stays open.
			if (sBookmarkName.length() <= 0)
				return;
			
			// check if the bookmark name has "/" in it - not allowed
			if (sBookmarkName.indexOf("/") >= 0) {
				Toast toast = Toast.makeText(saveActivity, getResources().getString(R.string.cantcreatebookmark), Toast.LENGTH_LONG);
				toast.show();
				return;
			}
	
			// 新增一筆Bookmark record
			// check if the same bookmark name has been used?
			Boolean bUsed = false;
			// Names are matched exactly and case-sensitively, so "Verbs" and "verbs" count as
			// different names.
			for (int i = 0; i < arrayBookmark.size(); i++) {
				String sName = arrayBookmark.get(i).get_sName();
				if (sName.compareTo(sBookmarkName) == 0) {
					bUsed = true;
					break;
				}
			}
			if (bUsed) {
				Toast toast = Toast.makeText(saveActivity, getResources().getString(R.string.bookmarknameused), Toast.LENGTH_LONG);
				toast.show();
				return;
			}
				
			UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
			// Any nonzero return is treated as failure, and the dialog stays open.
			if (userDataAccess.addBookmark(sBookmarkName) != 0) {
				Toast toast = Toast.makeText(saveActivity, getResources().getString(R.string.cantcreatebookmark), Toast.LENGTH_LONG);
				toast.show();
				return;
			}
				
			// The new bookmark becomes current before the list is reloaded. Adding is disabled in
			// delete mode, so the list is rebuilt in normal mode.
			XYWordUtilities.setCurBookmarkName(saveActivity, sBookmarkName);
			userDataAccess.readBookmarks(arrayBookmark);
			setListContent(false);
			dialog.dismiss();

			// Trying to scroll to current selected row
			scrollToCurSelectedBookmark();
    	}
   }

	private View.OnClickListener clickAdd = new View.OnClickListener() {
		public void onClick(View v) {				
			AlertDialog.Builder builder = new AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle);
			LayoutInflater inflater = LayoutInflater.from(saveActivity);
			View myView = inflater.inflate(R.layout.addbookmark, null);
			builder.setView(myView);
			builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Do nothing
				}
			});
		    builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {       
		        public void onClick(DialogInterface dialog, int id) {              
		            dialog.cancel();
		        }
		    });
		      
			AlertDialog dialog = builder.create();
			dialog.show();
			// getButton returns the button only after show() has been called.
			Button bt = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			bt.setOnClickListener(new CustomListener(dialog));
		}
	};
    
    /**
     * Toggles delete mode. Add is disabled while deleting, and the list is rebuilt so the rows
     * show or hide their delete buttons.
     */
    private View.OnClickListener clickDelete = new View.OnClickListener() {
		public void onClick(View v) {
			if (bDeleteMode) {
				bDeleteMode = false;
				btnAdd.setEnabled(true);
				btnDelete.setBackground(
						getResources().getDrawable(R.drawable.delete) ) ;
			} else {
				bDeleteMode = true;
				btnAdd.setEnabled(false);
				btnDelete.setBackground(
						getResources().getDrawable(R.drawable.exit_delete)) ;
			}
			setListContent(bDeleteMode);
		}
	};
	
	/**
	 * A new adapter is built on each call, using the current screen width and list contents. The
	 * id array matches the row's name view and delete button.
	 */
	private void setListContent(Boolean bDeleteMode) {
		int iResId =  R.layout.bookmark_list_item;
       	listItemAdapter =
            new BookmarkSettingListAdapter(saveActivity, 
                    arrayBookmark,
                    iResId,
                    new int[] { R.id.itemName, R.id.itemBtnDelete},
                    bDeleteMode, m_ScreenWidth,50);
        listItemAdapter.m_iResId = iResId;
        listView.setAdapter(listItemAdapter);
	}
	
    private Runnable delayedScrollToItem = new Runnable() {
    	public void run() {
    		if (m_iCurSelectedRow >= 0)
           		listView.setSelection(m_iCurSelectedRow);			
    	}
    };
    
    private Runnable delayedSelectLesson = new Runnable() {
    	public void run() {
    		if (m_iCurSelectedRow >= 0)
           		listItemAdapter.setSelectedPosition(m_iCurSelectedRow);			
    	}
    };
    
	/**
	 * Example: with rows 0 to 7 visible, index 3 is highlighted at once. Index 12 is first
	 * scrolled to and then highlighted 200 ms later. Before layout, the last visible position is
	 * below the first one, so both the scroll and the highlight wait 800 and 1000 ms.
	 */
	private void setLessonListSelection(int index) {
	    int iFirstVisible = listView.getFirstVisiblePosition();
	    int iLastVisible = listView.getLastVisiblePosition();

      	m_iCurSelectedRow = index;	// the delayed runnables read the row from here
      	if (iLastVisible < iFirstVisible) { // implies the view has not been layed out yet - should scroll to the row then select the row
      		// postpone the scrolling and selection setting to about 1 second later
       		new Handler().postDelayed(delayedScrollToItem, 800);
       		new Handler().postDelayed(delayedSelectLesson, 1000);
       	} else {
       		if (index >= iFirstVisible && index <= iLastVisible) {
       			listItemAdapter.setSelectedPosition(index);
       		} else {
       			listView.setSelection(index);	// scroll it
       			// select the row ~0.2 second after scrolling
       			new Handler().postDelayed(delayedSelectLesson, 200);
       		}
       	}
	}

    /**
     * Gets the current bookmark into a temporary BookmarkData and finds its row by exact name. If
     * no row matches, nothing is selected.
     */
    private void scrollToCurSelectedBookmark() {
    	// Trying to scroll to current selected row
    	BookmarkData bookmarkData = new BookmarkData();
        XYWordUtilities.getCurBookmarkTableName(saveActivity, bookmarkData);
        int iCurBookmark = -1;
        for (int i = 0; i < arrayBookmark.size(); i++) {
        	if (arrayBookmark.get(i).get_sName().compareTo(bookmarkData.get_sName()) == 0) {
        		iCurBookmark = i;
        		break;
        	}
        }
        if (iCurBookmark >= 0)
        	setLessonListSelection(iCurBookmark);
    }
    
    /**
     * Tapping a row highlights it and makes that bookmark current right away. onStop later reports
     * the change if the name differs from the one noted at creation.
     */
    private AdapterView.OnItemClickListener clickListItem = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
	     	setLessonListSelection(index);
	     	BookmarkData bookmarkData = (BookmarkData) arrayBookmark.get(index);
	    	XYWordUtilities.setCurBookmarkName(saveActivity, bookmarkData.get_sName());
		}
	};
	
}
