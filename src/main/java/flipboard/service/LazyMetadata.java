/*
 * Loads a feed source's metadata object from its database row on first access and keeps it in
 * memory afterwards. setMetadata turns JSON bytes into that cached object, both during the load
 * and when called directly. equals compares metadata and forces a load on both sides, while
 * toString never triggers a load.
 */
package flipboard.service;

import flipboard.json.JsonMapper;
import flipboard.model.FLObject;
import flipboard.toolbox.Format;
import flipboard.util.Log;

public final class LazyMetadata {
    static final Log log = FlipboardManager.serviceLog;

    Feedable source;
    FLObject metadata;

    public LazyMetadata(Feedable source) {
        this.source = source;
    }

    public FLObject getMetadata() {
        if (metadata == null) {
            // The lookup runs through the shared database task runner for the source's type. The
            // table name, query, cursor and getBlob used below come from the DatabaseHandler being
            // subclassed.
            FlipboardManager.sharedInstance.runDatabaseTask(this.source.getSourceType(), new DatabaseHandler() {
                @Override
                public void execute() {
                    try {
                        query(Format.format("select metaData from %s where id=?", table), String.valueOf(source.getSectionId()));
                        if (cursor.moveToNext()) {
                            setMetadata(getBlob("metaData"));
                        }
                    } catch (Exception e) {
                        log.warn("Unexpected exception: %s loading %s.%d.metadata", e, table, source.getSectionId());
                    }
                    // A missing row or a failed query leaves an empty FLObject, so later calls see
                    // a non-null value and do not query again.
                    if (metadata == null) {
                        metadata = new FLObject();
                    }
                }
            });
        }
        return metadata;
    }

    /**
     * A null array, as for a row whose blob is null, gives an empty object rather than null.
     */
    public void setMetadata(byte[] jsonBytes) {
        if (jsonBytes != null) {
            metadata = JsonMapper.fromJson(jsonBytes, FLObject.class);
        } else {
            metadata = new FLObject();
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof LazyMetadata) {
            return getMetadata().equals(((LazyMetadata) other).getMetadata());
        }
        return false;
    }

    @Override
    public String toString() {
        if (metadata == null) {
            return "<not loaded>";
        }
        return JsonMapper.toJson(metadata);
    }
}
