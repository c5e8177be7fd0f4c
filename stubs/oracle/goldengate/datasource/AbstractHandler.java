package oracle.goldengate.datasource;

import oracle.goldengate.datasource.meta.DsMetaData;

/**
 * Stand-in for GoldenGate's Java adapter API: the base of a handler, holding the mode, configuration, metadata and the
 * common properties the host sets through its setters.
 */
public abstract class AbstractHandler implements DataSourceListener {
	private TxOpMode mode;
	private DsConfiguration config;
	private DsMetaData metaData;
	private boolean includeTokens = false;
	private AuthType authType = AuthType.none;
	private String kerberosPrincipal;
	private String kerberosKeytabFile;

	protected AbstractHandler(TxOpMode mode) {
		this.mode = mode;
	}

	@Override
	public void init(DsConfiguration conf, DsMetaData metaData) {
		this.config = conf;
		this.metaData = metaData;
	}

	@Override
	public GGDataSource.Status transactionBegin(DsEvent e, DsTransaction tx) {
		return GGDataSource.Status.OK;
	}

	@Override
	public GGDataSource.Status operationAdded(DsEvent e, DsTransaction tx, DsOperation operation) {
		return GGDataSource.Status.OK;
	}

	@Override
	public GGDataSource.Status transactionCommit(DsEvent e, DsTransaction tx) {
		return GGDataSource.Status.OK;
	}

	@Override
	public GGDataSource.Status metaDataChanged(DsEvent e, DsMetaData meta) {
		this.metaData = meta;
		return GGDataSource.Status.OK;
	}

	@Override
	public GGDataSource.Status ddlOperation(DsOperation.OpType opType, ObjectType objectType, String objectName,
			String ddlText) {
		return GGDataSource.Status.OK;
	}

	@Override
	public void destroy() {
	}

	public void setMode(String mode) {
		this.mode = TxOpMode.valueOf(mode);
	}

	public TxOpMode getMode() {
		return mode;
	}

	public boolean isOperationMode() {
		return mode == TxOpMode.op;
	}

	public DsMetaData getMetaData() {
		return metaData;
	}

	public DsConfiguration getConfig() {
		return config;
	}

	public void setIncludeTokens(String includeTokens) {
		this.includeTokens = Boolean.parseBoolean(includeTokens);
	}

	public boolean getIncludeTokens() {
		return includeTokens;
	}

	public void setAuthType(String authType) {
		this.authType = AuthType.valueOf(authType);
	}

	public AuthType getAuthType() {
		return authType;
	}

	public void setKerberosPrincipal(String kerberosPrincipal) {
		this.kerberosPrincipal = kerberosPrincipal;
	}

	public String getKerberosPrincipal() {
		return kerberosPrincipal;
	}

	public void setKerberosKeytabFile(String kerberosKeytabFile) {
		this.kerberosKeytabFile = kerberosKeytabFile;
	}

	public String getKerberosKeytabFile() {
		return kerberosKeytabFile;
	}
}
