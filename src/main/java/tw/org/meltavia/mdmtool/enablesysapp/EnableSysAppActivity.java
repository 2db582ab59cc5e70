/*
 * Lists system apps that are installed but missing from the default application listing, lets the
 * user tick them, and broadcasts the chosen package names to the MDM package. onCreate parses the
 * MDM version name into mdmVer and disables the three buttons. onResume then either shows why the
 * feature is unavailable or scans packages on a worker thread, builds the adapter and posts the
 * list and button updates to the UI thread. doInstall, checkAll and uncheckAll take a View and act
 * on that adapter, and all three report an empty list while it is still null.
 */
package tw.org.meltavia.mdmtool.enablesysapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import tw.org.meltavia.mdmtool.R;
import tw.org.meltavia.mdmtool.UtilLib;

public class EnableSysAppActivity extends Activity {

	private ListView lstSysApp;
	private TextView txtShow;
	private PackageManager mPackageManager = null;
	private AppInfoArrayAdapter adapter;
	/**
	 * Parsed version, or -1.0 when the version name does not parse; onResume compares it with
	 * AVAILABLE_MDM_VERSION.
	 */
	private double mdmVer;

	public static final double AVAILABLE_MDM_VERSION = 2.6;
	public static final String ACTION_SYS_APP = "tw.org.meltavia.mdm.action.ShowSysApp";
	public static final String EXTRA_PKG_NAMES = "tw.org.meltavia.mdm.extra.SysAppPkgNames";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_enable_sys_app);

			lstSysApp = findViewById(R.id.lstSysApp);
			txtShow = findViewById(R.id.txtShow);
	
			mPackageManager = getPackageManager();
	
			try {
				String mdmVersion = UtilLib.getPackageVersionName(
						mPackageManager, UtilLib.MDM_PACKAGE_NAME);
				Log.i("EnableSysAppActivity", "mdmVersion: " + mdmVersion);
				// Text after the first "v" up to the last "beta" is parsed, e.g. "V2.7beta1" gives
				// 2.7. An absent MDM gives an empty name, which fails to parse.
				int startI = mdmVersion.toLowerCase(Locale.getDefault())
						.indexOf("v");
				// Parsing starts just past the "v"; with no "v" it starts at the first character.
				startI = startI >= 0 ? startI + 1 : 0;
				int endI = mdmVersion.toLowerCase(Locale.getDefault())
						.lastIndexOf("beta");
				endI = endI >= 0 ? endI : mdmVersion.length();
				mdmVer = Double.parseDouble(mdmVersion.substring(startI, endI));
			} catch (NumberFormatException e) {
				// Negative marks the MDM as unusable, and onResume shows it as not installed.
				mdmVer = -1.0;
			}
			txtShow.setText("內建APP掃描中");
			// The buttons stay disabled until a scan finds at least one app.
			findViewById(R.id.btnInstall).setEnabled(false);
			findViewById(R.id.btnUncheck).setEnabled(false);
			findViewById(R.id.btnCheck).setEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// For example, 2.5 is below 2.6 and gets the version message, while -1.0 gets the
		// not-installed message.
		if (mdmVer < AVAILABLE_MDM_VERSION) {
			if (mdmVer < 0) {
				txtShow.setText("MDM未安裝");
			} else {
				txtShow.setText("目前MDM版號為 V" + mdmVer + "，需要 V"
						+ AVAILABLE_MDM_VERSION + "以上才可使用此功能。");
			}
			findViewById(R.id.btnInstall).setEnabled(false);
			findViewById(R.id.btnUncheck).setEnabled(false);
			findViewById(R.id.btnCheck).setEnabled(false);
		} else {
			// Package queries run off the main thread; every view change is posted through
			// lstSysApp so it runs on the UI thread.
			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					List<ApplicationInfo> listDisabledSysApps = new ArrayList<ApplicationInfo>();
					// GET_UNINSTALLED_PACKAGES also returns packages left out of the default
					// listing; sorting by display name keeps the rows in label order.
					List<ApplicationInfo> allApps = mPackageManager
							.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
					Collections.sort(
							allApps,
							new ApplicationInfo.DisplayNameComparator(
									mPackageManager));
	
					List<ApplicationInfo> listInstalledApps = mPackageManager
							.getInstalledApplications(0);
	
					// Package names go into a set so each lookup in the loop below is a hash check
					// rather than a list scan.
					Set<String> setInstalledAppPkgNames = new HashSet<String>();
					for (ApplicationInfo info : listInstalledApps) {
						setInstalledAppPkgNames.add(info.packageName);
					}
	
					// System apps missing from the default listing are the disabled ones
					for (ApplicationInfo info : allApps) {
						if (!setInstalledAppPkgNames.contains(info.packageName)
								&& ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
							listDisabledSysApps.add(info);
						}
					}
	
					if (listDisabledSysApps.isEmpty()) {
						
						lstSysApp.post(new Runnable() {
							
							@Override
							public void run() {
								txtShow.setText("沒有未啟用的內建APP");
								findViewById(R.id.btnInstall).setEnabled(false);
								findViewById(R.id.btnUncheck).setEnabled(false);
								findViewById(R.id.btnCheck).setEnabled(false);
							}
						});
						
					} else {
						// The field is set on the worker thread before the post, so a button
						// handler may see the adapter just before the list shows it.
						adapter = new AppInfoArrayAdapter(EnableSysAppActivity.this,
								R.layout.app_info_item, listDisabledSysApps);
						
						lstSysApp.post(new Runnable() {
							
							@Override
							public void run() {
								lstSysApp.setAdapter(adapter);
								lstSysApp
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										// Tapping a row flips its tick in both the array and the
										// visible checkbox.
										adapter.switchCheck(view, position);
									}
								});
								txtShow.setText("未啟用的內建APP：");
	
								findViewById(R.id.btnInstall).setEnabled(true);
								findViewById(R.id.btnUncheck).setEnabled(true);
								findViewById(R.id.btnCheck).setEnabled(true);
							}
						});
						
	
					}
				}
			});			
			t.start();
		}
	}

	public void doInstall(View v) {
		// A null adapter means the scan has not finished or found nothing.
		if (adapter == null) {
			Toast.makeText(this, "沒有未啟用的內建APP", Toast.LENGTH_LONG).show();
			return;
		}
		final String[] pkgNames = adapter.getCheckedPkgName();
		if (pkgNames == null || pkgNames.length <= 0) {
			Toast.makeText(this, "未選擇任何APP", Toast.LENGTH_LONG).show();
			return;
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("送出要求").setMessage(
				"您一共選擇了" + pkgNames.length + "個APP" + "，要讓MDM啟用這些APP嗎？");
		// pkgNames is final so the dialog listener can capture it.
		dialog.setPositiveButton("送出", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(ACTION_SYS_APP);
				// Setting the package limits delivery of the broadcast to the MDM app.
				intent.setPackage(UtilLib.MDM_PACKAGE_NAME);
				intent.putExtra(EXTRA_PKG_NAMES, pkgNames);
				sendBroadcast(intent);
				finish();
			}
		});
		dialog.setNegativeButton("取消", null).show();
	}

	public void checkAll(View v) {
		if (adapter == null) {
			Toast.makeText(this, "沒有未啟用的內建APP", Toast.LENGTH_LONG).show();
		} else {
			adapter.allCheck();
			// Setting the adapter again redraws the rows, so getView reads the updated tick array.
			lstSysApp.setAdapter(adapter);
		}
	}

	public void uncheckAll(View v) {
		if (adapter == null) {
			Toast.makeText(this, "沒有未啟用的內建APP", Toast.LENGTH_LONG).show();
		} else {
			adapter.clearCheck();
			lstSysApp.setAdapter(adapter);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so the menu stays empty.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Logs the raw flags of an app, and for one set package name also logs the system, installed,
	 * stopped and suspended bits and the enabled field.
	 */
	private void checkData(ApplicationInfo info) {
		Log.i("EnableSysAppActivity",
				info.packageName + " flags: " + info.flags);

		if ("com.samsung.android.bixby.agent".equals(info.packageName)) {
			Log.i("EnableSysAppActivity",
					info.packageName + " flags: "
							+ Integer.toHexString(info.flags));
			Log.i("EnableSysAppActivity", "FLAG_SYSTEM: "
					+ Integer.toString(info.flags & ApplicationInfo.FLAG_SYSTEM));
			Log.i("EnableSysAppActivity",
					"FLAG_INSTALLED: "
							+ Integer
									.toString(info.flags
											& ApplicationInfo.FLAG_INSTALLED));
			Log.i("EnableSysAppActivity", "FLAG_STOPPED: "
					+ Integer.toString(info.flags & ApplicationInfo.FLAG_STOPPED));
			Log.i("EnableSysAppActivity",
					"FLAG_SUSPENDED: "
							+ Integer.toString(info.flags
									& ApplicationInfo.FLAG_SUSPENDED));
			Log.i("EnableSysAppActivity", "enabled: " + info.enabled);
		}
	}

}
