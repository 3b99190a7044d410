/*
 * Shows the side panel for the signed-in account, or a sign-in prompt when there is none. The host
 * must call setService before onStart so that onStart can read the account email from the remote
 * service; initAuthInfo lets the host push an email in directly instead. Every click goes through
 * onClick, which opens the logout confirmation, starts LoginActivity or counts taps on the version
 * image. A confirmed logout clears WebView cookies and the service's auth info, switches to the
 * signed-out layout, reloads plugin data with an empty email and then asks MainActivity to refresh
 * its plugins.
 */
package cn.albenia.assistant.host.pluginbox.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.albenia.assistant.R;
import cn.albenia.assistant.host.pluginbox.MainActivity;
import cn.albenia.assistant.host.pluginbox.View.MyTextView;
import cn.albenia.assistant.host.pluginbox.opt.PackageOpt;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.LoginActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.dialog.CustomDialog;

import com.xsjqa.remoteServer.BoxServer.ISSQABoxServiceInterface;

public class LoginFragment extends Fragment implements View.OnClickListener{

    private TextView userPicTextView;
    private MyTextView emailTextView;
    private TextView versionTextView;
    private ImageView logoutImageView;
    private TextView logoutTextView;
    private LinearLayout logLayout;
    private LinearLayout unlogLayout;
    private LinearLayout regLayout;
    private ImageView version;
    /**
     * Taps on the version image; onStart resets it, so only taps made while the panel stays
     * visible count toward five.
     */
    private int versionClickCount;

    /**
     * Stays null until setService is called; while it is null, onStart leaves the layouts as
     * inflated and logout skips clearing the remote auth.
     */
    private ISSQABoxServiceInterface iBoxService;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.login_sidebar,container, false);

        userPicTextView = (TextView) view.findViewById(R.id.user_pic_text_view);
        emailTextView = (MyTextView) view.findViewById(R.id.email_text_view);
        versionTextView = (TextView) view.findViewById(R.id.version_text_view);
        logoutImageView = (ImageView) view.findViewById(R.id.logout_image_view);
        logoutTextView = (TextView) view.findViewById(R.id.logout_text_view);

        logLayout = (LinearLayout) view.findViewById(R.id.log_layout);
        unlogLayout = (LinearLayout) view.findViewById(R.id.no_log_layout);
        regLayout = (LinearLayout) view.findViewById(R.id.reg_layout);

        version = (ImageView) view.findViewById(R.id.version);
        // This fragment is the listener for all four clickable views, and onClick tells them apart
        // by id.
        version.setOnClickListener(this);
        unlogLayout.setOnClickListener(this);
        logoutImageView.setOnClickListener(this);
        logoutTextView.setOnClickListener(this);

        try {
            PackageManager pm = getActivity().getPackageManager();
            // Reads this app's own package info with no extra flags; if the lookup fails, the
            // stack trace is printed and the text keeps its layout value.
            PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(),0);
            versionTextView.setText(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        versionClickCount = 0;
        String email = null;
        if(iBoxService != null){
            try {
                // If this remote call throws, the trace is printed and the layouts stay as they
                // were.
                email = iBoxService.getServiceAuthEmail();
                if(email != null && email.length() > 0) {
                    userPicTextView.setText(email.substring(0, 1).toUpperCase());
                    emailTextView.setMText(email);
                    logLayout.setVisibility(View.VISIBLE);
                    unlogLayout.setVisibility(View.GONE);
                    // The reg layout is shown only in the signed-in state.
                    regLayout.setVisibility(View.VISIBLE);
                }else {
                    logLayout.setVisibility(View.GONE);
                    unlogLayout.setVisibility(View.VISIBLE);
                    regLayout.setVisibility(View.GONE);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.logout_image_view:
            // The logout icon and the logout text both lead to the same confirmation dialog.
            case R.id.logout_text_view:
                logoutDialog();
                break;
            case R.id.no_log_layout:
                login();
                break;
            case R.id.version:
                clickVersion();
                break;
            default:
                break;
        }
    }

    private void clickVersion() {
        versionClickCount++;
        // Every fifth tap shows the toast and restarts the count, so taps 5, 10, 15 and so on each
        // show it.
        if(versionClickCount == 5){
            //彩蛋
            Toast.makeText(getContext(),getString(R.string.channel),Toast.LENGTH_SHORT).show();
            versionClickCount = 0;
        }
    }

    private void login() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // Passes this host's package name to LoginActivity under the "source" key.
        intent.putExtra("source","cn.albenia.assistant.host.pluginbox");
        startActivity(intent);
        // Finishing the host activity removes it from the back stack while LoginActivity runs.
        getActivity().finish();
    }

    private void logoutDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.itest007_logout_mes));
        builder.setPositiveButton(getResources().getString(R.string.itest007_affirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The logout runs before the dialog is dismissed; Cancel only dismisses.
                logout();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.itest007_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    private void logout() {
        CookieManager cookieManager = CookieManager.getInstance();
        // Clears every WebView cookie held by the app, not only the ones for this service.
        cookieManager.removeAllCookie();

        if(iBoxService != null){
            try {
                iBoxService.cleanAuthInfo();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        logLayout.setVisibility(View.GONE);
        unlogLayout.setVisibility(View.VISIBLE);
        regLayout.setVisibility(View.GONE);

        // Reloads plugin data as for a signed-out user, with an empty email and no validation; the
        // cast below requires the host activity to be MainActivity.
        PackageOpt.loadPluginData(getActivity(),"",false);
        ((MainActivity)getActivity()).refreshPlugins();
    }

    /**
     * Call this before onStart; otherwise the account is not read when the panel starts.
     */
    public void setService(ISSQABoxServiceInterface service){
        iBoxService = service;
    }

    /**
     * Shows the same two states as onStart, but with an email passed in by the caller. It touches
     * the views, so onCreateView must have run first.
     */
    public void initAuthInfo(String email){
        if(email != null && email.length() > 0){
            userPicTextView.setText(email.substring(0,1).toUpperCase());
            emailTextView.setMText(email);
            logLayout.setVisibility(View.VISIBLE);
            unlogLayout.setVisibility(View.GONE);
            regLayout.setVisibility(View.VISIBLE);
        }else{
            logLayout.setVisibility(View.GONE);
            unlogLayout.setVisibility(View.VISIBLE);
            regLayout.setVisibility(View.GONE);
        }
    }
}
