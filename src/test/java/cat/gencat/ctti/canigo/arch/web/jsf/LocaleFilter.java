package cat.gencat.ctti.canigo.arch.web.jsf;

import cat.gencat.ctti.canigo.arch.core.i18n.I18nResourceBundleMessageSource;
import cat.gencat.ctti.canigo.arch.core.threadlocal.ThreadLocalHolder;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * The example's stand-in for the application's choice of the user's locale: holds the "locale"
 * request parameter in the ThreadLocalHolder, or null when it is absent or empty.
 */
public class LocaleFilter implements Filter {

  /**
   * {@inheritDoc}
   */
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException {
    String locale = request.getParameter("locale");
    // Null is put rather than the put skipped, so a reused thread cannot keep the previous
    // request's locale. The parameter is taken as a language: "it" gives Locale.ITALIAN.
    ThreadLocalHolder.put(I18nResourceBundleMessageSource.LOCALE_PROPERTY_NAME,
        locale == null || locale.isEmpty() ? null : new Locale(locale));
    // The locale is held before the chain runs, so everything downstream can read it.
    chain.doFilter(request, response);
  }

  /**
   * {@inheritDoc}
   */
  public void init(FilterConfig config) {
  }

  /**
   * {@inheritDoc}
   */
  public void destroy() {
  }
}
