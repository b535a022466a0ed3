/*
 * Shows a four-column grid of pictures, each with a delete badge, plus a trailing add cell while
 * fewer than max are held. The add cell opens PhotoDialog for the remaining room. The camera or
 * picker result comes back to the hosting activity, which has to pass it to onActivityResult here;
 * that method appends the new pictures through add. Tapping a picture opens PreviewActivity on it,
 * and getImages hands out the live list.
 */
package com.nortevio.quick_ui.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nortevio.quick_ui.R;
import com.nortevio.quick_ui.core.OnComplateListener;
import com.nortevio.quick_ui.util.Picture;
import com.ixvabex.library.utils.ImageUtils;
import com.ixvabex.library.utils.Utils;
import com.ixvabex.library.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可增删的图片控件
 */
public class ImgAddWidget extends FrameLayout {

    private Context context;

    private NoScrollGridView gridView;

    /**
     * Stays 0 until init is called, so getCount shows no add cell before then.
     */
    private int max;

    /**
     * Shared by the adapter, delete, add and the preview intent; init may replace it with the
     * caller's own list.
     */
    private ArrayList<Picture> pics = new ArrayList<Picture>();

    private PhotoDialog photoDialog;

    // PhotoDialog puts the camera file's path in its tags.
    private OnComplateListener photoListener = new OnComplateListener() {
        @Override
        public void onComplate(int resultCode, int requestCode, Intent data) {
        }
    };

    private ImgAddAdapter adapter;

    /**
     * 拍照的存储路径
     */
    private String photoPath;


    /**
     * Builds the grid and the PhotoDialog; the grid stays empty until init sets max.
     */
    public ImgAddWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.autofit_gridview, this);
        gridView = (NoScrollGridView) findViewById(R.id.gridView);
        gridView.setNumColumns(4);
        adapter = new ImgAddAdapter(context);
        gridView.setAdapter(adapter);
        photoDialog = new PhotoDialog(context);
    }

    /**
     * 初始化操作
     *
     * @param max  最大图片数量
     * @param pics 图片的url 可以是本地path
     */
    public void init(int max, ArrayList<Picture> pics) {
        this.max = max;
        // The caller's list is kept as is, not copied, so edits made here show up in it and the
        // other way round.
        this.pics = pics;
        if (this.pics == null) {
            this.pics = new ArrayList<Picture>();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 添加图片
     */
    public void add(List<Picture> pics) {
        // Null or empty results, such as an empty selection returned under "pics", change nothing.
        if (pics == null || pics.isEmpty()) {
            return;
        }
        // Appends in order and redraws, which moves the add cell behind the new pictures or
        // removes it once max is reached.
        this.pics.addAll(pics);
        adapter.notifyDataSetChanged();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1 and 2 match the camera and picker launches in PhotoDialog; any other
        // code, or a result other than RESULT_OK, is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                List<Picture> pics = new ArrayList<Picture>();
                // Uses the file path chosen before the camera started; data is not read for this
                // request.
                photoPath = (String) photoListener.tags;
                pics.add(new Picture(photoPath, true));
                add(pics);
            } else if (requestCode == 2) {
                List<Picture> pics = data.getParcelableArrayListExtra("pics");
                add(pics);
            }
        }
    }

    /**
     * 获取图片地址
     */
    public List<Picture> getImages() {
        return pics;
    }

    /**
     * Removes by position and redraws, so later pictures shift down one index and the add cell
     * returns if room opens.
     */
    private void delete(int i) {
        pics.remove(i);
        adapter.notifyDataSetChanged();
    }

    class ImgAddAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private FrameLayout.LayoutParams params;

        public ImgAddAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            int w = Utils.getScreenW(context) / 3 - Utils.dp2px(context, 20);
            params = new FrameLayout.LayoutParams(w, w);
        }

        @Override
        public int getCount() {
            // Adds one slot for the add cell while below max; for example, max 3 with 2 pictures
            // gives 3 cells, the last being the add cell.
            return pics.size() < max ? pics.size() + 1 : pics.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup parent) {

            Holder h;
            if (view == null) {
                view = inflater.inflate(R.layout.pic_row_add, null);
                h = new Holder();
                h.delete = (ImageView) view.findViewById(R.id.delete);
                h.pic = (ImageView) view.findViewById(R.id.pic);
                view.setTag(h);
            } else {
                h = (Holder) view.getTag();
            }

            // A position equal to the picture count can only be the add cell, since getCount
            // appends it last.
            if (pics.size() == i) {
                ImageUtils.load(context, R.mipmap.row_add, h.pic);
                h.delete.setVisibility(View.GONE);
                // The add cell opens photoDialog for the room left. Setting the listener here also
                // replaces the preview listener of a recycled picture cell.
                h.pic.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        photoDialog.show(max - pics.size(), photoListener);
                    }
                });
            } else {
                Picture p = pics.get(i);
                // Local paths and remote URLs go through different loaders, chosen by the
                // picture's isLocal flag.
                if (p.isLocal) {
                    ImageUtils.loadLocal(context, p.path, h.pic);
                } else {
                    ImageUtils.load(context, p.path, h.pic);
                }
                // Captures this position i, which is why the listeners are bound again on every
                // getView call.
                h.pic.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PreviewActivity.class);
                        intent.putExtra("index", i);
                        intent.putParcelableArrayListExtra("pics", pics);
                        context.startActivity(intent);
                    }
                });
                h.delete.setVisibility(View.VISIBLE);
                h.delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delete(i);
                    }
                });
            }
            return view;
        }

        class Holder {

            ImageView pic, delete;
        }
    }


}
