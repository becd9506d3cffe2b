/*
 * A generic zero-argument supplier whose call() produces a T on demand.
 */
package com.brivatia.peanuthull.tunnel.rxjava;

public interface Suppiler<T> {
    T call();
}
