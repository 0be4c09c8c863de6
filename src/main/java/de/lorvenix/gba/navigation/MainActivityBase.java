/*
 * Builds the app's main screen from the project specification and device info carried in the
 * launch intent. It colors the toolbar and navigation drawer from the spec, turns each component
 * reference into a navigation item mapped to a fragment class, and shows one fragment at a time in
 * the content frame. Menu item ids and indexes in navigationItems are the same numbers, so drawer
 * taps, restored positions and component-selection events all end in navigate(index). It registers
 * on the application event bus, reacts to beacon, list-detail, progress and admin events, and
 * stores the last position with Paper. Leaving the UI sets the application's restart flag, which
 * onResume later turns into reload requests.
 */
package de.lorvenix.gba.navigation;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.tellavio.component.member.UserProfileFragment;
import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.IGbaFragment;
import de.lorvenix.gba.activities.ListDetailActivity;
import de.lorvenix.gba.component.AppSwitcherFragment;
import de.lorvenix.gba.component.GbaMainActivity;
import de.lorvenix.gba.component.ImageNavigationFragment;
import de.lorvenix.gba.component.ListFragment;
import de.lorvenix.gba.component.PushHistoryFragment;
import de.lorvenix.gba.component.PushNotificationFragment;
import de.lorvenix.gba.component.RecommendationFragment;
import de.lorvenix.gba.component.ResourceUploadFragment;
import de.lorvenix.gba.component.TextFragment;
import de.lorvenix.gba.component.WebViewContainer;
import de.lorvenix.gba.component.bonusbooklet.BonusBookletFragment2;
import de.lorvenix.gba.component.bonuscampaign.BonusCampaignFragment;
import de.lorvenix.gba.component.chat.ChatFragment;
import de.lorvenix.gba.component.chat.InteractiveListFragment;
import de.lorvenix.gba.component.coupons.CouponFragment;
import de.lorvenix.gba.component.gallery.GalleryFragment2;
import de.lorvenix.gba.component.itemtracker.ItemTrackerFragment;
import de.lorvenix.gba.component.loaders.ComponentActivator;
import de.lorvenix.gba.component.map.MapFragment;
import de.lorvenix.gba.component.settings.SettingsTabFragment;
import de.lorvenix.gba.component.sportausweis.DSAMainFragment;
import de.lorvenix.gba.component.twoshot.TwoShotImageFragment;
import de.lorvenix.gba.component.wikitude.WikitudeARViewerPlaceHolder;
import de.lorvenix.gba.event.AppSwitchEnabledEvent;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.event.NavigationItemSelectedEvent;
import de.lorvenix.gba.event.ResumeEvent;
import de.lorvenix.gba.event.SelectComponentEvent;
import de.lorvenix.gba.event.UserCredentialsChangedEvent;
import de.lorvenix.gba.exception.CustomUncaughtExceptionHandler;
import de.lorvenix.gba.utils.OpenListDetailEvent;
import de.lorvenix.gba.utils.ShowIntermediateProgressEvent;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.portal.dto.Barcodes;
import de.lorvenix.portal.dto.Beacon;
import de.lorvenix.portal.dto.DeviceInfo;
import de.lorvenix.portal.dto.ListEntry;
import de.lorvenix.portal.dto.ProjectSpecification;
import de.lorvenix.portal.dto.S3ObjectListing;
import de.lorvenix.portal.dto.component.ComponentReference;
import de.lorvenix.portal.dto.component.ComponentType;
import de.lorvenix.portal.dto.component.ListComponent;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles drawer selections, back-stack changes and memory trim callbacks on this same instance;
 * the first two are wired up in onCreate.
 */
