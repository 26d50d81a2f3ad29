/*
 * Binds to RecordService and, once it is bound, passes it the stored context on a background
 * ThreadPool so that registration runs off the calling thread. init has to come first: it stores
 * the context, makes this object the shared instance and starts the bind. The ServiceConnection
 * callback then sets m_recService and calls registerService. sm_bIsRegister is static and shared
 * by all instances: the registration task sets it and releaseService clears it, and release() only
 * unbinds while it is true.
 */
package com.landario.jimmy.db;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.library.android_common.component.ThreadPool;
import com.library.android_common.util.LogUtil;

public class RecordManager {
  private Context m_ctx = null;
  private RecordService m_recService = null;
  private static boolean sm_bIsRegister = false;
  private static RecordManager sm_self;
  private ThreadPool m_tp;

  public RecordManager() {
    m_tp = new ThreadPool();
  }

  /**
   * Returns the instance stored by init; before any init call it builds a new object each time
   * without storing it, so two such calls give different managers.
   */
  public static RecordManager getInstance() {
    RecordManager self;
    if (sm_self == null) {
      self = new RecordManager();
    } else {
      self = sm_self;
    }

    return self;
  }

  /**
   * Returns false only for a null context; otherwise it returns true, because m_ctx has just been
   * set to the non-null ctx. Binding is asynchronous, so m_recService is still null when this
   * returns.
   */
  public boolean init(Context ctx) {
    if (ctx == null) {
      LogUtil.e(RecordManager.class, "init(), context is null");

      return false;
    }

    sm_self = this;
    m_ctx = ctx;

    Intent it = new Intent(m_ctx, RecordService.class);
    m_ctx.bindService(it, m_recordServiceConnection, Context.BIND_AUTO_CREATE);

    return (m_ctx != null);
  }

  public void registerService() {
    // Does nothing until onServiceConnected has set m_recService, so calling it right after init
    // has no effect.
    if (m_recService == null || m_ctx == null) {
      return;
    }
    m_tp.setAction(RecordManager.class.getSimpleName() + " registerService() ");
    m_tp.execute(new Runnable() {
      @Override
      public void run() {
        // The flag is set before register runs, so isServiceRegister already reports true while
        // register is still working, and the flag stays set if register throws.
        sm_bIsRegister = true;
        m_recService.register(m_ctx);
      }
    });
  }

  public void releaseService() {
    if (m_recService == null) {
      return;
    }
    m_tp.setAction(RecordManager.class.getSimpleName() + " releaseService() ");
    m_tp.execute(new Runnable() {
      @Override
      public void run() {
        sm_bIsRegister = false;
        m_recService.release();
        release();
      }
    });
  }

  public void release() {
    if (sm_bIsRegister) {
      m_ctx.unbindService(m_recordServiceConnection);
    }
  }

  public static boolean isServiceRegister() {
    return sm_bIsRegister;
  }

  private ServiceConnection m_recordServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      LogUtil.d(RecordManager.class, "onServiceConnected.");

      // The binder has to be a RecordService.RecordBinder; any other IBinder makes this cast throw
      // ClassCastException.
      m_recService = ((RecordService.RecordBinder) service).getService();
      if (m_recService == null) {
        LogUtil.e(RecordManager.class, " RecordService init failed !");

        return;
      }

      // Registration starts automatically on every connection, including reconnects.
      registerService();
      LogUtil.d(RecordManager.class, " RecordService started !!");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      if (m_recService != null) {
        m_recService.release();

      }
      // Cleared so that later registerService and releaseService calls return early until the
      // service connects again.
      m_recService = null;

      LogUtil.d(RecordManager.class, " RecordService disconnected !!");

    }
  };
}
