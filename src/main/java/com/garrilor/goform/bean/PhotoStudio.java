/*
 * An empty serializable holder for one photo studio of a photo step.
 */
package com.garrilor.goform.bean;

import java.io.Serializable;

/**
 * A photo studio of a PhotoStep's list.
 */
public class PhotoStudio implements Serializable {

	private static final long serialVersionUID = 1L;
}
