/*
 * Logging chosen once per class: create returns a printing instance when DEV_LOGGING_MODE is on
 * and a no-op otherwise. Printed lines take the form "|#tick|ClassSimpleName|message", with the
 * message built by String.format.
 */
package torrotia.com.darkmagic.core.util;

import torrotia.com.darkmagic.GlobalConstants;
import torrotia.com.darkmagic.Globals;

public interface DebugLog {
    static DebugLog create(Class<?> clazz) {
        return GlobalConstants.DEV_LOGGING_MODE ? new Active(clazz) : new Inactive();
    }

    /**
     * A format string that does not match its args throws only in the printing instance, since the
     * no-op never formats.
     */
    private static void debug(Class<?> clazz, String message, Object... args) {
        System.out.println("|#" + Globals.tickCount + "|" + clazz.getSimpleName() + "|" + String.format(message, args));
    }

    void debug(String message, Object... args);

    final class Active implements DebugLog {
        private final Class<?> clazz;

        private Active(Class<?> clazz) {
            this.clazz = clazz;
        }

        @Override
        public void debug(String message, Object... args) {
            DebugLog.debug(clazz, message, args);
        }
    }

    final class Inactive implements DebugLog {
        private Inactive() {
        }

        @Override
        public void debug(String message, Object... args) {

        }
    }
}
