/*
 * Base list adapter that keeps its items in a LinkedList and calls notifyDataSetChanged after each
 * mutating method. Subclasses supply getView. The Context constructor also builds a
 * LayoutInflater, which stays null with the no-argument constructor. getDatas returns the live
 * list, so changes made through it are not announced.
 */
package com.welvonor.publicutils.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context baseContext;
    public LayoutInflater baseInflater;
    protected List<T> datas = new LinkedList<T>();

    public BaseListAdapter() {
    }

    public BaseListAdapter(Context context) {
        this.baseContext = context;
        this.baseInflater = LayoutInflater.from(baseContext);
    }

    public List<T> getDatas() {
        return datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions return null rather than throwing; for example, getItem(5) on
        // three items gives null.
        if (position < 0 || position >= datas.size())
            return null;
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }

    public void add(T data) {
        datas.add(data);
        notifyDataSetChanged();
    }

    public void add(T data, int index) {
        datas.add(index, data);
        notifyDataSetChanged();
    }

    public void setList(List<T> lists) {
        // A null list leaves the data and the views untouched, while an empty list clears them.
        if (null != lists) {
            datas.clear();
            datas.addAll(lists);
            notifyDataSetChanged();
        }
    }

    public void addList(List<T> lists) {
        if (null != lists) {
            datas.addAll(lists);
            notifyDataSetChanged();
        }
    }

    public void remove(T data) {
        // Removes the first element equal to data; the views are notified even when nothing
        // matched.
        datas.remove(data);
        notifyDataSetChanged();
    }

    /**
     * 删除指定位置的元素
     *
     * @param index
     */
    public void remove(int index) {
        // An index at or past the size is ignored, with no notification.
        if (index < datas.size()) {
            datas.remove(index);
            notifyDataSetChanged();
        }
    }

    /**
     * The parameter shadows the field, so the field is reached through this; notification happens
     * once, after all removals.
     */
    public void remove(List<T> datas) {
        for (T data : datas) {
            if (this.datas.contains(data)) {
                this.datas.remove(data);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Moves an item to the front, or inserts it there if absent; only the first equal copy is
     * removed.
     */
    public void top(T data) {
        if (data != null) {
            datas.remove(data);
            datas.add(0, data);
            notifyDataSetChanged();
        }
    }
    public void set(int index,T t){
        // A null item is ignored; the index must be in range for LinkedList.set.
        if (t != null) {
            datas.set(index,t);
            notifyDataSetChanged();
        }
    }



}
