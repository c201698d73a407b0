/*
 * Tests the JSF phase listener and the two view handlers against Mockito mocks of the JSF context,
 * with a Spring context that holds an I18nResourceBundleMessageSource. setUp makes the mocked
 * FacesContext current and exposes the Spring context through the application map. Each test puts
 * a locale into ThreadLocalHolder and checks which locale reaches the view root,
 * LocaleContextHolder or the handlers' results.
 */
package cat.gencat.ctti.canigo.arch.web.jsf.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import cat.gencat.ctti.canigo.arch.core.i18n.I18nResourceBundleMessageSource;
import cat.gencat.ctti.canigo.arch.core.threadlocal.ThreadLocalHolder;
import cat.gencat.ctti.canigo.arch.web.jsf.i18n.I18nPhaseListener;

import java.util.Collections;
import java.util.Locale;

import javax.faces.FacesException;
import javax.faces.application.ViewHandler;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.lifecycle.Lifecycle;

import org.junit.Before;
import org.junit.Test;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

/**
 * The phase listener and the view handlers, joined to mocked JSF and a Spring context as in a running application.
 */
public class JsfPluginsTest {

  /** Gives access to FacesContext's current instance. */
  abstract static class Current extends FacesContext {
    /**
     * Only a subclass can reach FacesContext's protected static setCurrentInstance, so this nested
     * class exists to install the mocked context.
     */
    static void set(FacesContext context) {
      setCurrentInstance(context);
    }
  }

  private final FacesContext context = mock(FacesContext.class);
  private final ExternalContext external = mock(ExternalContext.class);
  private final ViewHandler wrapped = mock(ViewHandler.class);
  private final UIViewRoot root = mock(UIViewRoot.class);

  @Before
  public void setUp() {
    StaticWebApplicationContext spring = new StaticWebApplicationContext();
    // Registered under the bean name messageSource, so code that looks up the message source by
    // that name gets this class, which reads the held locale.
    spring.registerSingleton("messageSource", I18nResourceBundleMessageSource.class);
    when(context.getExternalContext()).thenReturn(external);
    when(context.getViewRoot()).thenReturn(root);
    // Under the root web application context attribute, so any lookup of the root context through
    // this external context finds the Spring context above.
    when(external.getApplicationMap()).thenReturn(
        Collections.<String, Object>singletonMap(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, spring));
    Current.set(context);
    // Spring's locale context is per thread and may still hold a locale from an earlier test,
    // which would break the null check after RENDER_RESPONSE.
    LocaleContextHolder.resetLocaleContext();
  }

  private static void holdLocale(Locale locale) {
    ThreadLocalHolder.put(I18nResourceBundleMessageSource.LOCALE_PROPERTY_NAME, locale);
  }

  @Test
  public void phaseListenerSetsHeldLocaleOnlyAtRestoreView() {
    holdLocale(Locale.ITALIAN);
    I18nPhaseListener listener = new I18nPhaseListener();
    listener.beforePhase(new PhaseEvent(context, PhaseId.RENDER_RESPONSE, mock(Lifecycle.class)));
    // RENDER_RESPONSE must leave both the view root and Spring's locale untouched, even though a
    // locale is held.
    verify(root, never()).setLocale(any());
    assertNull(LocaleContextHolder.getLocaleContext());

    listener.beforePhase(new PhaseEvent(context, PhaseId.RESTORE_VIEW, mock(Lifecycle.class)));
    verify(root).setLocale(Locale.ITALIAN);
    assertEquals(Locale.ITALIAN, LocaleContextHolder.getLocale());
  }

  @Test
  public void resourceUrlGetsPrefixWhenItContainsAMapping() {
    // No init parameters are stubbed yet, so Mockito returns null for them and the path must reach
    // the wrapped handler unchanged.
    new CanigoViewHandler(wrapped).getResourceURL(context, "/css/a.css");
    when(external.getInitParameter("cat.gencat.ctti.canigo.arch.web.jsf.JSF_RESOURCE_PREFIX")).thenReturn("/cdn");
    when(external.getInitParameter("cat.gencat.ctti.canigo.arch.web.jsf.JSF_RESOURCE_PREFIX_MAPPINGS")).thenReturn("/img;/css");
    CanigoViewHandler handler = new CanigoViewHandler(wrapped);
    // "/css/a.css" contains "/css" from "/img;/css", so it should become "/cdn/css/a.css", while
    // "/js/a.js" matches neither mapping and passes unchanged.
    handler.getResourceURL(context, "/css/a.css");
    handler.getResourceURL(context, "/js/a.js");
    verify(wrapped).getResourceURL(context, "/css/a.css");
    verify(wrapped).getResourceURL(context, "/cdn/css/a.css");
    verify(wrapped).getResourceURL(context, "/js/a.js");
  }

  @Test
  public void localeFromMessageSourceElseFromWrappedHandler() {
    when(wrapped.calculateLocale(context)).thenReturn(Locale.GERMAN);
    for (ViewHandler handler : new ViewHandler[] {new CanigoViewHandler(wrapped), new CustomFaceletViewHandler(wrapped)}) {
      // With null held, the message source yields no locale, so each handler must fall back to the
      // wrapped handler's GERMAN.
      holdLocale(null);
      assertEquals(Locale.GERMAN, handler.calculateLocale(context));
      holdLocale(Locale.ITALIAN);
      assertEquals(Locale.ITALIAN, handler.calculateLocale(context));
    }
  }

  @Test
  public void renderFailureThrowsExceptOnErrorPage() throws Exception {
    CustomFaceletViewHandler handler = new CustomFaceletViewHandler(wrapped);
    Exception cause = new IllegalStateException();
    when(root.getViewId()).thenReturn("/error.xhtml");
    // On the view "/error.xhtml" a render failure must not throw, while any other view must
    // rethrow it wrapped in a FacesException.
    handler.handleRenderException(context, cause);
    when(root.getViewId()).thenReturn("/index.xhtml");
    try {
      handler.handleRenderException(context, cause);
      fail();
    } catch (FacesException e) {
      assertSame(cause, e.getCause());
    }
  }
}
