// Test-run listener of the stand-ins: readies the JDK's TLS before Robolectric installs Conscrypt.
package stub;

import javax.net.ssl.SSLContext;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Test-run listener (surefire): the HTTPS stand-ins and OkHttp use the JDK's TLS in this JVM.
 * Its curve table is built once per JVM, and building it fails once Robolectric has put Conscrypt
 * first among the security providers (Conscrypt refuses the binary-field curves), which breaks
 * every TLS connection of the run. Building it before the first test keeps TLS working whatever
 * order the test classes run in.
 */
public class JdkTlsFirst extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        SSLContext.getDefault().createSSLEngine();
    }
}
