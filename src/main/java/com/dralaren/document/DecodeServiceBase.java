/*
 * Implements DecodeService with a CodecContext that opens the document and one daemon worker
 * thread that renders pages. decodePage takes the current document and cancels any queued request
 * for the same page. It then submits a render task whose result is posted to the main-thread
 * Handler. After recycle, that Handler frees the bitmap instead of delivering it. The executor
 * runs one task at a time in submission order, so document releases and the final codec recycle
 * wait behind every render submitted before them.
 */
package com.dralaren.document;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dralaren.document.codec.CodecContext;
import com.dralaren.document.codec.CodecDocument;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * A DecodeService over a codec. Pages are rendered one at a time on a single worker thread, and
 * each result is posted back to the main thread.
 */
public class DecodeServiceBase implements DecodeService {
  private final CodecContext codecContext;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * One thread keeps renders, document releases and codec recycling in strict submission order. A
   * daemon thread does not keep the process alive.
   */
  private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
    public Thread newThread(Runnable r) {
      Thread t = new Thread(r, "page-decoder");
      t.setDaemon(true);
      return t;
    }
  });
  /**
   * Futures of submitted renders, keyed by page index, so that a newer request or stopDecoding can
   * cancel one that has not started yet.
   */
  private final Map<Integer, Future<?>> pending = new HashMap<Integer, Future<?>>();
  private ContentResolver contentResolver;
  private View containerView;
  private CodecDocument document;
  /**
   * volatile because the worker and main-thread tasks read it while recycle sets it from the
   * caller's thread.
   */
  private volatile boolean recycled;

  public DecodeServiceBase(CodecContext codecContext) {
    this.codecContext = codecContext;
  }

  public void setContentResolver(ContentResolver contentResolver) {
    this.contentResolver = contentResolver;
  }

  public void setContainerView(View containerView) {
    this.containerView = containerView;
  }

  /**
   * file: URIs (and those without a scheme) are read from their path, others through the content
   * resolver.
   */
  public void open(Uri fileUri) {
    InputStream in = null;
    try {
      String scheme = fileUri.getScheme();
      // Without a content resolver, every URI is read from its path.
      if (scheme == null || "file".equals(scheme) || contentResolver == null) {
        in = new FileInputStream(fileUri.getPath());
      } else {
        in = contentResolver.openInputStream(fileUri);
      }
      // The old document is queued for release only after the new one has opened, so a failed open
      // leaves the current document in place.
      CodecDocument opened = codecContext.openDocument(in);
      releaseLater(document);
      document = opened;
    } catch (Exception e) {
      // Any failure, including a codec that rejects the data, surfaces as an unchecked exception
      // that names the URI.
      throw new RuntimeException("Cannot open " + fileUri, e);
    } finally {
      // Errors from closing are swallowed so they cannot replace the open's result or its
      // exception.
      try {
        if (in != null) {
          in.close();
        }
      } catch (Exception e) {
      }
    }
  }

  public int getPageCount() {
    return document == null ? 0 : document.getPageCount();
  }

  public float getPageWidth(int pageIndex) {
    return document.getPageWidth(pageIndex);
  }

  public float getPageHeight(int pageIndex) {
    return document.getPageHeight(pageIndex);
  }

  /** A width of 0 or less means the container view's width. */
  public void decodePage(final int pageIndex, int width, final DecodeCallback callback) {
    // A request made after recycle, or before a successful open, is dropped and the callback is
    // never called.
    if (recycled || document == null) {
      return;
    }
    if (width <= 0 && containerView != null) {
      width = containerView.getWidth();
    }
    final int w = Math.max(1, width);
    // The height keeps the page's aspect ratio and is never below 1. For example, a 612x792 page
    // at w=1000 gives h=round(1294.1)=1294.
    final int h = Math.max(1, Math.round(w * getPageHeight(pageIndex) / getPageWidth(pageIndex)));
    // Cancels a still-queued request for this page so only the newest is rendered. cancel(false)
    // does not interrupt a render that is already running.
    stopDecoding(pageIndex);
    // Captured so the task renders the document that was current when the request was made, even
    // if open replaces the field later.
    final CodecDocument doc = document;
    pending.put(pageIndex, executor.submit(new Runnable() {
      public void run() {
        Bitmap bitmap = null;
        try {
          // Skips the render if the service was recycled while the task waited in the queue.
          if (!recycled) {
            bitmap = doc.renderPage(pageIndex, w, h);
          }
        } catch (Throwable e) {
          e.printStackTrace();
        }
        final Bitmap result = bitmap;
        mainHandler.post(new Runnable() {
          public void run() {
            // Checked again on the main thread because recycle can happen between the render and
            // the delivery. The bitmap is freed because nobody will receive it.
            if (recycled) {
              if (result != null) {
                result.recycle();
              }
              return;
            }
            callback.decodeComplete(pageIndex, w, result);
          }
        });
      }
    }));
  }

  public void stopDecoding(int pageIndex) {
    // Removing the entry means a second stopDecoding for the same page does nothing.
    Future<?> f = pending.remove(pageIndex);
    if (f != null) {
      f.cancel(false);
    }
  }

  public boolean isRecycled() {
    return recycled;
  }

  /** Drops every waiting request and frees the document on the worker thread, after any render. */
  public void recycle() {
    // A second call returns here. Otherwise it would submit tasks to an executor that is already
    // shut down, which rejects them.
    if (recycled) {
      return;
    }
    recycled = true;
    for (Future<?> f : pending.values()) {
      f.cancel(false);
    }
    pending.clear();
    // The document release and the codec recycle are queued behind any running render. shutdown
    // lets these queued tasks finish but accepts no new ones.
    releaseLater(document);
    executor.submit(new Runnable() {
      public void run() {
        codecContext.recycle();
      }
    });
    executor.shutdown();
  }

  /** Frees a document on the worker thread, after the renders already queued for it. */
  private void releaseLater(final CodecDocument doc) {
    if (doc != null) {
      executor.submit(new Runnable() {
        public void run() {
          doc.recycle();
        }
      });
    }
  }
}
