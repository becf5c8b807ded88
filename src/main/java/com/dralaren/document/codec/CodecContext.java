/*
 * Turns a stream into a CodecDocument. DecodeServiceBase recycles the context on its worker thread
 * after it has released the context's documents.
 */
package com.dralaren.document.codec;

import java.io.IOException;
import java.io.InputStream;

/**
 * A document format's decoder, as DecodeServiceBase drives it.
 */
public interface CodecContext {
  /** Reads a whole document; throws when the data is not a document of this format. */
  CodecDocument openDocument(InputStream in) throws IOException;

  void recycle();
}
