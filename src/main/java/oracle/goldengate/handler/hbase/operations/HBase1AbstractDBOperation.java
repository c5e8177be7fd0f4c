package oracle.goldengate.handler.hbase.operations;

import java.util.Map;

import oracle.goldengate.datasource.DsToken;
import oracle.goldengate.datasource.adapt.Op;

import org.apache.hadoop.hbase.client.Put;

/**
 *
 * HBase1AbstractDBOperation
 *
 * <p>
 * The HBase1AbstractDBOperation class extends the {@link HBaseAbstractDBOperation} class.  It adds
 * the tokens from the operation to the {@link org.apache.hadoop.hbase.client.Put} object.
 * </p>
 */
public abstract class HBase1AbstractDBOperation  extends HBaseAbstractDBOperation {
    
	/**
	 * This protected method processes the tokens extracted from the GoldenGate trail 
	 * and adds them to the put.
	 * 
	 * @param op - Operation
	 * @param p - Hbase Put that the data will be added to.
	 */
    protected void processTokens(Op op, Put p ) {
    	
    	// When tokens are not included, no tokens column is written at all.
    	if( operationData.getIncludeTokens() == false ) {
    		return;
    	}
    	
    	Map<String, DsToken> tokens = op.getOperation().getTokens();
    	StringBuilder sb = new StringBuilder();
    	
    	for( DsToken token : tokens.values() ) {
    		
    		// The pair delimiter goes only between pairs. With "=" as the key-value delimiter and
    		// ";" as the pair delimiter, two tokens give "a=1;b=2".
    		if( sb.length() > 0 ) {
    			sb.append( operationData.getKeyValuePairDelimiter() );
    		}
    		
    		sb.append( token.getKey() )
    		  .append( operationData.getKeyValueDelimiter() )
    		  .append( token.getValue() );
    	}
    	
    	// An operation with no tokens adds no tokens column to the put.
    	if( sb.length() > 0 ) {
    		p.addColumn(operationData.getHBaseColumnFamilyNameBytes()
    	    		   ,toBytesOperation(TOKENS_COL_NAME)
    	    		   ,toBytesOperation(sb.toString()));
    	}
    	
    }

    

}
