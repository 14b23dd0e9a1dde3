/*
 * Copies the user database file between XYWordUtilities.m_sUserDBPath and the app's external data
 * folder. Backup copies userdata.db out. Restore copies it back only when a backup exists, then
 * sets the lessons' memorize status again. Each button shows a toast with the outcome.
 * saveActivity, set in onAttach, is the context for the backup path, the toasts and the status
 * update, so the buttons depend on the dialog being attached.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilia.oteklibrary2.FileLib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Backs up the user data (userdata.db) to a file with the extension
 * XYWordUtilities.m_sUserDataFileExt in the app's external data folder, and restores it from
 * there. The "title" argument is shown as the dialog's title.
 */
public class UserDataManageDialog extends DialogFragment {
    /**
     * Null until onAttach runs; getBackupFile, the toasts and the restore's status update all use
     * it.
     */
    Activity saveActivity = null;

    public static UserDataManageDialog newInstance() {
        return new UserDataManageDialog();
    }

    public UserDataManageDialog() {
        // Empty constructor required for dialog fragment.
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        saveActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.user_data_manage_dialog, container, false);

        Bundle args = getArguments();
        if (args != null)
            ((TextView) v.findViewById(R.id.labelTitle)).setText(args.getString("title", ""));

        ((Button) v.findViewById(R.id.btnBackup)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A failed copy shows UserDataFailKey instead of the backup-done message.
                showResult(copyFile(getUserDataFile(), getBackupFile()), R.string.UserDataBackupDoneKey);
            }
        });
        ((Button) v.findViewById(R.id.btnRestore)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The && short-circuits, so with no backup file nothing is copied and the failure
                // toast is shown.
                boolean bDone = getBackupFile().exists() && copyFile(getBackupFile(), getUserDataFile());
                if (bDone)
                    XYWordUtilities.setMemorizeStatusToSubGroup(saveActivity);
                showResult(bDone, R.string.UserDataRestoreDoneKey);
            }
        });
        ((Button) v.findViewById(R.id.btnBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }

    File getUserDataFile() {
        return new File(XYWordUtilities.m_sUserDBPath, "userdata.db");
    }

    File getBackupFile() {
        return new File(FileLib.getExternalDataFileDir(saveActivity), "userdata." + XYWordUtilities.m_sUserDataFileExt);
    }

    private void showResult(boolean bDone, int iDoneMessageId) {
        Toast.makeText(saveActivity, bDone ? iDoneMessageId : R.string.UserDataFailKey, Toast.LENGTH_SHORT).show();
    }

    /**
     * Overwrites the target with the whole source in 8 KB chunks. It returns true only after every
     * chunk is written and both streams are closed, and false on any IOException.
     */
    private static boolean copyFile(File source, File target) {
        try {
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at the end of the file, and the loop stops on any count of zero or
            // less.
            while ((length = in.read(buffer)) > 0)
                out.write(buffer, 0, length);
            out.close();
            in.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
