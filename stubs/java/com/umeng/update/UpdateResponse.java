/*
 * Stand-in for the Umeng update SDK's description of a new version. The update stand-in never
 * finds one, so no instance is ever made; the type is only handed through the listener.
 */
package com.umeng.update;

public class UpdateResponse {
}
