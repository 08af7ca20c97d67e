/*
 * Service base that sends both start callbacks into one abstract handleStart and refuses binding
 * by returning null from onBind.
 */
package tiny.lib.misc.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * Routes both onStart and onStartCommand to handleStart.
 */
public abstract class BaseService extends Service {
  @Override
  @SuppressWarnings("deprecation")
  public void onStart(@Nullable Intent intent, int startId) {
    // The legacy callback has no flags, so 0 is passed, and its handleStart result is dropped.
    handleStart(intent, 0, startId);
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
    return handleStart(intent, flags, startId);
  }

  public abstract int handleStart(Intent intent, int flags, int startId);
}
