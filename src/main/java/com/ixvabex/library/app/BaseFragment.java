/*
 * Fragment counterpart of the BaseActivity helpers. Views are looked up inside the root view
 * passed in, and resources and the package name come from getActivity(), so these methods only
 * work while the fragment is attached.
 */
package com.ixvabex.library.app;

import android.support.v4.app.Fragment;
import android.view.View;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment {

	protected void bindOnClick(View view, int[] ids, View.OnClickListener l) {
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(l);
		}
	}

	/**
	 * The same rule applies as in the activity: a View-typed field gets the view whose id name
	 * matches the field name, searched under view. The method returns null on any exception.
	 */
	protected <T> T findViewHolder(View view, Class<T> clz) {
		T holder = null;
		try {
			String pkgName = getActivity().getPackageName();
			holder = clz.newInstance();
			Field[] fs = clz.getDeclaredFields();
			for (Field field : fs) {
				boolean isView = android.view.View.class.isAssignableFrom(field.getType());
				if (isView) {
					int viewId = getActivity().getResources().getIdentifier(field.getName(), "id", pkgName);
					field.setAccessible(true);
					field.set(holder, view.findViewById(viewId));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			holder = null;
		}
		return holder;
	}

	protected void loadChildFragment(int containerResId, Fragment f) {
		// Nests the fragment inside this one through the child manager.
		getChildFragmentManager().beginTransaction().replace(containerResId, f).commit();
	}
}
