/*
 * Main screen: a ViewPager with two AppListFragment tabs, "Enable" and "Disable" (the second given
 * type "disabled"), below a header that slides with list scrolling. ScrollUtils callbacks drive
 * the header: onScrollChanged moves it during a drag, then onUpOrCancelMotionEvent snaps it shown
 * or hidden, and moveHeader aligns the off-screen tab's list to match. setupTabs must run before
 * any header or pager method, since it assigns header, viewPager and pagerAdapter. The menu offers
 * rating, feedback mail, sharing, settings, quit and a refresh that clears App's cached list and
 * restarts the activity. An interstitial ad loads on creation and may show on back.
 */
package com.tornero.freezer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.tornero.widget.ScrollUtils;

import java.io.IOException;
import java.io.RandomAccessFile;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class MainActivity extends BaseActivity implements BaseActivity.OnPageActionListener, ScrollUtils.Callbacks {

    Toolbar toolbar;
    ViewPager viewPager;
    View header;
    FragmentPagerItemAdapter pagerAdapter;
    /**
     * Scroll position recorded when a drag begins, so the header moves by the distance dragged
     * rather than by the absolute scroll; reset to 0 on release.
     */
    private int scrollOffset;

    /**
     * Stays null if creating the ad throws; onBackPressed checks for that.
     */
    InterstitialAd interstitialAd;

    /**
     * ヘッダー、スクロール状態に合わせて次のアニメーションを開始する
     *
     * @param direction
     * @param newCurrentView 現在の位置の Fragment の View
     */
    private void handleScrollDirection(ScrollUtils.ScrollState direction, View newCurrentView) {

        // ヘッダーの高さ
        final int headerHeight = toolbar.getHeight();

        // 前までいた位置のリストView
        ScrollUtils.Scrollable newListView = (ScrollUtils.Scrollable) newCurrentView.findViewById(R.id.listview);

        // タブ切替時点で Fragment 作成済みなら処理する
        if (newListView != null) {

            // 前回のスクロール位置
            final int scrollY = newListView.getCurrentScrollY();

            // スクロールの方向を判定する
            if (direction == ScrollUtils.ScrollState.DOWN) {

                // 下から上 : ヘッダーを表示させる
                showHeader();

            } else if (direction == ScrollUtils.ScrollState.UP) {

                // 上から下
                if (headerHeight <= scrollY) {

                    // スクロール位置が最上部でない場合はヘッダーを隠す
                    hideHeader();

                } else {

                    // スクロール位置が最上部の場合はヘッダーを表示
                    showHeader();
                }

            } else {

                // 上/下スクロールで切替えた訳ではない場合

                // ヘッダーが表示されているか、隠されている場合はヘッダーの位置を合わせておく（キーボード出現時など）
                if (isHeaderShown() || isHeaderHidden()) {

                    // For a DOWN release the header is shown. For UP it hides only when the list
                    // is scrolled at least one header height; for example, scrollY 40 with a
                    // 56-pixel toolbar shows it instead. For any other direction, a header already
                    // resting fully shown or hidden only triggers realignment of the other tab,
                    // and a header left part-way is shown.
                    moveHeader(isHeaderShown());

                } else {

                    // ヘッダーの位置が中途半端にずれている場合は表示させておく
                    showHeader();
                }
            }
        }
    }

    /**
     * スクロール位置を合わせる
     *
     * @param scrollToTop 最上部までスクロールするなら true
     * @param currentView 現在のスクロール可能な View
     * @param headerHeight ヘッダーの高さ
     */
    private void syncScrollPosition(boolean scrollToTop, View currentView, int headerHeight) {
        // The page's list is looked up by the listview id and used through ScrollUtils.Scrollable;
        // a page without one is left alone.
        ScrollUtils.Scrollable listView = (ScrollUtils.Scrollable) currentView.findViewById(R.id.listview);
        if (listView != null) {
            if (scrollToTop) {
                // Showing: a list scrolled down by any amount is returned to 0.
                if (listView.getCurrentScrollY() > 0) {

                    listView.scrollVerticallyTo(0);

                }
            } else {
                // Hiding: a list scrolled less than the header height is advanced to exactly that
                // height, so 20 becomes 56 with a 56-pixel toolbar. Lists already further down
                // keep their position.
                if (listView.getCurrentScrollY() < headerHeight) {

                    listView.scrollVerticallyTo(headerHeight);

                }
            }
        }

    }

    /**
     * header と pager の position を動かす
     *
     * @param showHeader ヘッダーを表示させるか否か
     */
    private void moveHeader(boolean showHeader) {

        // ヘッダーの高さ
        final int headerHeight = toolbar.getHeight();

        // タブ切替 ListView の padding を加算したもの
        int pageTopPadding = showHeader ? 0 : headerHeight;

        // 位置合わせ
        for (int i = 0; i < pagerAdapter.getCount(); i++) {

            // 現在表示中のタブは無視
            if (i != viewPager.getCurrentItem()) {

                // 画面回転などで生成されたインスタンスを取得する
                Fragment fragment = pagerAdapter.getPage(i);
                // The current page is skipped because its own scrolling drives the header. Pages
                // not created yet, or whose view is gone, return null and are skipped, so calling
                // this during onCreate does nothing for them.
                if (fragment != null) {

                    // 画面回転などで生成されたインスタンスから view を取得する
                    View view = fragment.getView();
                    if (view != null) {

                        // スクロール位置を合わせる
                        syncScrollPosition(showHeader, view, headerHeight);
                    }
                }
            }
        }
    }

    /**
     * Catching NoClassDefFoundError covers the ads library classes being unavailable at runtime;
     * if the constructor fails, interstitialAd remains null.
     */
    private void loadInterstitialAd(){

        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }catch (NoClassDefFoundError classDefFoundError){
            classDefFoundError.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * ViewPager と タブレイアウト　をセットアップする
     */
    private void setupTabs() {

        // Assigns viewPager and header, which the header and scroll methods dereference.
        final SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.smart_tab);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        header = findViewById(R.id.header);

        final FragmentPagerItems pages = new FragmentPagerItems(this);

        final Bundle arguments = new Bundle();
        // Only the second page gets a "type" argument of "disabled"; the first receives no
        // arguments.
        arguments.putString("type", "disabled");


        pages.add(FragmentPagerItem.of("Enable", AppListFragment.class));
        pages.add(FragmentPagerItem.of("Disable", AppListFragment.class, arguments));

        // pagerAdapter.getPage(i) later returns the live fragment for a position, or null if it
        // has not been created yet.
        pagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);

        viewPager.setAdapter(pagerAdapter);
        viewPagerTab.setViewPager(viewPager);
    }

    /**
     * Send Feedback by email
     */
    private void sendFeedback() {
        try {

            Intent mail = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle mail.
            mail.setType("message/rfc822");
            mail.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            mail.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.subject_feedback));
            // The body leaves blank lines for the user's text, then appends device build fields
            // and the memory report from getMemoryInfo.
            mail.putExtra(Intent.EXTRA_TEXT, "Tell us about your opnion , comments, suggestion, or new feature request \n\n\n\n\n\n\n\n" + " Device Name: "
                    + Build.DEVICE + "\nDevice Manufacture: " + Build.MANUFACTURER + "\nDevice Model: " + Build.MODEL + "\nAndroid Version: " + Build.VERSION.RELEASE + "\nSDK Version" + Build.VERSION.SDK_INT
                    + "\n SDK " + Build.VERSION.SDK.toUpperCase() + getMemoryInfo());
            startActivity(mail);
        } catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
            // If no app can handle the send intent, a short toast is shown instead.
            Toast.makeText(this, "There are no email clients installed.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private String getMemoryInfo() {
        String firstLine = "";
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryinfo = new ActivityManager.MemoryInfo();
        // Fills memoryinfo with system-wide available memory and the low-memory threshold, both in
        // bytes.
        activityManager.getMemoryInfo(memoryinfo);
        RandomAccessFile rf = null;
        try {
            rf = new RandomAccessFile("/proc/meminfo", "r");
            // Only the first line of /proc/meminfo is read, and it is inserted into the report
            // unchanged.
            firstLine = rf.readLine();
        } catch (IOException e) {
            e.printStackTrace();
            // After a read failure the line is null, and string concatenation prints it as "null".
            firstLine = null;
        } finally {
            // The file is closed in finally whether or not the read succeeded.
            try {
                if (rf != null) {
                    rf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Every byte count is integer-divided by 1024 to give KB; for example, 3,221,225,472 bytes
        // of available memory prints as 3145728KB.
        return "\nTotal Memory is" + firstLine
                + "\nAvailable Memory is " + String.valueOf(memoryinfo.availMem / 1024) + "KB" +
                "\n Threshold hp size " + String.valueOf(memoryinfo.threshold / 1024) + "KB" +
                "\nTotal heap Memory" + String.valueOf(Runtime.getRuntime().maxMemory() / 1024) + "KB" +
                "\n Available heap size " + String.valueOf(Runtime.getRuntime().totalMemory() / 1024) + "KB" +
                "\n Free Heap size " + String.valueOf(Runtime.getRuntime().freeMemory() / 1024) + "KB";
    }

    /*
     Share the Application on Social Media
   */
    private void shareApp() {

        // The shared text is a store listing address built from this app's package name.
        String shareMessage = "https://play.google.com/store/apps/details?id=" + this.getPackageName();

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getTitle().toString() + " (Open it in Google Play Store to Download the Application)");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage + "\n (Open it in Google Play Store to Download the Application)");
        // createChooser always shows the app picker instead of a remembered default.
        startActivity(Intent.createChooser(intent, "Share via"));
    }


    /**
     * May return null when the current page's fragment has not been created; both callers check.
     */
    private Fragment getCurrentPage(){
        return pagerAdapter.getPage(viewPager.getCurrentItem());
    }
    /**
     * ヘッダーが表示されているか否か
     *
     * @return ヘッダーが表示されていれば true
     */
    private boolean isHeaderShown() {
        // Shown means an offset of exactly 0, so any partial slide counts as neither shown nor
        // hidden.
        return header.getTranslationY() == 0;
    }

    /**
     * ヘッダーが隠されているか否か
     *
     * @return ヘッダーが隠されていれば true
     */
    private boolean isHeaderHidden() {
        // Hidden means shifted up by exactly the toolbar height; header heights are taken from the
        // toolbar, not from the header view.
        return header.getTranslationY() == -toolbar.getHeight();
    }

    /**
     * ヘッダーを表示させる
     */
    private void showHeader() {
        // Any running header animation is cancelled before a 200 ms slide to 0 starts; the slide
        // is skipped when the header is already at 0.
        if (header.getTranslationY() != 0) {
            header.animate().cancel();
            header.animate().translationY(0).setDuration(200).start();
        }
        // The other tab is realigned even when the header was already shown.
        moveHeader(true);
    }

    /**
     * ヘッダーを隠す
     */
    private void hideHeader() {

        final float translationY = header.getTranslationY();
        final int headerHeight = toolbar.getHeight();

        // Same pattern as showHeader, sliding to minus the toolbar height instead.
        if (translationY != -headerHeight) {
            header.animate().cancel();
            header.animate().translationY(-headerHeight).setDuration(200).start();
        }
        moveHeader(false);
    }

    // ======================
    // implements
    // --------------------

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

        // Scroll changes that are not part of a drag leave the header where it is.
        if (dragging) {

            // ヘッダーの高さ
            final int headerHeight = toolbar.getHeight();
            // ヘッダーの Y 位置
            final float newHeaderTranslationY = header.getTranslationY();

            // A new offset is taken only on the first event of a drag while the header is not
            // fully hidden; otherwise scrollOffset keeps its last value.
            if (firstScroll && -headerHeight < newHeaderTranslationY) {

                // 初回スクロール、新しくアニメーションを再生する必要がある場合はここで判断する
                scrollOffset = scrollY;
            }

            // Example with a 56-pixel toolbar and scrollOffset 100: scrollY 130 gives -(130 - 100)
            // = -30, so the header slides up 30 pixels. scrollY 200 gives -100, bounded to -56,
            // and scrollY 80 gives 20, bounded to 0.
            final float headerTranslationY = ScrollUtils.clamp(-(scrollY - scrollOffset), -headerHeight, 0);

            // スクロール量に合わせてヘッダー移動
            header.animate().cancel();
            // The running snap animation is cancelled first so it cannot override the
            // finger-driven position.
            header.setTranslationY(headerTranslationY);
        }
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollUtils.ScrollState scrollDirection) {

        // ずれ防止
        scrollOffset = 0;

        // The direction is applied to the current page's view; nothing happens if that fragment or
        // its view does not exist yet.
        final Fragment fragment = getCurrentPage();

        if (fragment != null) {
            // 画面回転などで生成されたインスタンスから view を取得する
            View view = fragment.getView();
            if (view != null) {

                // 現在のアクティビティが表示している View にスクロール方向を引き継いで進んでもらう
                handleScrollDirection(scrollDirection, view);
            }
        }
    }

    @Override
    public void onPageAction(String action, int position) {
        // Whatever the action string, an action on one tab reloads the other tab's list; for
        // example, position 0 reloads page 1. A page that is missing or of another type makes the
        // call throw, and the exception is ignored.
        try {
            if (position == 0) {
                ((AppListFragment) pagerAdapter.getPage(1)).reloadApps();
            } else if (position == 1) {
                ((AppListFragment) pagerAdapter.getPage(0)).reloadApps();
            }
        }catch (Exception ignored){

        }
    }

    // ======================
    // override methods
    // --------------------

    @Override
    public void onDownMotionEvent() {


    }

    @Override
    public void onBackPressed() {

        // The activity finishes in both branches; the ad is shown first only when it has finished
        // loading.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            finish();
        } else {
            Log.d("Intersial Ad..", "ad is null");
            finish();
        }
    }


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity.onCreate applies the theme, so it has to come before setContentView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_tab);

        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // SmartTabLayout & ViewPager
        setupTabs();

        // header is valid here only because setupTabs has just assigned it.
        ViewCompat.setElevation(header, getResources().getDimension(R.dimen.cardview_default_elevation));
        // Aligns any pages that already exist, such as fragments restored after rotation, with the
        // header's current state.
        moveHeader(isHeaderShown());
        loadInterstitialAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent i;
        switch (item.getItemId()) {

            case R.id.menu_rate:
                try {
                    i = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + this.getPackageName()));
                    startActivity(i);
                } catch (android.content.ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.menu_feedback:
                sendFeedback();
                break;

            case R.id.menu_share:
                shareApp();
                break;


            case R.id.menu_settings:
                try {
                    i = new Intent(this, SettingsActivity.class);
                    startActivity(i);
                } catch (android.content.ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.menu_quit:
                // Quit goes through onBackPressed, so the interstitial ad may be shown before
                // finishing.
                this.onBackPressed();
                break;
            case R.id.menu_refresh:
                // Clearing the cached list makes App.getAppList() return null for the restarted
                // activity.
                App.setAppList(null);

               Intent intent = getIntent();
                // The activity relaunches with its own intent. The no-animation flag and
                // overridePendingTransition(0, 0) after finish suppress the open and close
                // transitions.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);

                break;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Bus registration covers only the resumed period: this activity is registered in onResume
        // and unregistered here.
        App.getBus().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.getBus().register(this);
    }


}
