/*
 * Holds the handler settings shared by every HBase operation, along with running counts of
 * operations, transactions, DDL operations and clock waits. Operations read delimiters, the null
 * representation, the column family and flags from it. They turn strings into bytes through
 * toBytes, so all of them use one configured charset. The byte forms of the column family name and
 * of the null representation are computed on first request and then reused, so those values and
 * the encoding must be set before that first call. authenticate sets the Hadoop user identity that
 * getUserGroupInformation later returns; until it runs, that value is null.
 */
package oracle.goldengate.handler.hbase.operations;

import java.nio.charset.Charset;

import oracle.goldengate.datasource.AuthType;
import oracle.goldengate.datasource.format.NgUtil;
import oracle.goldengate.datasource.util.PkHandling;
import oracle.goldengate.util.ConfigException;
import oracle.goldengate.util.GGException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.security.UserGroupInformation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All operations need some common data. This class contains the operation data common to all operations.
 */
public class HBaseDBOperationData {
	private static final Logger logger = LoggerFactory.getLogger(HBaseDBOperationData.class);
	/**
	 * Each of the insert, update, delete and truncate increment methods also bumps this total,
	 * while the transaction, DDL and client wait counts stay separate; for example one insert then
	 * one delete leaves numOps at 2.
	 */
	private long numOps = 0;
	private long numTxs = 0;
	private long numInserts = 0;
	private long numUpdates = 0;
	private long numDeletes = 0;
	private long numTruncates = 0;
	private long numDdlOps = 0;
	private long numClientWaits = 0;

	private boolean includeTokens = false;
	private String keyValueDelimiter = "=";
	private String keyValuePairDelimiter = ",";
	/**
	 * When null, toBytes falls back to the JVM default charset.
	 */
	private Charset charset = null;
	private PkHandling pkHandling = PkHandling.PK_ABEND;
	private String nullOutputValue = "NULL";
	private byte [] nullOutputValueBytes = null;
	private String rowkeyDelimiter = "|";
	String hbaseCfName = "cf";
	/**
	 * Stays cached once filled; setHBaseColumnFamilyName does not reset it, so a name set
	 * afterwards is not reflected in the returned bytes.
	 */
	byte [] hbaseCfNameBytes = null;
	private boolean hautoflush = false;
	private String kerberosKeytabFile;
	private String kerberosPrincipal;
	private AuthType authType;
	private UserGroupInformation ugi;
	private boolean hbase20Compatible = false;
	private boolean setHBaseOperationTimestamp = true;
	private boolean omitNullValues = false;
	
	public void setHBaseColumnFamilyName(String cfName) {
		this.hbaseCfName = cfName;
	}

	public String getHBaseColumnFamilyName() {
		return this.hbaseCfName;
	}

	public byte [] getHBaseColumnFamilyNameBytes() {
		if (this.hbaseCfNameBytes == null) {
			this.hbaseCfNameBytes = this.toBytes(this.hbaseCfName);
		}
		return this.hbaseCfNameBytes;
	}
	
	public void setHBaseAutoFlush(boolean af) {
		this.hautoflush = af;
	}

	public boolean getHBaseAutoFlush() {
		return this.hautoflush;
	}

	
	public long getNumOps() {
		return numOps;
	}

	public long getNumTxs() {
		return numTxs;
	}

	public void incrementNumTxs() {
		this.numTxs++;
	}

	public long getNumInserts() {
		return numInserts;
	}

	public void incrementNumInserts() {
		this.numOps++;
		this.numInserts++;
	}

	public long getNumUpdates() {
		return numUpdates;
	}

	public void incrementNumUpdates() {
		this.numOps++;
		this.numUpdates++;
	}

	public long getNumDeletes() {
		return numDeletes;
	}

	public void incrementNumDeletes() {
		this.numOps++;
		this.numDeletes++;
	}

	public long getNumTruncates() {
		return numTruncates;
	}

	public void incrementNumTruncates() {
		this.numOps++;
		this.numTruncates++;
	}

	public void setIncludeTokens(boolean include) {
		this.includeTokens = include;
	}

	public boolean getIncludeTokens() {
		return this.includeTokens;
	}

	public void setKeyValueDelimiter(String delim) {
		// The value passes through NgUtil.unwrapCData before it is stored, as it does in the pair
		// delimiter, row key delimiter and null value setters.
		this.keyValueDelimiter = NgUtil.unwrapCData(delim);
	}

	public String getKeyValueDelimiter() {
		return this.keyValueDelimiter;
	}

	public void setKeyValuePairDelimiter(String delim) {
		this.keyValuePairDelimiter = NgUtil.unwrapCData(delim);
	}

	public String getKeyValuePairDelimiter() {
		return this.keyValuePairDelimiter;
	}

	public void setEncoding(String encoding) {
		// Charset.forName throws for an illegal or unsupported name, so a bad encoding setting
		// fails here rather than during a later conversion.
		this.charset = Charset.forName(encoding);
	}

	public Charset getEncoding() {
		return this.charset;
	}

	public void setNullValueRepresentation(String nullValue) {
		this.nullOutputValue = NgUtil.unwrapCData(nullValue);
	}

