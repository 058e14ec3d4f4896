/*
 * Declares an empty class with no fields or methods.
 */
package com.garrotix.allmusic.interfaces;

public class PlayerActivityComunicator {
}
