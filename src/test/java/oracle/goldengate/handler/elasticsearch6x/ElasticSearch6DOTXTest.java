/*
 * Tests ElasticSearch6DOTX against one in-JVM LocalNode, which is started before the first test
 * and closed after the last. The connect helper builds a client for localhost:9300 from a settings
 * file and an upsert flag. The get helper reads results back through the node's own client, so no
 * check depends on the code under test. The tests cover insert, update and delete; an X-Pack
 * settings file; the upsert rule; and a missing settings file.
 */
package oracle.goldengate.handler.elasticsearch6x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Collections;
import java.util.Map;

import oracle.goldengate.handler.elasticsearch.util.ElasticSearch;
import oracle.goldengate.util.ConfigException;
import oracle.goldengate.util.GGException;

import org.apache.commons.lang3.tuple.Pair;
import org.elasticsearch.node.Node;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ElasticSearch6DOTXTest {
    /**
     * All tests share this node, so each test writes to its own index name to stay out of the
     * others' data.
     */
    private static Node node;

    @BeforeClass
    public static void startNode() throws Exception {
        node = new LocalNode().start();
    }

    @AfterClass
    public static void closeNode() throws Exception {
        node.close();
    }

    /**
     * The setters run before connect, since connect is where the client is built from them.
     */
    private static ElasticSearch connect(String clientSettingsFile, boolean isUpsert) {
        ElasticSearch es = new ElasticSearch6DOTX();
        es.setClientSettingsFile(clientSettingsFile);
        es.setServerAddressList(Collections.singletonList(Pair.of("localhost", 9300)));
        es.setUpsert(isUpsert);
        es.connect();
        return es;
    }

    /**
     * The routing must match the value used when writing, or the lookup may search the wrong
     * shard. getSourceAsMap gives null for a missing document, and the delete check relies on
     * that.
     */
    private static Map<String, Object> get(String index, String key, String routeVal) {
        return node.client().prepareGet(index, "doc", key).setRouting(routeVal).get().getSourceAsMap();
    }

    @Test
    public void replicate() {
        ElasticSearch es = connect("client.properties", false);
        es.enqueueInsert("replicate", "doc", "1", Collections.singletonMap("name", "Ann"), null);
        es.enqueueInsert("replicate", "doc", "2", Collections.singletonMap("name", "Bob"), "east");
        es.executeBulkRequest();
        assertEquals("Bob", get("replicate", "2", "east").get("name"));
        // Resets the queue so the next executeBulkRequest sends only the update and the delete.
        es.prepareBulk();
        es.enqueueUpdate("replicate", "doc", "1", Collections.singletonMap("city", "Oslo"), null);
        es.enqueueDelete("replicate", "doc", "2", "east");
        es.executeBulkRequest();
        es.close();
        // The update sent only city, yet name is still there, so updates merge into the stored
        // document.
        Map<String, Object> merged = get("replicate", "1", null);
        assertEquals("Ann", merged.get("name"));
        assertEquals("Oslo", merged.get("city"));
        assertNull(get("replicate", "2", "east"));
    }

    @Test
    public void xpackClient() {
        ElasticSearch es = connect("xpack.properties", false);
        es.enqueueInsert("xpack", "doc", "1", Collections.singletonMap("name", "Ann"), null);
        es.executeBulkRequest();
        es.close();
        assertEquals("Ann", get("xpack", "1", null).get("name"));
    }

    @Test
    public void upsertRule() {
        ElasticSearch es = connect("client.properties", false);
        es.enqueueUpdate("upsert", "doc", "1", Collections.singletonMap("name", "Ann"), null);
        // Document "1" was never inserted, so with upsert off the bulk update fails.
        assertThrows(GGException.class, es::executeBulkRequest);
        // Set after connect, the flag still applies to the next batch, as the passing update of
        // missing document "2" shows.
        es.setUpsert(true);
        es.prepareBulk();
        es.enqueueUpdate("upsert", "doc", "2", Collections.singletonMap("name", "Bob"), "east");
        es.executeBulkRequest();
        es.close();
        assertEquals("Bob", get("upsert", "2", "east").get("name"));
    }

    /**
     * No file named missing.properties is expected to exist, so connect should fail.
     */
    @Test(expected = ConfigException.class)
    public void connectError() {
        connect("missing.properties", false);
    }
}
