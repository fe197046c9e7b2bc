package stubs.host;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Properties;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import stubs.server.ApiServer;

/**
 * What the host brings up around the app before it starts, once per JVM: the replacement server and an MQTT
 * broker where RtcMqttUrl points (port 1883; the hosts file points its name here) with its status page (port 8081,
 * for the medical network check), and the media host with the user guide's video (port 80; where the user may not
 * take it, a free port that the JVM's requests for the media host are sent to). The hosts file and
 * the native libraries are settings of the JVM itself (see pom.xml).
 */
public final class Host {

    private static Server broker;

    /** The remote-monitor broker's status page (port 8081), which the medical network check asks. */
    private static ApiServer brokerStatus;

    /** The media host (http://media.example, port 80 or see start): the user guide's video, UserGuideVideoActivity's URL. */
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
            try {
                media = new ApiServer("http://media.example").start();
            } catch (BindException e) { // a user without root may not take port 80: a free port, and the JVM's
                media = new ApiServer("http://media.example:0").start(); // requests for the media host go there
                Proxy toMedia = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), media.port()));
                ProxySelector others = ProxySelector.getDefault();
                ProxySelector.setDefault(new ProxySelector() {
                    @Override
                    public List<Proxy> select(URI uri) {
                        return "media.example".equalsIgnoreCase(uri.getHost()) ? List.of(toMedia) : others.select(uri);
                    }

                    @Override
                    public void connectFailed(URI uri, SocketAddress address, IOException failure) {
                        others.connectFailed(uri, address, failure);
                    }
                });
            }
        }
    }
}
