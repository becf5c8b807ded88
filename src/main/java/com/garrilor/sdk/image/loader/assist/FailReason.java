/*
 * Copies the type and cause of a library failure reason into this package's subclass, so that
 * listeners receive this type.
 */
package com.garrilor.sdk.image.loader.assist;

/**
 * Why an image load failed: the type and the cause.
 */
public class FailReason extends com.nostra13.universalimageloader.core.assist.FailReason {

	public FailReason(com.nostra13.universalimageloader.core.assist.FailReason reason) {
		super(reason.getType(), reason.getCause());
	}
}
