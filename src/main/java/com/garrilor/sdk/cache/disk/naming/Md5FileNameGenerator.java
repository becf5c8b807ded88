package com.garrilor.sdk.cache.disk.naming;

/**
 * Names each cached image file by the MD5 of its URI.
 */
public class Md5FileNameGenerator extends com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator {
}
