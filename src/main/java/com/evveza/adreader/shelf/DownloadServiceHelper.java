package com.evveza.adreader.shelf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evveza.adreader.service.download.book.DLBookService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the app bound to the offline download service (DLBookService) and hands its binder to the
 * screens. Listeners registered before the binding is up are passed on once it is.
 */
public class DownloadServiceHelper {
    private static volatile DownloadServiceHelper instance;

    private Context boundContext;
    private DLBookService.DownloadBinderApi service;
    private final List<Registration> registrations = new ArrayList<>();

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = (DLBookService.DownloadBinderApi) binder;
            synchronized (registrations) {
                for (Registration r : registrations) {
                    service.registerListener(r.context, r.bookId, r.listener);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private DownloadServiceHelper() {
    }

    public static DownloadServiceHelper getInstance() {
        if (instance == null) {
            synchronized (DownloadServiceHelper.class) {
                if (instance == null) {
                    instance = new DownloadServiceHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Binds through the application, so the binding outlives the activity that asked for it.
     */
    public void bindService(Activity activity) {
        if (boundContext != null) {
            return;
        }
        boundContext = activity.getApplicationContext();
        boundContext.bindService(new Intent(boundContext, DLBookService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService() {
        if (boundContext == null) {
            return;
        }
        try {
            boundContext.unbindService(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boundContext = null;
        service = null;
    }

    /**
     * The bound service, or null while the binding is not up.
     */
    public DLBookService.DownloadBinderApi getService() {
        return service;
    }

    /**
     * listener hears the progress of bookId (0: every book) until unregisterAll(context).
     */
    public void register(Context context, int bookId, DLBookService.DownloadListener2 listener) {
        synchronized (registrations) {
            registrations.add(new Registration(context, bookId, listener));
        }
        if (service != null) {
            service.registerListener(context, bookId, listener);
        }
    }

    public void unregisterAll(Context context) {
        synchronized (registrations) {
            Iterator<Registration> it = registrations.iterator();
            while (it.hasNext()) {
                if (it.next().context == context) {
                    it.remove();
                    if (service != null) {
                        service.unregisterListener(context);
                    }
                }
            }
        }
    }

    /**
     * Stops and forgets the book's offline download (the book left the shelf).
     */
    public void cancelDownload(int bookId) {
        if (service != null) {
            service.deleteTask(bookId);
        }
    }

    private static class Registration {
        final Context context;
        final int bookId;
        final DLBookService.DownloadListener2 listener;

        Registration(Context context, int bookId, DLBookService.DownloadListener2 listener) {
            this.context = context;
            this.bookId = bookId;
            this.listener = listener;
        }
    }
}
