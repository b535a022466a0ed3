/*
 * Adapts a list of items to a ListView, showing one placeholder row while the list exists but is
 * empty, and builds row holders by reflection. A subclass draws data rows in getListView, usually
 * through findViewHolder. findViewHolder inflates a layout once per row view, fills the holder's
 * View fields by matching each field name to a resource id name, and keeps the holder in the
 * view's tag. getView sends rows to the empty view or to getListView. Every item change ends in
 * notifyDataSetChanged.
 */
package com.ixvabex.library.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvabex.library.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected View rowView;

    private TextView emptyView;
    private LayoutInflater inflater;
    /**
     * Null until addItem or setItems runs; null means zero rows, while an empty list means one
     * placeholder row.
     */
    private List<T> items;

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Creates a holder through its no-arg constructor, a private one too. A holder declared as an
     * inner (non-static) class gets its outer instance: the adapter or its context, whichever is
     * one.
     */
    static <H> H newHolder(Class<H> holderClass, Object adapter, Context context) throws ReflectiveOperationException {
        Class<?> outer = holderClass.getDeclaringClass();
        // Only a non-static member class takes its outer instance as a hidden first constructor
        // parameter; a static nested or top-level holder uses the plain no-arg constructor.
        boolean inner = holderClass.isMemberClass() && !Modifier.isStatic(holderClass.getModifiers());
        Constructor<H> constructor = inner ? holderClass.getDeclaredConstructor(outer) : holderClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        // A holder declared inside an adapter subclass gets this adapter; one declared in, say, an
        // Activity gets the context, which must then be that Activity or newInstance throws
        // IllegalArgumentException.
        return inner ? constructor.newInstance(outer.isInstance(adapter) ? adapter : context) : constructor.newInstance();
    }

    /**
     * Fills each View-typed field of a new holder with the view whose id name equals the field
     * name. The holder is made by newHolder; any failure returns null.
     */
    private <T> T bindViews(View view, Class<T> holderClass) {
        T holder = null;
        try {
            String packageName = context.getPackageName();
            holder = newHolder(holderClass, this, context);
            // Only fields declared in the holder class itself are seen, not inherited ones.
            Field[] fields = holderClass.getDeclaredFields();
            for (Field field : fields) {
                if (!View.class.isAssignableFrom(field.getType()))
                    continue;
                int id = context.getResources().getIdentifier(field.getName(), "id", packageName);
                field.setAccessible(true);
                field.set(holder, view.findViewById(id));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing constructor, yields a null holder, which
            // findViewHolder still stores as the tag.
            holder = null;
        }

        return holder;
    }

    public void addItem(T t) {
        if (items == null) {
            items = new ArrayList<T>();
        }
        items.add(t);
        notifyDataSetChanged();
    }

    protected View defaultEmptyView(String msg) {
        TextView tv = new TextView(context);
        tv.setPadding(0, 30, 0, 0);
        tv.setGravity(Gravity.CENTER);
        tv.setText(msg);
        return tv;
    }

    /**
     * 生成实体类
     *
     * @param view       listitem在list中的布局实例
     * @param layoutId   listitem的布局文件 R.layout.listitem
     * @param holderType listitem在list中的布局实例 -> class
     */
    protected <T> T findViewHolder(View view, int layoutId, Class<T> holderType) {
        T holder;
        if (view == null) {
            view = inflate(layoutId, null);
            holder = bindViews(view, holderType);
            view.setTag(holder);
        } else {
            // A recycled view reuses the holder bound when it was first inflated, so bindViews
            // runs once per row view.
            holder = (T) view.getTag();
        }
        rowView = view;
        return holder;
    }

    /**
     * 获取列表项长度
     */
    @Override
    public int getCount() {
        // A null list gives 0 rows and an empty list gives 1 row for the empty view; for example,
        // setItems(emptyList, false) leaves a count of 1.
        return items == null ? 0 : (items.size() == 0 ? 1 : items.size());
    }

    /**
     * 初始化空布局
     */
    public View getEmptyView() {
        if (emptyView == null) {
            emptyView = new TextView(context);
        }
        return emptyView;
    }

    /**
     * 取出具体数据项
     */
    @Override
    public T getItem(int position) {
        return (items == null || items.size() == 0) ? null : items.get(position);
    }

    /**
     * 获取当前项的id 还未处理
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    public List<T> getItems() {
        return items;
    }

    public abstract View getListView(int position, View view, ViewGroup parent);

    /**
     * 根据数据适配全部内容
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rv = null;
        if (items.size() == 0) {
            rv = getEmptyView();
            rv.setTag(R.id.tag_empty, "empty");
        } else {
            // A recycled placeholder would otherwise reach getListView as a reusable row, so it is
            // dropped and the subclass inflates a fresh row.
            if (view != null
                    && "empty".equals(view.getTag(R.id.tag_empty)))
                view = null;
            rv = getListView(position, view, parent);
        }
        return rv;
    }

    protected View inflate(int layoutResID, ViewGroup root) {
        return inflater.inflate(layoutResID, root);
    }

    /**
     * 判断列表是空 空列表仍然显示一行
     */
    @Override
    public boolean isEmpty() {
        return items == null || items.size() == 0;
    }

    /**
     * 判断是否是空列表
     */
    @Override
    public boolean isEnabled(int position) {
        // Keeps the placeholder row from being clicked.
        return items != null && items.size() > 0;
    }

    /**
     * 修改列表
     */
    public void modify(int position, T t) {
        // A position past the end is ignored without notifying.
        if (items != null && items.size() - 1 >= position) {
            items.remove(position);
            items.add(position, t);
            notifyDataSetChanged();
        }
    }

    /**
     * 删除列表
     */
    public void remove(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    /**
     * 设置列表项 是否添加到原列表之后
     */
    public void setItems(List<T> list, boolean append) {
        if (!append || items == null) {
            items = new ArrayList<T>();
        }
        // A null or empty input still leaves a non-null empty list, so the adapter then shows the
        // placeholder row.
        if (list != null && list.size() > 0) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }
}
