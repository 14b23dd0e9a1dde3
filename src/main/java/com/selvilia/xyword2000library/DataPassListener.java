/*
 * MainActivity implements this and acts on the command alone; fragments that implement it receive
 * REFRESH_VIEW from the activity.
 */
package com.selvilia.xyword2000library;

import android.os.Bundle;

/**
 * Passes a command between the host activity and its fragments: sender and receiver names, the
 * command, its value and optional extra data.
 */
public interface DataPassListener {
    void passData(String sSender, String sReceiver, String sCommand, String sValue, Bundle data);
}
