/*
 * Shows a list of photo buckets anchored to the bottom of the screen at two thirds of the screen
 * height, and reports the one the user taps. Callers pass the buckets and a listener to
 * show(items, l), which stores them before the dialog is displayed. onCreate then binds the stored
 * list to an AlbumAdapter. A row tap hands that Album to the listener and dismisses the dialog,
 * and each row shows the bucket's cover image, name and image count.
 */
package com.nortevio.quick_ui.picture;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevio.quick_ui.R;
import com.ixvabex.library.utils.ImageUtils;
import com.ixvabex.library.utils.Utils;
import com.ixvabex.library.widget.BaseListAdapter;
import com.ixvabex.library.widget.XListView;

import java.util.List;

/**
 * 相册专辑对话框
 */
public class AlbumDialog extends Dialog {

    /***
     * 选中图片集的回调
     */
    public interface OnAlbumSelectListener {

        /**
         * Called once per tap, before the dialog dismisses itself.
         */
        public void onAlbumSelected(Album album);
    }

    private Context context;

    private AlbumAdapter adapter;

    private List<Album> items;

    private OnAlbumSelectListener listener;

    public AlbumDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);
        // Height is the screen height times 2/3 in integer math; for example, 1920 px gives 1280
        // px.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getScreenH(context) * 2 / 3);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawableResource(R.color.white);
        XListView listView = (XListView) findViewById(R.id.listView);
        adapter = new AlbumAdapter(context);
        listView.setAdapter(adapter);
        listView.forbidRefresh();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list has a header row, so positions are shifted by one
                Album a = adapter.getItem(position - 1);
                listener.onAlbumSelected(a);
                dismiss();
            }
        });
        // Reads the items stored by show(items, l). onCreate runs on the first show, so that
        // method has to store them before it calls show().
        adapter.setItems(items, false);
    }

    /**
     * Stores the list and the listener first, because onCreate and the click handler both read
     * these fields.
     */
    public void show(List<Album> items, OnAlbumSelectListener l) {
        this.items = items;
        this.listener = l;
        show();
    }

    class AlbumAdapter extends BaseListAdapter<Album> {

        public AlbumAdapter(Context context) {
            super(context);
        }

        @Override
        public View getListView(int i, View view, ViewGroup viewGroup) {

            Holder h;
            // Inflates a row only when no recycled view is given; otherwise it reuses the Holder
            // kept in the view's tag, so findViewById runs once per row view.
            if (view == null) {
                view = inflate(R.layout.pic_row_album, null);
                h = new Holder();
                h.count = (TextView) view.findViewById(R.id.count);
                h.name = (TextView) view.findViewById(R.id.name);
                h.pic = (ImageView) view.findViewById(R.id.pic);
                view.setTag(h);
            } else {
                h = (Holder) view.getTag();
            }

            Album album = getItem(i);
            ImageUtils.loadLocal(context, album.firstImgPath, h.pic);
            h.name.setText(album.name);
            h.count.setText(album.count + " 张");
            return view;
        }

        class Holder {

            TextView name, count;

            ImageView pic;
        }
    }
}
