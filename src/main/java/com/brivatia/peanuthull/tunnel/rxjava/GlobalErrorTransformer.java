package com.brivatia.peanuthull.tunnel.rxjava;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

/**
 * 全局错误处理：each item may be replaced through onNextInterceptor, each error may be turned into
 * another stream (or another error) through onErrorResume, a failed stream is retried as the
 * RetryConfig of its error says, and the error that remains goes to onErrorConsumer.
 * Errors reach the retry condition on the main thread, since the condition may show a dialog.
 */
public class GlobalErrorTransformer<T> implements FlowableTransformer<T, T> {

    private final Function<T, Observable<T>> onNextInterceptor;
    private final Function<Throwable, Observable<T>> onErrorResume;
    private final Function<Throwable, RetryConfig> retryConfigProvider;
    private final Consumer<Throwable> onErrorConsumer;

    public GlobalErrorTransformer(Function<T, Observable<T>> onNextInterceptor,
                                  Function<Throwable, Observable<T>> onErrorResume,
                                  Function<Throwable, RetryConfig> retryConfigProvider,
                                  Consumer<Throwable> onErrorConsumer) {
        this.onNextInterceptor = onNextInterceptor;
        this.onErrorResume = onErrorResume;
        this.retryConfigProvider = retryConfigProvider;
        this.onErrorConsumer = onErrorConsumer;
    }

    @Override
    public Publisher<T> apply(Flowable<T> upstream) {
        // Order matters here. flatMap may reorder items when interceptors finish asynchronously.
        // Resume runs before retry, so retry sees only errors that onErrorResume rethrows, and it
        // resubscribes the whole upstream. observeOn is placed ahead of retryWhen so the condition
        // runs on the main thread. doOnError sees only the error that outlived the retries.
        return upstream
                .flatMap(t -> onNextInterceptor.apply(t).toFlowable(BackpressureStrategy.BUFFER))
                .onErrorResumeNext((Throwable throwable) -> onErrorResume.apply(throwable).toFlowable(BackpressureStrategy.BUFFER))
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new FlowableRetryDelay(retryConfigProvider))
                .doOnError(onErrorConsumer);
    }
}
