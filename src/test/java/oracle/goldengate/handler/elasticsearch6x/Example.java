/*
 * Starts a local node and connects with upsert on. It then sends two batches: the first inserts
 * documents 1 and 2, and the second updates 1 and deletes 2. Finally it prints both documents as
 * read through the node. Document 1 should show both name and city, and document 2 should print
 * null.
 */
package oracle.goldengate.handler.elasticsearch6x;

import java.util.Collections;

import oracle.goldengate.handler.elasticsearch.util.ElasticSearch;

import org.apache.commons.lang3.tuple.Pair;
import org.elasticsearch.node.Node;

/** Does the GoldenGate handler's part: replicates an insert, an update and a delete to a local node. */
public class Example {
    public static void main(String[] args) throws Exception {
        Node node = new LocalNode().start();
        ElasticSearch es = new ElasticSearch6DOTX();
        es.setClientSettingsFile("client.properties");
        es.setServerAddressList(Collections.singletonList(Pair.of("localhost", 9300)));
        es.setUpsert(true);
        es.connect();
        es.enqueueInsert("customers", "doc", "1", Collections.singletonMap("name", "Ann"), null);
        es.enqueueInsert("customers", "doc", "2", Collections.singletonMap("name", "Bob"), "east");
        es.executeBulkRequest();
        es.prepareBulk();
        es.enqueueUpdate("customers", "doc", "1", Collections.singletonMap("city", "Oslo"), null);
        es.enqueueDelete("customers", "doc", "2", "east");
        es.executeBulkRequest();
        es.prepareBulk();
        System.out.println("1: " + node.client().prepareGet("customers", "doc", "1").get().getSourceAsMap());
        // Routing "east" matches the insert and the delete of document 2.
        System.out.println("2: " + node.client().prepareGet("customers", "doc", "2").setRouting("east").get().getSourceAsMap());
        // The client is closed before the node it is connected to.
        es.close();
        node.close();
    }
}
