/*
 * Adapter that sends change operations to an Elasticsearch 6.x cluster over the transport client.
 * connect reads client settings from a classpath resource, picks a plain or X-Pack client,
 * registers the inherited server address list and opens the first bulk batch. The enqueue methods
 * add delete, index or update actions to that shared batch, executeBulkRequest sends it, and
 * prepareBulk starts a new one. connect must run before any other call, since client and
 * bulkRequest stay null until then.
 */
package oracle.goldengate.handler.elasticsearch6x;

import java.io.InputStream;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import oracle.goldengate.handler.elasticsearch.util.ElasticSearch;
import oracle.goldengate.util.ConfigException;
import oracle.goldengate.util.GGException;

import org.apache.commons.lang3.tuple.Pair;
import org.elasticsearch.action.bulk.BulkRequestBuilder;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.delete.DeleteRequestBuilder;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.action.update.UpdateRequestBuilder;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.transport.TransportAddress;
import org.elasticsearch.transport.client.PreBuiltTransportClient;
import org.elasticsearch.xpack.client.PreBuiltXPackTransportClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ElasticSearch6DOTX extends ElasticSearch {
    /**
     * Created once in connect and released by close.
     */
    private TransportClient client;
    /**
     * Current batch; each enqueue call appends to it, and only prepareBulk or connect replace it.
     */
    private BulkRequestBuilder bulkRequest;

    private static final Logger logger = LoggerFactory.getLogger(ElasticSearch6DOTX.class);

    public ElasticSearch6DOTX() {
        super();
    }

    public void connect() {
        try {
            // A missing resource gives a null stream, so load fails and ends in the
            // ConfigException below, as do bad properties or unresolvable hosts.
            try (InputStream inputStream = this.getClass().getResourceAsStream("/" + clientSettingsFile)) {
                Properties props = new Properties();
                props.load(inputStream);
                Settings.Builder settings = Settings.builder();
                logger.info("**BEGIN ElasticSearch client settings**");
                // Only the setting names are logged, values may hold credentials
                logger.info(props.stringPropertyNames().toString());
                for (String key : props.stringPropertyNames()) {
                    settings.put(key, props.getProperty(key));
                }
                // The presence of this key alone chooses the X-Pack client; its value is passed on
                // like every other setting.
                if (props.containsKey("xpack.security.user")) {
                    client = new PreBuiltXPackTransportClient(settings.build());
                } else {
                    client = new PreBuiltTransportClient(settings.build());
                }
                for (Pair<String, Integer> serverAddress : serverAddressList) {
                    String server = serverAddress.getKey();
                    Integer port = serverAddress.getValue();
                    // Host names are resolved here, so an unknown host aborts connect before the
                    // batch is created.
                    client.addTransportAddress(new TransportAddress(InetAddress.getByName(server), port));
                    logger.info("Connecting to Server[{}] Port[{}]", server, port);
                }
                // Only logged; an empty node list does not stop connect.
                logger.debug("Connected nodes: {}", Arrays.toString(client.connectedNodes().toArray()));
                logger.debug("Filtered nodes: {}", Arrays.toString(client.filteredNodes().toArray()));
                logger.info("**END ElasticSearch client settings**");
                bulkRequest = client.prepareBulk();
            }
        } catch (Exception e) {
            logger.error("Unable to establish connection. Check handler properties and client settings configuration.", e);
            throw new ConfigException("Unable to establish connection.", e);
        }
    }

    public void enqueueDelete(String index, String type, String key, String routeVal) {
        DeleteRequestBuilder deleteRequestBuilder = client.prepareDelete(index, type, key);
        // With a null routing value the cluster routes by the document key.
        if (routeVal != null) {
            deleteRequestBuilder.setRouting(routeVal);
        }
        bulkRequest.add(deleteRequestBuilder);
    }

    public void enqueueInsert(String index, String type, String key, Map<String, Object> source, String routeVal) {
        IndexRequestBuilder indexRequestBuilder =
                client.prepareIndex(index, type, key).setSource(source);
        if (routeVal != null) {
            indexRequestBuilder.setRouting(routeVal);
        }
        bulkRequest.add(indexRequestBuilder);
    }

    public void enqueueUpdate(String index, String type, String key, Map<String, Object> source, String routeVal) {
        UpdateRequestBuilder updateRequestBuilder =
                client.prepareUpdate(index, type, key).setDoc(source).setDocAsUpsert(this.isUpsert);
        if (routeVal != null) {
            updateRequestBuilder.setRouting(routeVal);
        }
        bulkRequest.add(updateRequestBuilder);
    }

    public void executeBulkRequest() {
        try {
            // Blocks until the whole batch has been answered.
            BulkResponse bulkResponse = bulkRequest.execute().get();
            if (logger.isDebugEnabled()) {
                logger.debug("Bulk execute status: failures:[{}] buildFailureMessage:[{}] ", bulkResponse.hasFailures(), bulkResponse.buildFailureMessage());
            }
            if (bulkResponse.hasFailures()) {
                // Thrown inside the try, so the catch below logs it and rethrows it as a new
                // GGException.
                throw new GGException("Bulk execute has failures. " + bulkResponse.buildFailureMessage());
            }
        } catch (Exception e) {
            logger.error("Unable to execute bulk request.", e);
            throw new GGException("Unable to execute bulk request.");
        }
    }

    public void prepareBulk(){
        // Gives an empty batch; executeBulkRequest does not clear the old builder, so call this
        // after each execute before enqueuing more.
        bulkRequest = client.prepareBulk();
    }

    public void close() {
        client.close();
    }
}
