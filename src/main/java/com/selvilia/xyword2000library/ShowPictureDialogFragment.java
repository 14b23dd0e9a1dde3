/*
 * Shows one picture in a dialog with no title, scaled to fit the screen, and dismisses it on a
 * tap. The "Category" argument is either a storage path or the name of an image under the app's
 * images assets. showPicture decodes it, shrinks it if needed, and sizes both the ImageView and
 * the dialog window to it. A configuration change runs showPicture again. When the dialog stops,
 * any "Receiver" passed in the arguments gets result code 1 with an empty bundle.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.CourseStatisticsData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShowPictureDialogFragment extends DialogFragment {
	Activity saveActivity = null;
	String dialog_title;

	Button btnBack;
	ImageView imageView;
	TextView labelTitle;

	int iDisplayLanguage;
	float m_ViewWidth, m_ViewHeight;
	int m_webViewWidth, m_webViewHeight;
	CourseStatisticsData m_CourseStatistics;
	int m_iContentSource;
	/**
	 * Kept so onConfigurationChanged can redraw the same picture.
	 */
	String m_sCategoryID = "";
	ResultReceiver resultReceiver = null;
	
	public static ShowPictureDialogFragment newInstance() {
	    ShowPictureDialogFragment f = new ShowPictureDialogFragment();

	    return f;
	}
	
	public ShowPictureDialogFragment() {
	    // Empty constructor required for dialog fragment.
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.show_picture_dialog, container, false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		Bundle extra = getArguments();
		String sData = "";
		if(extra != null)
		{
			// The picture is drawn only when the arguments give a non-empty category.
			sData = extra.getString("Category");
			m_sCategoryID = sData;
			
	        if (extra.containsKey("Receiver")) {  
	            resultReceiver = (ResultReceiver)extra.getParcelable("Receiver");  
	        }
		}

		imageView = (ImageView)view.findViewById(R.id.imageView);
	    imageView.setOnClickListener(clickImageView);
	    
	    if(sData.length() > 0) {
	    	showPicture(sData);
	    }
	    
        return view;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        saveActivity = activity;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }
    
    @Override
    public void onStop()
    {
    	// Sent before super.onStop, on every stop while a receiver is set, so the caller learns
    	// the dialog has closed.
    	if(resultReceiver != null) {  
            Bundle resultData = new Bundle();  
            resultReceiver.send(1, resultData);  
    	} 
    	
        super.onStop();
    }    
	
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    }
    
	@Override
	public void onResume()
	{
		super.onResume();
		setDialogSize();		
	}    

	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig);
		showPicture(m_sCategoryID);
	}

	private View.OnClickListener clickImageView = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	getDialog().dismiss();
        }
    };
    
	private void showPicture(String sCategoryID) {
		// display image
		Point screenSize = null;
		
		screenSize = OtekLib.getScreenSizeInDp(saveActivity);
		// The area available in dp: screen width and height less the tab bar, each then reduced by
		// a 30dp margin.
		int iMargin = 30;
		
		int iScreenWidth = screenSize.x;
		
		int iScreenHeight = screenSize.y - XYWordUtilities.m_iTabHeightInDp;
		iScreenWidth -= iMargin;
		iScreenHeight -= iMargin;
		
		// The test is index > 0, so a name that starts with "files/" goes to the asset branch.
		OtekLib otekLibrary = new OtekLib(saveActivity);
		// a path containing "files/" is read from storage, anything else is an asset image name
		if(sCategoryID.indexOf("files/") > 0)
		{
			File file = new File(sCategoryID);
			if (file.exists()) {
				try {
					FileInputStream fis = new FileInputStream(file);					
					
					Bitmap bitmap = null;
					
					BitmapFactory.Options options = otekLibrary.getBitmapOptions(1);
					bitmap = BitmapFactory.decodeStream (fis, null, options);
					
					int iWidth = bitmap.getWidth();
					int iHeight = bitmap.getHeight();
					
					float fScaleX = 1.0F;
					float fScaleY = 1.0F;

					// The bitmap's pixel size is compared directly with the dp area. Taking the
					// larger ratio makes both sides fit: 1000x600 against 370x570 gives 2.70 and
					// 1.05, so 2.70 shrinks it to 370x222. Images already small enough keep their
					// size.
					fScaleX = (float)iWidth / iScreenWidth;
					fScaleY = (float)iHeight / iScreenHeight;
					float fScale = fScaleX;
					if(fScaleY > fScaleX) {
						fScale = fScaleY;
					}
					
					if(fScale > 1.0F) {
						iWidth = (int) ((float)iWidth / fScale);
						iHeight = (int) ((float)iHeight / fScale);
					}					
					
					float fDpi = saveActivity.getResources().getDisplayMetrics().density;
					
					ViewGroup.LayoutParams params = imageView.getLayoutParams();
				    // Converts to pixels with 10dp taken off, and keeps the aspect ratio; at
				    // density 2, 370x222 becomes 720 wide and 222*720/370 = 432 high.
				    params.width = (int) ((float)(iWidth - 10) * fDpi);	// minus the margin
				    params.height = iHeight * params.width / iWidth;
				    
				    imageView.setLayoutParams(params);
				    
			        imageView.setImageDrawable(new BitmapDrawable(saveActivity.getResources(), bitmap));

					// resize main window
			        Window window = getDialog().getWindow();
			        if(window != null) {
				        // iWidth * iHeight / iWidth reduces to iHeight, so the window is the
				        // scaled picture size in dp.
				        window.setLayout(OtekLib.convDpToPx(saveActivity, iWidth), OtekLib.convDpToPx(saveActivity, iWidth * iHeight / iWidth));
			            window.setGravity(Gravity.CENTER);
			        }					
				} catch (IOException e) {
					// leave the dialog unchanged when the image can't be read
				}
			}			
		}
		else
		{
			String sMediaName = sCategoryID;

			// The asset path is images/<name>.<extension>, with the extension taken from
			// XYWordUtilities.
			String strCurrentPath = String.format("%s.%s",sMediaName, XYWordUtilities.kImageFileNameExtension);			
			strCurrentPath = String.format("images/%s", strCurrentPath);
			try {
		        InputStream ims = saveActivity.getAssets().open(strCurrentPath);
		        
		        Bitmap bitmap = null;
				BitmapFactory.Options options = otekLibrary.getBitmapOptions(1);
		        
				bitmap = BitmapFactory.decodeStream (ims, null, options);
				
				int iWidth = bitmap.getWidth();
				int iHeight = bitmap.getHeight();
				
				float fScaleX = 1.0F;
				float fScaleY = 1.0F;

				fScaleX = (float)iWidth / iScreenWidth;
				fScaleY = (float)iHeight / iScreenHeight;
				float fScale = fScaleX;
				if(fScaleY > fScaleX) {
					fScale = fScaleY;
				}
				
				if(fScale > 1.0F) {
					iWidth = (int) ((float)iWidth / fScale);
					iHeight = (int) ((float)iHeight / fScale);
				}
				
				float fDpi = saveActivity.getResources().getDisplayMetrics().density;
				
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
			    params.width = (int) ((float)(iWidth - 10) * fDpi);	// minus the margin
			    params.height = iHeight * params.width / iWidth;
			    
			    imageView.setLayoutParams(params);
			    
		        imageView.setImageDrawable(new BitmapDrawable(saveActivity.getResources(), bitmap));

				// resize main window
		        Window window = getDialog().getWindow();
		        if(window != null) {
			        window.setLayout(OtekLib.convDpToPx(saveActivity, iWidth), OtekLib.convDpToPx(saveActivity, iWidth * iHeight / iWidth));
		            window.setGravity(Gravity.CENTER);
		        }
		        
			} catch (IOException e) {
				// leave the dialog unchanged when the image can't be read
			}
		}		
	}

	private void setDialogSize() {
	}

	private void setListeners() {
	}
}
