/*
 * Describes how a failed stream is retried: a fixed cap of one retry, a fixed 1000 ms delay and a
 * supplier of a Single that decides whether to retry.
 */
package com.brivatia.peanuthull.tunnel.rxjava;

import io.reactivex.Single;

/**
 * 重试配置：最多重试次数、每次重试前的延时（毫秒）与是否重试的条件
 */
public class RetryConfig {

    /**
     * Both limits are constants; the constructors only choose the condition.
     */
    private final int maxRetries = 1;
    private final long delay = 1000;
    private final Suppiler<Single<Boolean>> retryCondition;

    /**
     * 不重试
     */
    public RetryConfig() {
        // The default condition always emits false, so nothing is retried.
        this(() -> Single.just(false));
    }

    /**
     * Retries once, 1 s after the condition emits true.
     */
    public RetryConfig(Suppiler<Single<Boolean>> retryCondition) {
        this.retryCondition = retryCondition;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public long getDelay() {
        return delay;
    }

    public Suppiler<Single<Boolean>> getRetryCondition() {
        return retryCondition;
    }
}
