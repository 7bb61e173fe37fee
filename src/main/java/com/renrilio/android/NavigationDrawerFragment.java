package com.renrilio.android;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrilio.android.database.models.NavigationMenuItem;

public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {

	private DrawerLayout mDrawerLayout;

	public NavigationDrawerFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView drawerListView = (ListView) inflater.inflate(R.layout.navigation_drawer, container, false);

		// Positions as in MainActivity.onNavigationDrawerItemSelected; no drawer icons are shipped
		NavigationMenuItem[] items = {
				new NavigationMenuItem(getString(R.string.navigation_menu_home), 0),
				new NavigationMenuItem(getString(R.string.navigation_menu_profile), 0),
				new NavigationMenuItem(getString(R.string.navigation_menu_preferences), 0),
				new NavigationMenuItem(getString(R.string.navigation_menu_credits), 0),
				new NavigationMenuItem(getString(R.string.navigation_menu_block), 0),
				new NavigationMenuItem(getString(R.string.navigation_menu_about), 0)};

		drawerListView.setAdapter(new ArrayAdapter<NavigationMenuItem>(getActivity(), R.layout.navigation_drawer_item, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setText(getItem(position).title);
				view.setCompoundDrawablesWithIntrinsicBounds(getItem(position).drawableId, 0, 0, 0);
				return view;
			}
		});
		drawerListView.setOnItemClickListener(this);
		return drawerListView;
	}

	/**
	 * Users of this fragment must call this method to set up the navigation
	 * drawer interactions.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mDrawerLayout = drawerLayout;
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
	}

	public void openDrawer(int fragmentId, DrawerLayout drawerLayout) {
		mDrawerLayout = drawerLayout;
		mDrawerLayout.openDrawer(Gravity.LEFT);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((NavigationDrawerCallbacks) getActivity()).onNavigationDrawerItemSelected(position);
		mDrawerLayout.closeDrawer(Gravity.LEFT);
	}

	/**
	 * Callbacks interface for navigation drawer item selection.
	 */
	public static interface NavigationDrawerCallbacks {
		/**
		 * Called when an item in the navigation drawer is selected.
		 */
		void onNavigationDrawerItemSelected(int position);
	}
}
