/*
 * Offers to open the store page of another app, chosen by the app language setting for the codes
 * se, no, in and us. The constructor only stores its arguments, so setupView must be called before
 * the dialog is shown; it inflates the layout, picks the message and binds Yes and No. Yes opens
 * the store through a market: URI and No calls the reload listener. Both first clear the flag that
 * shows this dialog, and neither one dismisses it here.
 */
package app.screens.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zallerel.no.tinycalendar.R;

import app.prefs.AppSettings;
import app.ui.listeners.CompletionListener;

/**
 * Dialog which allows the user to install the app for the appropriate country (which supports events).
 */
public class OtherAppInstallDialog extends AlertDialog implements View.OnClickListener {
    private final Context context;
    private CompletionListener reloadListener;
    private View view;
    private final AppSettings settings;

    public OtherAppInstallDialog(Context context, AppSettings settings) {
        super(context);
        this.context = context;
        this.settings = settings;
    }

    private Button getNoButton() {
        return view.findViewById(R.id.btnNo);
    }

    private Button getYesButton() {
        return view.findViewById(R.id.btnYes);
    }

    private TextView getOtherAppMessage() {
        return view.findViewById(R.id.tvOtherAppMessage);
    }

    private void openIndiaMarket() {
        settings.setShouldShowCannotCreateEventsDialog(false);

        // An ACTION_VIEW intent on a market: URI hands the app page to whatever store handles that
        // scheme.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=com.example.in.calendar"));
        context.startActivity(i);
    }

    private void openNorwayMarket() {
        settings.setShouldShowCannotCreateEventsDialog(false);

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=com.example.no.calendar"));
        context.startActivity(i);
    }

    private void openSwedenMarket() {
        settings.setShouldShowCannotCreateEventsDialog(false);

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=com.example.se.calendar"));
        context.startActivity(i);
    }

    private void openUsMarket() {
        settings.setShouldShowCannotCreateEventsDialog(false);

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=com.example.us.calendar"));
        context.startActivity(i);
    }

    private void skipAndReload() {
        // Unlike the OK handlers of the other dialogs, there is no try here, so setReloadListener
        // must have been called first.
        settings.setShouldShowCannotCreateEventsDialog(false);
        reloadListener.onCompleted();
    }

    private void installCountryApp() {
        // Language codes are compared in lower case; any code other than se, no, in and us makes
        // Yes do nothing.
        if (settings.getAppLanguage().toLowerCase().equals("se")) {
            openSwedenMarket();
        } else if (settings.getAppLanguage().toLowerCase().equals("no")) {
            openNorwayMarket();
        } else if (settings.getAppLanguage().toLowerCase().equals("in")) {
            openIndiaMarket();
        } else if (settings.getAppLanguage().toLowerCase().equals("us")) {
            openUsMarket();
        }
    }

    public void setupView() {
        // view stays null until this runs, and every button getter reads from it.
        view = LayoutInflater.from(context).inflate(R.layout.dialog_you_can_not_create_events_in_this_app, null);
        this.setView(view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Uses the same codes as installCountryApp; for any other code the message keeps the
        // layout's text.
        if (settings.getAppLanguage().toLowerCase().equals("se")) {
            getOtherAppMessage().setText(context.getResources().getString(R.string.do_you_want_to_install_swedish_app_with_events));
        } else if (settings.getAppLanguage().toLowerCase().equals("no")) {
            getOtherAppMessage().setText(context.getResources().getString(R.string.do_you_want_to_install_norwegian_app_with_events));
        } else if (settings.getAppLanguage().toLowerCase().equals("in")) {
            getOtherAppMessage().setText(context.getResources().getString(R.string.do_you_want_to_install_indian_app_with_events));
        } else if (settings.getAppLanguage().toLowerCase().equals("us")) {
            getOtherAppMessage().setText(context.getResources().getString(R.string.do_you_want_to_install_us_app_with_events));
        }

        getYesButton().setOnClickListener(this);
        getNoButton().setOnClickListener(this);
    }

    public void setReloadListener(CompletionListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity against the views looked up in the inflated layout.
        if (v == view.findViewById(R.id.btnYes)) {
            installCountryApp();
        } else if (v == view.findViewById(R.id.btnNo)) {
            skipAndReload();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getWindow() == null) {
            throw new RuntimeException("getWindow is null!");
        }
        // Must come before super.onCreate, which installs the dialog's content.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
