/*
 * Shows a list of ApplicationInfo entries as rows with icon, label and checkbox, and keeps the
 * tick state in a boolean array that runs parallel to the list by position. Row clicks flip one
 * entry through switchCheck, which also updates the clicked row's checkbox. clearCheck and
 * allCheck change only the array, so callers must redraw the list to show them. getCheckedPkgName
 * turns the ticked positions into package names.
 */
package tw.org.meltavia.mdmtool.enablesysapp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tw.org.meltavia.mdmtool.R;

public class AppInfoArrayAdapter extends ArrayAdapter<ApplicationInfo> {
	private PackageManager mPackageManager = null;
	private List<ApplicationInfo> listAppInfo;
	/**
	 * One flag per list item, in list order; sized once in the constructor from the list passed
	 * in.
	 */
	private boolean[] checks;

	public AppInfoArrayAdapter(Context context, int resource,
			List<ApplicationInfo> objects) {
		super(context, resource, objects);
		mPackageManager = getContext().getPackageManager();
		listAppInfo = objects;
		checks = new boolean[objects.size()];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		if (v == null) {
			// Recycled rows are reused, and every field below is set again so no state from an
			// earlier row remains.
			v = LayoutInflater.from(getContext()).inflate(R.layout.app_info_item, parent, false);
		}

		ImageView imgIcon = v.findViewById(R.id.imgIcon);
		TextView txtName = v.findViewById(R.id.txtName);
		CheckBox chbInstall = v.findViewById(R.id.chbInstall);

		ApplicationInfo applicationInfo = listAppInfo.get(position);

		imgIcon.setImageDrawable(mPackageManager
				.getApplicationIcon(applicationInfo));
		
		txtName.setText(mPackageManager.getApplicationLabel(applicationInfo));

		// Tick state comes from the array rather than the view, since a recycled view may still
		// show another row's tick.
		chbInstall.setChecked(checks[position]);

		return v;

	}

	public void switchCheck(View view, int position) {
		try {
			CheckBox chbInstall = view.findViewById(R.id.chbInstall);

			if (checks[position]) {
				checks[position] = false;
				chbInstall.setChecked(false);
			} else {
				checks[position] = true;
				chbInstall.setChecked(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the array changes; visible rows update when getView runs again.
	 */
	public void clearCheck() {
		for (int i = 0; i < checks.length; i++) {
			checks[i] = false;
		}
	}
	
	public void allCheck() {
		for (int i = 0; i < checks.length; i++) {
			checks[i] = true;
		}
	}
	
	/**
	 * For example, flags {true, false, true} give the package names of items 0 and 2 in list
	 * order; with nothing ticked the array is empty.
	 */
	public String[] getCheckedPkgName() {
		ArrayList<String> listCheckedPkgName = new ArrayList<String>();
		for (int i = 0; i < getCount(); i++) {
			if (checks[i]) listCheckedPkgName.add(listAppInfo.get(i).packageName);
		}
		return listCheckedPkgName.toArray(new String[listCheckedPkgName.size()]);
	}

	
}
