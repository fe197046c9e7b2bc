package stubs.host;

import java.io.IOException;
import java.util.Properties;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import stubs.server.ApiServer;

/**
 * What the host brings up around the app before it starts, once per JVM: the replacement server and an MQTT
 * broker where RtcMqttUrl points (port 1883; the hosts file points its name here) with its status page (port 8081,
 * for the medical network check), and the media host with the user guide's video (port 80). The hosts file and
 * the native libraries are settings of the JVM itself (see pom.xml).
 */
public final class Host {

    private static Server broker;

    /** The remote-monitor broker's status page (port 8081), which the medical network check asks. */
    private static ApiServer brokerStatus;

    /** The media host (http://media.example, port 80): the user guide's video, UserGuideVideoActivity's URL. */
    private static ApiServer media;

    private Host() {
    }

    public static synchronized void start() throws IOException {
        ApiServer.shared();
        if (broker == null) {
            Properties props = new Properties();
            props.setProperty("host", "127.0.0.1");
            props.setProperty("port", System.getProperty("mqtt.port", "1883"));
            props.setProperty("allow_anonymous", "true");
            props.setProperty("persistence_enabled", "false");
            broker = new Server();
            broker.startServer(new MemoryConfig(props));
            Runtime.getRuntime().addShutdownHook(new Thread(broker::stopServer));
        }
        if (brokerStatus == null) {
            brokerStatus = new ApiServer(System.getProperty("mqtt.statusUrl", "http://emqx.vendor.example:8081")).start();
        }
        if (media == null) {
            media = new ApiServer("http://media.example").start();
        }
    }
}
