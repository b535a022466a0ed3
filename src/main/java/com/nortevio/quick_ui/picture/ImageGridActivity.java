/*
 * Lets the user pick up to a given number of images from the device's media store, grouped by
 * bucket, and returns them as Picture objects. onCreate reads the limit from the "count" extra;
 * initAlbums then loads the bucket list on a worker thread, and a Handler on the main thread shows
 * the first bucket's images in the grid. Tapping a grid cell toggles its path in selectedImages,
 * and setDone refreshes the menu title and the preview button after each change. The folder label
 * opens AlbumDialog to switch buckets, and the done menu item returns the selection under "pics".
 */
package com.nortevio.quick_ui.picture;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevio.quick_ui.R;
import com.nortevio.quick_ui.core.ToolbarUtils;
import com.nortevio.quick_ui.util.Picture;
import com.ixvabex.library.app.BaseActivity;
import com.ixvabex.library.utils.ImageUtils;
import com.ixvabex.library.utils.Utils;
import com.ixvabex.library.widget.BaseListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统相册图片选择界面
 */
public class ImageGridActivity extends BaseActivity implements View.OnClickListener {

    private GridView gridView;

    private TextView preview, folder;

    /**
     * count is the number of selected paths and total is the most that may be selected; every
     * toggle in ImgAdapter keeps count equal to selectedImages.size().
     */
    private int count = 0, total;

    /**
     * Text for the done menu item; setDone rebuilds it and onPrepareOptionsMenu applies it.
     */
    private String title = "";

    /**
     * Filled by the loader thread: null when the query threw, empty when no image qualified.
     */
    private List<Album> folders;

    private ContentResolver resolver;

    private AlbumDialog albumDialog;

    private ArrayList<String> selectedImages = new ArrayList<String>();

