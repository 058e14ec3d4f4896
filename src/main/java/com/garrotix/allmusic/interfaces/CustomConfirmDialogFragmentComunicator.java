/*
 * Declares a pair of no-argument callbacks, one positive, one negative.
 */
package com.garrotix.allmusic.interfaces;

public interface CustomConfirmDialogFragmentComunicator {
	public void positiveCallback();
	public void negativeCallback();
}
