/*
 * Entry point that rejects a null TextView and returns an observable of its text, starting with
 * the current text.
 */
package app.observable.text;

import android.widget.TextView;
import app.observable.InitialValueObservable;
import app.observable.util.Preconditions;

public final class TextViewText {

  public static InitialValueObservable<CharSequence> textChanges(TextView view) {
    Preconditions.checkNotNull(view, "view == null");
    return new TextViewTextObservable(view);
  }

}
