/*
 * Splash screen that initializes Mobile Ads and AdConfig, then opens MainActivity after 5 s.
 * Launcher intents reaching a task it does not root finish immediately. The resumed flag gates
 * each delayed start: onPause clears it, and onResume sets it and schedules again.
 * startMainActivity also clears it, so only the first runnable that fires launches.
 */
package com.dalladex.groomphotoeditor;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import ads.AdConfig;

import com.dalladex.groomphotoeditor.openadclasses.AdFlags;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.List;

public class SplashActivity extends AppCompatActivity {
    Handler handler;
    SharedPreferences prefs;
    /**
     * Checked by every delayed start runnable; false makes a runnable do nothing.
     */
    boolean resumed = true;
    boolean adShown = false;
    boolean waitingForAd = false;
    boolean adLoaded = false;
    String firstTimeKey = "IsFirstTime1";

    AppOpenAd appOpenAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // When the app already has a running task, a new launcher start finishes here and the
        // existing task is left as it is.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_splash);

        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Ads stay disabled while the splash is showing.
        AdFlags.enabled = false;
        handler = new Handler();

        System.out.println("^^^^^^@@@@@   onCreate before intent" + resumed);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        new AdConfig(this);



        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        scheduleStart();


    }

    /**
     * Each call adds another runnable, and onCreate followed by onResume queues two that both fire
     * near 5000 ms. The first launches MainActivity and sets resumed false, so the second does
     * nothing.
     */
    public void scheduleStart() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (resumed) {
                    startMainActivity();
                    System.out.println("^^^^^^@@@@@   onCreate after calling handler " + resumed);
                }
            }
        }, 5000);
    }


    public boolean isOtherAppInForeground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (!taskInfo.isEmpty()) {
                if (!taskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if (handler != null)
            handler.removeMessages(0);
        System.out.println("^^^^^^@@@@@   onPause " + resumed);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        System.out.println("^^^^^^@@@@@   onRestart is handler " + resumed);
        // Shows the app-open ad only when one is waiting and held and this app is on top; onResume
        // follows and schedules another start.
        if (waitingForAd && appOpenAd != null && !isOtherAppInForeground(this)) {
            appOpenAd.show(this);
        }
        scheduleStart();
    }


    public void startMainActivity() {
        // With another app on top, nothing happens and the splash stays; a later resume schedules
        // a new attempt.
        if (!isOtherAppInForeground(this)) {
            resumed = false;
            Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(mainIntent);
            finish();
        }

    }

    @Override
    protected void onResume() {
        // Set before scheduling, so the new runnable can pass its check.
        resumed = true;
        System.out.println("^^^^^^@@@@@   onResume  " + resumed);

        scheduleStart();

        super.onResume();
    }


}
