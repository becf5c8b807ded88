/*
 * Sends every MemoryCacheAware call to one wrapped cache that the subclass constructor chooses, so
 * the subclass decides the eviction policy and this class adds no logic of its own.
 */
package com.garrilor.sdk.cache.mem;

import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;

import java.util.Collection;

/**
 * A memory cache for ImageLoader; each kind hands on to one of Universal Image Loader's caches.
 */
public abstract class AbstractMemoryCache<K, V> implements MemoryCacheAware<K, V> {

	/**
	 * Set once in the constructor and never replaced. All five methods read it, so the entries
	 * live only in the wrapped cache.
	 */
	private final MemoryCacheAware<K, V> mCache;

	protected AbstractMemoryCache(MemoryCacheAware<K, V> cache) {
		mCache = cache;
	}

	@Override
	public boolean put(K key, V value) {
		return mCache.put(key, value);
	}

	@Override
	public V get(K key) {
		return mCache.get(key);
	}

	@Override
	public void remove(K key) {
		mCache.remove(key);
	}

	@Override
	public Collection<K> keys() {
		return mCache.keys();
	}

	@Override
	public void clear() {
		mCache.clear();
	}
}
