/*
 * Entry screen for a plugin that hands over to a separate app. onCreate reports the pid on a
 * background thread and runs the shared AppUtils setup. It then checks whether that app's package
 * is installed. If it is, a startup view is shown and a Timer fires StartupDelayTask after
 * getDelayTime, which calls startFileActivity to launch the app with plugin extras and then
 * finish. If it is not, a download view with two buttons is shown, and either button leads to
 * downloadFilExpert. That method opens a download URI chosen by country, records which button was
 * used and sends a statistics report.
 */
package obbetra.filexpertcore.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.Timer;

import obbetra.filexpertcore.DrawableIds;
import obbetra.filexpertcore.FeApplicationBase;
import obbetra.filexpertcore.IdRes;
import obbetra.filexpertcore.Layout;
import obbetra.filexpertcore.StringRes;
import obbetra.filexpertcore.utils.AppUtils;
import obbetra.filexpertcore.utils.statistics.StatisticsUtil;

public abstract class PluginMainActivity extends ActionBarActivity {
    /**
     * Package name and activity class name of the target app; checkPackage and startFileActivity
     * both use them.
     */
    protected static String FILEXPERT = "obbetra.filexpert";
    protected static String FILEXPERT_MAIN_ACTIVITY = "obbetra.filexpert.MainClassActivity";
    protected static Uri FILEXPERTCHINADOWNLOAD = Uri
            .parse("https://static.download.example/fe/fileExpertLatest.apk");
    protected static Uri FILEXPERTABROADDOWNLOAD = Uri
            .parse("https://cdn.download.example/fe/fileExpertLatest.apk");
    /**
     * Set once in onCreate from checkPackage; true selects the startup-and-launch path instead of
     * the download view.
     */
    boolean isHasFilExpert = false;

    abstract protected String getLastAccountName();

    abstract protected String getLastAccountUri();

    abstract protected CharSequence getPluginName();

    abstract protected String getPid();

    abstract protected int getTitleDrawable();

    abstract protected int getPluginViewType();

    abstract protected int getPluginId();

    abstract protected int getPluginIcon();

    abstract protected int getPluginStartUpView();

    abstract protected boolean preLoginAction();

    abstract protected boolean needThreadForLogin();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("PluginMainActivity", getPackageName());
        // The pid report runs on its own thread, so onCreate does not wait for it before setting
        // up views.
        sendPluginStartupInfo();

        AppUtils.initActivity(this);

        isHasFilExpert = checkPackage(FILEXPERT);
        if (isHasFilExpert) {
            startFilExpert();
        } else {
            initMainView();
        }
    }

    private void sendPluginStartupInfo() {
        Thread pidReporter = new Thread(new PidReportTask(this));
        pidReporter.start();
    }

    private void initMainView() {
        setContentView(Layout.plugin_main_layout);
        ImageView image = (ImageView) findViewById(IdRes.title);
        image.setBackgroundResource(getTitleDrawable());
        image = (ImageView) findViewById(IdRes.function);
        // View types 1, 2 and 3 all set the same drawable; any other value leaves the background
        // the layout gives the view.
        switch (getPluginViewType()) {
            case 1:
                image.setBackgroundResource(DrawableIds.ic_launcher);
                break;
            case 2:
                image.setBackgroundResource(DrawableIds.ic_launcher);
                break;
            case 3:
                image.setBackgroundResource(DrawableIds.ic_launcher);
                break;
        }
        ImageButton googleButton = (ImageButton) findViewById(IdRes.googleButton);
        googleButton.setBackgroundResource(DrawableIds.ic_launcher);
        googleButton.setOnClickListener(new GoogleButtonClickListener(this));
        ImageButton localButton = (ImageButton) findViewById(IdRes.localButton);
        if (isChina()) {
            localButton.setBackgroundResource(DrawableIds.ic_launcher);
        } else {
            localButton.setBackgroundResource(DrawableIds.ic_launcher);
        }
        localButton.setOnClickListener(new LocalButtonClickListener(this));
    }

    /**
     * True only for the country codes cn and zh. For example, cn makes downloadFilExpert open the
     * first download URI.
     */
    protected boolean isChina() {
        String countryCode = AppUtils.getCountryCode();
        return countryCode.equals("cn") || countryCode.equals("zh");
    }

    private boolean checkPackage(String packageName) {
        // A null or empty name returns false without asking the PackageManager.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // No flags: an app that was uninstalled with its data kept is not found, so it counts
            // as absent and the download view is shown.
            getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void startFilExpert() {
        startUpView();
        Timer startFilExpTimer = new Timer();
        // The task runs once after getDelayTime milliseconds (1000 by default) on the Timer's own
        // thread, not on the main thread.
        startFilExpTimer.schedule(new StartupDelayTask(this), getDelayTime());
    }

    /**
     * Subclasses may override this to change how long the startup view stays before the launch;
     * the value is in milliseconds, as Timer.schedule expects.
     */
    protected long getDelayTime() {
        return 1000l;
    }

    protected void startUpView() {
        setContentView(Layout.plugin_startup_layout);
        ImageView image = (ImageView) findViewById(IdRes.title);
        image.setBackgroundResource(getPluginStartUpView());
    }

    protected void startFileActivity() {
        Intent startIntent = new Intent();
        startIntent.setComponent(new ComponentName(FILEXPERT,
                FILEXPERT_MAIN_ACTIVITY));
        startIntent.setAction(Intent.ACTION_VIEW);
        // Passes getPluginViewType as the int extra startCode.
        startIntent.putExtra("startCode", getPluginViewType());

        // The tab_name and tab_uri account extras are added only when preLoginAction returns true.
        if (preLoginAction()) {
            startIntent.putExtra("tab_name", getLastAccountName());
            startIntent.putExtra("tab_uri", getLastAccountUri());
        }
        startActivity(startIntent);
        // Finishing after the launch removes this screen from the back stack, so pressing back in
        // the launched app does not return here.
        finish();
    }

    final void downloadFilExpert(String source) {
        // Without a network connection, only a message is shown: no download page opens and no
        // report is sent.
        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.showMessage(this,
                    getString(StringRes.network_no_connection), null, null);
        } else {
            Intent startIntent = new Intent();
            startIntent.setAction(Intent.ACTION_VIEW);
            if (isChina()) {
                startIntent.setData(FILEXPERTCHINADOWNLOAD);
            } else {
                startIntent.setData(FILEXPERTABROADDOWNLOAD);
            }
            startActivity(startIntent);
            StatisticsUtil util =FeApplicationBase.getUtil();
            // Any source other than SOURCE_GOOGLE, including SOURCE_LOCAL, sets the local-click
            // flag.
            if (source.equals(StatisticsUtil.SOURCE_GOOGLE)) {
                StatisticsUtil.setGoogleClicked(true);
            } else {
                StatisticsUtil.setLocalClicked(true);
            }
            // The report receives this package's name, the target package and the source, and
            // sendReport is called only after it has been recorded.
            util.reportDownload(getPackageName(), FILEXPERT,
                    source);
            util.sendReport();
        }
    }
}
