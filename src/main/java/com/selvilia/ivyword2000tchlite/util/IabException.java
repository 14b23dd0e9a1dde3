package com.selvilia.ivyword2000tchlite.util;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception {
	/**
	 * Never null when built through these constructors, because the (IabResult, Exception)
	 * constructor calls r.getMessage() first and would throw.
	 */
	IabResult mResult;

	public IabException(IabResult r) {
		this(r, null);
	}
	/**
	 * Wraps the code and message in a new IabResult, and the cause stays null.
	 */
	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}
	public IabException(IabResult r, Exception cause) {
		super(r.getMessage(), cause);
		mResult = r;
	}
	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	/** Returns the IAB result (error) that this exception signals.  */
	public IabResult getResult() { return mResult; }
}
