/*
 * Shows one walkthrough image, chosen by the "position" argument, inside the page layout.
 */
package nl.tortatia.android.fragments;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import nl.tortatia.android.R;

public class WalkthroughPageFragment extends Fragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_page_walkthrough, container, false);
		ImageView image = rootView.findViewById(R.id.walkthrough_img);
		// getArguments() must be set; without arguments this throws, and a missing "position" key
		// reads as 0.
		int position = getArguments().getInt("position");
		
		BitmapFactory.Options o = new BitmapFactory.Options();
		// With inScaled false, the bitmap is decoded at its stored pixel size instead of being
		// scaled for screen density.
		o.inScaled = false;
		
		// Positions 0 to 4 map to walkthrough_1 through walkthrough_5; for any other value no
		// bitmap is set.
		if (position == 0)
			image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.walkthrough_1, o));
		else if (position == 1)
			image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.walkthrough_2, o));
		else if (position == 2)
			image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.walkthrough_3, o));
		else if (position == 3)
			image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.walkthrough_4, o));
		else if (position == 4)
			image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.walkthrough_5, o));
		
		return rootView;
	}
}