    private ImgAdapter adapter;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pic_activity_grid);
        ToolbarUtils.initToolbar(this, "选择照片");
        // Defaults to one selectable image when the caller passes no limit.
        total = getIntent().getIntExtra("count", 1);
        resolver = getContentResolver();
        preview = (TextView) findViewById(R.id.preview);
        preview.setOnClickListener(this);
        // Must run after preview is found, since setDone changes its visibility. With nothing
        // selected yet, the title reads, for example, 完成(0/3) and preview is hidden.
        setDone();
        gridView = (GridView) findViewById(R.id.gridView);
        adapter = new ImgAdapter(this);
        gridView.setAdapter(adapter);
        initAlbums();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.choose_picture, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Returns the selection to the starting activity; ImgAddWidget reads the "pics" extra for
        // request code 2.
        if (itemId == R.id.done) {
            Intent i = new Intent();
            i.putParcelableArrayListExtra("pics", convert());
            setResult(RESULT_OK, i);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem done = menu.findItem(R.id.done);
        // Runs again after each supportInvalidateOptionsMenu, so the title follows the selection
        // count.
        done.setTitle(title);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.folder) {
            // Switching bucket replaces the grid items but keeps selectedImages, so picks from
            // several buckets add up toward total.
            albumDialog.show(folders, new AlbumDialog.OnAlbumSelectListener() {
                @Override
                public void onAlbumSelected(Album album) {
                    folder.setText(album.name);
                    adapter.setItems(getAlbumImgs(album.name), false);
                }
            });

        } else if (viewId == R.id.preview) {
            Intent i = new Intent(this, PreviewActivity.class);
            // Preview always opens on the first selected image.
            i.putExtra("index", 0);
            i.putParcelableArrayListExtra("pics", convert());
            startActivity(i);
        }
    }

    private void initAlbums() {
        folder = (TextView) findViewById(R.id.folder);
        folder.setOnClickListener(this);
        albumDialog = new AlbumDialog(this);
        // Created on the main thread, so handleMessage runs there and may touch the views even
        // though the query ran on another thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A null list means getAlbums caught an exception. Both the null and the empty
                // case end here with a toast and an empty grid.
                if (folders == null || folders.isEmpty()) {
                    Utils.showToast(ImageGridActivity.this, "在您手机上没找到照片！");
                    return;
                }
                Album a = folders.get(0);
                folder.setText(a.name);
                // The first bucket's images are queried here, on the main thread.
                adapter.setItems(getAlbumImgs(a.name), false);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getAlbums runs a content query, which is kept off the main thread. folders is
                // written here and read only after the message arrives.
                folders = getAlbums();
                Message msg = new Message();
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Wraps each selected path in a Picture constructed with true, in selection order, for both
     * the done result and the preview.
     */
    private ArrayList<Picture> convert() {
        ArrayList<Picture> list = new ArrayList<Picture>();
        for (String s : selectedImages) {
            Picture p = new Picture(s, true);
            list.add(p);
        }
        return list;
    }


    private void setDone() {
        // For example, 2 of 5 selected gives 完成(2/5); the preview button shows only while
        // something is selected.
        title = "完成(" + count + "/" + total + ")";
        supportInvalidateOptionsMenu();
        preview.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }




    /**
     * 图片集adapter
     *
     */
    class ImgAdapter extends BaseListAdapter<String> {

        /**
         * One square layout is shared by every cell, one third of the screen width wide; for
         * example, 1080 px gives 360 by 360.
         */
        private FrameLayout.LayoutParams params;

        public ImgAdapter(Context context) {
            super(context);
            int w = Utils.getScreenW(context) / 3;
            params = new FrameLayout.LayoutParams(w, w);
        }

        @Override
        public View getListView(int i, View view, ViewGroup viewGroup) {

            Holder h;
            if (view == null) {
                view = inflate(R.layout.pic_row_grid, null);
                h = new Holder();
                h.check = (ImageView) view.findViewById(R.id.check);
                h.img = (ImageView) view.findViewById(R.id.img);
                h.img.setLayoutParams(params);
                view.setTag(h);
            } else {
                h = (Holder) view.getTag();
            }

            final String path = getItem(i);
            ImageUtils.loadLocal(context, path, h.img);

            // The overlay and the check mark are set in both directions, because a recycled cell
            // may still show the state of the path it held before.
            if (selectedImages.contains(path)) {
                h.img.setColorFilter(Color.parseColor("#77000000"));
                h.check.setVisibility(View.VISIBLE);
            } else {
                h.img.setColorFilter(null);
                h.check.setVisibility(View.GONE);
            }

            final Holder holder = h;
            // A new listener is bound on every bind, so it captures this cell's current path and
            // holder.
            h.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deselecting is always allowed; selecting works only while count is below
                    // total. With total 3 and three images picked, a fourth tap does nothing.
                    if (selectedImages.contains(path)) {
                        selectedImages.remove(path);
                        count--;
                        holder.img.setColorFilter(null);
                        holder. check.setVisibility(View.GONE);
                        setDone();
                    } else if (count < total) {
                        selectedImages.add(path);
                        count++;
                        // #77000000 is black at alpha 0x77, which darkens the picked image.
                        holder.img.setColorFilter(Color.parseColor("#77000000"));
                        holder.check.setVisibility(View
                                .VISIBLE);
                        setDone();
                    }
                }
            });

            return view;
        }

        class Holder {

            ImageView img, check;

        }
    }



    /**
     * Builds one Album per bucket display name from every image row, skipping files under 10240
     * bytes. Rows are walked from last to first: moveToNext only checks that a row exists before
     * the cursor jumps to the end. The first qualifying row met for a name supplies the cover path
     * and later rows raise count, so albums keeps the order in which names are first met on that
     * backward walk. Any exception yields null, and the cursor is closed either way.
     */
    private List<Album> getAlbums() {
        List<Album> albums;
        Cursor cursor = null;
        try {
            albums = new ArrayList<Album>();
            final Map<String, Album> map = new HashMap<String, Album>();
            final String[] projection = new String[]{
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE,
            };

            cursor = resolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, null);

            if (cursor != null && cursor.moveToNext()) {
                cursor.moveToLast();
                do {
                    // Inside a do-while, continue jumps to the moveToPrevious condition, so
                    // skipped rows still move the cursor back.
                    long size = cursor.getInt(cursor.getColumnIndex(projection[2]));
                    if (size < 1024 * 10) {
                        continue;
                    }
                    String name = cursor.getString(cursor.getColumnIndex(projection[1]));
                    // Buckets are keyed by display name only, so two folders that share a name
                    // merge into one Album.
                    if (map.keySet().contains(name)) {
                        map.get(name).count++;
                    } else {
                        Album album = new Album(name, cursor.getString(cursor.getColumnIndex(projection[0])), 1);
                        map.put(name, album);
                        albums.add(album);
                    }
                } while (cursor.moveToPrevious());
            } else {
                albums = new ArrayList<Album>();
            }
        } catch (Exception e) {
            albums = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return albums;
    }

    /**
     * Lists the paths in one bucket, newest DATE_ADDED first, because the rows are sorted
     * ascending and read from the last one back. Only files over 10240 bytes are kept, and an
     * empty or null cursor gives an empty list.
     */
    private List<String> getAlbumImgs(String name) {
        Cursor cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.SIZE},
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?",
                new String[]{name}, MediaStore.Images.Media.DATE_ADDED);
        final List<String> photos;
        if (cursor != null && cursor.moveToNext()) {
            photos = new ArrayList<String>();
            cursor.moveToLast();
            do {
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                if (size <= 10240) {
                    continue;
                }
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                photos.add(path);
            } while (cursor.moveToPrevious());
        } else {
            photos = new ArrayList<String>();
        }
        if (cursor != null) {
            cursor.close();
        }
        return photos;
    }
}
