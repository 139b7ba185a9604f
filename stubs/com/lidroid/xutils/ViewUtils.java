// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers: only the members the app uses.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;
import com.lidroid.xutils.view.annotation.event.OnTouch;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills the @ViewInject fields and binds the @OnClick/@OnItemClick/@OnItemLongClick/@OnTouch
 * methods declared on the target's own class, by reflection (private members too).
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /** Sets the @ContentView layout (if any), then injects from the activity's views. */
    public static void inject(Activity activity) {
        ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        inject(activity, activity.getWindow().getDecorView());
    }

    /** Injects into a fragment or custom view, finding the views under root. */
    public static void inject(final Object target, View root) {
        for (Field field : target.getClass().getDeclaredFields()) {
            ViewInject viewInject = field.getAnnotation(ViewInject.class);
            if (viewInject == null) continue;
            View view = root.findViewById(viewInject.value());
            if (view == null) continue;
            try {
                field.setAccessible(true);
                field.set(target, view);
            } catch (Throwable e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
        for (final Method method : target.getClass().getDeclaredMethods()) {
            method.setAccessible(true);
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick != null) {
                for (View view : views(root, onClick.value())) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            call(method, target, v);
                        }
                    });
                }
            }
            OnTouch onTouch = method.getAnnotation(OnTouch.class);
            if (onTouch != null) {
                for (View view : views(root, onTouch.value())) {
                    view.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return (Boolean) call(method, target, v, event);
                        }
                    });
                }
            }
            OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
            if (onItemClick != null) {
                for (View view : views(root, onItemClick.value())) {
                    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            call(method, target, parent, v, position, id);
                        }
                    });
                }
            }
            OnItemLongClick onItemLongClick = method.getAnnotation(OnItemLongClick.class);
            if (onItemLongClick != null) {
                for (View view : views(root, onItemLongClick.value())) {
                    ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                            return (Boolean) call(method, target, parent, v, position, id);
                        }
                    });
                }
            }
        }
    }

    /** The views found under root for the ids; missing ids are skipped. */
    private static List<View> views(View root, int[] ids) {
        List<View> list = new ArrayList<View>();
        for (int id : ids) {
            View view = root.findViewById(id);
            if (view != null) list.add(view);
        }
        return list;
    }

    private static Object call(Method method, Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
