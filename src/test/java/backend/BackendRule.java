package backend;

import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;

import org.junit.rules.ExternalResource;

/**
 * Starts the stand-in back end (stubs/server, backend.Backend) once per JVM and reads its state.
 * As a rule ({@code @Rule public BackendRule backend = new BackendRule();}) it also resets the
 * server before each test. The hooks go through the platform MBean server, so they reach the one
 * server from any class loader, Robolectric's sandboxes included.
 */
public class BackendRule extends ExternalResource {

    @Override
    protected void before() {
        // Runs before each test, so each test starts from the data files with no accounts, orders,
        // codes or requests.
        reset();
    }

    /** Starts the server unless this JVM already runs it. */
    public static void ensureStarted() {
        try {
            Backend.start();
        } catch (Exception e) {
            throw new IllegalStateException("the stand-in back end does not start", e);
        }
    }

    /** The last verification code e-mailed to this address, or null. */
    public static String lastCode(String email) {
        // The signature strings must match the MBean operation's parameter types exactly, or JMX
        // finds no such operation.
        return (String) invoke("lastCode", new Object[]{email}, String.class.getName());
    }

    /** The form fields of each request answered on this path, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> received(String path) {
        return (List<Map<String, String>>) invoke("received", new Object[]{path}, String.class.getName());
    }

    /** While on, /v1/pay/verifyPurchase refuses every purchase. */
    public static void refuseVerify(boolean refuse) {
        // The signature names primitive boolean; the boxed argument is matched to it.
        invoke("refuseVerify", new Object[]{refuse}, boolean.class.getName());
    }

    /** Changes a product setting (a key of stubs/server/product.properties) until the next reset. */
    public static void setting(String key, String value) {
        invoke("setting", new Object[]{key, value}, String.class.getName(), String.class.getName());
    }

    /** Forgets all accounts, orders, codes and received requests, and reloads the data files. */
    public static void reset() {
        invoke("reset", new Object[0]);
    }

    private static Object invoke(String operation, Object[] arguments, String... signature) {
        // Starts the server first, so a hook used outside the rule or the listener still finds the
        // MBean.
        ensureStarted();
        try {
            return ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName(Backend.NAME), operation, arguments, signature);
        } catch (Exception e) {
            throw new IllegalStateException("back-end hook " + operation + " failed", e);
        }
    }
}
