package app.observable;

import d.a.b_2;

public abstract class InitialValueObservable<T> extends d.a.a_2<T> {

  @Override
  protected final void d(b_2<? super T> observer) {
    // The listener is attached before the current value is sent, so no change in between is
    // missed.
    subscribeListener(observer);
    // deliver the current value right after subscribing
    observer.a(getValue());
  }

  protected abstract void subscribeListener(b_2<? super T> observer);

  protected abstract T getValue();

}
