/*
 * Lazily creates one instance per Singleton object using double-checked locking on a volatile
 * field; param only matters on the first, creating call.
 */
package com.sf.utils;

/**
 * 该类作为抽象的类实现单例模式
 *
 * @param <T> 将要实行为单例的类
 * @param <P> 使用该单例需要传入的参数
 */
public abstract class Singleton<T, P> {
	private volatile T mInstance;

	public final T get(P param) {
		if (mInstance == null) {
			synchronized (this) {
				if (mInstance == null) {
					mInstance = create(param);
				}
			}
		}
		return mInstance;
	}

	protected abstract T create(P param);
}
