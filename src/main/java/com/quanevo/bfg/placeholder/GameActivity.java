/*
 * Hosts the game's Android activity. It builds the game view, the billing service for the detected
 * store, the video-ads manager and the consent flow, then decides how the asset data is obtained
 * before the game can run. Lifecycle callbacks are passed on to the view and to the observers of
 * an ActivityObservable. Native code calls back into the public methods for purchases, unlocks,
 * rating, external pages and exiting. Progress flags live in the activity's private preferences:
 * start failure, start count, unlock count, purchase count and the more-games cache. Some methods
 * rely on this order: onCreate sets the static instance, the observable and the message processor
 * before createMainGame uses them.
 */
package com.quanevo.bfg.placeholder;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentContainerView;

import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.analytics.AppAnalytics.Events.gdpr.GDPRWindowEvent;
import com.quanevo.bfg.placeholder.AppAnalytics.Events.FailedStartEvent;
import com.quanevo.bfg.placeholder.AppAnalytics.Events.FirstStartDeviceInfoEvent;
import com.quanevo.bfg.placeholder.AppAnalytics.Events.FirstStartEvent;
import com.quanevo.bfg.placeholder.PlayAssetDelivery.PlayAssetDeliveryService;
import com.quanevo.bfg.placeholder.UI.MoreGamesFragment;
import com.quanevo.bfg.placeholder.billing.ActivityObservable;
import com.quanevo.bfg.placeholder.billing.Billing;
import com.quanevo.bfg.placeholder.billing.BillingAmazon;
import com.quanevo.bfg.placeholder.billing.BillingGoogleNew;
import com.quanevo.bfg.placeholder.server.RequestToServer;
import com.quanevo.bfg.placeholder.support.ZohoDesk.ZohoDeskManager;
import com.quanevo.bfg.placeholder.videoAds.VideoAdsManager;
import com.quanevo.cc5.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One activity instance is expected per process, because other code reaches it through the static
 * getGameActivity.
 */
public class GameActivity extends FragmentActivity {
    /**
     * Set in onCreate. getGameActivity returns null until the first onCreate has run.
     */
    static protected GameActivity gameActivity = null;
    protected Billing m_BillingService;
    protected GooglePlayObbDownloaderClient mObbDownloader;
    protected ActivityObservable m_Observable;
    protected PlayAssetDeliveryService mPlayAssetDeliveryService;
    protected VideoAdsManager m_VideoAdsManager;

    /**
     * Static so code without an activity reference can read it. It holds the start flags and
     * counters, unlock counts per SKU and the more-games cache state.
     */
    public static SharedPreferences m_SharedPreferences;
    public Bundle m_SaveBundle;
    public boolean m_bIsUnlocked = false;

    public Permission mPermissions;
    /**
     * A separate named preference file, used here only for the first-run flag written by ExitGame.
     */
    protected SharedPreferences prefs = null;

    public final String TAG = getClass().getSimpleName();

    static public GameActivity getGameActivity()
    {
        return gameActivity;
    }

    protected ViewGroup mLayout;

    public GameView mView;
    public GameNativeMsgProcessor m_GameNativeMsgProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreate");
        // Forces the night theme for the app before the super call and the layout inflation below.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        m_SaveBundle = savedInstanceState;

        prefs =  getSharedPreferences("activity_pref", MODE_PRIVATE);
        // Both preference stores must be ready before the start-failure check and createMainGame,
        // which read and write them.
        m_SharedPreferences = getPreferences(Context.MODE_PRIVATE);
        super.onCreate(savedInstanceState);

        // Must be set before createMainGame, because the billing constructors are passed
        // getGameActivity().
        gameActivity = this;

        setContentView(R.layout.main_activity);
        progressBarLayout = findViewById(R.id.progressBar);
        // Shown and hidden within this same onCreate call.
        showProgressBar();

        m_moreGamesFrag = findViewById(R.id.moreGamesFrag);
        mView = findViewById(R.id.glSurfaceView);

