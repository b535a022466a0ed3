/*
 * Shows a list of strings in a popup below an anchor view and remembers the chosen index. The list
 * is an XListView with pull-to-refresh turned off, filled by the inner DropDownAdapter. On a tap,
 * MenuItemClickListener updates currentIndex and then either calls the supplied listener or, with
 * the title constructor, sets the title text and asks the fragment to reload. It then closes the
 * popup.
 */
package com.ixvabex.library.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvabex.library.R;
import com.ixvabex.library.app.BaseListFragment;
import com.ixvabex.library.utils.Utils;

import java.util.List;

/**
 * 下拉列表
 */
public class DropDownPopMenu {
	TextView textView;
	int currentIndex;
	DropDownAdapter adapter;
	PopupWindow popupWindow;
	BaseListFragment fragment;
	OnItemClickListener itemClickListener;

	public interface OnItemClickListener {
		void onItemClick(int index, String text);
	}

	public DropDownPopMenu(Context context, TextView tVTitle, BaseListFragment fragment, List<String> list) {
		this(context, list, null);
		textView = tVTitle;
		// currentIndex starts at 0, so the title shows the first entry and the list must not be
		// empty.
		textView.setText(list.get(currentIndex));
		this.fragment = fragment;
	}

	public DropDownPopMenu(Context context, List<String> list, OnItemClickListener listener) {
		itemClickListener = listener;
		XListView list_menu = (XListView) LayoutInflater.from(context).inflate(R.layout.listview, null);

		adapter = new DropDownAdapter(context);
		adapter.setItems(list, false);

		list_menu.forbidRefresh();//禁用下拉刷新
		list_menu.setBackgroundColor(Color.WHITE);
		list_menu.setAdapter(adapter);
		list_menu.setOnItemClickListener(new MenuItemClickListener(this));

		// Fewer than 8 entries wrap their content; 8 or more cap the popup at half of
		// Utils.getScreenH, for example 960 for 1920.
		int height = (list == null || list.size() < 8) ? ViewGroup.LayoutParams.WRAP_CONTENT : Utils.getScreenH
				(context) / 2;
		popupWindow = new PopupWindow(list_menu, ViewGroup.LayoutParams.MATCH_PARENT, height);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.xyz_shadow_bottom));
	}

	public int current() {
		return currentIndex;
	}

	public void show(View view) {
		popupWindow.showAsDropDown(view);
		// 是否获得焦点
		popupWindow.setFocusable(true);
		// 点击外部是否能够关闭
		popupWindow.setOutsideTouchable(true);
		// Applies the focus and outside-touch settings to the popup that is already showing.
		popupWindow.update();
	}

	/**
	 * 下拉列表适配器
	 */
	class DropDownAdapter extends BaseListAdapter<String> {
		// TextView四边的内边距
		private int padding;

		public DropDownAdapter(Context context) {
			super(context);
			padding = Utils.dp2px(context, 12);
		}

		@Override
		public View getListView(int position, View view, ViewGroup viewGroup) {
			TextView text = new TextView(context);
			text.setPadding(padding, padding, padding, padding);
			text.setText(getItem(position));
			return text;
		}
	}
}
