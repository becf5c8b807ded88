/*
 * Gives a page count and page sizes, whose ratio DecodeServiceBase and DocumentView use as the
 * page's aspect. It renders a page to a bitmap and frees itself on recycle.
 */
package com.dralaren.document.codec;

import android.graphics.Bitmap;

/**
 * An open document. Page sizes are in the document's own units (points for PDF); renderPage is
 * called on the decode thread only.
 */
public interface CodecDocument {
  int getPageCount();

  float getPageWidth(int pageIndex);

  float getPageHeight(int pageIndex);

  /** Draws the whole page into a new bitmap of the given pixel size. */
  Bitmap renderPage(int pageIndex, int width, int height);

  void recycle();
}
