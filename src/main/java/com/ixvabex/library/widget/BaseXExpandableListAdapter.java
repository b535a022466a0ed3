/*
 * Serves as a base for expandable-list adapters and binds holder View fields by matching field
 * names to resource id names, as BaseListAdapter does. It reuses BaseListAdapter.newHolder to
 * create each holder. findViewHolder inflates a layout only when no view is recycled and stores
 * the holder in the view tag. It also records the view as groupView or childView, depending on
 * isGroup. Subclasses supply the counts and views, and the remaining methods return fixed
 * defaults.
 */
package com.ixvabex.library.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseExpandableListAdapter;

import java.lang.reflect.Field;

public abstract class BaseXExpandableListAdapter extends BaseExpandableListAdapter {

    // 存放context
    private Context context;
    // 获取 listitem
    private LayoutInflater inflater;

    protected View groupView;
    protected View childView;

    public BaseXExpandableListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    private <T> T bindViews(View view, Class<T> holderType) {
        T holder = null;
        try {
            String packageName = context.getPackageName();
            // An inner holder declared in this adapter's subclass receives the adapter; otherwise
            // it receives the context.
            holder = BaseListAdapter.newHolder(holderType, this, context);
            for (Field field : holderType.getDeclaredFields()) {
                if (!View.class.isAssignableFrom(field.getType()))
                    continue;
                int id = context.getResources().getIdentifier(field.getName(), "id", packageName);
                field.setAccessible(true);
                field.set(holder, view.findViewById(id));
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder = null;
        }
        return holder;
    }

    protected <T> T findViewHolder(View view, int layoutId, Class<T> holderType, boolean isGroup) {
        T holder;
        if (view == null) {
            view = inflater.inflate(layoutId, null);
            holder = bindViews(view, holderType);
            view.setTag(holder);
        } else {
            holder = (T) view.getTag();
        }
        // Only the field for the requested kind changes, so groupView and childView each hold the
        // latest view of their kind.
        if (isGroup) {
            groupView = view;
        } else {
            childView = view;
        }
        return holder;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The getters return null and the ids are 0 until a subclass overrides them; because
        // hasStableIds returns false, the list does not rely on these ids.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * 获取当前group Object
     */
    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    /**
     * 获取当前group id
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    /**
     * group和child的id是否稳定（唯一）
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * 是否可选
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
