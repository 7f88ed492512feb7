/*
 * A fragment whose view is only the inflated video_fragment layout; inflate is told not to attach
 * it, because the fragment host adds the view.
 */
package in.dorberia.instantinventory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class VideoFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.video_fragment, container, false);
	}
}
