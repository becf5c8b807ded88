/*
 * DocumentView implements this to redo its layout on each zoom change and to render pages again on
 * commit.
 */
package com.dralaren.document.events;

/**
 * Told by ZoomModel while the zoom changes (zoomChanged) and once it settles (commitZoom).
 */
public interface ZoomListener {
  void zoomChanged(float newZoom, float oldZoom);

  void commitZoom();
}
