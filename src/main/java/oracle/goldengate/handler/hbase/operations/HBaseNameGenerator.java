package oracle.goldengate.handler.hbase.operations;

import java.util.HashMap;
import java.util.Map;

import oracle.goldengate.datasource.meta.TableName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used to generate HBase namespace names.
 * The name generator implements functionality to ensure that generated
 * HBase namespace is HBase legal
 */
public class HBaseNameGenerator {
    /** Handler logger */
    private static final Logger logger = LoggerFactory.getLogger(HBaseNameGenerator.class);
    /** Map of oracle schema name and corresponding HBase namespace. Used to de duplicate
     *  logging whenever we convert oracle name to HBase namespace.
     */
    private Map<String,String> namespaceMap = new HashMap<String,String>();

    /**
     * Resolve the target HBase namespace for the source metadata operation.  The resolved namespace name will be
     * HBase legal, generated namespace name is based on Oracle schema name. HBase uses different characters
     * then Oracle in namespace names, so generated name may be not legal for HBase. If that occurs, then
     * the handler will set resolved namespace name to "default"
     * @return String the resolved HBase namespace
     */
    public String getHBaseNamespace(TableName tn) {

        // Results are cached per original table name, so the not-legal warning is logged at most
        // once per table.
        String namespace =  namespaceMap.get(tn.getOriginalName());
        if (namespace != null) {
            return namespace;
        }
        StringBuilder sb = new StringBuilder();
         /* Oracle database may have catalog name as well as schema name, if catalog is present we append it
        prior to schema in HBase namespace name */
        if (tn.hasCatalogName()) {
            sb.append(tn.getOriginalCatalogName());
        }
        // The underscore only follows a non-empty catalog. Catalog "C" and schema "S" give "C_S",
        // a catalog alone gives "C_", and a schema alone gives "S".
        if (sb.length() > 0) sb.append("_");
        if (tn.hasSchemaName())
        {
            sb.append(tn.getOriginalSchemaName());
        }
        namespace = sb.toString();
        // Only a thrown exception changes the outcome; the returned value is ignored.
        try {
            // If generated namespace is not HBase legal then we ignore it and use default namespace
            org.apache.hadoop.hbase.TableName.isLegalNamespaceName(namespace.getBytes());
        } catch (Exception e) {
            logger.warn("The namespace of ["+namespace+"] generated for table name [" + tn.getOriginalName()+"] is not HBase legal."
                    + "  Will use \"default\" instead.");
            namespace = "default";
        }
        // The "default" fallback is cached as well, so later calls neither check the name again
        // nor warn again.
        namespaceMap.put(tn.getOriginalName(), namespace);
        return namespace;
    }
}
