/*
 * Builds the settings screen: onCreate finds each row and sets its click handler, reading and
 * writing choices through PreferenceHelper. The notification state is kept twice, in the
 * notificationEnabled field and in the "showNotification" preference. The icon and row handlers
 * flip both together and then call AdsUtil.updateNotification, and NotificationTimeClickListener
 * reads the field. The language dialog's rows call setLanguage, which switches the locale, stores
 * it and restarts MainActivity. The theme dialog stores an index and sets the night mode.
 * refreshSupportViews runs at the end of onCreate and on every resume, so the support, consent and
 * remove-ads rows follow premium and consent state.
 */
package com.pelrebex.meditation.music.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;

import com.pelrebex.meditation.music.MyApplication;
import com.pelrebex.meditation.music.R;
import com.zipoapps.premiumhelper.util.PremiumHelperUtils;

import java.util.Locale;

import config.RemoteSettings;
import premium.AppInstance;
import premium.PremiumStatus;
import utils.AdsUtil;
import utils.PreferenceHelper;

/**
 * Settings screen with the notification toggle and time, theme, language, legal links, consent,
 * support and remove-ads rows. Choices are kept in PreferenceHelper, and a language change restarts from
 * MainActivity.
 */
public class SettingActivity extends BaseActivity {
    public ImageView backNavigation;
    public LinearLayout shareLayout, termsLayout, rateUsLayout, privacyLayout, languageLayout,consentLayout, themeLayout,supportLayout, mainLayout,removeAdsLayout;
    /**
     * Assigned each time the language or theme dialog is opened. setLanguage dismisses
     * languageDialog, so it may only be called from the language dialog's rows, after the dialog
     * has been created.
     */
    public AlertDialog languageDialog, themeDialog;
    public RelativeLayout dimView, notificationLayout,headerLayout;
    public TextView timeText, supportTitle;
    /**
     * Theme index as stored under "selectedColor": 0 follows the system, 1 is light, 2 is dark. It
     * is reloaded each time the theme dialog opens.
     */
    public int selectedTheme;
    public AppCompatImageView notificationIcon;
    /**
     * Mirrors the "showNotification" preference. It stays false until onCreate reads the stored
     * value.
     */
    public boolean notificationEnabled = false;
    public FrameLayout frameLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme and language are applied before setContentView, so the layout is inflated after
        // both have run.
        AdsUtil.applyTheme(this);
        AdsUtil.applyLanguage(this);
        setContentView(R.layout.activity_settings);

        dimView = findViewById(R.id.viewDim);
        notificationLayout = findViewById(R.id.leyNotification);
        timeText = findViewById(R.id.txtTime);
        notificationIcon = findViewById(R.id.imgNotification);
        backNavigation = findViewById(R.id.imgBackNavigation);
        themeLayout = findViewById(R.id.leyTheme);
        languageLayout = findViewById(R.id.leyLanguage);
        privacyLayout = findViewById(R.id.leyPrivacy);
        rateUsLayout = findViewById(R.id.leyRateUs);
        shareLayout = findViewById(R.id.leyShare);
        AppCompatImageView imgBackground = findViewById(R.id.imgBackground);
        headerLayout = findViewById(R.id.relHeader);
        mainLayout = findViewById(R.id.leyMain);
        termsLayout = findViewById(R.id.leyTerms);
        supportLayout = findViewById(R.id.leySupport);
        consentLayout = findViewById(R.id.leyConsent);
        supportTitle = findViewById(R.id.tvSupportTitle);
        removeAdsLayout = findViewById(R.id.leyRemoveAds);
        frameLayout = findViewById(R.id.frameLayout);

        // The default of true means notifications count as on when nothing has been stored yet.
        if (PreferenceHelper.getBoolean(this, "showNotification", true)) {
            notificationEnabled = true;
            notificationIcon.setImageResource(R.drawable.ic_notification_on);
        } else {
            notificationEnabled = false;
            notificationIcon.setImageResource(R.drawable.ic_notification_off);
        }

        // A tap stores the opposite of the current flag, updates the field and swaps the icon.
        // Only then does it call AdsUtil.updateNotification, so that call sees the new preference.
        notificationIcon.setOnClickListener(view -> {
            if (notificationEnabled) {
                PreferenceHelper.putBoolean(SettingActivity.this, "showNotification", false);
                notificationEnabled = false;
                notificationIcon.setImageResource(R.drawable.ic_notification_off);
            } else {
                PreferenceHelper.putBoolean(SettingActivity.this, "showNotification", true);
                notificationEnabled = true;
                notificationIcon.setImageResource(R.drawable.ic_notification_on);
            }
            AdsUtil.updateNotification(SettingActivity.this);
        });

