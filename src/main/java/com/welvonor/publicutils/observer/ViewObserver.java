/*
 * Adapts a View and a callback into a java.util.Observer. Each update from the Observable hands
 * the stored View to the callback and ignores the argument. checkEquality compares observers by
 * View.
 */
package com.welvonor.publicutils.observer;

import android.view.View;

import java.util.Observable;
import java.util.Observer;

public class ViewObserver implements Observer {
    private View v;
    private UpdateViewCallback callback;
    public interface UpdateViewCallback{
        void onDataChanged(View v);
    }
    public ViewObserver(View view, UpdateViewCallback cb) {
        this.v = view;
        this.callback = cb;
    }

    /**
     * {@link Observable#notifyObservers(Object)}中会调用到这里
     * @param observable {@link Observable}
     * @param o 参数
     */
    @Override
    public void update(Observable observable, Object o) {
        callback.onDataChanged(v);
    }

    /**
     * Compares the wrapped Views by reference only and ignores the callbacks, so two observers
     * wrapping one View count as equal.
     */
    public static boolean checkEquality(ViewObserver observer, ViewObserver other){
        return observer.v == other.v;
    }
}
