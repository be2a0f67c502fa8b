package com.p2p.jed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.p2p.jed.ui.HomeActivity;
import com.p2p.jed.ui.LoadingActivity;
import com.p2p.jed.widget.AutoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import stubserver.StubServer;

/**
 * Starts the app as the host would: opens the launcher LoadingActivity under Robolectric with the
 * https proxy pointed at the stand-in server, runs the main looper until HomeActivity is started,
 * opens it and prints what the home tab shows. The server is the one on port -Dserver.port, or,
 * without it, one started here. Not a test (surefire leaves it); README's "start the app" runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        int port = Integer.getInteger("server.port", 0);
        // Without a server.port property the port is 0: a server is started here on port 0, which
        // lets the system pick a free port, and the real port is read back.
        StubServer own = port == 0 ? StubServer.start(0) : null;
        if (own != null) port = own.port();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        HttpsURLConnection.setDefaultSSLSocketFactory(StubServer.tls().getSocketFactory());
        try {
            Robolectric.buildActivity(LoadingActivity.class).setup();
            run(() -> {
                // peek leaves the intent queued; getNextStartedActivity below takes it, so
                // HomeActivity is built with the same intent and extras.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(HomeActivity.class.getName());
            });
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
            ListView list = ((PullToRefreshListView) home.findViewById(R.id.plv_finance)).getRefreshableView();
            // The finance ListView's adapter is wrapped by HeaderViewListAdapter, so rows are
            // counted on the wrapped adapter; at least one row means the list request has been
            // answered.
            run(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);

            System.out.println("HomeActivity shows (stand-in server on port " + port + ")");
            System.out.println("tabs: " + text(home, R.id.rb_home) + " | " + text(home, R.id.rb_finance) + " | "
                    + text(home, R.id.rb_crowdfunding) + " | " + text(home, R.id.rb_user));
            System.out.println("home tab: carousel of " + ((AutoScrollViewPager) home
                    .findViewById(R.id.auto_scroll_view_pager_home)).getAdapter().getCount() + " pictures; "
                    + text(home, R.id.rb_home_finance) + " | " + text(home, R.id.rb_home_crowdfunding));
            HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
            for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
                // A null convertView makes the adapter build a fresh row for each item.
                android.view.View row = adapter.getWrappedAdapter().getView(i, null, list);
                System.out.println(String.format("  %-8s 年化 %-7s %s",
                        ((TextView) row.findViewById(R.id.tv_crowd_funding_name)).getText(),
                        ((TextView) row.findViewById(R.id.tv_rate)).getText(),
                        ((Button) row.findViewById(R.id.btn_bid)).getText()));
            }
        } finally {
            // Only a server started here is stopped; one given by server.port keeps running.
            if (own != null) own.stop();
        }
    }

    private static String text(HomeActivity a, int id) {
        return ((RadioButton) a.findViewById(id)).getText().toString();
    }

    /** Runs the main looper (clock included) until the condition holds, at most 15 s. */
    private static void run(BooleanSupplier condition) throws InterruptedException {
        // 300 rounds of 50 ms make the 15 s limit; idleFor advances the looper's clock, while
        // sleep gives network threads real time to answer.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // The loop can end at round 300 without testing the condition again, so it is checked once
        // more and a success on the last round is not reported as a timeout.
        if (!condition.getAsBoolean()) throw new AssertionError("the app did not get there in 15 s");
    }
}
