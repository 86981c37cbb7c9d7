/*
 * Null check that throws NullPointerException with the given message, via Objects.requireNonNull.
 */
package app.observable.util;

import java.util.Objects;

public final class Preconditions {

  public static void checkNotNull(Object object, String message) {
    Objects.requireNonNull(object, message);
  }

}
