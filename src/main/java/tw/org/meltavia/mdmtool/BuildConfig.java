package tw.org.meltavia.mdmtool;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
