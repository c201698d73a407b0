/*
 * Copies a locale from ThreadLocalHolder into the JSF view root and into Spring's
 * LocaleContextHolder when the restore-view phase starts. Every phase start and end is logged at
 * debug level, but only RESTORE_VIEW sets the locale.
 */
package cat.gencat.ctti.canigo.arch.web.jsf.i18n;

import cat.gencat.ctti.canigo.arch.core.i18n.I18nResourceBundleMessageSource;
import cat.gencat.ctti.canigo.arch.core.threadlocal.ThreadLocalHolder;

import java.util.Locale;

import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * PhaseListener that sets the locale into the current view. The listener reads
 * the locale stored in the ThreadLocalHolder.
 */
@Deprecated
public class I18nPhaseListener implements PhaseListener {
  /**
   * Serial version id.
   */
  private static final long serialVersionUID = -5138697422030187849L;

  /** Logger. */
  private static final Logger LOGGER = LoggerFactory.getLogger(I18nPhaseListener.class);


  /**
   * {@inheritDoc}
   */
  public void afterPhase(PhaseEvent event) {
    LOGGER.debug("END PHASE " + event.getPhaseId());
  }

  /**
   * {@inheritDoc}
   */
  public void beforePhase(PhaseEvent event) {

    LOGGER.debug("START PHASE " + event.getPhaseId());
    if (event.getPhaseId() == PhaseId.RESTORE_VIEW) {
      FacesContext context = FacesContext.getCurrentInstance();

      // When there is no FacesContext or no view root yet, the locale step is skipped.
      if (context != null && context.getViewRoot() != null) {
        LOGGER.info("setting locale in phase listener");
        // The value is not null-checked and goes unchanged to both targets, so the view and Spring
        // code see the same locale.
        Locale localeToSet = (Locale)ThreadLocalHolder.get(I18nResourceBundleMessageSource.LOCALE_PROPERTY_NAME);
        context.getViewRoot().setLocale(localeToSet);
        LocaleContextHolder.setLocale(localeToSet);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public PhaseId getPhaseId() {
    // ANY_PHASE makes JSF call this listener around every phase, so beforePhase does the
    // filtering.
    return PhaseId.ANY_PHASE;
  }
}
