package nl.tortatia.android;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Optional;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric as the app's device, with what a phone has and Robolectric lacks: an ANDROID_ID
 * (ObscuredSharedPreferences salts with it) from the application's start on, and a VM that says it
 * is Dalvik (so Retrofit delivers its answers on the main thread, as on a phone). The phone's
 * PBEWithMD5AndDES provider is chosen in src/test/resources/android.security. After each test, the
 * sync and database work it started end before the next test's database is opened.
 */
public class TortatiaTestRunner extends RobolectricTestRunner {

    static final String ANDROID_ID = "9774d56d682e549c";

    public TortatiaTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // A phone's VM is Dalvik (ART reports the same): Retrofit then answers on the main thread.
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Class<?> secure = sandbox.getRobolectricClassLoader().loadClass("org.robolectric.shadows.ShadowSettings$ShadowSecure");
        Field defaults = secure.getDeclaredField("SECURE_DEFAULTS");
        defaults.setAccessible(true);
        ((Map<String, Optional<String>>) defaults.get(null)).put("android_id", Optional.of(ANDROID_ID));
        secure.getMethod("reset").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            Method settle = bootstrappedMethod.getDeclaringClass().getClassLoader()
                    .loadClass(TestServer.class.getName()).getDeclaredMethod("settle");
            settle.setAccessible(true);
            settle.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        } finally {
            super.afterTest(method, bootstrappedMethod);
        }
    }
}
