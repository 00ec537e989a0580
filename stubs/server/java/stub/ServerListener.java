// Back-end stand-in: starts the server once, in the test JVM, before the first test (surefire listener).
package stub;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class ServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        StubServer.start();
    }
}
