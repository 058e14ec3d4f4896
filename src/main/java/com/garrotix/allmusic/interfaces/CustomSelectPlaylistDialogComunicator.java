/*
 * Declares an empty interface, with no methods to implement.
 */
package com.garrotix.allmusic.interfaces;

public interface CustomSelectPlaylistDialogComunicator {
}
