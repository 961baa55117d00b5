/*
 * Stand-in for the Elasticsearch 6 cluster: a real Elasticsearch 6.8.23 node started in this JVM
 * on 127.0.0.1:9300. It has no security plugin, so X-Pack credentials are sent but not checked.
 */
package oracle.goldengate.handler.elasticsearch6x;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.node.InternalSettingsPreparer;
import org.elasticsearch.node.Node;
import org.elasticsearch.transport.Netty4Plugin;

/**
 * Runs a node in this JVM with only the Netty transport, so clients reach it over TCP.
 */
public class LocalNode extends Node {
    public LocalNode() throws IOException {
        super(InternalSettingsPreparer.prepareEnvironment(Settings.builder()
                .put("path.home", Files.createTempDirectory("es").toString())
                .put("transport.type", "netty4")
                .put("network.host", "127.0.0.1")
                .put("transport.tcp.port", 9300)
                .put("http.enabled", false)
                .build(), null), Collections.singletonList(Netty4Plugin.class), false);
    }

    /**
     * Empty, so the node name is not registered with the logger.
     */
    @Override
    protected void registerDerivedNodeNameWithLogger(String nodeName) {
    }
}
