package app.theme;

/** Attribute resource ids of a styleable. */
public final class ThemeAttrs {

  /**
   * Index order of these ids matters when styled attributes are read by position.
   */
  public static final int[] attrs = {2130903150, 2130903151, 2130903152};
}
