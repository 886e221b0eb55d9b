package lorralor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** J31: Settings > Proxy Settings: the app's own requests then go through that proxy (socket://), the stand-in. */
public class ProxyTest {

    @Test
    public void theUpdateCheckGoesThroughTheProxySet() throws Exception {
        Emulator.toMap();
        Emulator.menu(new String[] {"Settings", "Proxy Settings"});
        ProxySettingsForm proxy = (ProxySettingsForm) Emulator.waitFor(ProxySettingsForm.class);
        proxy.serverField.setString("127.0.0.1");
        // The proxy is the local server, on the port that start() returns.
        proxy.portField.setString(String.valueOf(stubs.ServerStandIn.start()));
        proxy.userNameField.setString("me");
        proxy.passwordField.setString("secret");
        Emulator.command(proxy.okCommand);
        Emulator.waitFor(TiledMapCanvas.class);
        // Nothing listens on port 1, so a request that uses the JVM-wide proxy instead of the
        // app's fails.
        System.setProperty("http.proxyPort", "1"); // no way past the app's proxy

        Emulator.menu(new String[] {"Update"});
        Form form = (Form) Emulator.waitFor(UpdateForm.class);
        Emulator.command("Update");
        ((TextField) form.get(0)).setString("nobody");
        Emulator.command("Update");
        // The message can come only through the proxy, because every other route fails.
        assertTrue(UpdateTest.text(form, "Your application cannot be updated! Contact support"));

        // an error reply fails the request, as without a proxy
        try {
            new HttpClient(5, false).openStream("http://maps-server.example/urls.php?type=2");
            fail("a 404 read as data");
        } catch (java.io.IOException expected) {
        }
    }
}
