/*
 * Abstract client for sending batches of document writes to Elasticsearch. The setters only store
 * settings in protected fields for subclasses to read. In the shown callers the order is: set the
 * settings, connect, queue deletes, inserts or updates, send them with executeBulkRequest, call
 * prepareBulk before the next batch, and close at the end.
 */
package oracle.goldengate.handler.elasticsearch.util;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public abstract class ElasticSearch {
    protected String clientSettingsFile;
    protected List<Pair<String, Integer>> serverAddressList;
    /**
     * With ElasticSearch6DOTX, when this is false an update of a missing document makes
     * executeBulkRequest throw GGException; when true the update creates the document.
     */
    protected boolean isUpsert;

    public void setClientSettingsFile(String clientSettingsFile) {
        this.clientSettingsFile = clientSettingsFile;
    }

    public void setServerAddressList(List<Pair<String, Integer>> serverAddressList) {
        this.serverAddressList = serverAddressList;
    }

    public void setUpsert(boolean isUpsert) {
        this.isUpsert = isUpsert;
    }

    public abstract void connect();

    public abstract void enqueueDelete(String index, String type, String key, String routeVal);

    public abstract void enqueueInsert(String index, String type, String key, Map<String, Object> source, String routeVal);

    public abstract void enqueueUpdate(String index, String type, String key, Map<String, Object> source, String routeVal);

    public abstract void executeBulkRequest();

    public abstract void prepareBulk();

    public abstract void close();
}
