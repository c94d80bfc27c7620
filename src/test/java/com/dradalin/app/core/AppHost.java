/*
 * Test helper that sets up both services under Robolectric and stands in for the system's service
 * routing. The constructor registers each service's binder for its own component, so an activity
 * binding through the application gets the same instances the test holds. run drains the queue of
 * started intents, calls onStartCommand on the matching service and idles the main looper.
 * awaitDownload polls the download queue before calling run. Tests create an AppHost before
 * building an activity, so the registrations exist when the activity binds.
 */
package com.dradalin.app.core;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dradalin.app.core.services.DownloadService;
import com.dradalin.app.core.services.PlayService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's two services as Android would: binds hand them the running service, and each
 * started intent reaches its service's onStartCommand.
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final DownloadService download = Robolectric.setupService(DownloadService.class);
    public final PlayService play = Robolectric.setupService(PlayService.class);

    public AppHost() {
        bind(DownloadService.class, download);
        bind(PlayService.class, play);
    }

    private void bind(Class<? extends Service> type, Service service) {
        Intent intent = new Intent(app, type);
        // Registers the binder returned by onBind for this intent's component, so a bindService
        // call for that component connects to this exact service instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                intent.getComponent(), service.onBind(intent));
    }

    /** Free space on the external storage, which the download checks. */
    public void freeSpace(long bytes) {
        // Converts bytes to 4096-byte blocks, rounding down, for both the free and the available
        // count. For example, freeSpace(4) gives 0 blocks and freeSpace(1 << 30) gives 262144
        // blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, (int) (bytes / 4096), (int) (bytes / 4096));
    }

    /** Twice delivers the started service intents, then lets the main looper run for a second. */
    public void run() {
        // Two rounds are used because work the looper runs in the first round can start further
        // services, which are then delivered in the second.
        for (int round = 0; round < 2; round++) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                // Intents without an action extra are still taken off the queue but are never
                // delivered.
                if (intent.hasExtra("action")) {
                    ComponentName component = intent.getComponent();
                    // Any component other than PlayService is routed to the download service.
                    Service service = component.getClassName().equals(PlayService.class.getName()) ? play : download;
                    service.onStartCommand(intent, 0, 1);
                }
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /** Waits for the download of a lesson to leave the queue. */
    public void awaitDownload(int lessonId) throws InterruptedException {
        // Polls up to 100 times at 50 ms each, about five seconds, and then calls run either way,
        // so a stuck download ends the wait instead of hanging the test.
        for (int i = 0; i < 100 && download.isInQueue(lessonId); i++) {
            Thread.sleep(50);
        }
        run();
    }

    public static View row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }
}
