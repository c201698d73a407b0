package cat.gencat.ctti.canigo.arch.core.threadlocal;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds named values for the current thread.
 */
public final class ThreadLocalHolder {

  /**
   * Values of each thread, by name.
   */
  private static final ThreadLocal<Map<String, Object>> VALUES = new ThreadLocal<Map<String, Object>>() {
    @Override
    protected Map<String, Object> initialValue() {
      // Each thread gets its own empty map on first access, so get never sees another thread's
      // values and never meets a null map.
      return new HashMap<String, Object>();
    }
  };

  /**
   * constructor.
   */
  private ThreadLocalHolder() {
  }

  /**
   * @param key name of the value.
   * @return the value held under key for the current thread, null when there is none.
   */
  public static Object get(String key) {
    return VALUES.get().get(key);
  }

  /**
   * @param key name of the value.
   * @param value value to hold under key for the current thread.
   */
  public static void put(String key, Object value) {
    // Values stay on the thread until overwritten, and a null value reads back the same as an
    // absent key.
    VALUES.get().put(key, value);
  }
}