        // The whole row repeats the icon's toggle, so tapping either one has the same effect.
        notificationLayout.setOnClickListener(view -> {
            if (notificationEnabled) {
                PreferenceHelper.putBoolean(SettingActivity.this, "showNotification", false);
                notificationEnabled = false;
                notificationIcon.setImageResource(R.drawable.ic_notification_off);
            } else {
                PreferenceHelper.putBoolean(SettingActivity.this, "showNotification", true);
                notificationEnabled = true;
                notificationIcon.setImageResource(R.drawable.ic_notification_on);
            }
            AdsUtil.updateNotification(SettingActivity.this);
        });

        // "08:00" is shown until a time is stored. TimeSetListener writes the same zero-padded
        // HH:mm form, for example "21:05".
        timeText.setText(PreferenceHelper.getString(this, "notificationTime", "08:00"));
        // The listener opens the picker only while notificationEnabled is true, and otherwise
        // shows a toast.
        timeText.setOnClickListener(new NotificationTimeClickListener(this));

        shareLayout.setOnClickListener(v -> {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            // The shared text is a localized install line followed by the Play Store page for this
            // app's package name.
            sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.text_install) + " : \n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share"));
        });

        rateUsLayout.setOnClickListener(v -> {
            // Opens the Play Store page for this package with ACTION_VIEW. Whichever app handles
            // that URL shows it.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(i);
        });

        // The privacy link comes from the remote configuration held by AppInstance, not from a
        // string resource.
        privacyLayout.setOnClickListener(v -> PremiumHelperUtils.openUrl(this, AppInstance.Companion.getInstance().configuration.get(RemoteSettings.PRIVACY_URL)));

        languageLayout.setOnClickListener(v -> {
            // The dialog layout is inflated anew on every tap, with no parent. Its radio marks
            // therefore show the locale that is current at that moment.
            View viewLayout = getLayoutInflater().inflate(R.layout.dialog_language, null);
            RelativeLayout constraintEnglish = viewLayout.findViewById(R.id.relEnglish);
            RelativeLayout constraintArabic = viewLayout.findViewById(R.id.relArabic);
            RelativeLayout constraintGerman = viewLayout.findViewById(R.id.relGerman);
            RelativeLayout constraintSpanish = viewLayout.findViewById(R.id.relSpanish);
            RelativeLayout constraintPersian = viewLayout.findViewById(R.id.relPersian);
            RelativeLayout constraintFrench = viewLayout.findViewById(R.id.relFrance);
            RelativeLayout constraintHindi = viewLayout.findViewById(R.id.relHindi);
            RelativeLayout constraintIndonesian = viewLayout.findViewById(R.id.relIndonesian);
            RelativeLayout constraintJapanese = viewLayout.findViewById(R.id.relJapanase);
            RelativeLayout constraintPortuguese = viewLayout.findViewById(R.id.relPortuguese);
            RelativeLayout constraintRussian = viewLayout.findViewById(R.id.relRussian);
            RelativeLayout constraintChinese = viewLayout.findViewById(R.id.relChines);
            RelativeLayout constraintGreek = viewLayout.findViewById(R.id.relGreek);
            RelativeLayout constraintItalian = viewLayout.findViewById(R.id.relItalian);
            RelativeLayout constraintKorean = viewLayout.findViewById(R.id.relKorean);
            RelativeLayout constraintMalay = viewLayout.findViewById(R.id.relMalay);
            RelativeLayout constraintDutch = viewLayout.findViewById(R.id.relDutch);
            RelativeLayout constraintPolish = viewLayout.findViewById(R.id.relPolish);
            RelativeLayout constraintTurkish = viewLayout.findViewById(R.id.relTurkish);
            RelativeLayout constraintVietnamese = viewLayout.findViewById(R.id.relVietnamese);
            RelativeLayout constraintFilipino = viewLayout.findViewById(R.id.relFilipino);
            ImageView checkEnglish = viewLayout.findViewById(R.id.imgEnglish);
            ImageView checkArabic = viewLayout.findViewById(R.id.imgArabic);
            ImageView checkGerman = viewLayout.findViewById(R.id.imgGerman);
            ImageView checkSpanish = viewLayout.findViewById(R.id.imgSpanish);
            ImageView checkPersian = viewLayout.findViewById(R.id.imgPersian);
            ImageView checkFrench = viewLayout.findViewById(R.id.imgFrench);
            ImageView checkHindi = viewLayout.findViewById(R.id.imgHindi);
            ImageView checkIndonesian = viewLayout.findViewById(R.id.imgIndonesian);
            ImageView checkJapanese = viewLayout.findViewById(R.id.imgJapanese);
            ImageView checkPortuguese = viewLayout.findViewById(R.id.imgPortuguese);
            ImageView checkRussian = viewLayout.findViewById(R.id.imgRussian);
            ImageView checkChinese = viewLayout.findViewById(R.id.imgChines);
            ImageView checkGreek = viewLayout.findViewById(R.id.imgGreek);
            ImageView checkItalian = viewLayout.findViewById(R.id.imgItalian);
            ImageView checkKorean = viewLayout.findViewById(R.id.imgKorean);
            ImageView checkMalay = viewLayout.findViewById(R.id.imgMalay);
            ImageView checkDutch = viewLayout.findViewById(R.id.imgDutch);
            ImageView checkPolish = viewLayout.findViewById(R.id.imgPolish);
            ImageView checkTurkish = viewLayout.findViewById(R.id.imgTurkish);
            ImageView checkVietnamese = viewLayout.findViewById(R.id.imgVietnamese);
            ImageView checkFilipino = viewLayout.findViewById(R.id.imgFilipino);

            // The language code is read from the current resource configuration and compared
            // against each supported code. Any language not listed falls to the final else and
            // marks English. Indonesian is matched as "in", the same code its row passes to
            // setLanguage.
            String currentLang = getResources().getConfiguration().locale.getLanguage();

            if (currentLang.equals("ar")) {
                checkArabic.setImageResource(R.drawable.ic_radio_button_checked);
            } else if (getResources().getConfiguration().locale.getLanguage().equals("de")) {
                checkGerman.setImageResource(R.drawable.ic_radio_button_checked);
            } else if (getResources().getConfiguration().locale.getLanguage().equals("es")) {
                checkSpanish.setImageResource(R.drawable.ic_radio_button_checked);
            } else if (getResources().getConfiguration().locale.getLanguage().equals("fa")) {
                checkPersian.setImageResource(R.drawable.ic_radio_button_checked);
            } else if (getResources().getConfiguration().locale.getLanguage().equals("fr")) {
                checkFrench.setImageResource(R.drawable.ic_radio_button_checked);
            } else if (getResources().getConfiguration().locale.getLanguage().equals("hi")) {
                checkHindi.setImageResource(R.drawable.ic_radio_button_checked);
            } else if (getResources().getConfiguration().locale.getLanguage().equals("in")) {
                checkIndonesian.setImageResource(R.drawable.ic_radio_button_checked);
            } else if (getResources().getConfiguration().locale.getLanguage().equals("ja")) {
                checkJapanese.setImageResource(R.drawable.ic_radio_button_checked);
            } else if (getResources().getConfiguration().locale.getLanguage().equals("pt")) {
                checkPortuguese.setImageResource(R.drawable.ic_radio_button_checked);
            } else if (getResources().getConfiguration().locale.getLanguage().equals("ru")) {
                checkRussian.setImageResource(R.drawable.ic_radio_button_checked);
            } else if (getResources().getConfiguration().locale.getLanguage().equals("zh")) {
                checkChinese.setImageResource(R.drawable.ic_radio_button_checked);
            } else if (getResources().getConfiguration().locale.getLanguage().equals("el")) {
                checkGreek.setImageResource(R.drawable.ic_radio_button_checked);
            } else if (getResources().getConfiguration().locale.getLanguage().equals("it")) {
                checkItalian.setImageResource(R.drawable.ic_radio_button_checked);
            } else if (getResources().getConfiguration().locale.getLanguage().equals("ko")) {
                checkKorean.setImageResource(R.drawable.ic_radio_button_checked);
            } else if (getResources().getConfiguration().locale.getLanguage().equals("ms")) {
                checkMalay.setImageResource(R.drawable.ic_radio_button_checked);
            } else if (getResources().getConfiguration().locale.getLanguage().equals("nl")) {
                checkDutch.setImageResource(R.drawable.ic_radio_button_checked);
            } else if (getResources().getConfiguration().locale.getLanguage().equals("pl")) {
                checkPolish.setImageResource(R.drawable.ic_radio_button_checked);
            } else if (getResources().getConfiguration().locale.getLanguage().equals("tr")) {
                checkTurkish.setImageResource(R.drawable.ic_radio_button_checked);
            } else if (getResources().getConfiguration().locale.getLanguage().equals("vi")) {
                checkVietnamese.setImageResource(R.drawable.ic_radio_button_checked);
            } else if (getResources().getConfiguration().locale.getLanguage().equals("fil")) {
                checkFilipino.setImageResource(R.drawable.ic_radio_button_checked);
            } else {
                checkEnglish.setImageResource(R.drawable.ic_radio_button_checked);
            }


            // Each row passes its language code to setLanguage, which restarts the app. The codes
            // are the ones checked above, so the dialog marks the chosen language the next time it
            // opens.
            constraintEnglish.setOnClickListener(v1 -> setLanguage("en"));

            constraintArabic.setOnClickListener(v1 -> setLanguage("ar"));

            constraintGerman.setOnClickListener(v1 -> setLanguage("de"));

            constraintSpanish.setOnClickListener(v1 -> setLanguage("es"));

            constraintPersian.setOnClickListener(v1 -> setLanguage("fa"));

            constraintFrench.setOnClickListener(v1 -> setLanguage("fr"));

            constraintHindi.setOnClickListener(v1 -> setLanguage("hi"));

            constraintIndonesian.setOnClickListener(v1 -> setLanguage("in"));

            constraintJapanese.setOnClickListener(v1 -> setLanguage("ja"));

            constraintPortuguese.setOnClickListener(v1 -> setLanguage("pt"));

            constraintRussian.setOnClickListener(v1 -> setLanguage("ru"));

            constraintChinese.setOnClickListener(v1 -> setLanguage("zh"));

            constraintGreek.setOnClickListener(v1 -> setLanguage("el"));

            constraintItalian.setOnClickListener(v1 -> setLanguage("it"));

            constraintKorean.setOnClickListener(v1 -> setLanguage("ko"));

            constraintMalay.setOnClickListener(v1 -> setLanguage("ms"));

            constraintDutch.setOnClickListener(v1 -> setLanguage("nl"));

            constraintPolish.setOnClickListener(v1 -> setLanguage("pl"));

            constraintTurkish.setOnClickListener(v1 -> setLanguage("tr"));

            constraintVietnamese.setOnClickListener(v1 -> setLanguage("vi"));

            constraintFilipino.setOnClickListener(v1 -> setLanguage("fil"));

            // A transparent window background lets only the inflated layout's own background show
            // around the rows.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(viewLayout);
            languageDialog = builder.create();
            // getWindow() is called after create() and before show(), so the background is set
            // before the dialog is first drawn.
            languageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            languageDialog.show();
        });


        themeLayout.setOnClickListener(v -> {
            View viewLayout = getLayoutInflater().inflate(R.layout.dialog_theme, null);

            RelativeLayout constraintSystem = viewLayout.findViewById(R.id.relSystem);
            RelativeLayout constraintLight = viewLayout.findViewById(R.id.relLight);
            RelativeLayout constraintDark = viewLayout.findViewById(R.id.relDark);

            ImageView checkSystem = viewLayout.findViewById(R.id.imgSystem);
            ImageView checkLight = viewLayout.findViewById(R.id.imgLight);
            ImageView checkDark = viewLayout.findViewById(R.id.imgDark);

            // An unset value reads as 0, which marks System. A stored value outside 0–2 leaves no
            // row marked.
            selectedTheme = PreferenceHelper.getInt(this, "selectedColor", 0);

            if (selectedTheme == 0) {
                checkSystem.setImageResource(R.drawable.ic_radio_button_checked);
            } else if (selectedTheme == 1) {
                checkLight.setImageResource(R.drawable.ic_radio_button_checked);
            } else if (selectedTheme == 2) {
                checkDark.setImageResource(R.drawable.ic_radio_button_checked);
            }

            // Each theme row stores the same background drawable plus its own index, 0, 1 or 2. It
            // then sets the matching AppCompat night mode; the following call passes the mode just
            // set back in.
            constraintSystem.setOnClickListener(v1 -> {
                PreferenceHelper.putInt(this, "selectedBackground", R.drawable.img_demo2);
                PreferenceHelper.putInt(this, "selectedColor", 0);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.getDefaultNightMode());
            });

            constraintLight.setOnClickListener(v1 -> {
                PreferenceHelper.putInt(this, "selectedBackground", R.drawable.img_demo2);
                PreferenceHelper.putInt(this, "selectedColor", 1);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.getDefaultNightMode());
            });

            constraintDark.setOnClickListener(v1 -> {
                PreferenceHelper.putInt(this, "selectedBackground", R.drawable.img_demo2);
                PreferenceHelper.putInt(this, "selectedColor", 2);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.getDefaultNightMode());
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
            builder.setView(viewLayout);
            themeDialog = builder.create();
            themeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            themeDialog.show();
        });

        // A tap on the dim overlay hides it.
        dimView.setOnClickListener(v -> dimView.setVisibility(View.GONE));
        // The back arrow uses handleBackPressed, so it returns the same result as the system back
        // handling below.
        backNavigation.setOnClickListener(view -> handleBackPressed());
        termsLayout.setOnClickListener(v ->  PremiumHelperUtils.openUrl(this, AppInstance.Companion.getInstance().configuration.get(RemoteSettings.TERMS_URL)));

        // The consent dialog opens only when AppInstance has an instance. Without one, the tap
        // does nothing.
        consentLayout.setOnClickListener(v -> {
            if (AppInstance.Companion.getInstance() != null) {
                AppInstance.Companion.getInstance().showConsentDialog(SettingActivity.this);
            }
        });

        supportLayout.setOnClickListener(v -> {
            PremiumHelperUtils.contactSupport(this);
        });

        // As with consent, the remove-ads offer is shown only when an AppInstance instance exists.
        removeAdsLayout.setOnClickListener(v -> {
            if (AppInstance.Companion.getInstance() != null) {
                AppInstance.Companion.getInstance().showRemoveAdsOffer(SettingActivity.this);
            }
        });

        // The container, header and main list are made visible only after every handler is set.
        frameLayout.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.VISIBLE);
        // The support rows are set for the first display here. onResume sets them again whenever
        // the screen comes back into view.
        refreshSupportViews();
    }

    /**
     * Switches the app to the given language code, such as "de". It sets the locale on the app's
     * resources, on the system resources and as the JVM default, and stores the choice with reset
     * flags. It then starts MainActivity and closes this screen.
     */
    public final void setLanguage(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // The configuration object comes from getResources(), and updateConfiguration applies the
        // changed locale with the current display metrics.
        conf.setLocale(myLocale);
        res.updateConfiguration(conf, dm);
        Configuration systemConfig = Resources.getSystem().getConfiguration();
        systemConfig.setLocale(myLocale);
        Resources.getSystem().updateConfiguration(systemConfig, getResources().getDisplayMetrics());
        // Locale.setDefault also changes the locale used by formatting calls that take no explicit
        // Locale.
        Locale.setDefault(myLocale);
        // Three flags are stored besides the language: "isLanguageChanged" is set, and
        // "isFirstLoad" and "isFirstLoadPremium" are reset to true.
        PreferenceHelper.putBoolean(this, "isLanguageChanged", true);
        // The stored code is read back from the updated configuration rather than taken from the
        // argument. It therefore holds whatever code Locale reports for the chosen language.
        PreferenceHelper.putString(this, "whichLanguage", getResources().getConfiguration().locale.getLanguage());
        PreferenceHelper.putBoolean(this, "isFirstLoad", true);
        PreferenceHelper.putBoolean(this, "isFirstLoadPremium", true);
        Intent refresh = new Intent(this, MainActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, a MainActivity instance already in the task has the
        // activities above it cleared. It is recreated under the new locale instead of being
        // resumed with its old strings.
        refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(refresh);
        // Finishing removes this screen, so back does not return to a settings page with the old
        // strings. The language dialog is closed with it.
        languageDialog.dismiss();
        finish();
    }

    @Override
    public final void onResume() {
        super.onResume();
        refreshSupportViews();
    }

    // Updates the support title and the consent and remove-ads rows for the current premium state
    public final void refreshSupportViews() {
        // Premium users see the VIP support title, and others see the standard one.
        supportTitle.setText(PremiumStatus.isPremium()
                ? R.string.contact_vip_support_title
                : R.string.contact_support_title);
        // The consent row is visible only while AppInstance reports that consent should be shown.
        consentLayout.setVisibility(
                AppInstance.Companion.getInstance().shouldShowConsent()
                        ? View.VISIBLE : View.GONE);
        // The remove-ads row is hidden once the user is premium.
        removeAdsLayout.setVisibility(
                PremiumStatus.isPremium()
                        ? View.GONE : View.VISIBLE);
    }

    /**
     * Overrides BaseActivity's back handling, and the back arrow in onCreate also calls it.
     */
    @Override
    public final void handleBackPressed() {
        // RESULT_OK is returned only when MyApplication.restartRequested is set. It is cleared
        // first, so a later exit returns without it.
        if (MyApplication.restartRequested) {
            MyApplication.restartRequested = false;
            setResult(RESULT_OK, new Intent());
        }
        finish();
    }
}
