/*
 * Base observable that, on each subscription, registers a listener through the subclass and then
 * emits the subclass's current value, so subscribers see the present state before any change.
 */
package app.observable;

import io.reactivex.Observable;
import io.reactivex.Observer;

public abstract class InitialValueObservable<T> extends Observable<T> {

  @Override
  protected final void subscribeActual(Observer<? super T> observer) {
    subscribeListener(observer);
    // deliver the current value right after subscribing
    observer.onNext(getValue());
  }

  protected abstract void subscribeListener(Observer<? super T> observer);

  protected abstract T getValue();

}
