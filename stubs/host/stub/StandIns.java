// Starts the local stand-in servers (IDSS/SGS, log upload, analytics, gateway): start command, tests.
package stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.gateway.AppUpgradeService;
import stub.gateway.GatewayServer;
import stub.gather.GatherServer;
import stub.idss.IdssStandInServer;
import stub.log.LogServer;

/**
 * Starts the local stand-ins of the servers the app talks to, on the addresses the manifest and
 * RequestComponent name (the gateway names reach 127.0.0.1 through the test JVM's hosts file):
 * IDSS and SGS (18080, 18081), log upload (18082), analytics (18083) and the gateway (443) with
 * its app-upgrade API.
 */
public class StandIns implements AutoCloseable {

    public static final List<String> GATEWAY_DOMAINS = Arrays.asList("https://gateway-alpha.example:443",
            "https://gateway-alpha1.example:443", "https://gateway-sh1.example:443", "https://gateway-sh2.example:443",
            "https://gateway-gz1.example:443", "https://gateway-gz2.example:443");

    public final IdssStandInServer idss;
    public final LogServer log;
    public final GatherServer gather;
    public final GatewayServer gateway;
    public final AppUpgradeService upgrade;

    public StandIns() throws Exception {
        String manifest = new String(java.nio.file.Files.readAllBytes(IdssStandInServer.MANIFEST.toPath()), "UTF-8");
        idss = IdssStandInServer.fromProject().start(18080, 18081);
        log = new LogServer(18082, IdssStandInServer.metaData(manifest, "AppSecrect"),
                new java.io.File("target/log-uploads")).start();
        gather = new GatherServer(18083, IdssStandInServer.metaData(manifest, "SFGATHER_APP_ID"),
                IdssStandInServer.metaData(manifest, "SFGATHER_SECRET_CODE")).start();
        List<GatewayServer.Node> nodes = new ArrayList<>();
        for (int i = 0; i < GATEWAY_DOMAINS.size(); i++) {
            nodes.add(new GatewayServer.Node(GATEWAY_DOMAINS.get(i), 20 + i, 110 + i));
        }
        gateway = new GatewayServer(443, nodes).start();
        upgrade = new AppUpgradeService(gateway);
    }

    @Override
    public void close() {
        gateway.stop();
        gather.stop();
        log.stop();
        idss.stop();
    }
}