        // The flag is written as 1 on each start below. If an earlier start left it above zero, a
        // failed-start event is sent first.
        if(m_SharedPreferences.getInt(GameActivity.m_StartFailed, 0)>0){
            new FailedStartEvent().sendEvent();
        }
        SharedPreferences.Editor editor = m_SharedPreferences.edit();
        editor.putInt(GameActivity.m_StartFailed, 1);
        editor.apply();

        // Created before createMainGame, which registers billing and ads observers on it and then
        // calls its onCreate.
        m_Observable = new ActivityObservable(this);
        m_GameNativeMsgProcessor = new GameNativeMsgProcessor();
        mPermissions = new Permission(this);


        // The cutout mode applies only from API 28, where the field exists. The window keeps its
        // other attributes; only this mode changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }


        // Links the view to the processor, so messages pushed from this activity reach the engine
        // through the view.
        mView.SetGameNativeMsgProcessor(m_GameNativeMsgProcessor);

        mLayout = findViewById(R.id.mLayout);
        // Fetches the advertising id off the main thread and reports it to a server; see
        // GetGAIDTask.
        new GetGAIDTask().execute();

        AnalyticsWrapper.activityIsReady(this);

        createMainGame();

        // Called directly, so view setup and the asset-source choice happen during onCreate.
        permissionIsGranted();

        hideProgressBar();

