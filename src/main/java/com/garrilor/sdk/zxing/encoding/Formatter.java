package com.garrilor.sdk.zxing.encoding;

/**
 * This interface defines an object that is able to format the content of a QRCODE.
 *
 */
interface Formatter {

	/**
	 * Turns the given data into the text that goes into the code.
	 */
	String format(String data);

}
