/*
 * Shows a static screen: each onCreateView inflates the peilian layout without a parent and
 * returns it, with no other state.
 */
package com.gardebex.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardebex.app.R;

public class PeiLian extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.peilian, null);
		return view;
	}
}
