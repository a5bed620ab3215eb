/*
 * Spinner whose rows and selection start at position -1. setAdapter wraps the given adapter in a
 * dynamic proxy and then calls clearSelection, which sets the position fields AdapterView keeps
 * private by reflection. The proxy forwards every call to the wrapped adapter except getView for a
 * negative position, which gets an empty text row. When a forwarded call fails, the exception is
 * wrapped in a RuntimeException whose message names the method and the path taken.
 */
package com.evtator.mbsobjects;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Spinner that starts with nothing selected (position -1, shown as a blank row) instead of its
 * first item, and that clearSelection returns to that state.
 */
public class NoDefaultSpinner extends Spinner {

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context) {
        super(context);
    }

    // Resets the selection to no item (position -1) through the hidden AdapterView setters
    public void clearSelection() {
        try {
            // The pending and the current position are both set to -1. Both setters are looked up
            // by name on AdapterView, so a missing one throws NoSuchMethodException, which is
            // rethrown as a RuntimeException.
            Method method = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
            method.setAccessible(true);
            method.invoke(this, -1);

            method = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
            method.setAccessible(true);
            method.invoke(this, -1);

            this.setSelection(-1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // The adapter is wrapped first, so the spinner asks the proxy for its rows. Clearing
        // afterwards moves the selection from whatever setAdapter chose back to -1.
        super.setAdapter(newProxy(adapter));
        clearSelection();
    }

    protected SpinnerAdapter newProxy(SpinnerAdapter obj) {
        // The proxy implements only SpinnerAdapter, so the spinner's adapter can't be cast to the
        // wrapped object's own class.
        return (SpinnerAdapter) Proxy.newProxyInstance(
                obj.getClass().getClassLoader(),
                new Class[]{SpinnerAdapter.class},
                new SpinnerAdapterProxy(obj));
    }

    // simple proxy that emulates the Adapter Class, returns a blank view when nothing is selected
    protected class SpinnerAdapterProxy implements InvocationHandler {
        protected SpinnerAdapter obj;
        protected Method getView;

        protected SpinnerAdapterProxy(SpinnerAdapter obj) {
            this.obj = obj;
            try {
                // Looked up once here, so that invoke can match each call against it with equals.
                this.getView = SpinnerAdapter.class.getMethod("getView", new Class[]{int.class, View.class, ViewGroup.class});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }


        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            StringBuilder sb = new StringBuilder();
            try {
                try {
                    // Only getView with a negative position is diverted. For example, getView(-1,
                    // ...) gets the blank row, while getView(2, ...) and every other method reach
                    // the wrapped adapter.
                    if ((m.equals(getView)) && ((Integer) args[0] < 0)) {
                        sb.append("calling getView(), ");
                        return getView((Integer) args[0], (View) args[1], (ViewGroup) args[2]);
                    } else {
                        sb.append("calling m.invoke()");
                        return m.invoke(obj, args);
                    }
                } catch (InvocationTargetException e) {
                    // The reflective wrapper is removed. An Exception is then wrapped again below,
                    // and an Error passes through unchanged.
                    throw e.getTargetException();
                }
            } catch (Exception ex) {

                sb.append(" [");
                sb.append("m: " + m.toString());
                sb.append(", args: " + args.toString());
                throw newProxyException(ex, sb);
            }
        }

        protected View getView(int position, View convertView, ViewGroup parent)
                throws IllegalAccessException {
            View result = null;
            if (position < 0) {
                LayoutInflater inflater = (LayoutInflater) NoDefaultSpinner.this.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // convertView is ignored, so each blank row is a new view.
                TextView view = (TextView) inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
                view.setText("");
                result = view;
            } else
                result = obj.getView(position, convertView, parent);

            return result;
        }
    }

    /**
     * The exception the adapter proxy throws when a call on the wrapped adapter fails. sb already
     * names the call and the method and arguments after an opening " [".
     */
    protected RuntimeException newProxyException(Exception ex, StringBuilder sb) {
        sb.append("]");
        // The message comes out as "msg [calling m.invoke() [m: ..., args: ...]]". The inner " ["
        // comes from invoke and the outer one from here.
        return new RuntimeException(ex.getMessage() + " [" + sb.toString() + "]", ex);
    }
}
