/*
 * Stand-in for the in-app billing helper (the store's billing service is not rebuilt here).
 * It always answers unpaid: every purchase and restore fails with an IabResult whose message
 * the user sees. Only a test's own call to setAnswerPaidForTest makes it answer paid.
 */
package com.selvilia.ivyword2000tchlite.util;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private static boolean sAnswerPaid = false;

    /** For tests only: makes every later purchase and restore succeed. */
    public static void setAnswerPaidForTest(boolean bPaid) {
        sAnswerPaid = bPaid;
    }

    public void purchase(String sSku) throws IabException {
        if (!sAnswerPaid)
            throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "In-app billing is not available, nothing was bought.");
    }

    public void restore(String sSku) throws IabException {
        if (!sAnswerPaid)
            throw new IabException(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "No purchase to restore was found.");
    }
}
