/*
 * Shows an information screen with two tappable web links. Each link is HTML rendered into its
 * TextView, and each view gets a LinkMovementMethod so a tap on the anchor opens the address.
 */
package com.gartalin.app.trackandeventgps;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class About extends Activity {


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infolayout);

        TextView tv = (TextView)findViewById(R.id.tvFacebookLink);
        // Without this movement method, the anchor from Html.fromHtml would display as a link but
        // ignore taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(Html.fromHtml("<a href=https://www.facebook.com/pages/Example-Page/000000000000000> Tect O Trak / facebook </a>"));

        TextView tvSite = (TextView)findViewById(R.id.tvSiteLink);
        tvSite.setMovementMethod(LinkMovementMethod.getInstance());
        tvSite.setText(Html.fromHtml("<a href=http://guide.example/track-event-gps-user-guide>http://guide.example/track-event-gps-user-guide</a>"));


    }
}
