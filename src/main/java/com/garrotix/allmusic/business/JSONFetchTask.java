package com.garrotix.allmusic.business;

/**
 * Only named by SearchActivity's jsonFetchTask field; nothing calls a member of it.
 */
public class JSONFetchTask {
}
