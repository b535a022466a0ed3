package com.ixvabex.library.app;

import android.view.View;
import android.widget.AdapterView;

class TextListItemClickListener implements AdapterView.OnItemClickListener {
    final TextListDialog dialog;
    final TextListDialog.TextListAdapter adapter;

    TextListItemClickListener(TextListDialog dialog, TextListDialog.TextListAdapter adapter) {
        this.dialog = dialog;
        this.adapter = adapter;
    }

	/**
	 * The callback gets the adapter index (XListView's header row shifts each list position by
	 * one) and its text before the dialog closes; the dialog closes on
	 * every click, with or without a listener.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (dialog.itemClickListener != null) {
            dialog.itemClickListener.onItemClick(position - 1, adapter.getItem(position - 1));
		}
		dialog.dismiss();
	}
	
}
