/*
 * Pages through a list of pictures passed in the "pics" extra, starting at the "index" extra, and
 * keeps a position/total title in the toolbar. Pages reuse a fixed pool of four ImageViews,
 * choosing the slot by position modulo four.
 */
package com.nortevio.quick_ui.picture;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevio.quick_ui.R;
import com.nortevio.quick_ui.core.ToolbarUtils;
import com.nortevio.quick_ui.util.Picture;
import com.ixvabex.library.app.BaseActivity;
import com.ixvabex.library.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends BaseActivity {

    private ViewPager pager;

    private int index, count;

    private List<Picture> items;

    private PicPagerAdapter adapter;


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pic_activity_preview);
        index = getIntent().getIntExtra("index", 0);
        items = getIntent().getParcelableArrayListExtra("pics");
        count = items.size();
        // The title is one-based: index 0 of 5 pictures reads 1/5, and onPageSelected rewrites it
        // the same way.
        ToolbarUtils.initToolbar(this, index + 1 + "/" + count);
        pager = (ViewPager) findViewById(R.id.viewPager);
        adapter = new PicPagerAdapter(this);
        pager.setAdapter(adapter);
        // Jumps to the requested page with a scroll animation.
        pager.setCurrentItem(index, true);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                TextView textView = (TextView) findViewById(R.id.toolbar_title);
                textView.setText(position + 1 + "/" + count);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    class PicPagerAdapter extends PagerAdapter {

        // a small pool of image views reused by position
        private List<View> views = new ArrayList<View>(4);

        public PicPagerAdapter(Context ctx) {
            for (int i = 0; i < 4; i++) {
                ImageView image = new ImageView(ctx);
                views.add(image);
            }
        }

        @Override
        public int getCount() {
            // Reports zero pages when no list was passed.
            return items == null ? 0 : items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The slot is position % 4. By default the pager keeps the current page plus one on
            // each side, so live positions such as 3, 4 and 5 use slots 3, 0 and 1 and never
            // collide.
            ImageView view = (ImageView) views.get(position % 4);
            Picture p = items.get(position);
            if (p.isLocal) {
                // Same loader split as ImgAddWidget: isLocal selects loadLocal over load.
                ImageUtils.loadLocal(PreviewActivity.this, p.path, view);
            } else {
                ImageUtils.load(PreviewActivity.this, p.path, view);
            }
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Recomputes the pooled view from position instead of using object; both refer to the
            // same view, because instantiateItem returned that slot.
            View view = views.get(position % 4);
            container.removeView(view);

        }
    }
}
