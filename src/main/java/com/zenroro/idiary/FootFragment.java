/*
 * Fragment that shows the above_view layout. It inflates without attaching to the container,
 * because the fragment manager adds the returned view.
 */
package com.zenroro.idiary;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FootFragment extends Fragment{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		  
		View root = inflater.inflate(R.layout.above_view, container,false);
		return root;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
}