	/**
	 * Key-value operations do not have a concept of NULL. The token value representation for a
	 * NULL value is a configurable value, this method returns this configurable value.
	 *
	 * @return The token value representation of NULL.
	 */
	public String getNullValueRepresentation() {
		return this.nullOutputValue;
	}

	/**
	 * Encoded with whatever charset is in effect at the first call and reused after that, like the
	 * column family bytes.
	 */
	public byte [] getNullValueRepresentationBytes() {
		if (this.nullOutputValueBytes == null) {
			this.nullOutputValueBytes= this.toBytes(this.nullOutputValue);
		}
		return this.nullOutputValueBytes;
	}
	
	/**
	 * With charset UTF-8 the string "é" becomes two bytes; with no charset set, the result depends
	 * on the JVM default.
	 */
	public byte[] toBytes(String str) {
		if (this.charset != null) {
			return str.getBytes(charset);
		} else {
			return str.getBytes();
		}
	}
	
	public void setPkUpdateHandling(PkHandling handling) {
		this.pkHandling = handling;
	}

	public PkHandling getPkUpdateHandling() {
		return this.pkHandling;
	}
	
	public void setKerberosKeytabFile(String kerberosKeytabFile) {
		this.kerberosKeytabFile = kerberosKeytabFile;
	}
	
	public String getKerberosKeytabFile() {
		return this.kerberosKeytabFile;
	}

	public void setKerberosPrincipal(String kerberosPrincipal) {
		this.kerberosPrincipal = kerberosPrincipal;
	}
	
	public String getKerberosPrincipal() {
		return this.kerberosPrincipal;
	}
	
	public void setAuthType(AuthType authType) {
		this.authType = authType;
	}
	
	public AuthType getAuthType() {
		return this.authType;
	}
	
	public void setRowkeyDelimiter(String delim) {
		this.rowkeyDelimiter = NgUtil.unwrapCData(delim);
	}
	
	public String getRowkeyDelimiter() {
		return this.rowkeyDelimiter;
	}

	public void setHBase20Compatible(boolean b) {
		this.hbase20Compatible = b;
	}
	
	public boolean getHBase20Compatible() {
		return this.hbase20Compatible;
	}

	public void setSetHBaseOperationTimestamp(boolean sot) {
		this.setHBaseOperationTimestamp = sot;
	}

	public boolean getSetHBaseOperationTimestamp() {
		return this.setHBaseOperationTimestamp;
	}

	public void incrementDdlOps() {
		this.numDdlOps ++;
	}

	public long getNumDdlOps() { return this.numDdlOps; }
	
	public void incrementClientWaits() {
		this.numClientWaits ++;
	}

	public long getNumClientWaits() { return this.numClientWaits; }
	
	/**
	 * A fresh HBase configuration, loaded from the HBase and Hadoop resource files on the
	 * classpath, is handed to UserGroupInformation before either login path, so the security setup
	 * comes from those files.
	 */
	public void authenticate() {
		Configuration conf = HBaseConfiguration.create();
		
		UserGroupInformation.setConfiguration(conf);
		// Kerberos needs both a principal and a keytab that are non-null and non-empty; otherwise
		// a ConfigException is thrown before any login attempt.
		if (authType == AuthType.kerberos) {
			if (kerberosPrincipal == null || kerberosPrincipal.isEmpty() || 
					kerberosKeytabFile == null || kerberosKeytabFile.isEmpty()) {
				String err = "HBase Handler authentication is set to Kerberos but Kerberos pricipal and/or keytab is not configured.";
				logger.error(err);
				throw new ConfigException(err);
			}

			logger.info("HBase Handler attempting Kerberos login using principal [" + kerberosPrincipal +
					"]" + " and keytab file [" + kerberosKeytabFile + "]."); 

			try {
				UserGroupInformation.loginUserFromKeytab(kerberosPrincipal, kerberosKeytabFile);
				// This GGException is raised inside the try block, so the catch below rewraps it
				// as the general authentication failure, keeping this exception as the cause.
				if (UserGroupInformation.isLoginKeytabBased() == false) {
					logger.error("HBase Handler Kerberos authentication may fail. Kerberos login is not based on keytab.");
					throw new GGException("HBase Handler Kerberos authentication may fail. Kerberos login is not based on keytab.");
				}
				this.ugi = UserGroupInformation.getCurrentUser();
			} catch (Exception e) {
				logger.error("HBase Handler Kerberos authentication failed." , e);
				throw new GGException("HBase Handler Kerberos authentication failed.", e);
			}
		} else {
			// Any auth type other than kerberos, including null, takes the current user without
			// performing a login.
			try {
				logger.info("Creating a UserGroupInformation object for simple authentication.");
				this.ugi = UserGroupInformation.getCurrentUser();
			} catch (Exception e) {
				logger.error("HBase Handler UserGroupInformation object creation failed." , e);
				throw new GGException("HBase Handler UserGroupInformation object creation failed.", e);
			}
		}
	}

	/**
	 * Null until authenticate has completed successfully.
	 */
	public UserGroupInformation getUserGroupInformation() {
		return this.ugi;
	}

	public void setOmitNullValues(boolean omitNulls) {
		this.omitNullValues = omitNulls;
	}

	public boolean getOmitNullValues() {
		return this.omitNullValues;
	}
}
