/*
 * Shows a list of strings in a dialog anchored at the bottom of the screen, at full width and a
 * height the caller chooses, and reports the tapped item through OnItemClickListener. The
 * constructor only stores its inputs and resolves the theme. onCreate then builds the adapter from
 * the stored list, so the list is read when the dialog is first created, not when it is
 * constructed. Taps are handled by TextListItemClickListener, which reads the adapter and the
 * itemClickListener field.
 */
package com.ixvabex.library.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvabex.library.R;
import com.ixvabex.library.utils.Utils;
import com.ixvabex.library.widget.BaseListAdapter;

import java.util.List;

public class TextListDialog extends Dialog {
    private Context context;
    private List<String> items;
    /**
     * Window height, passed to setLayout in onCreate: either pixels or a LayoutParams constant.
     */
    private int height;
    OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, String item);
    }

    public TextListDialog(Context context, final int height, List<String> items, OnItemClickListener itemClickListener) {
        super(context, resolveThemeId(context, 0));
        this.context = context;
        this.height = height;
        this.items = items;
        this.itemClickListener = itemClickListener;
    }

    /**
     * A zero style is replaced by the resource id of the current theme's dialogTheme; any non-zero
     * value is returned unchanged. The constructor always passes 0.
     */
    static int resolveThemeId(Context context, int defStyleAttr) {
        if (defStyleAttr == 0) {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.dialogTheme, outValue, true);
            defStyleAttr = outValue.resourceId;
        }
        return defStyleAttr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        getWindow().setGravity(Gravity.BOTTOM);

        ListView listView = (ListView) findViewById(R.id.listView);
        TextListAdapter adapter = new TextListAdapter(context);
        adapter.setItems(items, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new TextListItemClickListener(this, adapter));
    }

    class TextListAdapter extends BaseListAdapter<String> {
        private int padding;

        public TextListAdapter(Context context) {
            super(context);
            padding = Utils.dp2px(context, 12);
        }

        @Override
        public View getListView(int position, View convertView, ViewGroup parent) {
            // A new TextView is created on every call and convertView is ignored, so rows are
            // never reused.
            TextView textView = new TextView(context);
            textView.setPadding(padding, padding, padding, padding);
            textView.setText(getItem(position));
            return textView;
        }

    }

}
