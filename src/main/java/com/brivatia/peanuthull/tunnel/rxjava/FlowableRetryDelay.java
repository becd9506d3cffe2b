/*
 * Supplies the error handler for Flowable.retryWhen. Each upstream error is mapped through the
 * provider to a RetryConfig. While the running count stays within that config's maximum and its
 * condition Single emits true, a timer tick is emitted after the configured delay, which
 * resubscribes the source. Otherwise the error is re-emitted, and that ends the retry.
 */
package com.brivatia.peanuthull.tunnel.rxjava;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;

public class FlowableRetryDelay implements Function<Flowable<Throwable>, Publisher<?>> {
    /**
     * Incremented once per error for the lifetime of this instance and never reset, so all
     * subscriptions that share one instance draw on a single budget.
     */
    private int retryCount;
    private Function<Throwable, RetryConfig> provider;

    public FlowableRetryDelay(Function<Throwable, RetryConfig> provider) {
        Objects.requireNonNull(provider, "The parameter provider can't be null!");
        this.provider = provider;
    }

    @Override
    public Publisher<?> apply(Flowable<Throwable> throwableFlowable) {

        return throwableFlowable.flatMap(throwable -> {

            RetryConfig retryConfig = provider.apply(throwable);
            long delay = retryConfig.getDelay();

            // Pre-increment: with getMaxRetries() of 3, errors one to three may retry and the
            // fourth is passed on unchanged.
            if (++retryCount <= retryConfig.getMaxRetries()) {

                // The condition is evaluated asynchronously for each error. Its Boolean decides
                // between a delayed resubscription and giving up.
                return retryConfig.getRetryCondition().call().flatMapPublisher(retry -> {

                    if (retry) {

                        return Flowable.timer(delay, TimeUnit.MILLISECONDS);
                    } else {
                        return Flowable.error(throwable);
                    }
                });
            }
            return Flowable.error(throwable);
        });
    }
}
