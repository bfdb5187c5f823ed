/*
 * Subscriber that hands onStart, onError and onNext to abstract methods.
 */
package com.alritra.alonesdk;

import rx.Subscriber;

public abstract class TYSubscriber<T> extends Subscriber<T> {

    public abstract void onStart1();

    public abstract void onError1(Throwable e);

    public abstract void onNext1(T t);

    @Override
    public void onStart() {
        onStart1();
    }

    /**
     * Completion is ignored; subclasses react only to the value or the error.
     */
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        onError1(e);
    }

    @Override
    public void onNext(T t) {
        onNext1(t);
    }
}
