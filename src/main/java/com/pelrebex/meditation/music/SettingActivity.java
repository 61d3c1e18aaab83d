/*
 * Runs the settings screen: a notification switch with a reminder time, store, share, privacy and
 * disclaimer links, language and theme pickers, and a hidden bottom sheet with three purchase
 * options. onCreate binds every view and listener, then starts the billing connection last.
 * Purchase buttons launch the billing flow from entries in skuDetailsList, and the billing client
 * reports back through onPurchasesUpdated, which acknowledges new purchases. Notification,
 * language and theme choices are written through PreferenceHelper and applied at once with
 * AdsUtil. Leaving the screen returns RESULT_OK when the app-wide purchaseAcknowledged flag is
 * set.
 */
package com.pelrebex.meditation.music;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.pelrebex.meditation.music.activity.MainActivity;

import listeners.BillingSetupCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import utils.AdsConstants;
import utils.AdsUtil;
import utils.PreferenceHelper;

/**
 * Implements PurchasesUpdatedListener so the billing client built in onCreate can deliver purchase
 * results to this activity.
 */
public class SettingActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    public ImageView back;
    /**
     * Clickable rows of the settings list; each gets exactly one click listener in onCreate.
     */
    public LinearLayout rateUsLayout, privacyLayout, disclaimerLayout, languageLayout, shareLayout, moreAppLayout, themeLayout, subscriptionLayout;
    /**
     * Purchase rows inside the bottom sheet; each one looks up a single product id in
     * skuDetailsList.
     */
    public LinearLayout removeAdsLayout, yearlyRemoveLayout, lifetimeRemoveLayout;
    /**
     * Each dialog is rebuilt on every tap of its row and stored here. changeLanguage dismisses
     * languageDialog, so that field must be set before changeLanguage runs.
     */
    public AlertDialog languageDialog, themeDialog;
    public RelativeLayout bottomSheet, notificationLayout;
    /**
     * Controls bottomSheet. It is set to hidden in onCreate, and onBackPressed and the dim view
     * both read or change its state.
     */
    public BottomSheetBehavior bottomSheetBehavior;
    public TextView monthlyPriceText, yearlyPriceText, lifetimePriceText;
    /**
     * Dim overlay behind the bottom sheet; its alpha follows the sheet's slide offset, and a tap
     * on it hides the sheet.
     */
    public RelativeLayout dimView;
    /**
     * Last theme index read from the "selectedColor" preference when the theme dialog opens: 0, 1
     * or 2, matching the system, light and dark rows.
     */
    public int selectedTheme;
    public FrameLayout frame;
    public BillingClient billingClient;
    /**
     * Product details searched by the three purchase buttons. It starts empty, and while it stays
     * empty each purchase button only shows the error toast.
     */
    public final ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
    public int pendingRequests = 0;
    public TextView time;
    /**
     * In-memory copy of the "showNotification" preference; both notification listeners flip it
     * together with the stored value and the icon.
     */
    public boolean isEnabled = false;
    public AppCompatImageView icon;
    public RelativeLayout header;
    public LinearLayout mainLay;
    /**
     * A single listener instance is shared by every acknowledgement request sent from onPurchasesUpdated.
     */
    public final PurchaseAckListener purchaseAckListener = new PurchaseAckListener();

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onBackPressed() {
        // Only a fully expanded sheet is treated as open; in any other state, back goes on to
        // finish the activity.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            dimView.setVisibility(View.GONE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            // MyApplication.purchaseAcknowledged is cleared before finishing, so RESULT_OK is
            // reported once for each time the flag is set. The result intent carries no extras.
            if (MyApplication.purchaseAcknowledged) {
                MyApplication.purchaseAcknowledged = false;
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme and language are applied before setContentView so the layout inflates with the
        // chosen night mode and locale resources.
        AdsUtil.applyTheme(this);
        AdsUtil.applyLanguage(this);
        setContentView(R.layout.activity_settings_billing);

        PurchasesUpdatedListener purchaseUpdateListener = this;
        // The activity itself is passed as the purchase listener, so purchase results arrive in
        // onPurchasesUpdated below.
        this.billingClient = BillingClient.newBuilder(SettingActivity.this).setListener(purchaseUpdateListener).enablePendingPurchases().build();
        this.dimView = findViewById(R.id.viewDim);
        this.monthlyPriceText = findViewById(R.id.txt1MonthPrice);
        this.lifetimePriceText = findViewById(R.id.txtLifetime);
        this.yearlyPriceText = findViewById(R.id.txt1YearPrice);
        this.removeAdsLayout = findViewById(R.id.leyRemove);
        this.yearlyRemoveLayout = findViewById(R.id.leyRemove1Year);
        this.lifetimeRemoveLayout = findViewById(R.id.leyRemoveLifetime);
        this.bottomSheet = findViewById(R.id.bottom_sheet);
        this.bottomSheetBehavior = BottomSheetBehavior.from(this.bottomSheet);
        // The sheet starts hidden; nothing shown in this method expands it.
        this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        header = findViewById(R.id.relHeader);

        mainLay = findViewById(R.id.leyMain);
        notificationLayout = findViewById(R.id.leyNotification);
        time = findViewById(R.id.txtTime);
        icon = findViewById(R.id.imgNotification);
        // Reads the stored switch with a default of true, so a first run with no saved value shows
        // the notification as on.
        isEnabled = PreferenceHelper.getBoolean(SettingActivity.this, "showNotification", true);

        if (isEnabled) {
            isEnabled = true;
            icon.setImageResource(R.drawable.ic_notification_on);
        } else {
            isEnabled = false;
            icon.setImageResource(R.drawable.ic_notification_off);
        }
        // Tapping the icon flips the stored value, the field and the icon, then asks AdsUtil to
        // update the notification from the new preference.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isEnabled) {
                    PreferenceHelper.putBoolean(SettingActivity.this, "showNotification", false);
                    isEnabled = false;
                    icon.setImageResource(R.drawable.ic_notification_off);
                } else {
                    PreferenceHelper.putBoolean(SettingActivity.this, "showNotification", true);
                    isEnabled = true;
                    icon.setImageResource(R.drawable.ic_notification_on);
                }

                AdsUtil.updateNotification(SettingActivity.this);

            }
        });
        // Tapping the whole row does the same toggle as the icon, so both stay in step through the
        // shared isEnabled field.
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnabled) {
                    PreferenceHelper.putBoolean(SettingActivity.this, "showNotification", false);
                    isEnabled = false;
                    icon.setImageResource(R.drawable.ic_notification_off);
                } else {
                    PreferenceHelper.putBoolean(SettingActivity.this, "showNotification", true);
                    isEnabled = true;
                    icon.setImageResource(R.drawable.ic_notification_on);
                }

                AdsUtil.updateNotification(SettingActivity.this);

            }
        });
        // Shows the saved reminder time, or "08:00" when none has been stored yet;
        // TimeClickListener receives this activity to handle changes.
        String savedTime = PreferenceHelper.getString(SettingActivity.this, "notificationTime", "08:00");
        time.setText(savedTime);
        time.setOnClickListener(new TimeClickListener(SettingActivity.this));
        back = findViewById(R.id.imgBackNavigation);
        subscriptionLayout = findViewById(R.id.leySubscription);
        themeLayout = findViewById(R.id.leyTheme);
        languageLayout = findViewById(R.id.leyLanguage);
        disclaimerLayout = findViewById(R.id.leyDisclaimer);
        privacyLayout = findViewById(R.id.leyPrivacy);
        rateUsLayout = findViewById(R.id.leyRateUs);
        moreAppLayout = findViewById(R.id.leyMoreApp);
        shareLayout = findViewById(R.id.leyShare);
        AppCompatImageView collapsingImageView = findViewById(R.id.imgBackground);
        frame = findViewById(R.id.frameLayout);

        // Opens the developer's store page; any failure, including no app to handle the link, is
        // silently ignored.
        moreAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent implicit_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                    startActivity(implicit_intent);
                } catch (Exception ignored) {
                }
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final String appPackageName = getPackageName();
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    String shareSubject = SettingActivity.this.getResources().getString(R.string.app_name_music);
                    // Message body is the localized share text, then the store link for this
                    // package, then two newlines, e.g. text_share_text +
                    // "...details?id=com.pelrebex.meditation.music\n\n".
                    String shareText = SettingActivity.this.getResources().getString(R.string.text_share_text) + "https://play.google.com/store/apps/details?id=" + appPackageName + "\n\n";
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    // Wrapping in a chooser lets the user pick the target app; any exception while
                    // building or starting it is swallowed with no feedback.
                    startActivity(Intent.createChooser(sendIntent, SettingActivity.this.getResources().getString(R.string.text_share_with)));
                } catch (Exception ignored) {
                }
            }
        });
        // Opens this app's store listing. Only ActivityNotFoundException is caught here, so any
        // other exception from startActivity is not handled.
        rateUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = SettingActivity.this;
                try {
                    Intent implicit_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));
                    context.startActivity(implicit_intent);
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });
        // Opens the privacy policy page in a viewer; if none can start, a "not found" toast is
        // shown instead of failing.
        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent implicit_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.developer-site.example/app/meditationmusic/privacy-policy.html"));
                    startActivity(implicit_intent);
                } catch (Exception ignored) {
                    Toast.makeText(SettingActivity.this, SettingActivity.this.getResources().getString(R.string.text_app_not_found), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Starts the in-app disclaimer screen, with the same toast fallback as the privacy row.
        disclaimerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent implicit_intent = new Intent(SettingActivity.this, DislaimerActivity.class);
                    startActivity(implicit_intent);
                } catch (Exception ignored) {
                    Toast.makeText(SettingActivity.this, SettingActivity.this.getResources().getString(R.string.text_app_not_found), Toast.LENGTH_SHORT).show();
                }
            }
        });

        languageLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                LayoutInflater inflater = getLayoutInflater();
                // A fresh dialog view is inflated on every tap, so radio marks never carry over
                // from an earlier opening.
                View alertDialog = inflater.inflate(R.layout.dialog_language, null);

                RelativeLayout lEnglish = alertDialog.findViewById(R.id.relEnglish);
                RelativeLayout lArabic = alertDialog.findViewById(R.id.relArabic);
                RelativeLayout lGerman = alertDialog.findViewById(R.id.relGerman);
                RelativeLayout lSpanish = alertDialog.findViewById(R.id.relSpanish);
                RelativeLayout lPersian = alertDialog.findViewById(R.id.relPersian);
                RelativeLayout lFrance = alertDialog.findViewById(R.id.relFrance);
                RelativeLayout lHindi = alertDialog.findViewById(R.id.relHindi);
                RelativeLayout lIndonesian = alertDialog.findViewById(R.id.relIndonesian);
                RelativeLayout lJapanase = alertDialog.findViewById(R.id.relJapanase);
                RelativeLayout lPortuguese = alertDialog.findViewById(R.id.relPortuguese);
                RelativeLayout lRussian = alertDialog.findViewById(R.id.relRussian);
                RelativeLayout lChinese = alertDialog.findViewById(R.id.relChines);
                RelativeLayout lGreek = alertDialog.findViewById(R.id.relGreek);
                RelativeLayout lItalian = alertDialog.findViewById(R.id.relItalian);
                RelativeLayout lKorean = alertDialog.findViewById(R.id.relKorean);
                RelativeLayout lMalay = alertDialog.findViewById(R.id.relMalay);
                RelativeLayout lDutch = alertDialog.findViewById(R.id.relDutch);
                RelativeLayout lPolish = alertDialog.findViewById(R.id.relPolish);
                RelativeLayout lTurkish = alertDialog.findViewById(R.id.relTurkish);
                RelativeLayout lVietnamese = alertDialog.findViewById(R.id.relVietnamese);
                RelativeLayout lFilipino = alertDialog.findViewById(R.id.relFilipino);

                ImageView iEnglish = alertDialog.findViewById(R.id.imgEnglish);
                ImageView iArabic = alertDialog.findViewById(R.id.imgArabic);
                ImageView iGerman = alertDialog.findViewById(R.id.imgGerman);
                ImageView iSpanish = alertDialog.findViewById(R.id.imgSpanish);
                ImageView iPersian = alertDialog.findViewById(R.id.imgPersian);
                ImageView iFrance = alertDialog.findViewById(R.id.imgFrench);
                ImageView iHindi = alertDialog.findViewById(R.id.imgHindi);
                ImageView iIndonesian = alertDialog.findViewById(R.id.imgIndonesian);
                ImageView iJapanase = alertDialog.findViewById(R.id.imgJapanese);
                ImageView iPortuguese = alertDialog.findViewById(R.id.imgPortuguese);
                ImageView iRussian = alertDialog.findViewById(R.id.imgRussian);
                ImageView iChinese = alertDialog.findViewById(R.id.imgChines);
                ImageView iGreek = alertDialog.findViewById(R.id.imgGreek);
                ImageView iItalian = alertDialog.findViewById(R.id.imgItalian);
                ImageView iKorean = alertDialog.findViewById(R.id.imgKorean);
                ImageView iMalay = alertDialog.findViewById(R.id.imgMalay);
                ImageView iDutch = alertDialog.findViewById(R.id.imgDutch);
                ImageView iPolish = alertDialog.findViewById(R.id.imgPolish);
                ImageView iTurkish = alertDialog.findViewById(R.id.imgTurkish);
                ImageView iVietnamese = alertDialog.findViewById(R.id.imgVietnamese);
                ImageView iFilipino = alertDialog.findViewById(R.id.imgFilipino);

                // Marks the row whose code equals the current resource locale's language. iGerman
                // is reused as the handle to the checked icon, and the "de" branch checks it
                // without reassigning it.
                String lang = SettingActivity.this.getResources().getConfiguration().locale.getLanguage();
                if (lang.equals("ar")) {
                    iGerman = iArabic;
                    iGerman.setImageResource(R.drawable.ic_radio_button_checked);
                } else if (SettingActivity.this.getResources().getConfiguration().locale.getLanguage().equals("de")) {
                    iGerman.setImageResource(R.drawable.ic_radio_button_checked);
                } else if (SettingActivity.this.getResources().getConfiguration().locale.getLanguage().equals("es")) {
                    iGerman = iSpanish;
                    iGerman.setImageResource(R.drawable.ic_radio_button_checked);
                } else if (SettingActivity.this.getResources().getConfiguration().locale.getLanguage().equals("fa")) {
                    iGerman = iPersian;
                    iGerman.setImageResource(R.drawable.ic_radio_button_checked);
                } else if (SettingActivity.this.getResources().getConfiguration().locale.getLanguage().equals("fr")) {
                    iGerman = iFrance;
                    iGerman.setImageResource(R.drawable.ic_radio_button_checked);
                } else if (SettingActivity.this.getResources().getConfiguration().locale.getLanguage().equals("hi")) {
                    iGerman = iHindi;
                    iGerman.setImageResource(R.drawable.ic_radio_button_checked);
                } else if (SettingActivity.this.getResources().getConfiguration().locale.getLanguage().equals("in")) {
                    iGerman = iIndonesian;
                    iGerman.setImageResource(R.drawable.ic_radio_button_checked);
                } else if (SettingActivity.this.getResources().getConfiguration().locale.getLanguage().equals("ja")) {
                    iGerman = iJapanase;
                    iGerman.setImageResource(R.drawable.ic_radio_button_checked);
                } else if (SettingActivity.this.getResources().getConfiguration().locale.getLanguage().equals("pt")) {
                    iGerman = iPortuguese;
                    iGerman.setImageResource(R.drawable.ic_radio_button_checked);
                } else if (SettingActivity.this.getResources().getConfiguration().locale.getLanguage().equals("ru")) {
                    iGerman = iRussian;
                    iGerman.setImageResource(R.drawable.ic_radio_button_checked);
                } else if (SettingActivity.this.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
                    iGerman = iChinese;
                    iGerman.setImageResource(R.drawable.ic_radio_button_checked);
                } else if (SettingActivity.this.getResources().getConfiguration().locale.getLanguage().equals("el")) {
                    iGerman = iGreek;
                    iGerman.setImageResource(R.drawable.ic_radio_button_checked);
                } else if (SettingActivity.this.getResources().getConfiguration().locale.getLanguage().equals("it")) {
                    iGerman = iItalian;
                    iGerman.setImageResource(R.drawable.ic_radio_button_checked);
                } else if (SettingActivity.this.getResources().getConfiguration().locale.getLanguage().equals("ko")) {
                    iGerman = iKorean;
                    iGerman.setImageResource(R.drawable.ic_radio_button_checked);
                } else if (SettingActivity.this.getResources().getConfiguration().locale.getLanguage().equals("ms")) {
                    iGerman = iMalay;
                    iGerman.setImageResource(R.drawable.ic_radio_button_checked);
                } else if (SettingActivity.this.getResources().getConfiguration().locale.getLanguage().equals("nl")) {
                    iGerman = iDutch;
                    iGerman.setImageResource(R.drawable.ic_radio_button_checked);
                } else if (SettingActivity.this.getResources().getConfiguration().locale.getLanguage().equals("pl")) {
                    iGerman = iPolish;
                    iGerman.setImageResource(R.drawable.ic_radio_button_checked);
                } else if (SettingActivity.this.getResources().getConfiguration().locale.getLanguage().equals("tr")) {
                    iGerman = iTurkish;
                    iGerman.setImageResource(R.drawable.ic_radio_button_checked);
                } else if (SettingActivity.this.getResources().getConfiguration().locale.getLanguage().equals("vi")) {
                    iGerman = iVietnamese;
                    iGerman.setImageResource(R.drawable.ic_radio_button_checked);
                } else if (SettingActivity.this.getResources().getConfiguration().locale.getLanguage().equals("fil")) {
                    iGerman = iFilipino;
                    iGerman.setImageResource(R.drawable.ic_radio_button_checked);
                } else {
                    // Common Language = en
                    iGerman = iEnglish;
                    iGerman.setImageResource(R.drawable.ic_radio_button_checked);
                }

                // Each row passes its language code to changeLanguage, which restarts the app, so
                // the dialog never needs to refresh its own marks.
                lEnglish.setOnClickListener(v1 -> changeLanguage("en"));
                lArabic.setOnClickListener(v1 -> changeLanguage("ar"));
                lGerman.setOnClickListener(v1 -> changeLanguage("de"));
                lSpanish.setOnClickListener(v1 -> changeLanguage("es"));
                lPersian.setOnClickListener(v1 -> changeLanguage("fa"));
                lFrance.setOnClickListener(v1 -> changeLanguage("fr"));
                lHindi.setOnClickListener(v1 -> changeLanguage("hi"));
                lIndonesian.setOnClickListener(v1 -> changeLanguage("in"));
                lJapanase.setOnClickListener(v1 -> changeLanguage("ja"));
                lPortuguese.setOnClickListener(v1 -> changeLanguage("pt"));
                lRussian.setOnClickListener(v1 -> changeLanguage("ru"));
                lChinese.setOnClickListener(v1 -> changeLanguage("zh"));
                lGreek.setOnClickListener(v1 -> changeLanguage("el"));
                lItalian.setOnClickListener(v1 -> changeLanguage("it"));
                lKorean.setOnClickListener(v1 -> changeLanguage("ko"));
                lMalay.setOnClickListener(v1 -> changeLanguage("ms"));
                lDutch.setOnClickListener(v1 -> changeLanguage("nl"));
                lPolish.setOnClickListener(v1 -> changeLanguage("pl"));
                lTurkish.setOnClickListener(v1 -> changeLanguage("tr"));
                lVietnamese.setOnClickListener(v1 -> changeLanguage("vi"));
                lFilipino.setOnClickListener(v1 -> changeLanguage("fil"));

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SettingActivity.this);
                dialogBuilder.setView(alertDialog);

                languageDialog = dialogBuilder.create();
                // A transparent window background lets the inflated layout's own shape and
                // background show as the dialog's frame.
                languageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                languageDialog.show();
            }
        });
        themeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater inflater = getLayoutInflater();

                View alertDialog = inflater.inflate(R.layout.dialog_theme, null);

                RelativeLayout lSystem = alertDialog.findViewById(R.id.relSystem);
                RelativeLayout lLight = alertDialog.findViewById(R.id.relLight);
                RelativeLayout lDark = alertDialog.findViewById(R.id.relDark);

                ImageView iSystem = alertDialog.findViewById(R.id.imgSystem);
                ImageView iLight = alertDialog.findViewById(R.id.imgLight);
                ImageView iDark = alertDialog.findViewById(R.id.imgDark);

                // Default 0 means the system row is checked when no theme has been stored; any
                // value other than 0, 1 or 2 leaves all three unchecked.
                selectedTheme = PreferenceHelper.getInt(SettingActivity.this, "selectedColor", 0);

                if (selectedTheme == 0) {
                    iSystem.setImageResource(R.drawable.ic_radio_button_checked);
                } else if (selectedTheme == 1) {
                    iLight.setImageResource(R.drawable.ic_radio_button_checked);
                } else if (selectedTheme == 2) {
                    iDark.setImageResource(R.drawable.ic_radio_button_checked);
                }

                // Each row stores its index and re-applies the theme at once; the dialog is left
                // open after a choice.
                lSystem.setOnClickListener(v1 -> {
                    PreferenceHelper.putInt(SettingActivity.this, "selectedColor", 0);
                    AdsUtil.applyTheme(SettingActivity.this);
                });
                lLight.setOnClickListener(v1 -> {
                    PreferenceHelper.putInt(SettingActivity.this, "selectedColor", 1);
                    AdsUtil.applyTheme(SettingActivity.this);
                });
                lDark.setOnClickListener(v1 -> {
                    PreferenceHelper.putInt(SettingActivity.this, "selectedColor", 2);
                    AdsUtil.applyTheme(SettingActivity.this);
                });

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SettingActivity.this);
                dialogBuilder.setView(alertDialog);

                themeDialog = dialogBuilder.create();
                themeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                themeDialog.show();
            }
        });

        // The subscription row is handled by SubscriptionClickListener, which receives this
        // activity.
        subscriptionLayout.setOnClickListener(new SubscriptionClickListener(SettingActivity.this));


        // Tapping outside the sheet hides both the overlay and the sheet, the same pair of steps
        // onBackPressed uses.
        dimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimView.setVisibility(View.GONE);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // Between hidden and collapsed the offset runs from -1 to 0, so alpha goes from 0
                // to 1, e.g. an offset of -0.5 gives alpha 0.5, half dimmed.
                dimView.setAlpha(slideOffset + 1);
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {

            }
        };
        // Replaces all existing callbacks with this one, including any the library added. After
        // this, only bottomSheetCallback is notified.
        bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);


        // The sheet is hidden first, then the billing flow is launched for every entry whose id
        // equals "removeads" ignoring case. If the list has entries but none match, nothing
        // happens and no toast appears.
        removeAdsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                if (skuDetailsList.size() > 0) {
                    for (int i = 0; i < skuDetailsList.size(); i++) {
                        String skuId = skuDetailsList.get(i).getSku();
                        boolean testMode = AdsConstants.isTestMode;
                        if (skuId.equalsIgnoreCase("removeads")) {
                            BillingFlowParams mParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(i)).build();
                            billingClient.launchBillingFlow(SettingActivity.this, mParams);
                        }
                    }
                } else {
                    Toast.makeText(SettingActivity.this, SettingActivity.this.getResources().getString(R.string.text_error_purchase), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same flow as the remove-ads button, matching the id "yealymembership".
        yearlyRemoveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                if (skuDetailsList.size() > 0) {
                    for (int i = 0; i < skuDetailsList.size(); i++) {
                        String skuId = skuDetailsList.get(i).getSku();
                        boolean testMode = AdsConstants.isTestMode;
                        if (skuId.equalsIgnoreCase("yealymembership")) {
                            BillingFlowParams mParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(i)).build();
                            billingClient.launchBillingFlow(SettingActivity.this, mParams);
                        }
                    }
                } else {
                    Toast.makeText(SettingActivity.this, SettingActivity.this.getResources().getString(R.string.text_error_purchase), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Same flow again, matching the id "lifetimemembership".
        lifetimeRemoveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                if (skuDetailsList.size() > 0) {
                    for (int i = 0; i < skuDetailsList.size(); i++) {
                        String skuId = skuDetailsList.get(i).getSku();
                        boolean testMode = AdsConstants.isTestMode;
                        if (skuId.equalsIgnoreCase("lifetimemembership")) {
                            BillingFlowParams mParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(i)).build();
                            billingClient.launchBillingFlow(SettingActivity.this, mParams);
                        }
                    }
                } else {
                    Toast.makeText(SettingActivity.this, SettingActivity.this.getResources().getString(R.string.text_error_purchase), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The on-screen back arrow goes through onBackPressed, so it also closes an expanded sheet
        // first and reports the purchase result.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // These containers are made visible only after every listener above is attached.
        frame.setVisibility(View.VISIBLE);
        header.setVisibility(View.VISIBLE);
        mainLay.setVisibility(View.VISIBLE);

        // The connection is started once the listeners and views are ready; its outcome goes to
        // BillingSetupCallback, which receives this activity.
        billingClient.startConnection(new BillingSetupCallback(this));
    }

    /**
     * Switches the app language and restarts from MainActivity. It must run only after
     * languageDialog is set, which holds because the language dialog's rows are its only callers
     * in this class.
     */
    public final void changeLanguage(String language) {

        Locale locale = new Locale(language);
        // The activity's resources get the new locale first, so the language saved below is read
        // back from this updated configuration.
        Configuration config = getResources().getConfiguration();
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        // System resources and the JVM default locale are also updated, so code that reads either
        // one sees the new language before the restart.
        Resources.getSystem().getConfiguration().setLocale(locale);
        Resources.getSystem().updateConfiguration(Resources.getSystem().getConfiguration(), getResources().getDisplayMetrics());
        Locale.setDefault(locale);

        PreferenceHelper.putBoolean(SettingActivity.this, "isLanguageChanged", true);
        // The stored code is whatever Locale reports for the new configuration;
        // AdsUtil.applyLanguage in onCreate runs on the next launch of this screen.
        PreferenceHelper.putString(SettingActivity.this, "whichLanguage", getResources().getConfiguration().locale.getLanguage());

        // Sets both first-load flags to true again alongside the new language.
        PreferenceHelper.putBoolean(SettingActivity.this, "isFirstLoad", true);
        PreferenceHelper.putBoolean(SettingActivity.this, "isFirstLoadPremium", true);

        Intent intent = new Intent(SettingActivity.this, MainActivity.class);
        // CLEAR_TOP with NEW_TASK brings MainActivity to the front and removes activities above
        // it, so screens inflated in the old language are not kept.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // The dialog is dismissed before finish so its window does not outlive the activity that
        // owns it.
        languageDialog.dismiss();
        finish();
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A null purchase list, even with an OK code, falls to the else branch and shows the
        // generic error toast.
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            // Each purchase is handled on its own, so a result carrying two new purchases sends
            // two acknowledgements and shows two success toasts.
            for (Purchase purchase : purchases) {

                // Only purchases in the PURCHASED state are acknowledged. A purchase whose JSON has
                // no "acknowledged" key counts as already acknowledged and is skipped.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                    String purchaseToken = purchase.getPurchaseToken();

                    AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();

                    // Acknowledgement is asynchronous; its result goes to purchaseAckListener,
                    // while the success toast below appears right away, before that result
                    // arrives.
                    this.billingClient.acknowledgePurchase(acknowledgeParams, this.purchaseAckListener);
                    boolean testMode = AdsConstants.isTestMode;
                    String message = this.getResources().getString(R.string.text_success_purchase);
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            String message;
            // Only a user cancel gets the cancel message; every other failing code, e.g. a network
            // error, shows the generic purchase error.
            if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                message = this.getResources().getString(R.string.text_cancel_purchase);
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else {
                message = this.getResources().getString(R.string.text_error_purchase);
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
