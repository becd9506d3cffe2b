/*
 * Is the Observable counterpart of FlowableRetryDelay and applies the same rule. For each error
 * the provider chooses a RetryConfig. If the per-instance counter is still within getMaxRetries()
 * and the config's condition Single yields true, a millisecond timer fires after getDelay() and
 * retryWhen resubscribes. In every other case the error flows on and terminates the stream.
 */
package com.brivatia.peanuthull.tunnel.rxjava;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class ObservableRetryDelay implements Function<Observable<Throwable>, ObservableSource<?>> {

    /**
     * Shared by every error this instance ever sees and never reset, so reusing one instance
     * carries the count over between subscriptions.
     */
    private int retryCount;
    private Function<Throwable, RetryConfig> provider;

    public ObservableRetryDelay(Function<Throwable, RetryConfig> provider) {

        Objects.requireNonNull(provider, "The parameter provider can't be null!");

        this.provider = provider;
    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {

        return throwableObservable.flatMap(throwable -> {

            RetryConfig retryConfig = provider.apply(throwable);
            long delay = retryConfig.getDelay();

            // The counter rises even when the condition later answers false, so declined attempts
            // still use up the budget.
            if (++retryCount <= retryConfig.getMaxRetries()) {

                return retryConfig.getRetryCondition().call().flatMapObservable(retry -> {

                    if (retry) {

                        return Observable.timer(delay, TimeUnit.MILLISECONDS);
                    } else {

                        return Observable.error(throwable);
                    }
                });
            }
            return Observable.error(throwable);
        });
    }
}
