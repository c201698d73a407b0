package cat.gencat.ctti.canigo.arch.core.i18n;

import cat.gencat.ctti.canigo.arch.core.threadlocal.ThreadLocalHolder;

import java.util.Locale;

import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * Message source that knows the locale of the current request, held in the ThreadLocalHolder.
 */
public class I18nResourceBundleMessageSource extends ResourceBundleMessageSource {

  /**
   * ThreadLocalHolder key of the current locale.
   */
  public static final String LOCALE_PROPERTY_NAME = "locale";

  /**
   * @return the locale held for the current thread, null when there is none.
   */
  public Locale getCurrentLocale() {
    // Whatever is held under this key must be a Locale or null, otherwise this cast throws
    // ClassCastException.
    return (Locale)ThreadLocalHolder.get(LOCALE_PROPERTY_NAME);
  }
}
