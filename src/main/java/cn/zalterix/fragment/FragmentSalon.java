/*
 * Supplies the fragment's screen by inflating a single layout resource; it holds no other state or
 * behavior.
 */
package cn.zalterix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zalterix.R;

/**
 * 车友会
 */
public class FragmentSalon extends Fragment {

    public FragmentSalon() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment host, which adds it to the
        // container itself.
        return inflater.inflate(R.layout.fragment_salon, container, false);
    }
}
