/*
 * Builds the settings screen, where tapping a row either flips a stored preference or opens a
 * theme dialog, an about dialog, a store page or a feedback email. initViews reads each preference
 * once into a boolean field and shows it on a matching switch or checkbox. After that, each click
 * inverts the field, toggles the widget and writes the value back through AppPrefs under a fixed
 * key. The theme dialog shows nine swatches with nine tick images and marks the stored "theme"
 * index; selectTheme stores the tapped index and spins its tick. The feedback text combines device
 * details with a memory report taken from ActivityManager, /proc/meminfo and the Java runtime.
 */
package com.tornero.freezer;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tornero.widget.MaterialRippleLayout;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsActivity extends BaseActivity {

	/**
	 * Created in onCreate before initViews runs; every click handler and the theme code read and
	 * write preferences through it.
	 */
	AppPrefs prefs;
	MaterialRippleLayout rippleSystemApps, rippleStatics, rippleCrashReport, rippleThemes, rippleDarkBg,
			rippleCardView, rippleRate, rippleAbout, rippleFeedback;
	SwitchCompat systemAppsSwitch;
	AppCompatCheckBox checkBackground, checkCardView, checkStatics, checkCrash;
	/**
	 * Copies of the stored flags held in memory. The field, its widget and the stored value stay
	 * in step because each click handler changes all three together.
	 */
	boolean systemAppsEnabled, staticsEnabled, privacyEnabled, cardViewEnabled, backgroundEnabled;
	/**
	 * Serves as the counter of the loop that attaches theme listeners. The listeners never read
	 * it; they work out the index from the tapped view's id.
	 */
	int themeIndex;

	/**
	 * Wires up a freshly inflated theme layout. Both lists are filled in the same order, so
	 * position i in themes matches position i in ticks, and selectTheme depends on that.
	 */
	private void initThemes(View themeView) {
		final RelativeLayout theme1 = (RelativeLayout) themeView.findViewById(R.id.theme1);
		final RelativeLayout theme2 = (RelativeLayout) themeView.findViewById(R.id.theme2);
		final RelativeLayout theme3 = (RelativeLayout) themeView.findViewById(R.id.theme3);
		final RelativeLayout theme4 = (RelativeLayout) themeView.findViewById(R.id.theme4);
		final RelativeLayout theme5 = (RelativeLayout) themeView.findViewById(R.id.theme5);
		final RelativeLayout theme6 = (RelativeLayout) themeView.findViewById(R.id.theme6);
		final RelativeLayout theme7 = (RelativeLayout) themeView.findViewById(R.id.theme7);
		final RelativeLayout theme8 = (RelativeLayout) themeView.findViewById(R.id.theme8);
		final RelativeLayout theme9 = (RelativeLayout) themeView.findViewById(R.id.theme9);

		final ImageView tick1 = (ImageView) themeView.findViewById(R.id.tick1);
		final ImageView tick2 = (ImageView) themeView.findViewById(R.id.tick2);
		final ImageView tick3 = (ImageView) themeView.findViewById(R.id.tick3);
		final ImageView tick4 = (ImageView) themeView.findViewById(R.id.tick4);
		final ImageView tick5 = (ImageView) themeView.findViewById(R.id.tick5);
		final ImageView tick6 = (ImageView) themeView.findViewById(R.id.tick6);
		final ImageView tick7 = (ImageView) themeView.findViewById(R.id.tick7);
		final ImageView tick8 = (ImageView) themeView.findViewById(R.id.tick8);
		final ImageView tick9 = (ImageView) themeView.findViewById(R.id.tick9);
		final ArrayList<RelativeLayout> themes = new ArrayList<RelativeLayout>();
		final ArrayList<ImageView> ticks = new ArrayList<ImageView>();

		themes.add(theme1);
		themes.add(theme2);
		themes.add(theme3);
		themes.add(theme4);
		themes.add(theme5);
		themes.add(theme6);
		themes.add(theme7);
		themes.add(theme8);
		themes.add(theme9);

		ticks.add(tick1);
		ticks.add(tick2);
		ticks.add(tick3);
		ticks.add(tick4);
		ticks.add(tick5);
		ticks.add(tick6);
		ticks.add(tick7);
		ticks.add(tick8);
		ticks.add(tick9);

		// Hides every tick first so that only the stored theme ends up marked.
		for (int j = 0; j < ticks.size(); j++) {
			ticks.get(j).setVisibility(View.INVISIBLE);
		}

		// The stored index must be between 0 and 8; any other value makes get throw
		// IndexOutOfBoundsException.
		ticks.get(prefs.getInt("theme")).setVisibility(View.VISIBLE);

		// Each swatch gets its own listener, and each listener captures the shared ticks list so a
		// tap can reset all nine ticks.
		for (themeIndex = 0; themeIndex < themes.size(); themeIndex++) {
			themes.get(themeIndex).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectTheme(v, ticks);
				}
			});
		}
	}

	/**
	 * Maps the tapped swatch's id to its position, for example theme4 gives 3, and falls back to 0
	 * for an unknown id. It then hides every tick, shows and saves the chosen one, and rotates it.
	 */
	private void selectTheme(View which, ArrayList<ImageView> ticks) {
		int tickIndex = 0;
		switch (which.getId()) {
		case R.id.theme1:
			tickIndex = 0;
			break;
		case R.id.theme2:
			tickIndex = 1;
			break;
		case R.id.theme3:
			tickIndex = 2;
			break;
		case R.id.theme4:
			tickIndex = 3;
			break;
		case R.id.theme5:
			tickIndex = 4;
			break;
		case R.id.theme6:
			tickIndex = 5;
			break;
		case R.id.theme7:
			tickIndex = 6;
			break;
		case R.id.theme8:
			tickIndex = 7;
			break;
		case R.id.theme9:
			tickIndex = 8;
			break;
		default:
			tickIndex = 0;
		}
		for (int i = 0; i < ticks.size(); i++) {
			ticks.get(i).setVisibility(View.INVISIBLE);
		}
		ticks.get(tickIndex).setVisibility(View.VISIBLE);
		// Saved at once, so the choice is kept even if the dialog is closed without pressing OK.
		prefs.putInt("theme", tickIndex);
		// Rotates the view from 0 to 360 degrees over 500 ms, so the tick ends in the same
		// position it started.
		ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(ticks.get(tickIndex), "rotation", 0f, 360f);
		rotateAnim.setDuration(500);
		rotateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		rotateAnim.start();

	}

	/**
	 * Finds the widgets, seeds the fields and widgets from stored values, then installs the click
	 * handlers. The cardview and background flags default to true; the other three use whatever
	 * getBoolean returns when no default is given.
	 */
	private void initViews() {
		rippleSystemApps = (MaterialRippleLayout) findViewById(R.id.ripple_system_apps);
		rippleStatics = (MaterialRippleLayout) findViewById(R.id.ripple_statics);
		rippleCrashReport = (MaterialRippleLayout) findViewById(R.id.ripple_crash_report);
		rippleThemes = (MaterialRippleLayout) findViewById(R.id.ripple_themes);
		rippleCardView = (MaterialRippleLayout) findViewById(R.id.ripple_cardview);
		rippleDarkBg = (MaterialRippleLayout) findViewById(R.id.ripple_dark_bg);
		rippleRate = (MaterialRippleLayout) findViewById(R.id.ripple_rate);
		rippleAbout = (MaterialRippleLayout) findViewById(R.id.ripple_about);
		rippleFeedback = (MaterialRippleLayout) findViewById(R.id.ripple_feedback);

		checkBackground = (AppCompatCheckBox) findViewById(R.id.cb_bg);
		checkCardView = (AppCompatCheckBox) findViewById(R.id.cb_card);
		checkStatics = (AppCompatCheckBox) findViewById(R.id.cb_statics);
		checkCrash = (AppCompatCheckBox) findViewById(R.id.cb_crash);

		systemAppsSwitch = (SwitchCompat) findViewById(R.id.switch_system);

		systemAppsEnabled = prefs.getBoolean("sys_apps");
		staticsEnabled = prefs.getBoolean("statics");
		privacyEnabled = prefs.getBoolean("privacy");
		cardViewEnabled = prefs.getBoolean("cardview", true);
		backgroundEnabled = prefs.getBoolean("background", true);

		systemAppsSwitch.setChecked(systemAppsEnabled);
		checkCrash.setChecked(privacyEnabled);
		checkStatics.setChecked(staticsEnabled);
		checkCardView.setChecked(cardViewEnabled);
		checkBackground.setChecked(backgroundEnabled);

		rippleSystemApps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The switch is toggled rather than set, so it matches the field only because both
				// started from the same stored value.
				systemAppsEnabled = !systemAppsEnabled;
				systemAppsSwitch.toggle();
				prefs.putBoolean("sys_apps", systemAppsEnabled);
			}
		});

		rippleStatics.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				staticsEnabled = !staticsEnabled;
				checkStatics.toggle();
				prefs.putBoolean("statics", staticsEnabled);
			}
		});

		rippleCrashReport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				privacyEnabled = !privacyEnabled;
				checkCrash.toggle();
				prefs.putBoolean("privacy", privacyEnabled);
			}
		});

		rippleThemes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showThemeDialog();
			}
		});

		rippleCardView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cardViewEnabled = !cardViewEnabled;
				checkCardView.toggle();
				prefs.putBoolean("cardview", cardViewEnabled);

			}
		});

		rippleDarkBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backgroundEnabled = !backgroundEnabled;
				checkBackground.toggle();
				prefs.putBoolean("background", backgroundEnabled);
			}
		});

		rippleRate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the store listing for this package through a market URI. Any exception,
				// such as no app handling that scheme, is only printed.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
							+ getPackageName()));
					startActivity(intent);
				} catch (Exception ex) {
					ex.printStackTrace();

				}
			}
		});

		rippleAbout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAboutDialog();

			}
		});

		rippleFeedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendFeedback();

			}
		});

	}

	/**
	 * Shows the about layout in a dialog whose only button closes it.
	 */
	private void showAboutDialog() {
		AlertDialog.Builder aboutDialog = new AlertDialog.Builder(this);
		LayoutInflater aboutInflator = getLayoutInflater();
		View aboutView = aboutInflator.inflate(R.layout.about, null);
		aboutDialog.setView(aboutView);
		aboutDialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog about = aboutDialog.create();
		about.show();
	}

	/**
	 * Wires the grid through initThemes before the dialog is created, then shows it. The window is
	 * sized to wrap its content after show so that the size applies to the displayed window.
	 */
	private void showThemeDialog() {
		AlertDialog.Builder theme = new AlertDialog.Builder(this);

		LayoutInflater inflator = getLayoutInflater();
		View themeView = inflator.inflate(R.layout.theme, null);
		theme.setView(themeView).setTitle("Select Theme");
		theme.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		initThemes(themeView);
		AlertDialog themeDialog = theme.create();
		themeDialog.show();
		themeDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

	}

	/**
	 * Builds an ACTION_SEND intent with the message/rfc822 type, which limits the choice to apps
	 * that handle email. It sets a fixed recipient and a subject from resources, and the body is a
	 * prompt, blank space, device identifiers and the memory report. If no app can take the
	 * intent, a toast explains this instead of the activity crashing.
	 */
	private void sendFeedback() {

		Intent feedback = new Intent(Intent.ACTION_SEND);
		feedback.setType("message/rfc822");
		feedback.putExtra(Intent.EXTRA_EMAIL, new String[] {
			"support@mail.example" });
		feedback.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.subject_feedback));
		StringBuilder builder = new StringBuilder();
		builder.append("Tell us about your opnion , comments, suggestion, or new feature request ");
		builder.append("\n");
		builder.append("\n\n\n\n\n\n\n");
		builder.append(" Device Name: " + Build.DEVICE);
		builder.append("\n");
		builder.append("Device Manufacture: " + Build.MANUFACTURER);
		builder.append("\n");
		builder.append("Device Model: " + Build.MODEL);
		builder.append("\n");
		builder.append("Android Version: " + Build.VERSION.RELEASE);
		builder.append("\n");
		// No newline follows here because buildMemoryReport starts its text with one.
		builder.append("SDK Version" + Build.VERSION.SDK_INT);
		builder.append(buildMemoryReport());
		CharSequence report = builder.toString();
		feedback.putExtra(Intent.EXTRA_TEXT, report);
		try {
			startActivity(feedback);
		} catch (android.content.ActivityNotFoundException anfe) {
			anfe.printStackTrace();
			Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Divides every byte count by 1024 to report kilobytes; for example, an availMem of 2,097,152
	 * bytes is reported as 2048KB. If /proc/meminfo cannot be read, firstline stays null and the
	 * report prints "null".
	 */
	private String buildMemoryReport() {
		ActivityManager actManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		actManager.getMemoryInfo(memInfo);
		StringBuilder memReport = new StringBuilder();
		String firstline = null;
		RandomAccessFile raf = null;

		try {
			raf = new RandomAccessFile("/proc/meminfo", "r");
			firstline = raf.readLine();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			// Closing in finally releases the file handle even when readLine throws.
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		long availableMem = memInfo.availMem / 1024;
		long thresholdMem = memInfo.threshold / 1024;
		long freeHeap = Runtime.getRuntime().freeMemory() / 1024;
		// totalHeap holds maxMemory, the heap ceiling. availbleHeap holds totalMemory, the heap
		// currently reserved. freeHeap is the unused part of that reservation.
		long totalHeap = Runtime.getRuntime().maxMemory() / 1024;
		long availbleHeap = Runtime.getRuntime().totalMemory() / 1024;
		memReport.append("\n");
		memReport.append("Total Memory is" + firstline);
		memReport.append("\n");
		memReport.append("Available Memory is " + String.valueOf(availableMem) + "KB");
		memReport.append("\n");
		memReport.append(" Threshold hp size " + String.valueOf(thresholdMem) + "KB");
		memReport.append("\n");
		memReport.append("Total heap Memory" + String.valueOf(totalHeap) + "KB");
		memReport.append("\n");
		memReport.append(" Available heap size " + String.valueOf(availbleHeap) + "KB");
		memReport.append("\n");
		memReport.append(" Free Heap size " + String.valueOf(freeHeap) + "KB");
		return memReport.toString();
	}

	// Returns to the app's launch activity instead of finishing this screen.
	@Override
	public void onBackPressed() {

		Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
		// With CLEAR_TOP, if the launch activity is already in the task, every activity above it,
		// this one included, is finished and it comes to the front.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		// Must run before initViews, which reads preferences straight away.
		prefs = new AppPrefs(this);
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_setting, menu);
		return true;
	}

	/**
	 * The settings item brings back the launch activity the same way a back press does. The method
	 * returns false for every item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		boolean opend = false;
		switch (item.getItemId()) {
		case R.id.action_settings:
			Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(
					getBaseContext().getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		return opend;
	}
}
