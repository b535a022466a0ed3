/*
 * Handles taps in a DropDownPopMenu list by storing the index, passing the entry on and closing
 * the popup.
 */
package com.ixvabex.library.widget;

import android.view.View;
import android.widget.AdapterView;

class MenuItemClickListener implements AdapterView.OnItemClickListener {

	final DropDownPopMenu menu;

	MenuItemClickListener(DropDownPopMenu dropDownPopMenu) {
		this.menu = dropDownPopMenu;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// XListView puts its pull header at position 0, so tapped position 1 is entry 0.
		menu.currentIndex = (position - 1);
		if (menu.itemClickListener != null) {
			menu.itemClickListener.onItemClick(position - 1, menu.adapter.getItem(position - 1));
		} else {
			menu.textView.setText(menu.adapter.getItem(position - 1));
			menu.fragment.request();
		}
		menu.popupWindow.dismiss();
	}
}