        AnalyticsWrapper.requestDeepLink(this);
    }

    /**
     * Static, so it keeps its value across activity re-creation within the same process.
     * onObbResourceReady reads it to skip the more-games screen.
     */
    public static boolean m_bIsMoregamesShown = false;

    private FragmentContainerView m_moreGamesFrag;

    /**
     * Hides the more-games container, marks it as shown and tells the view, so the game can
     * proceed.
     */
    public void runGameAfterMoreGamesIsShown()
    {
        m_bIsMoregamesShown = true;
        m_moreGamesFrag.setVisibility(View.GONE);
        mView.setMoreGamesShownFlag();
    }


    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int REQUEST_READ_WRITE = 200;

    private static final String LOG_TAG = "GameActivity";

    /**
     * Builds the store-specific services and records this start. The consent request runs
     * asynchronously, so the billing and ads setup below doesn't wait for it.
     */
    void createMainGame()
    {
        StorePlatform.StorePlatformType platformType = StorePlatform.getStorePlatformType();

        RequestConsent();

        // For a platform type other than these two, no billing service is created and
        // m_BillingService keeps its current value.
        if(platformType == StorePlatform.StorePlatformType.GOOGLE_PLAY)
        {
            m_BillingService = new BillingGoogleNew(GameActivity.getGameActivity());
            m_Observable.addObserver((BillingGoogleNew)m_BillingService);
        }
        else if(platformType == StorePlatform.StorePlatformType.AMAZON_APPSTORE)
        {
            m_BillingService = new BillingAmazon(GameActivity.getGameActivity());
            m_Observable.addObserver((BillingAmazon)m_BillingService);
        }
        
        m_VideoAdsManager = new VideoAdsManager();
        m_Observable.addObserver(m_VideoAdsManager);

        // Runs after all observers are added, so each of them gets the create call.
        m_Observable.onCreate();

        String sku_unlock_game = getPackageName() + ".unlock";

        // A stored unlock count above zero restores the unlocked state: message 1000 goes to the
        // engine, the same message nativeCheckPurchase sends on a new unlock.
        if(m_SharedPreferences.getInt(sku_unlock_game, 0) > 0) {
            m_GameNativeMsgProcessor.pushMessage(1000);
            m_bIsUnlocked = true;
        }

        // The counter counts every start. The first run reads 0, stores 1 and sends both
        // first-start events; later runs store 2, 3 and so on and send nothing.
        int startCount = m_SharedPreferences.getInt(m_StartCountID , 0);
        ++startCount;

        SharedPreferences.Editor editor = m_SharedPreferences.edit();
        editor.putInt(m_StartCountID, startCount);
        editor.apply();

        if(startCount == 1) {
            new FirstStartEvent().sendEvent();
            new FirstStartDeviceInfoEvent().sendEvent();
        }
    }

    /**
     * Preference keys. The values are written to storage, so changing one loses the stored data.
     */
    public static final String m_StartFailed = "starfailed";
    public static final String m_StartCountID = "startcount";
    private static final String m_FirstRunID = "firstrun";
    public static final String m_PurchaseCount = "purchase_count";
    public static final String m_RateCount = "rate_count";
    public static final String m_MoreGamesUpdated_at = "MoreGamesUpdated_at";
    public static final String m_IsMoreGamesCacheReady = "IsMoreGamesCacheReady";

    private RelativeLayout progressBarLayout;

    private ConsentForm consentForm;
    private ConsentInformation consentInformation;
    /**
     * Updated only in the consent form's dismissal callback; the delayed report in
     * initializeMobileAdsSdk reads it.
     */
    private int consentStatus = ConsentInformation.ConsentStatus.UNKNOWN;
    /**
     * Makes ads SDK initialisation happen at most once, though it is requested from more than one
     * path.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    /**
     * Asks the consent library for the current status. Only the REQUIRED status leads further, by
     * loading the form. The form is not shown here; showConsentFormIfAvailable does that later. A
     * failed update is logged and sent as an error event.
     */
    private void RequestConsent() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    int status = consentInformation.getConsentStatus();
                    Log.d(TAG, "Current GDPR consent status: " + status);

                    switch (status) {
                        case ConsentInformation.ConsentStatus.NOT_REQUIRED:
                            Log.d(TAG, "Consent is not required.");
                            break;
                        case ConsentInformation.ConsentStatus.REQUIRED:
                            Log.d(TAG, "Consent is required but not obtained.");
                            loadConsentForm();
                            break;
                        case ConsentInformation.ConsentStatus.OBTAINED:
                            Log.d(TAG, "Consent already obtained.");
                            break;
                        default:
                            Log.d(TAG, "Unknown consent status.");
                            break;
                    }
                },
                (FormError error) -> {
                    Log.w(TAG, String.format("%s: %s", error.getErrorCode(), error.getMessage()));
                    new GDPRWindowEvent("window_GDPR_error", GameActivity.this).sendEvent();
                });
    }

    /**
     * Stores the loaded form in consentForm. Until this callback runs, showConsentFormIfAvailable
     * treats the form as missing.
     */
    private void loadConsentForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                consentFormInstance -> {
                    consentForm = consentFormInstance;
                    Log.d(TAG, "GDPR form loaded");
                },
                (FormError error) -> {
                    Log.w(TAG, String.format("%s: %s", error.getErrorCode(), error.getMessage()));
                    new GDPRWindowEvent("window_GDPR_error", GameActivity.this).sendEvent();
                });
    }

    /**
     * Shows the loaded form on the UI thread, or reports an error event if no form has loaded yet.
     */
    public void showConsentFormIfAvailable() {
        if (consentForm != null) {
            // After the form is dismissed, the new status picks how the DMA system is initialised
            // and which event is sent.
            runOnUiThread(() -> consentForm.show(this, (FormError error) -> {
                consentStatus = consentInformation.getConsentStatus();
                Log.d(TAG, "GDPR status: " + consentStatus);
                if (consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
                    App.getApp().initDMASystem(true);
                    new GDPRWindowEvent("window_GDPR_EU", this).sendEvent();
                } else if (consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                    App.getApp().initDMASystem(false);
                } else {
                    new GDPRWindowEvent("window_GDPR_not_showing", this).sendEvent();
                }
                if (consentInformation.canRequestAds()) {
                    initializeMobileAdsSdk();
                }
            }));
        } else {
            Log.w(TAG, "GDPR form not loaded yet");
            new GDPRWindowEvent("window_GDPR_error", this).sendEvent();
        }
        // Checked again immediately, so ads may start before the form is dismissed. The atomic
        // flag turns the later call in the callback into a no-op.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk();
        }
    }

    private void initializeMobileAdsSdk() {
        // getAndSet returns the old value, so only the first caller gets past this line, even
        // across threads.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        MobileAds.initialize(this /* context */);

        // Runs once together with the SDK initialisation, because of the guard above.
        mView.onAnalyticsReady();

        GameActivity activity = this;

        // Reports the consent result after a delay
        Runnable r = () -> {
            try {
                Thread.sleep(10000);
                runOnUiThread(() -> {
                    if (consentStatus == 1){
                        new GDPRWindowEvent("agreed_GDPR", activity).sendEvent();
                    }
                    if (consentStatus == 3){
                        new GDPRWindowEvent("agreed_GDPR_EU", activity).sendEvent();
                    }
                });
            } catch (InterruptedException e) {
                Log.e(TAG, "Error sending events agreed_GDPR(EU)");
            }
        };

        Thread thread = new Thread(r);
        thread.start();
    }

    public void showProgressBar() {
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBarLayout.setVisibility(View.GONE);
    }

    /**
     * Posts to the UI thread, so it can be called from any thread, including the engine's.
     */
    public void ShowToast(final String text, final int duration)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    Toast toast = Toast.makeText(getGameActivity(), text, duration);
                    toast.show();
            }
        });
    }

    /**
     * Writes only when the value differs from the stored one; an unset key reads as false.
     */
    public void setIsMoreGamesCacheReady(boolean statement)
    {
        if(statement == m_SharedPreferences.getBoolean(m_IsMoreGamesCacheReady, false))
        {
            return;
        }

        SharedPreferences.Editor editor = m_SharedPreferences.edit();
        editor.putBoolean(m_IsMoreGamesCacheReady, statement);
        editor.apply();
    }

    public Billing getBillingService()
    {
        return m_BillingService;
    }

    public VideoAdsManager getVideoAdsManager(){return m_VideoAdsManager;}

    /**
     * These return fixed values from the code, not from the installed package.
     */
    public String getGameName()
    {
        return "Mother Goose";
    }

    public String getAppVersionCode()
    {
        return String.valueOf(51);
    }

    public String getAppVersionName()
    {
        return "1.0.51";
    }

    public PlayAssetDeliveryService getPlayAssetDeliveryService()
    {
        return mPlayAssetDeliveryService;
    }

    /**
     * The unlock SKU is the package name plus ".unlock". The billing result arrives later through
     * nativeCheckPurchase.
     */
    public void unlockGame()
    {
        String sku_unlock_game = getPackageName() + ".unlock";

        m_BillingService.purchase(sku_unlock_game, "");
    }

    /**
     * Sets the stored counts for the unlock, deluxe and extra SKUs to zero, asks billing to
     * consume each one, and clears the in-memory unlock flag.
     */
    public void deUnlockGame()
    {

        String [] skus = new String[3];
        skus[0] = getPackageName() + ".unlock";
        skus[1] = getPackageName() + ".deluxe";
        skus[2] = getPackageName() + ".dop";


        SharedPreferences.Editor editor = m_SharedPreferences.edit();
        for(int i = 0; i<skus.length; ++i) {
            editor.putInt(skus[i], 0);
        }
        editor.apply();

        for(int i = 0; i<skus.length; ++i) {
            String sku = skus[i];
            m_BillingService.consume(sku);
        }

        m_bIsUnlocked = false;
    }

    /**
     * Handles a billing result for each SKU. A null array sends purchase message 6000 with state
     * 11 and an empty SKU. The unlock SKU unlocks only once while m_bIsUnlocked is false. Other
     * SKUs are always passed on to the engine.
     */
    public void nativeCheckPurchase(int responceCode, String[] skus)
    {
        if(skus == null)
        {
            getGameActivity().m_GameNativeMsgProcessor.pushMessage(6000,
                    String.valueOf(11),
                    "");
            return;
        }

        String sku_unlock_game = getPackageName() + ".unlock";

        for(int i = 0; i<skus.length; ++i)
        {
            // The purchase counter is bumped once per SKU in the array on response code 0. Two
            // SKUs with code 0 turn a stored 3 into 5.
            if(responceCode == 0)
                {
                int count = m_SharedPreferences.getInt(m_PurchaseCount, 0);
                ++count;

                SharedPreferences.Editor editor = m_SharedPreferences.edit();
                editor.putInt(m_PurchaseCount, count);
                editor.apply();
            }

            String sku = skus[i];

            // Maps the billing response code to the engine's purchase state. The state is sent as
            // text with the SKU.
            int appState = GameNativeMsgProcessor.IAPPurchaseState.FromInAppBillingResponceCodeToAPPurchaseState(responceCode);

            try {
                if(sku.equals(sku_unlock_game)) {
                    // When already unlocked, a repeat result for the unlock SKU sends no message
                    // and is not acknowledged here.
                    if(m_bIsUnlocked == false) {
                        m_bIsUnlocked = true;

                        m_GameNativeMsgProcessor.pushMessage(1000);
                        m_GameNativeMsgProcessor.pushMessage(6000,
                                String.valueOf(appState),
                                sku);


                        int unlockCount = m_SharedPreferences.getInt(sku_unlock_game, 0);
                        unlockCount++;
                        SharedPreferences.Editor editor = m_SharedPreferences.edit();
                        editor.putInt(sku_unlock_game, unlockCount);
                        editor.apply();

                        // Acknowledged only after the local state and stored count are updated.
                        m_BillingService.acknowledge(sku);

                    }
                }
                else
                {
                    m_GameNativeMsgProcessor.pushMessage(6000,
                            String.valueOf(appState),
                            sku);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                m_GameNativeMsgProcessor.pushMessage(6000,
                        String.valueOf(11),
                        "");
            }
        }
    }

    /**
     * Uses commit, which writes to storage before returning, unlike the apply calls elsewhere.
     */
    public void saveUnlockState()
    {
        String sku_unlock_game = getPackageName() + ".unlock";
        int unlockCount = m_SharedPreferences.getInt(sku_unlock_game, 0);
        unlockCount++;
        SharedPreferences.Editor editor = m_SharedPreferences.edit();
        editor.putInt(sku_unlock_game, unlockCount);
        editor.commit();
        m_bIsUnlocked = true;
    }

    /**
     * True once the never-rate key holds a value above zero; rateDialog uses the same test to skip
     * showing the dialog.
     */
    public boolean isAppRated()
    {
        if (m_SharedPreferences.getInt("never_rate_dialog",0) > 0 ) {
            return true;
        }
        return false;
    }

    public void rateDialog()
    {
        if (m_SharedPreferences.getInt("never_rate_dialog",0) > 0 ) {
            return;
        }
        new RateAppDialog().show(getSupportFragmentManager(), "rate_dialog");
    };

    /**
     * Tries the in-app store URL first and, if no activity handles it, the web URL. Both literals
     * in the comparison are equal, so the Google resource ids are the ones used.
     */
    public void rateApp()
    {
        boolean bIsGooglePlay = "GOOGLE_PLAY".equals("GOOGLE_PLAY");
        try
        {

            int id = bIsGooglePlay ? R.string.rate_game_inapp_url_google : R.string.rate_game_inapp_url_amazon;

           safedk_GameActivity_startActivity(this, openIntentForUrl(getResources().getString(id)));
        }
        catch (ActivityNotFoundException e)
        {
            int id = bIsGooglePlay ? R.string.rate_game_url_google : R.string.rate_game_url_amazon;
            safedk_GameActivity_startActivity(this, openIntentForUrl(getResources().getString(id)));
        }
    };

    /**
     * The URL passes through unchanged. The flags open it as a separate document task that keeps
     * no history entry.
     */
    private Intent openIntentForUrl(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s", url)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }

    public void showPage(String url)
    {
        safedk_GameActivity_startActivity(this, openIntentForUrl(url));
    }

    /**
     * Offers 1 and 2 open their page and return the same URL to the caller. Any other number opens
     * nothing and returns an empty string.
     */
    public String acceptAdsOffer(int offer){
        switch (offer) {
            case 1: {
                showPage("https://tracker.example/offer1?campaign=test&creative=trailer");
                return "https://tracker.example/offer1?campaign=test&creative=trailer";
            }
            case 2: {
                showPage("https://store.example/apps/dev?id=0000000000000000000");
                return "https://store.example/apps/dev?id=0000000000000000000";
            }
            default:{
                return "";
            }
        }
    }

    /**
     * The Url parameter is not used. The page comes from a string resource picked by asset
     * provider type, and a missing handler is ignored.
     */
    public void showMoreGames(String Url)
    {
        ObbProvider.ObbProviderType type = ObbProvider.getObbProviderType();
        try
        {

            int id = type == ObbProvider.ObbProviderType.GOOGLE ? R.string.more_games_url_google : R.string.more_games_url_amazon;

            safedk_GameActivity_startActivity(this, openIntentForUrl(getResources().getString(id)));
        }
        catch (ActivityNotFoundException e)
        {
        }
    };

    public void showZohodesk()
    {
        ZohoDeskManager.getInstance().registerOrLogin(GameActivity.getGameActivity());
    };

    /**
     * Like showMoreGames, but with the app-page resources; the Url parameter is not used either.
     */
    public void showDominiAppPage(String Url)
    {
        ObbProvider.ObbProviderType type = ObbProvider.getObbProviderType();
        try
        {

            int id = type == ObbProvider.ObbProviderType.GOOGLE ? R.string.more_games_app_url_google : R.string.more_games_app_url_amazon;

            safedk_GameActivity_startActivity(this, openIntentForUrl(getResources().getString(id)));
        }
        catch (ActivityNotFoundException e)
        {
        }
    }

    /**
     * Opens a chooser for mail apps with the recipient filled in and an empty subject and body.
     */
    public void sendMail(final String email)
    {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("message/rfc822");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "");
        safedk_GameActivity_startActivity(this, Intent.createChooser(sendIntent, "Send mail..."));
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Lets the view react to the gain or loss of focus.
        mView.onFocusChanged(hasFocus);

    }

    public ViewGroup getLayout(){
        return mLayout;
    }

    @Override
    protected void onStart() {
        // The downloader is null unless the GOOGLE provider path in permissionIsGranted created
        // it.
        if (null != mObbDownloader) {
            mObbDownloader.onStart();
        }
        super.onStart();
        m_Observable.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mView.onPause();
        m_Observable.onPause();
        // Runs after the view and observers have paused.
        AnalyticsWrapper.onPause(this);
    }

    @Override
    protected void onResume() {
        if (null != mObbDownloader) {
            mObbDownloader.onResume();
        }
        super.onResume();
        mView.onResume();
        m_Observable.onResume();
        AnalyticsWrapper.onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        m_Observable.onNewIntent(intent);

    }
    @Override
    protected void  onStop() {
        if (null != mObbDownloader) {
            mObbDownloader.onStop();
        }
        super.onStop();
        m_Observable.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_Observable.onDestroy();
        AnalyticsWrapper.shutdown(this);
    }

    @Override public void onBackPressed() {
        // The engine asks the player and quits through ExitGame; the activity doesn't finish here.
        openQuitDialog();
        m_Observable.onBackPressed();
    }

    /**
     * The menu key is consumed and never reaches the engine.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        if(keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        // getUnicodeChar is 0 for keys that produce no character, so the engine gets 0 for those.
        mView.m_GameInputProcessor.onKeyEvent(GameInputProcessor.EEventTypeKeyDown, e.getUnicodeChar());

        return super.onKeyDown(keyCode, e);
    }

    @Override
    public boolean onKeyUp( int keyCode, KeyEvent e) {
        if(keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        mView.m_GameInputProcessor.onKeyEvent(GameInputProcessor.EEventTypeKeyUp, e.getUnicodeChar());

        return super.onKeyUp(keyCode, e);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        m_Observable.onActivityResult(requestCode, resultCode, data);

        ObbProvider.ObbProviderType type = ObbProvider.getObbProviderType();
        if(type.equals(ObbProvider.ObbProviderType.GOOGLE))
        {

        }
    }

    /**
     * Message 1001 asks the engine to show its quit prompt.
     */
    private void openQuitDialog() {
        m_GameNativeMsgProcessor.pushMessage(1001);
    }

    private void openApplicationSettings() {
        final Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        safedk_GameActivity_startActivityForResult(this, appSettingsIntent, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Picks how asset data arrives. GOOGLE starts the expansion-file downloader, asset delivery
     * starts the delivery service, and any other type counts the assets as ready at once.
     */
    public void permissionIsGranted()
    {
        mView.onViewPermissionReady();

        Log.v(LOG_TAG, "ObbProvider type: " + ObbProvider.getObbProviderTypeString());
        if(ObbProvider.getObbProviderType() == ObbProvider.ObbProviderType.GOOGLE) {
            mObbDownloader = new GooglePlayObbDownloaderClient();
            mObbDownloader.onCreate();
        } else if(ObbProvider.getObbProviderType() == ObbProvider.ObbProviderType.GOOGLE_PLAY_ASSET_DELIVERY) {
            mPlayAssetDeliveryService = new PlayAssetDeliveryService(this);
            mPlayAssetDeliveryService.updateAssetState();
        } else {
            onObbResourceReady();
        }
    }

    /**
     * commit writes synchronously, so the first-run flag is stored before the process is killed.
     */
    public void ExitGame(){
        if (prefs.getBoolean(m_FirstRunID, true)) {
            prefs.edit().putBoolean(m_FirstRunID, false).commit();
        }
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the game view. On the first time it puts the more-games fragment in its container and
     * shows it. Otherwise it only tells the view the screen was already shown. Then the view is
     * told that assets are ready.
     */
    public void onObbResourceReady()
    {
        mView.setVisibility(View.VISIBLE);

        if (!m_bIsMoregamesShown) {
            MoreGamesFragment ft = new MoreGamesFragment();

            getSupportFragmentManager()
                    .beginTransaction().replace(m_moreGamesFrag.getId(), ft).commit();
            m_moreGamesFrag.setVisibility(View.VISIBLE);
        }
        else {
            mView.setMoreGamesShownFlag();
        }

        mView.onObbResourceReady();
    }

    private void printKeyHash(){
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.quanevo.mt6", PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                String keyhash = Base64.encodeToString(messageDigest.digest(), 0);
                Log.d(TAG, "KeyHash: " + keyhash);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the call through Logger, then starts the activity for a result. A null intent is
     * skipped.
     */
    public static void safedk_GameActivity_startActivityForResult(GameActivity activity, Intent intent, int requestCode)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/quanevo/bfg/placeholder/GameActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the wrapper above, for startActivity without a result code.
     */
    public static void safedk_GameActivity_startActivity(GameActivity activity, Intent intent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/quanevo/bfg/placeholder/GameActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    protected static class CommandHandler extends Handler {

        public CommandHandler() {

            super();
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }

    Handler commandHandler = new CommandHandler();

    /**
     * Looks up the advertising id in the background and reports it to a server on the main thread.
     */
    public class GetGAIDTask extends AsyncTask<String, Integer, String>{

        /**
         * Returns "ERROR" when the user limits ad tracking, the id when the lookup works, and
         * "false" when it fails with one of the caught exceptions.
         */
        protected String getForGoogle(){

            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(GameActivity.this.getBaseContext());
                if (adInfo != null && adInfo.isLimitAdTrackingEnabled()) { return "ERROR"; }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }
            if (adInfo != null){
                return adInfo.getId();
            } else {
                return "false";
            }
        }

        protected String getForAmazon(){
            ContentResolver cr = GameActivity.this.getContentResolver();
            String adId = null;
            if((Settings.Secure.getInt(cr, "limit_ad_tracking", 2) == 0)) {
                adId = Settings.Secure.getString(cr, "advertising_id");
            }
            return adId;
        }

        @Override
        protected String doInBackground(String... params) {
        return getForGoogle();
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result sends nothing; the "false" string from a failed lookup is still sent.
            if(result == null) return;
            if((result != null) && (result == "ERROR")) return;
            // The id goes into the query as is, with the platform fixed to google.
            String myUrl = "https://games.example/dev/index.php?idfa_counter=" + result + "&idfa_platform=google";
            new RequestToServer().execute(myUrl);
        }
    }
}
