/*
 * Robolectric tests that run the launcher activity against fake packages installed into the shadow
 * package manager and check what it shows and sends. The helpers install packages, start the
 * activity with a bounded wait for its scan, and read its status text, button states and row check
 * boxes. Each test installs its packages before calling start, since the scan reads them when the
 * activity is built. The tests cover gating on the MDM version, listing hidden system apps sorted
 * by label, toggling rows, check all and uncheck all, the broadcast sent to the MDM package, and
 * the version-name lookup.
 */
package tw.org.meltavia.mdmtool.enablesysapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tw.org.meltavia.mdmtool.R;
import tw.org.meltavia.mdmtool.UtilLib;

@RunWith(RobolectricTestRunner.class)
public class EnableSysAppActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final PackageManager pm = context.getPackageManager();

	/**
	 * The label is the text after the last dot, so "com.example.alpha" (last dot at index 11)
	 * becomes "alpha"; a name without a dot keeps its whole text because lastIndexOf returns -1.
	 */
	private void install(String pkg, String version, int flags, boolean hidden) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionName = version;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
		pi.applicationInfo.flags = flags;
		shadowOf(pm).installPackage(pi);
		// The package is hidden only after it is installed, because the hidden setting applies to
		// an existing package for the current user.
		if (hidden) pm.setApplicationHiddenSettingAsUser(pkg, true, Process.myUserHandle());
	}

	/** Starts the launcher activity and waits, bounded, for the scan to leave its first text. */
	private EnableSysAppActivity start() throws InterruptedException {
		// Resolving the launch intent also asserts that this activity is the app's launcher entry
		// point.
		Intent launch = pm.getLaunchIntentForPackage(context.getPackageName());
		assertEquals(EnableSysAppActivity.class.getName(), launch.getComponent().getClassName());
		EnableSysAppActivity activity = Robolectric
				.buildActivity(EnableSysAppActivity.class, launch).setup().get();
		// This polls at most 200 times at 10 ms each, about two seconds, and idles the main looper
		// so that posted results can replace the scanning text. If the scan never finishes, this
		// returns anyway and the caller's assertions fail.
		for (int i = 0; i < 200 && "內建APP掃描中".equals(text(activity)); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	private static String text(EnableSysAppActivity a) {
		return ((TextView) a.findViewById(R.id.txtShow)).getText().toString();
	}

	/**
	 * All three action buttons must share one enabled state.
	 */
	private static void assertButtons(EnableSysAppActivity a, boolean enabled) {
		for (int id : new int[] {R.id.btnInstall, R.id.btnCheck, R.id.btnUncheck}) {
			assertEquals(enabled, a.findViewById(id).isEnabled());
		}
	}

	/** Two hidden system apps, a hidden user app and a visible system app. */
	private ListView startWithHiddenApps() throws InterruptedException {
		// MDM is at 2.6, the lowest version the gating message accepts. Only zeta and alpha are
		// both hidden and system: user is hidden but not a system app, and shown is a system app
		// but not hidden. Zeta is installed first, so the alpha-then-zeta order proves the list is
		// sorted.
		install(UtilLib.MDM_PACKAGE_NAME, "2.6", 0, false);
		install("com.example.zeta", "1", ApplicationInfo.FLAG_SYSTEM, true);
		install("com.example.alpha", "1", ApplicationInfo.FLAG_SYSTEM, true);
		install("com.example.user", "1", 0, true);
		install("com.example.shown", "1", ApplicationInfo.FLAG_SYSTEM, false);
		return start().findViewById(R.id.lstSysApp);
	}

	private static boolean checked(ListView list, int position) {
		// Rows are read by child index, which matches the adapter position only while every row is
		// laid out unscrolled.
		return ((CheckBox) list.getChildAt(position).findViewById(R.id.chbInstall)).isChecked();
	}

	@Test
	public void mdmVersionGatesTheScan() throws InterruptedException {
		EnableSysAppActivity activity = start();
		assertEquals("MDM未安裝", text(activity));
		assertButtons(activity, false);

		// Each start builds a new activity, so the scan sees the version installed just before it.
		install(UtilLib.MDM_PACKAGE_NAME, "2.5", 0, false);
		activity = start();
		assertEquals("目前MDM版號為 V2.5，需要 V2.6以上才可使用此功能。", text(activity));
		assertButtons(activity, false);

		// A leading V and a trailing suffix still pass the gate. Nothing else is installed, so the
		// list is empty.
		install(UtilLib.MDM_PACKAGE_NAME, "V2.7beta1", 0, false);
		assertEquals("沒有未啟用的內建APP", text(start()));
	}

	@Test
	public void scanListsHiddenSystemAppsByLabel() throws InterruptedException {
		ListView list = startWithHiddenApps();
		EnableSysAppActivity activity = (EnableSysAppActivity) list.getContext();
		assertEquals("未啟用的內建APP：", text(activity));
		assertButtons(activity, true);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("alpha", ((TextView) list.getChildAt(0).findViewById(R.id.txtName)).getText());
		assertEquals("zeta", ((TextView) list.getChildAt(1).findViewById(R.id.txtName)).getText());
		assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.imgIcon)).getDrawable());
		assertFalse(checked(list, 0));
	}

	@Test
	public void scanWithNothingHiddenSaysSo() throws InterruptedException {
		install(UtilLib.MDM_PACKAGE_NAME, "3.0", 0, false);
		EnableSysAppActivity activity = start();
		assertEquals("沒有未啟用的內建APP", text(activity));
		assertButtons(activity, false);
	}

	@Test
	public void tapOnRowTogglesItsBox() throws InterruptedException {
		ListView list = startWithHiddenApps();
		shadowOf(list).performItemClick(1);
		assertTrue(checked(list, 1));
		assertFalse(checked(list, 0));
		shadowOf(list).performItemClick(1);
		assertFalse(checked(list, 1));
	}

	@Test
	public void checkAllAndUncheckAll() throws InterruptedException {
		EnableSysAppActivity empty = start();
		// performClick runs the listener even though the button is disabled, so this reaches the
		// handler's empty-list toast.
		empty.findViewById(R.id.btnCheck).performClick();
		assertEquals("沒有未啟用的內建APP", ShadowToast.getTextOfLatestToast());

		ListView list = startWithHiddenApps();
		EnableSysAppActivity activity = (EnableSysAppActivity) list.getContext();
		activity.findViewById(R.id.btnCheck).performClick();
		// Idling applies the posted list refresh before the boxes are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(checked(list, 0) && checked(list, 1));
		activity.findViewById(R.id.btnUncheck).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(checked(list, 0) || checked(list, 1));
	}

	@Test
	public void sendAsksMdmToEnableTheCheckedApps() throws InterruptedException {
		ListView list = startWithHiddenApps();
		EnableSysAppActivity activity = (EnableSysAppActivity) list.getContext();
		// Sending with no row checked only shows a toast and opens no dialog.
		activity.findViewById(R.id.btnInstall).performClick();
		assertEquals("未選擇任何APP", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.btnCheck).performClick();
		activity.findViewById(R.id.btnInstall).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The broadcast is aimed at the MDM package and carries the checked names in label order.
		// Confirming also finishes the activity.
		Intent sent = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals(EnableSysAppActivity.ACTION_SYS_APP, sent.getAction());
		assertEquals(UtilLib.MDM_PACKAGE_NAME, sent.getPackage());
		assertArrayEquals(new String[] {"com.example.alpha", "com.example.zeta"},
				sent.getStringArrayExtra(EnableSysAppActivity.EXTRA_PKG_NAMES));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void versionNameLookup() {
		install(UtilLib.MDM_PACKAGE_NAME, "2.7beta1", 0, false);
		// Both overloads, one taking a Context and one taking a PackageManager, are checked, and
		// an absent package yields an empty string.
		assertEquals("2.7beta1", UtilLib.getPackageVersionName(context, UtilLib.MDM_PACKAGE_NAME));
		assertEquals("", UtilLib.getPackageVersionName(pm, "com.example.absent"));
	}
}
