// Stands in for the AndBase library: the base of its (framework) fragments.
package com.ab.fragment;

import android.app.Fragment;

public class AbFragment extends Fragment {
}
