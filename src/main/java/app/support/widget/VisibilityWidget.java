package app.support.widget;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A part of the conversation screen that can be shown or hidden; observers hear on the UI thread. */
public class VisibilityWidget {
    public boolean visible = true;
    public final List<WidgetObserver> observers = new CopyOnWriteArrayList<>();

    public void setVisible(boolean visible) {
        this.visible = visible;
        notifyChanged(this);
    }

    public void notifyChanged(Object widget) {
        Runnable notify = () -> {
            for (WidgetObserver observer : observers) {
                observer.onEvent(widget);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            new Handler(Looper.getMainLooper()).post(notify);
        }
    }
}
