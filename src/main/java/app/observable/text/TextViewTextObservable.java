/*
 * Streams a TextView's text. Each subscriber gets its own TextWatcher, which is handed to the
 * observer as its Disposable and then registered on the view. Every onTextChanged forwards the new
 * text until disposal removes the watcher. InitialValueObservable sends the current text after
 * registration.
 */
package app.observable.text;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;
import app.observable.InitialValueObservable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

final class TextViewTextObservable extends InitialValueObservable<CharSequence> {

  private final TextView textView;

  TextViewTextObservable(TextView textView) {
    this.textView = textView;
  }

  @Override
  protected void subscribeListener(Observer<? super CharSequence> observer) {
    TextViewListener listener = new TextViewListener(textView, observer);
    // The listener doubles as the Disposable, so disposing the subscription runs onDispose below.
    observer.onSubscribe(listener);
    textView.addTextChangedListener(listener);
  }

  @Override
  protected CharSequence getValue() {
    return textView.getText();
  }

  static final class TextViewListener extends MainThreadDisposable implements TextWatcher {

    private final TextView view;
    private final Observer<? super CharSequence> observer;

    TextViewListener(TextView view, Observer<? super CharSequence> observer) {
      this.view = view;
      this.observer = observer;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      if (!isDisposed()) {
        // s is the view's text after the change, passed on as received.
        observer.onNext(s);
      }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onDispose() {
      // MainThreadDisposable runs onDispose on the main thread, so the watcher is removed there
      // even when disposal happens elsewhere.
      view.removeTextChangedListener(this);
    }
  }


}
