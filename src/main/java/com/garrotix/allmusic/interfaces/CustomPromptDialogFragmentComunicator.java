/*
 * Declares a single callback that receives a string of input text.
 */
package com.garrotix.allmusic.interfaces;

public interface CustomPromptDialogFragmentComunicator {
	public void getInputTextValue(String input);
}
