/*
 * Facelets view handler that takes the current locale from the Spring "messageSource" bean. When
 * that bean reports no locale, the Facelets default calculation is used instead. Render failures
 * are rethrown, except on the "/error.xhtml" view, where they are only logged. The original
 * handler passed to the constructor is handed on to FaceletViewHandler.
 */
package cat.gencat.ctti.canigo.arch.web.jsf.view;

import cat.gencat.ctti.canigo.arch.core.i18n.I18nResourceBundleMessageSource;

import com.sun.facelets.FaceletViewHandler;

import java.io.IOException;
import java.util.Locale;

import javax.faces.FacesException;
import javax.faces.application.ViewHandler;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.web.jsf.FacesContextUtils;

/**
 * <p>
 * CustomFaceletViewHandler
 * </p>
 * 
 * Extend facelet handler default behavior and delegate on <link>I18nResourceBundleMessageSource</link> to resolve the current locale.
 * 
 */
@Deprecated
public class CustomFaceletViewHandler extends FaceletViewHandler {


  /** Logger. */
  private static final Logger log = LoggerFactory.getLogger(CustomFaceletViewHandler.class);


  /**
   * {@inheritDoc}
   */
  @Override
  public Locale calculateLocale(FacesContext context) {

    // Spring throws if the web application has no root context.
    BeanFactory factory = FacesContextUtils.getRequiredWebApplicationContext(context);

    I18nResourceBundleMessageSource resourceBundle = factory.getBean("messageSource",
        I18nResourceBundleMessageSource.class);

    Locale locale = resourceBundle.getCurrentLocale();

    // A null locale means the message source has none set, so the superclass result is used.
    if (locale == null) {
      locale = super.calculateLocale(context);
    }

    return locale;

  }


  public CustomFaceletViewHandler(ViewHandler originalHandler) {
    super(originalHandler);
  }



  @Override
  protected void handleRenderException(FacesContext context, Exception e) throws IOException, FacesException {
    // when the error page itself fails, only log to avoid redirecting to it again
    if ("/error.xhtml".equals(context.getViewRoot().getViewId())) {
      log.error("Redirected back to ourselves, there must be a problem with the error.jsf page", e);
      return;
    }

    // On every other view, the failure propagates wrapped in a FacesException, with the original
    // exception as its cause.
    throw new FacesException(e);

  }



}
