package standin.host;

import java.security.Permission;

/**
 * Shared by the tests that drive the app's screens. Loading it makes System.exit from the app's
 * code throw {@link ExitTrapped} instead of ending the test JVM (surefire runs with
 * -Djava.security.manager=allow).
 */
public final class AppTestSupport {

    /** What the app's System.exit throws under test. */
    public static final class ExitTrapped extends SecurityException {
        public final int status;

        ExitTrapped(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    static {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                if (StackWalker.getInstance().walk(s -> s.anyMatch(f -> f.getClassName().startsWith("com.Dalritor.")))) {
                    throw new ExitTrapped(status);
                }
            }
        });
    }

    private AppTestSupport() {
    }
}
