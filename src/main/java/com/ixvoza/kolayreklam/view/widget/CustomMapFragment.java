/*
 * Wraps the map's own view in a frame layout so that every touch on the map reaches the wrapper
 * first. The wrapper calls the optional listener on press and move events, then passes each event
 * on unchanged, so the map still handles the gesture. With no listener set, touches pass through
 * without any call.
 */
package com.ixvoza.kolayreklam.view.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment that reports each touch on its view, so that a scrolling parent can let the map
 * take the gesture.
 */
public class CustomMapFragment extends SupportMapFragment {

    public interface OnTouchListener {
        public void onTouch();
    }

    private OnTouchListener listener;

    public void setListener(OnTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TouchableWrapper wrapper = new TouchableWrapper(getActivity());
        // The view built by the superclass becomes the wrapper's only child, so touches on any
        // part of the map pass through dispatchTouchEvent below.
        wrapper.addView(super.onCreateView(inflater, container, savedInstanceState));
        return wrapper;
    }

    private class TouchableWrapper extends FrameLayout {

        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Only ACTION_DOWN and ACTION_MOVE trigger the call: one drag calls onTouch on the
            // press and again on each move, while up and cancel events do not.
            if (listener != null && (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)) {
                listener.onTouch();
            }
            // The listener never consumes the event; returning the superclass result keeps the
            // map's own touch handling intact.
            return super.dispatchTouchEvent(event);
        }
    }
}
