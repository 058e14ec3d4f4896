package com.garrotix.allmusic.fragments;

import android.support.v4.app.Fragment;

/**
 * Only created by SearchActivity.newInstance(); nothing calls a member of its own.
 */
public class ExploreStreamFragment extends Fragment {
}