public abstract class MainActivityBase extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener,
		FragmentManager.OnBackStackChangedListener, ComponentCallbacks2, GbaMainActivity {
	protected static final String PREF_KEY_ACTIVE_COMPONENT = "activeComponentIndex";
	protected static final String TAG = MainActivity3.class.getSimpleName();
	protected DeviceInfo deviceInfo;
	protected DrawerLayout mDrawerLayout;
	protected ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Id of the last drawer item tapped, which is also its index in navigationItems.
	 */
	int mNavItemId;
	/**
	 * Items in menu order; index i matches the menu item added with id and order i, which
	 * navigate, adjustMenuVisibility and the event handlers rely on.
	 */
	protected List<NavigationItem> navigationItems;
	protected GbaApplication appContext;
	protected ProjectSpecification mySpec;
	protected NavigationView navigationView;
	protected IGbaFragment activeFragment;
	/**
	 * Component name to backend ref, filled from deviceInfo in setupNavigationDrawer; a name
	 * without a ref maps to itself, and names absent from deviceInfo are not keys at all.
	 */
	private Map<String, String> componentRefMappings = new HashMap<>();
	/**
	 * Main-thread handler used to delay navigation until the drawer has finished closing.
	 */
	private final Handler mDrawerActionHandler = new Handler();
	/**
	 * Non-null while the dialog opened by a ShowIntermediateProgressEvent is showing; the next
	 * such event dismisses it and resets this to null.
	 */
	protected ProgressDialog intermediateProgress;
	/**
	 * When non-null, onResume posts a SelectComponentEvent for this component id; handling that
	 * event resets it to null.
	 */
	protected String selectComponentIdOnResume = null;

	/**
	 * Requires intent extras holding projectSpec and deviceConfig, otherwise the casts or the
	 * calls on them throw. Themes the UI, builds the drawer (which normally commits the first
	 * fragment) and then registers for bus events.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		mySpec = (ProjectSpecification) bundle.get("projectSpec");
		deviceInfo = (DeviceInfo) bundle.get("deviceConfig");
		appContext = (GbaApplication) getApplicationContext();

		// Base app color from the spec's RGB parts; used wherever a more specific Android color in
		// the spec is blank.
		int appColor = Color.rgb(mySpec.getAppColor().getR(), mySpec.getAppColor().getG(),
				mySpec.getAppColor().getB());
		appContext.setAppColor(appColor);

		// Installs the crash handler only if the current default is not already one, so creating
		// this activity again does not install a second one.
		if (!(Thread
				.getDefaultUncaughtExceptionHandler() instanceof CustomUncaughtExceptionHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(
					new CustomUncaughtExceptionHandler(this, appContext));
		}

		// store display size
		Display display = this.getWindowManager().getDefaultDisplay();
		// Screen size in pixels is stored on the application for other code to read.
		Point size = new Point();
		display.getSize(size);
		appContext.setScreenWidth(size.x);
		appContext.setScreenHeight(size.y);

		setContentView(R.layout.main_layout);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Set Header Bar colors
		if (StringUtils.isNotBlank(mySpec.getAppColor().getAos_headerBgColor())) {
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
			// malformed spec color stops onCreate; the same holds for every parse below.
			toolbar.setBackgroundColor(Color.parseColor(mySpec.getAppColor().getAos_headerBgColor()));
		} else {
			toolbar.setBackgroundColor(appColor);
		}

		appContext.setAppColorDTO(mySpec.getAppColor());

		if (StringUtils.isNotBlank(mySpec.getAppColor().getAos_headerTextColor())) {
			toolbar.setTitleTextColor(Color.parseColor(mySpec.getAppColor().getAos_headerTextColor()));
		} else {
			toolbar.setTitleTextColor(0xFFFFFFFF);
		}

		// globale View als Teil des Activity Layouts
		appContext.setGlobalProgress(findViewById(R.id.progress_spinner));

		navigationView = (NavigationView) findViewById(R.id.navigation);
		navigationView.setNavigationItemSelectedListener(this);

		// Menueintrag Icon Farben
		if (StringUtils.isNotBlank(mySpec.getAppColor().getAos_menuIconColor())) {
			navigationView.setItemIconTintList(
					createColorStateListeFromHexString(mySpec.getAppColor().getAos_menuIconColor()));
		} else {
			navigationView.setItemIconTintList(createColorStateListeFromHexString("#FFFFFF"));
		}

		// Menueintrag Text Farben
		if (StringUtils.isNotBlank(mySpec.getAppColor().getAos_menuTextColor())) {
			navigationView.setItemTextColor(
					createColorStateListeFromHexString(mySpec.getAppColor().getAos_menuTextColor()));
		} else {
			navigationView.setItemTextColor(createColorStateListeFromHexString("#FFFFFF"));
		}

		// Menu Header Background Color
		View headerView = navigationView.getHeaderView(0);
		if (StringUtils.isNotBlank(mySpec.getAppColor().getAos_menuHeaderBgColor())) {
			headerView.setBackgroundColor(Color.parseColor(mySpec.getAppColor().getAos_menuHeaderBgColor()));
		} else {
			headerView.setBackgroundColor(appColor);
		}

		// Menu Hintergrundfarbe
		if (StringUtils.isNotBlank(mySpec.getAppColor().getAos_menuBgColor())) {
			navigationView.setBackgroundColor(Color.parseColor(mySpec.getAppColor().getAos_menuBgColor()));
		} else {
			navigationView.setBackgroundColor(appColor);
		}

		ImageView imageView = (ImageView) headerView.findViewById(R.id.navigationHeaderIcon);

		// Looks up a drawable named appicon in this package; getIdentifier returns 0 when there is
		// none.
		int resID = getResources().
				getIdentifier("appicon", "drawable", getApplicationContext().getPackageName());
		Glide.with(this).load(resID).into(imageView);

		// The toggle links the toolbar's home button to the drawer; syncState sets the icon to
		// match the drawer's current open state.
		mDrawerToggle =
				new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open,
						R.string.drawer_close);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();

		// Builds the menu items and, unless a beacon takes over, navigates to the start position.
		setupNavigationDrawer(deviceInfo);
		// Registration is what lets the onEvent and onEventMainThread methods below receive posted
		// events.
		if (!appContext.getEventBus().isRegistered(this)) {
			appContext.getEventBus().register(this);
		}

		if (StringUtils.isNotBlank(mySpec.getAppColor().getAos_menuHeaderTextColor())) {
			((TextView) headerView.findViewById(R.id.appname))
					.setTextColor(Color.parseColor(mySpec.getAppColor().getAos_menuHeaderTextColor()));
		}

		// With app switching enabled, the header shows the switched app's icon from a URL and its
		// name instead of the bundled icon.
		if (appContext.isAppSwitchEnabled()) {
			Glide.with(this).load(appContext.getAppIconUrl()).into(imageView);
			((TextView) headerView.findViewById(R.id.appname)).setText(appContext.getAppName());
		}

		// From here on, onBackStackChanged keeps the toolbar title in step with the top fragment.
		getFragmentManager().addOnBackStackChangedListener(this);
	}

	/**
	 * Sets the NavigationBar color to black on Androids >= Lollipop.
	 */
	private void updateNavBarColor() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setNavigationBarColor(Color.BLACK);
		}
	}

	/**
	 * Builds a one-entry list giving the parsed hex color to the not-activated state; a malformed
	 * string makes parseColor throw.
	 */
	private ColorStateList createColorStateListeFromHexString(String hexColor) {
		int states[][] = {{-android.R.attr.state_activated}};
		int colors[] = {Color.parseColor(hexColor)};

		return new ColorStateList(states, colors);
	}

	/**
	 * Fills componentRefMappings and navigationItems, adds a menu item for each, hides what
	 * deviceInfo does not allow, then either hands off to a beacon or navigates to a start
	 * position.
	 */
	private void setupNavigationDrawer(DeviceInfo deviceInfo) {

		for (ComponentReference componentReference : deviceInfo.getComponents()) {
			if (componentReference.getRef() != null) {
				componentRefMappings.put(componentReference.getName(), componentReference.getRef());
			} else {
				componentRefMappings.put(componentReference.getName(), componentReference.getName());
			}
		}

		navigationItems = new ArrayList<>();
		int i = 0;
		String selectedComponentId = getIntent().getStringExtra("selectedComponentId");
		Integer directPushComponentJumpIndex = null;

		// Index i only grows for kept items, so menu ids stay dense: for TextImage A, Workbook W,
		// List B, item A gets 0 and B gets 1.
		for (ComponentReference ref : mySpec.getComponents()) {
			if (!ref.getType().equals(ComponentType.Workbook)) {
				NavigationItem item = createNavigationItemFromComponentRef(ref, i);
				// Types without a fragment mapping, and Custom classes that fail to load, have a
				// null class and are dropped without using an index.
				if (item.getFragmentClazz() != null) {
					navigationItems.add(item);
					// Menu group is menu_items, and id and order are both i, which makes the id
					// the list index.
					MenuItem menuItem = (navigationView.getMenu())
							.add(R.id.menu_items, i, i, item.getTitle());
					menuItem.setIcon(item.getIcon());
					if (selectedComponentId != null && selectedComponentId.equals(ref.getName())) {
						directPushComponentJumpIndex = i;
					}
					i++;
				}
			}
		}

		// App switcher entry only for the preview app
		if (appContext.getPackageName().equals("de.tellavio.project.previewapp")) {
			// Admin-only switcher item, added only when running under one specific package; it
			// stays hidden until adjustMenuVisibility finds admin mode on.
			NavigationItem item = new NavigationItem("switcher", "App-Schalter",
					getResources().getDrawable(R.drawable.windows), "App-Schalter", i);
			item.setFragmentClazz(AppSwitcherFragment.class);
			item.adminItem = true;
			navigationItems.add(item);
			MenuItem menuItem = (navigationView.getMenu()).add(R.id.menu_items, i, i, item.getTitle());
			menuItem.setIcon(R.drawable.windows);
			menuItem.setVisible(false);
			i++;
		}

		// The push-notification admin item takes index i last; i is not incremented afterwards
		// because nothing is added after it.
		NavigationItem pushNotificationItem = new NavigationItem("pushNotify", "Push Nachricht",
				getResources().getDrawable(R.drawable.chat), "Push Nachricht", i);
		pushNotificationItem.setFragmentClazz(PushNotificationFragment.class);
		pushNotificationItem.adminItem = true;
		navigationItems.add(pushNotificationItem);
		MenuItem pushItem = (navigationView.getMenu())
				.add(R.id.menu_items, i, i, pushNotificationItem.getTitle());
		pushItem.setIcon(R.drawable.chat);
		pushItem.setVisible(false);

		// Hides everything this device may not show and returns the first visible index, or 0 if
		// none is visible.
		int firstVisiblePos = adjustMenuVisibility(deviceInfo);
		// Position stored by the previous navigate, defaulting to the first visible item when
		// nothing is stored.
		int lastPos =
				Paper.book().read("lastPos", firstVisiblePos);

		// A matching selectedComponentId from the intent overrides the stored position.
		if (directPushComponentJumpIndex != null) {
			lastPos = directPushComponentJumpIndex;
		}

		// A jump index from the intent always comes from an added item, so this guard is for a
		// stored position beyond the current menu.
		if (lastPos >= navigationItems.size()) {
			lastPos = firstVisiblePos;
		}

		// A beaconId extra that resolves to a known beacon replaces the normal start: the beacon
		// is posted on the bus and no fragment is committed here. An unknown id falls through to
		// navigate.
		if (getIntent().hasExtra("beaconId")) {

			// Komponente per Beacon starten
			Beacon beacon = appContext.findBeaconById(getIntent().getStringExtra("beaconId"));

			if (beacon != null) {
				appContext.getEventBus().post(beacon);
				return;
			}
		}

		navigate(lastPos);
	}

	@Override public List<NavigationItem> getNavigationItems() {
		return navigationItems;
	}

	/**
	 * Checks the item and closes the drawer at once but switches content 300 ms later; the menu id
	 * is used directly as the list index.
	 */
	@Override
	public boolean onNavigationItemSelected(final MenuItem menuItem) {
		menuItem.setChecked(true);
		mNavItemId = menuItem.getItemId();
		mDrawerLayout.closeDrawer(GravityCompat.START);

		// allow drawer to close before loading main content
		mDrawerActionHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				navigate(menuItem.getItemId());
			}
		}, 300);
		return true;
	}

	/**
	 * Shows the item at index itemId; an index outside navigationItems throws
	 * IndexOutOfBoundsException. A fragment already held under the item's ref tag is reused,
	 * otherwise a new one receives ref, name and title as arguments.
	 */
	private void navigate(int itemId) {

		NavigationItem selectedItem = navigationItems.get(itemId);
		Fragment f = getFragmentManager().findFragmentByTag(selectedItem.getRef());

		if (f == null) {
			Bundle b = new Bundle();
			b.putString("componentRef", selectedItem.getRef());
			b.putString("componentName", selectedItem.getName());
			b.putString("componentTitle", selectedItem.getTitle());
			f = Fragment
					.instantiate(this, selectedItem.getFragmentClazz().getName(), b);
		}

		// Every navigation pushes a back-stack entry named by the ref, which onBackStackChanged
		// reads to set the title and onBackPressed counts.
		getFragmentManager().beginTransaction()
				.replace(R.id.content_frame, f, selectedItem.getRef())
				.addToBackStack(selectedItem.getRef())
				.commit();
		// The saved index is what setupNavigationDrawer restores on the next start.
		Paper.book().write("lastPos", itemId);
		Paper.book().write("lastComponent", selectedItem.getName());
		appContext.getEventBus().post(new NavigationItemSelectedEvent(selectedItem));
		updateNavBarColor();
	}

	/**
	 * Writing 0 before finishing makes the next start open index 0 instead of the last screen.
	 */
	@Override
	public void resetMenuIndexAndKillYourself() {
		Paper.book().write("lastPos", 0);
		finish();
	}

	/**
	 * Builds one item for ref at pos: the title falls back to the name, the ref comes from
	 * componentRefMappings (null if deviceInfo lacks the name), and the component type picks the
	 * fragment class. Types not listed leave the class null.
	 */
	private NavigationItem createNavigationItemFromComponentRef(ComponentReference ref,
			int pos) {

		// default
		Drawable icon = getResources().getDrawable(R.drawable.info);
		// load icon
		try {
			// Two-step lookup: the iconSet book maps the component name to an icon set name
			// (default "default"), and that set's book maps the icon key to image bytes. A missing
			// entry gives null bytes, whose length access throws and keeps the info icon.
			String iconSet = Paper.book("iconSet").read(ref.getName(), "default");
			byte[] iconBytes =
					Paper.book("iconset-" + iconSet).read(ref.getIcon());
			// append bytes to bitmap and convert to drawable
			Bitmap bm = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
			icon = new BitmapDrawable(getResources(), bm);
		} catch (Throwable x) {
			// oh oh, no icon here at all
			Log.e(MainActivityBase.class.getSimpleName(), "error decoding icon", x);
		}

		NavigationItem item = new NavigationItem(componentRefMappings.get(ref.getName()), ref.getName(),
				icon, (ref.getTitle() != null) ? ref.getTitle() : ref.getName(), pos);
		item.state = ref.getState();

		if (ref.getType().equals(ComponentType.TextImage)) {
			item.setFragmentClazz(TextFragment.class);
		} else if (ref.getType().equals(ComponentType.List)) {
			item.setFragmentClazz(ListFragment.class);
		} else if (ref.getType().equals(ComponentType.Gallery)) {
			item.setFragmentClazz(GalleryFragment2.class);
		} else if (ref.getType().equals(ComponentType.Map)) {
			item.setFragmentClazz(MapFragment.class);
		} else if (ref.getType().equals(ComponentType.Recommendation)) {
			item.setFragmentClazz(RecommendationFragment.class);
		} else if (ref.getType().equals(ComponentType.Coupons)) {
			item.setFragmentClazz(CouponFragment.class);
		} else if (ref.getType().equals(ComponentType.Help)) {
			item.setFragmentClazz(SettingsTabFragment.class);
		} else if (ref.getType().equals(ComponentType.Booklet)) {
			item.setFragmentClazz(BonusBookletFragment2.class);
		} else if (ref.getType().equals(ComponentType.ResourceUpload)) {
			item.setFragmentClazz(ResourceUploadFragment.class);
		} else if (ref.getType().equals(ComponentType.PushHistory)) {
			item.setFragmentClazz(PushHistoryFragment.class);
		} else if (ref.getType().equals(ComponentType.BonusCampaign)) {
			item.setFragmentClazz(BonusCampaignFragment.class);
		} else if (ref.getType().equals(ComponentType.ImageNavigation)) {
			item.setFragmentClazz(ImageNavigationFragment.class);
		} else if (ref.getType().equals(ComponentType.InteractiveList)) {
			item.setFragmentClazz(InteractiveListFragment.class);
		} else if (ref.getType().equals(ComponentType.Chat)) {
			item.setFragmentClazz(ChatFragment.class);
		} else if (ref.getType().equals(ComponentType.ItemTracker)) {
			item.setFragmentClazz(ItemTrackerFragment.class);
		} else if (ref.getType().equals(ComponentType.TwoShotImageProvider)) {
			item.setFragmentClazz(TwoShotImageFragment.class);
		} else if (ref.getType().equals(ComponentType.DSAWS_IDCard)) {
			item.setFragmentClazz(DSAMainFragment.class);
		} else if (ref.getType().equals(ComponentType.Profile)) {
			item.setFragmentClazz(UserProfileFragment.class);
		} else if (ref.getType().equals(ComponentType.Wikitude_AR)) {
			// Die ARViewer Implementation ist optional
			try {
				// Loaded by name, so the AR fragment only has to be present at run time; without
				// it the placeholder fragment is shown.
				@SuppressLint("PrivateApi") Class<?> fragClass = Class
						.forName("de.lorvenix.gba.component.wikitude.WikitudeARViewerFragment");
				item.setFragmentClazz(fragClass);
			} catch (ClassNotFoundException e) {
				item.setFragmentClazz(WikitudeARViewerPlaceHolder.class);
			}
		} else if (ref.getType().equals(ComponentType.Custom)) {
			// Custom Components sind immer im Root Package vorhanden.
			String name = appContext.getPackageName() + "." + ref.getName();
			// For example component MyPage in package a.b loads class a.b.MyPage; if it is absent
			// the class stays null and the item is dropped.
			try {
				Class<?> fragClass = Class.forName(name);
				item.setFragmentClazz(fragClass);
			} catch (ClassNotFoundException e) {
				Log.e("MainActivity", "could not instanciate custom component '" + ref.getName() + "'");
			}
		}

		return item;
	}

	/**
	 * Recomputes visibility with the current admin mode and opens the drawer so the changed menu
	 * is shown.
	 */
	public void onEventMainThread(AppSwitchEnabledEvent event) {
		adjustMenuVisibility(deviceInfo);
		mDrawerLayout.openDrawer(GravityCompat.START);
	}

	/**
	 * Turns on admin mode and shows every item, hidden admin items and ones missing from
	 * deviceInfo included, using each position as the menu id.
	 */
	public void onEventMainThread(UserCredentialsChangedEvent event) {
		appContext.setAdminMode(true);
		for (NavigationItem item : navigationItems) {
			navigationView.getMenu().findItem(item.getPosition()).setVisible(true);
		}
	}

	/**
	 * Opens the first item whose component name equals the event id; the loop counter doubles as
	 * the list index, and an unknown id does nothing. Clearing the pending id keeps onResume from
	 * posting it again.
	 */
	public void onEventMainThread(SelectComponentEvent event) {
		int i = 0;
		selectComponentIdOnResume = null;
		for (NavigationItem item : navigationItems) {
			if (event.componentId.equals(item.getName())) {
				navigate(i);
				break;
			}
			i++;
		}
	}

	public void onEventMainThread(OpenListDetailEvent event) {

		// im Event wird nur die ID der Komponente uebertragen
		// ..jetzt erst wird die "echte" Komponente geladen.
		LoadComponentEvent evt =
				new LoadComponentEvent(ListComponent.class, event.listComponentId, false);
		evt.args.add(event);
		appContext.getEventBus().post(evt);
	}

	/**
	 * Opens the detail of the selected entry once the list component has been loaded.
	 */
	public void onEventMainThread(ListComponent listComponent) {

		// Without a selected POI id there is no entry to open.
		if (listComponent.getSelectedPoiId() == null) {
			return;
		}

		// Starts the detail activity for the first entry whose POI id matches, with request code
		// 99; if none matches nothing happens.
		for (ListEntry listEntry : listComponent.getEntries()) {
			if (!listComponent.getSelectedPoiId().equals(listEntry.getPoiId())) {
				continue;
			}

			// passendes Target gefunden, jetzt das Detail oeffnen
			Intent i = new Intent(this, ListDetailActivity.class);
			i.putExtra("listEntry", listEntry);
			startActivityForResult(i, 99);
			return;
		}
	}

	/**
	 * Each event toggles the dialog: the first shows a spinner, the next dismisses it and clears
	 * the field.
	 */
	public void onEventMainThread(ShowIntermediateProgressEvent event) {
		if (intermediateProgress == null) {
			intermediateProgress = new ProgressDialog(this);
			intermediateProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			intermediateProgress.setMessage("Bitte einen Augenblick Geduld...");
			intermediateProgress.show();
		} else {
			intermediateProgress.dismiss();
			intermediateProgress = null;
		}
	}

	/**
	 * Asks for the component bound to this beacon by posting a load request for a
	 * ComponentActivatorResponse keyed by the beacon id and tagged with the beacon type.
	 */
	public void onEventMainThread(Beacon beacon) {
		// Anfrage pro Beacon die Komponenten ID besorgen und dann aktivieren.
		LoadComponentEvent evt =
				new LoadComponentEvent(ComponentActivator.ComponentActivatorResponse.class,
						beacon.getId());
		evt.args.add(ComponentActivator.TYPE_BEACON);

		appContext.getEventBus().post(evt);
	}

	/**
	 * Blendet All jene Menuelemente aus, die nicht definiert sind.
	 */
	protected int adjustMenuVisibility(DeviceInfo deviceInfo) {
		// Stays -1 until a visible item is found and falls back to 0 at the end.
		int firstVisiblePos = -1;

		try {

			int size = navigationView.getMenu().size();
			Menu menu = navigationView.getMenu();

			// Every item starts hidden, so only the items approved below end up shown.
			for (int i = 0; i < size; i++) {
				menu.getItem(i).setVisible(false);
			}

			for (NavigationItem navigationItem : navigationItems) {
				// Admin items are shown only in admin mode; otherwise they stay hidden from the
				// loop above.
				if (navigationItem.adminItem && appContext.isAdminMode()) {
					// am Device ist der Adminmode aktiv und das Item ist auch fuer Admins
					navigationView.getMenu().findItem(navigationItem.getPosition()).setVisible(true);
					if (firstVisiblePos < 0) {
						firstVisiblePos = navigationItem.getPosition();
					}
				} else if (!navigationItem.adminItem) {
					// A regular item needs an entry in deviceInfo under its name; without one it
					// stays hidden.
					ComponentReference ref = deviceInfo.getComponentRefByName(navigationItem.getName());
					if (ref == null) {
						navigationView.getMenu().findItem(navigationItem.getPosition())
								.setVisible(false);
						continue;
					}
					// Here INVISIBLE is hidden and DRAFT shows only on admin devices; a DRAFT
					// first item on a normal device stays hidden and the next visible item becomes
					// firstVisiblePos.
					if (ref.getState().equals(ComponentReference.ComponentState.INVISIBLE) ||
							(ref.getState().equals(ComponentReference.ComponentState.DRAFT) &&
									!deviceInfo.isAdminDevice())) {
						navigationView.getMenu().findItem(navigationItem.getPosition())
								.setVisible(false);
					} else {
						navigationView.getMenu().findItem(navigationItem.getPosition()).setVisible(true);
						if (firstVisiblePos < 0) {
							firstVisiblePos = navigationItem.getPosition();
						}
					}
				}
			}
		} catch (Throwable x) {
			System.out.println();
		}
		if (firstVisiblePos < 0) {
			firstVisiblePos = 0;
		}

		return firstVisiblePos;
	}

	/**
	 * Order of checks: an open drawer closes first, then an active WebView container may consume
	 * the press, and only then is the back stack popped.
	 */
	@Override
	public void onBackPressed() {
		if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
		} else {
			// Pruefen, ob die WebView einen Back-Stack hat..
			if (activeFragment != null && activeFragment instanceof WebViewContainer) {
				boolean handled = ((WebViewContainer) activeFragment).handleBackPressed();
				if (handled) {
					return;
				}
			}

			FragmentManager fm = getFragmentManager();
			// popBackStack only enqueues the pop, so the count read next still includes the entry
			// being popped; a count of 1 means the last screen is leaving, and userExit runs.
			fm.popBackStack();
			if (fm.getBackStackEntryCount() == 1) {
				userExit();
			}
		}
	}

	/**
	 * Runs after each back-stack change: shows the action bar again and sets the title from the
	 * item whose ref names the top entry.
	 */
	@Override
	public void onBackStackChanged() {
		getSupportActionBar().show();
		FragmentManager fm = getFragmentManager();
		int count = fm.getBackStackEntryCount();
		if (count > 0) {
			FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(count - 1);
			String ref = entry.getName();
			if (ref != null) {
				for (NavigationItem navigationItem : navigationItems) {
					if (ref.equals(navigationItem.getRef())) {
						setTitle(navigationItem.getTitle());
						break;
					}
				}
			}
		}
		updateNavBarColor();
	}

	/**
	 * Fragments post themselves on the bus; the latest becomes the target for back presses and
	 * sets the screen orientation.
	 */
	public void onEvent(IGbaFragment fragment) {
		activeFragment = fragment;
		setRequestedOrientation(fragment.getRequestedOrientation());
	}

	/**
	 * After userExit has set the restart flag, the next resume clears it, posts a ResumeEvent,
	 * requests barcodes and the S3 listing, and writes a dirty flag for every component ref in the
	 * stored deviceInfo.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (appContext.isRestart()) {
			appContext.setRestart(false);
			appContext.getEventBus().post(new ResumeEvent());

			// sind die Barcodes im Cache?
			appContext.getEventBus()
					.post(
							new LoadComponentEvent(
									Barcodes.class,
									"barcodes", true));

			// die S3 Computerlisting
			appContext.getEventBus()
					.post(
							new LoadComponentEvent(
									S3ObjectListing.class,
									"s3Listing", true));

			// all components "dirty" setzen
			DeviceInfo deviceInfo =
					Paper.book().read("deviceInfo");
			// No deviceInfo stored under that key means no dirty flags are written.
			if (deviceInfo != null) {
				for (ComponentReference ref : deviceInfo.getComponents()) {
					Paper.book("dirtyFlags").write(ref.getRef(), true);
				}
			}
		}

		if (selectComponentIdOnResume != null) {
			appContext.getEventBus().post(new SelectComponentEvent(selectComponentIdOnResume));
		}
	}

	/**
	 * Dismisses an open progress dialog before the activity's window goes away.
	 */
	@Override
	protected void onDestroy() {
		if (intermediateProgress != null) {
			intermediateProgress.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * At TRIM_MEMORY_UI_HIDDEN or any higher level the UI is no longer visible, and userExit runs.
	 */
	@Override
	public void onTrimMemory(int level) {

		super.onTrimMemory(level);

		if (level >= TRIM_MEMORY_UI_HIDDEN) {
			userExit();
		}
	}

	/**
	 * Sets the restart flag in every case for onResume, and finishes only when the application
	 * does not report an activity as started.
	 */
	private void userExit() {
		appContext.setRestart(true);

		if (appContext.isActivityStarted()) {
			return;
		}

		finish();
	}
}
