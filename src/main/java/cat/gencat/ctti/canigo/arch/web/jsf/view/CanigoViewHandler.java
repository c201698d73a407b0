package cat.gencat.ctti.canigo.arch.web.jsf.view;

import cat.gencat.ctti.canigo.arch.core.i18n.I18nResourceBundleMessageSource;

import java.util.Locale;

import javax.faces.application.ViewHandler;
import javax.faces.application.ViewHandlerWrapper;
import javax.faces.context.FacesContext;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.web.jsf.FacesContextUtils;

/**
 * viewHandler personalitzat.
 * 
 * Afegeix un prefix configurable a les URL de recursos que contenen algun dels mapejos indicats.
 */
@Deprecated
public class CanigoViewHandler extends ViewHandlerWrapper {

  /**
   * Default view handler object.
   */
  private ViewHandler defaultViewHandler = null;

  /**
   * Indica si es el primer cop que s'executa el init
   */
  private volatile Boolean carregat = false;

  /**
   * Prefix a proposar.
   */
  private String prefix = null;

  /**
   * String amb els prefixes per avaluar.
   */
  private String prefixPath = null;

  /**
   * LLista de prefixes.
   */
  private volatile String[] llistaPrefix = new String[] {};

  /**
   * constructor.
   */
  public CanigoViewHandler() {

    super();
  }

  /**
   * @see javax.faces.application.ViewHandlerWrapper#getResourceURL(javax.faces.context.FacesContext, java.lang.String)
   */
  @Override
  public String getResourceURL(FacesContext context, String path) {

    // The init parameters are read only while carregat is false; later calls reuse the stored
    // prefix and mapping list.
    if (!carregat) {
      prefix = context.getExternalContext().getInitParameter("cat.gencat.ctti.canigo.arch.web.jsf.JSF_RESOURCE_PREFIX");
      prefixPath = context.getExternalContext().getInitParameter("cat.gencat.ctti.canigo.arch.web.jsf.JSF_RESOURCE_PREFIX_MAPPINGS");
      if (prefixPath != null) {
        // Mappings are separated by ';', e.g. "/res;/img" gives {"/res", "/img"}. Without the
        // parameter the list stays empty and no path gets the prefix.
        llistaPrefix = prefixPath.split(";");
      }
    }
    // si prefix es null, no s'ha de fer res
    if (prefix != null) {
      boolean aplicar = false;
      for (String mapping : llistaPrefix) {
        // The match is a substring anywhere in the path, and the first hit is enough. An empty
        // entry such as the middle of "a;;b" matches every path.
        if (path.indexOf(mapping) != -1) {
          aplicar = true;
          break;
        }
      }
      if (aplicar) {
        // With prefix "/cdn" and mapping "/res", "/res/x.css" becomes "/cdn/res/x.css".
        path = prefix + path;
      }
    }

    carregat = true;
    return super.getResourceURL(context, path);
  }

  /**
   * constructor.
   * 
   * @param vh view handler, original.
   */
  public CanigoViewHandler(ViewHandler vh) {

    // The no-arg constructor leaves defaultViewHandler null, and getWrapped returns that field.
    defaultViewHandler = vh;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Locale calculateLocale(FacesContext context) {

    // A Spring web application context must exist, and its "messageSource" bean must be an
    // I18nResourceBundleMessageSource.
    BeanFactory factory = FacesContextUtils.getRequiredWebApplicationContext(context);
    I18nResourceBundleMessageSource resourceBundle = factory.getBean("messageSource",
        I18nResourceBundleMessageSource.class);
    Locale locale = resourceBundle.getCurrentLocale();
    // Falls back to the standard JSF locale resolution when the message source has no current
    // locale.
    if (locale == null) {
      locale = super.calculateLocale(context);
    }
    return locale;

  }

  /**
   * @see javax.faces.application.ViewHandlerWrapper#getWrapped()
   */
  @Override
  public ViewHandler getWrapped() {

    return defaultViewHandler;
  }
}
