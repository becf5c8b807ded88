/*
 * Declares how a viewer and a page decoder work together. The caller sets a content resolver and a
 * container view, opens a document, and reads its page count and page sizes. It then asks for
 * pages by index and width and gets each bitmap, or null, back through DecodeCallback. recycle
 * ends the service.
 */
package com.dralaren.document;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

/**
 * Opens a document and decodes its pages into bitmaps for a DocumentView.
 */
public interface DecodeService {
  void setContentResolver(ContentResolver contentResolver);

  void setContainerView(View containerView);

  /** Opens the document synchronously; throws a RuntimeException when it cannot be read. */
  void open(Uri fileUri);

  int getPageCount();

  float getPageWidth(int pageIndex);

  float getPageHeight(int pageIndex);

  /**
   * Decodes a page at the given pixel width on a background thread; the callback runs on the main
   * thread. A newer request for the same page replaces one that has not started yet.
   */
  void decodePage(int pageIndex, int width, DecodeCallback callback);

  /** Drops a request for the page that has not started yet. */
  void stopDecoding(int pageIndex);

  boolean isRecycled();

  void recycle();

  /**
   * Implemented by the caller of decodePage. width is the width the page was rendered at, so the
   * caller can tell a result from an older or cancelled request.
   */
  interface DecodeCallback {
    /** bitmap is null when the page could not be decoded. */
    void decodeComplete(int pageIndex, int width, Bitmap bitmap);
  }
}
