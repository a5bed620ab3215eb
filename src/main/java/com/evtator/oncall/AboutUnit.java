package com.evtator.oncall;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evtator.mbsactivities.MBSThemedActivity;
import com.evtator.mbsobjects.MBSDateTime;

public class AboutUnit extends MBSThemedActivity
{
    TextView _lblTitle;
    TextView _lblSubTitle;
    TextView _lblUrl;
    TextView _lblPhone;
    TextView _lblPrivacy;
    TextView _lblCopyright;
    TextView _lblVersion;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        
        ActionBar actionBar = getActionBar();
        // The status bar flag and colour are applied only inside this branch, so a window without
        // an action bar keeps its default status bar.
        if(actionBar != null) {
            actionBar.hide();

            Window window     = getWindow();
            int    statusColor = getResources().getColor(R.color.White);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusColor);
        }

        _lblTitle = (TextView)findViewById(R.id.lblOnCall);
        _lblSubTitle = (TextView)findViewById(R.id.lblSubTitle);
        _lblCopyright = (TextView)findViewById(R.id.lblCopyRight);
        _lblPrivacy = (TextView)findViewById(R.id.lblPrivacy);
        _lblPhone = (TextView)findViewById(R.id.lblPhoneNumber);
        _lblUrl = (TextView)findViewById(R.id.lblURL);
        _lblVersion = (TextView)findViewById(R.id.lblVersion);
        
        MBSDateTime now = MBSDateTime.getNow();

        // The year comes from the moment the screen opens, so the label reads as the resource
        // text, a space, then the four-digit current year.
        int copyRightYear = now.year();

        _lblVersion.setText("Version: " + MBSGlobals.getInstance().getVersionNo());
        _lblCopyright.setText(getResources().getString(R.string.copyright_text) + " " + Integer.toString(copyRightYear));

    }
}
