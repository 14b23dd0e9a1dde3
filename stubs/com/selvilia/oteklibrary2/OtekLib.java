/*
 * Stand-in for the maker's helper library com.selvilia.oteklibrary2, which no registry serves.
 * Only the members the app calls, each doing its work from its arguments.
 */
package com.selvilia.oteklibrary2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class OtekLib {
    private final Context mContext;

    public OtekLib(Context context) {
        mContext = context;
    }

    /** Splits on the literal separator (no regular expression); empty parts are kept. */
    public static String[] OtekStringSplit(String sInput, String sSeparator) {
        ArrayList<String> parts = new ArrayList<String>();
        int start = 0;
        int pos;
        while ((pos = sInput.indexOf(sSeparator, start)) >= 0) {
            parts.add(sInput.substring(start, pos));
            start = pos + sSeparator.length();
        }
        parts.add(sInput.substring(start));
        return parts.toArray(new String[0]);
    }

    public static int convDpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int convPxToDp(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** The screen's width and height in dp. */
    public static Point getScreenSizeInDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(Math.round(metrics.widthPixels / metrics.density),
                Math.round(metrics.heightPixels / metrics.density));
    }

    /** The whole text of a file in the app's assets, or "" when it can't be read. */
    public static String getTextFromFileInResource(String sFileName, Context context) {
        try {
            InputStream in = context.getAssets().open(sFileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /** A drawable resource's bitmap scaled to the given size in dp. */
    public Drawable getTailoredDrawable(Context context, int iResId, int iWidthInDp, int iHeightInDp, float fMaxScale) {
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), iResId);
        int width = Math.max(1, convDpToPx(context, iWidthInDp));
        int height = Math.max(1, convDpToPx(context, iHeightInDp));
        return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(source, width, height, true));
    }

    /** A drawable resource's intrinsic size in dp. */
    public Point getImageSize(Context context, int iResId) {
        Drawable drawable = getDrawable(context, iResId);
        return new Point(convPxToDp(context, drawable.getIntrinsicWidth()), convPxToDp(context, drawable.getIntrinsicHeight()));
    }

    /** The drawable scaled by fScale in both directions. */
    public Drawable scaleImage(Drawable image, float fScale) {
        if (!(image instanceof BitmapDrawable))
            return image;
        Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
        int width = Math.max(1, Math.round(bitmap.getWidth() * fScale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * fScale));
        return new BitmapDrawable(mContext.getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true));
    }

    /** Decoding options that subsample by iSampleSize. */
    public BitmapFactory.Options getBitmapOptions(int iSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = iSampleSize;
        return options;
    }

    public Drawable getDrawable(Context context, int iResId) {
        return context.getResources().getDrawable(iResId, context.getTheme());
    }

    public String CreateHtmlHead(Context context, int iWidth, int iHeight, int iFontSize, int iLeftMargin,
                                 int iRightMargin, int iTopMargin, String sTemplate, String sCSSPrefix, String sBackground) {
        return CreateHtmlHead(context, iWidth, iHeight, iFontSize, iLeftMargin, iRightMargin, iTopMargin, 0,
                sTemplate, sCSSPrefix, sBackground, "");
    }

    /**
     * Fills a page head template: margins, size, background and the style name, which is the
     * prefix followed by the font size (0, 1 or 2); sExtra is added at the end of the head.
     */
    public String CreateHtmlHead(Context context, int iWidth, int iHeight, int iFontSize, int iLeftMargin,
                                 int iRightMargin, int iTopMargin, int iBottomMargin, String sTemplate,
                                 String sCSSPrefix, String sBackground, String sExtra) {
        int iSize = (iFontSize == 1 || iFontSize == 2) ? iFontSize : 0;
        return getTextFromFileInResource(sTemplate, context)
                .replace("%leftmargin", String.valueOf(iLeftMargin))
                .replace("%rightmargin", String.valueOf(iRightMargin))
                .replace("%topmargin", String.valueOf(iTopMargin))
                .replace("%bottommargin", String.valueOf(iBottomMargin))
                .replace("%width", String.valueOf(iWidth))
                .replace("%height", String.valueOf(iHeight))
                .replace("%background", sBackground)
                .replace("%css", sCSSPrefix + iSize)
                .replace("%extra", sExtra);
    }

    /**
     * Removes each text that starts with sBegin and ends with sEnd; with bKeepMarks the marks
     * themselves stay.
     */
    public String removeTextWithingMarks(String sInput, String sBegin, String sEnd, boolean bKeepMarks) {
        StringBuilder out = new StringBuilder();
        int pos = 0;
        while (true) {
            int begin = sInput.indexOf(sBegin, pos);
            int end = begin < 0 ? -1 : sInput.indexOf(sEnd, begin + sBegin.length());
            if (end < 0) {
                out.append(sInput.substring(pos));
                break;
            }
            out.append(sInput, pos, begin);
            if (bKeepMarks)
                out.append(sBegin).append(sEnd);
            pos = end + sEnd.length();
        }
        return out.toString();
    }

    /** 1 for traditional Chinese, 3 for simplified Chinese, 2 for any other language. */
    public int getDisplayLanguage() {
        Locale locale = mContext.getResources().getConfiguration().getLocales().get(0);
        if (!"zh".equals(locale.getLanguage()))
            return 2;
        String country = locale.getCountry();
        return ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) ? 1 : 3;
    }

    /** Opens the store page of the package; nothing is bought here. */
    public void purchaseFullVersion(Context context, String sPackageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + sPackageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // No store app on this device.
        }
    }
}
