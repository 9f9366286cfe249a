/*
 * Stand-in for xUtils 2, which can't be had here: a small working replacement with the members this app calls.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnTouch;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Annotation-driven view injection. For an Activity, {@link ContentView} sets the layout first. Then,
 * in the handler's class and its superclasses (up to the framework's), each {@link ViewInject} field
 * gets the view with its id, and each {@link OnClick} / {@link OnTouch} method becomes the listener of
 * the views with the ids it names. Ids that are not found are skipped.
 */
public class ViewUtils {

    private interface Finder {
        View find(int id);
    }

    private ViewUtils() {
    }

    public static void inject(final Activity activity) {
        for (Class<?> c = activity.getClass(); isOwn(c); c = c.getSuperclass()) {
            ContentView contentView = c.getAnnotation(ContentView.class);
            if (contentView != null) {
                activity.setContentView(contentView.value());
                break;
            }
        }
        injectObject(activity, new Finder() {
            @Override
            public View find(int id) {
                return activity.findViewById(id);
            }
        });
    }

    /** Injects into handler (a fragment or holder) the views found under view. */
    public static void inject(Object handler, final View view) {
        injectObject(handler, new Finder() {
            @Override
            public View find(int id) {
                return view.findViewById(id);
            }
        });
    }

    private static boolean isOwn(Class<?> c) {
        if (c == null || c == Object.class) {
            return false;
        }
        String name = c.getName();
        return !(name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.")
                || name.startsWith("com.actionbarsherlock."));
    }

    private static void injectObject(final Object handler, Finder finder) {
        for (Class<?> c = handler.getClass(); isOwn(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = finder.find(inject.value());
                if (view != null) {
                    try {
                        field.setAccessible(true);
                        field.set(handler, view);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick != null) {
                    method.setAccessible(true);
                    for (int id : onClick.value()) {
                        View view = finder.find(id);
                        if (view != null) {
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    call(method, handler, v, null);
                                }
                            });
                        }
                    }
                }
                OnTouch onTouch = method.getAnnotation(OnTouch.class);
                if (onTouch != null) {
                    method.setAccessible(true);
                    for (int id : onTouch.value()) {
                        View view = finder.find(id);
                        if (view != null) {
                            view.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    return Boolean.TRUE.equals(call(method, handler, v, event));
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /** Calls the method with as many of (view, event) as it takes; its own exceptions go on up. */
    private static Object call(Method method, Object handler, View view, MotionEvent event) {
        Object[] all = {view, event};
        Object[] args = new Object[method.getParameterTypes().length];
        System.arraycopy(all, 0, args, 0, Math.min(args.length, all.length));
        try {
            return method.invoke(handler, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
