// Stand-in for the SDK's HTTP back end: the test hooks of the server (Backend), reached through the
// JVM's platform MBean server so that every class loader (Robolectric's sandboxes included) sees the
// one running server. Arguments and results are JDK types only.
package backend;

import java.util.List;
import java.util.Map;

public interface BackendMBean {

    /**
     * The last verification code "e-mailed" to this address, or null when none was sent.
     */
    String lastCode(String email);

    /**
     * The form fields of every request the server answered on this path (e.g. "/collect/customEvent",
     * "/bi/pay/order", "/v1/system/dmsg"), oldest first.
     */
    List<Map<String, String>> received(String path);

    /**
     * While on, /v1/pay/verifyPurchase refuses every purchase.
     */
    void refuseVerify(boolean refuse);

    /**
     * Changes one product setting (a key of stubs/server/product.properties) until the next reset.
     */
    void setting(String key, String value);

    /**
     * Forgets all state (accounts, tokens, codes, orders, invites, claims, received requests) and
     * reloads the data files.
     */
    void reset();
}
