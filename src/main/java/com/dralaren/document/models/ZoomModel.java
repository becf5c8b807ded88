/*
 * Holds a zoom factor kept within fixed limits and passes each change, together with the previous
 * value, to its listeners. commit marks the end of a gesture so listeners can do their costly work
 * only once.
 */
package com.dralaren.document.models;

import com.dralaren.document.events.ZoomListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The document's zoom, from MIN_ZOOM (pages as wide as the view) to MAX_ZOOM.
 */
public class ZoomModel {
  public static final float MIN_ZOOM = 1f;
  public static final float MAX_ZOOM = 4f;

  private final List<ZoomListener> listeners = new ArrayList<ZoomListener>();
  private float zoom = MIN_ZOOM;

  /** Listeners that are not a ZoomListener are ignored. */
  public void addEventListener(Object listener) {
    if (listener instanceof ZoomListener) {
      listeners.add((ZoomListener) listener);
    }
  }

  public float getZoom() {
    return zoom;
  }

  /** The zoom is kept within MIN_ZOOM and MAX_ZOOM; listeners hear of it only when it changes. */
  public void setZoom(float newZoom) {
    // For example, 5 becomes 4 and 0.8 becomes 1. A clamped value equal to the current zoom
    // notifies nobody, so pinching past a limit has no effect.
    newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
    if (newZoom == zoom) {
      return;
    }
    float oldZoom = zoom;
    zoom = newZoom;
    // A copy is iterated, so a listener can register another listener during the notification.
    for (ZoomListener l : new ArrayList<ZoomListener>(listeners)) {
      l.zoomChanged(newZoom, oldZoom);
    }
  }

  /** Ends a zoom gesture, so that listeners can render at the final zoom. */
  public void commit() {
    // Notifies listeners every time, even when the zoom did not change during the gesture.
    for (ZoomListener l : new ArrayList<ZoomListener>(listeners)) {
      l.commitZoom();
    }
  }
}
