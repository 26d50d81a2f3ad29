/*
 * Fluent helper around one Activity that prepares an outgoing Intent, launches it or returns it as
 * a result, and reads extras from the Intent that started the activity. Builder calls (start,
 * startIf and or, flag, extra and animation setters, finish) only record state in m_intent and the
 * fields. Nothing runs until a retrieve method, and each of those ends in checkFinish. checkFinish
 * first applies any pending transition animation, then finishes the activity if finish() was
 * called. Getters such as getIntent and getStrExtra read the activity's own incoming Intent, never
 * m_intent.
 */
package com.library.android_common.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.library.android_common.R;
import com.library.android_common.component.common.Opt;
import com.library.android_common.component.common.Pair;
import com.library.android_common.component.common.lst.Lst;

public class ActivityUtil
{
    private Activity    m_activity;
    private ActivityUtil m_self;
    private Intent      m_intent;
    
    /** 
     * flag for condition switch, true will switch activity to the class given in startIf.
     * false will do nothing, then at next 'or(Class)' method, it will switch at that point. 
     */
    private boolean     m_enable = true;                                            
    /**
     * Set by finish() and cleared by checkFinish, so it applies to one retrieve call only.
     */
    private boolean     m_finishOrder = false;
    /**
     * With m_pairAnim, decides whether checkAnim overrides the transition; only transAnimLeft sets
     * either one.
     */
    private boolean     m_hasAnim = false;
    private Pair<Integer, Integer> m_pairAnim;
    private int         m_requestCode = -1;
    private int         m_resultCode = -1;
    
    
    public ActivityUtil(Activity activity)
    {
        m_intent   = new Intent();
        m_self     = this;
        m_activity = activity;
    }
    
    
    public static ActivityUtil of(Activity activity)
    {
        return new ActivityUtil(activity);
    }

    
    public ActivityUtil start(Class<?> clazz)
    {
        return startIf(true, clazz);
    }
    
    /**
     * Example: startIf(false, A).or(B).retrieve() starts B, while startIf(true,
     * A).or(B).retrieve() starts A, because or still sees m_enable as true.
     */
    public ActivityUtil startIf(boolean isStart, Class<?> clazz)
    {
        if(isStart)
        {
           m_enable = true; 
           m_intent.setClass(m_activity, clazz);
        }
        else
        {
           m_enable = false;
        }
        return m_self;
    }

    
    /**
     * m_enable starts true, so or() without an earlier startIf(false, ...) leaves the target
     * unchanged. After a false startIf, each or() call overwrites the target, so the last one
     * wins.
     */
    public ActivityUtil or(Class<?> clazz)
    {
        // if there is anyone conditionSwitch enable, then just keep return m_self. 
        if(m_enable)
        {
            return m_self;
        }
        
        m_intent.setClass(m_activity, clazz);        
        return m_self;
    }
    
    
    /**
     * Adds to the existing flags. closeIntentAnim and retrieveAnotherApp use setFlags, which
     * replaces all flags, so flags added before those calls are replaced.
     */
    public ActivityUtil addFlags(int flag)
    {
        m_intent.addFlags(flag);
        return m_self;
    }
    
    
    /**
     * Builds a new Bundle from the pairs and merges it into the intent's extras. A repeated key
     * takes the later value, both within one call and across calls.
     */
    public ActivityUtil putStrBundle(Pair<String, String>... ps)
    {
        final Bundle data = new Bundle();
        Lst.of(ps).forEach(new Lst.IConsumer<Pair<String, String>>()
        {
            @Override
            public void runEach(int idx, Pair<String, String> p)
            {
                data.putString(p.k(), p.v());
            }
        }); 
        m_intent.putExtras(data);
        return m_self;
    }
    
    
    /**
     * As in the int, double and boolean variants, p.v() is unboxed when passed to the Bundle, so a
     * null value throws NullPointerException.
     */
    public ActivityUtil putLongBundle(Pair<String, Long>... ps)
    {
        final Bundle data = new Bundle();
        Lst.of(ps).forEach(new Lst.IConsumer<Pair<String, Long>>()
        {
            @Override
            public void runEach(int idx, Pair<String, Long> p)
            {
                data.putLong(p.k(), p.v());
            }
        });
        m_intent.putExtras(data);
        return m_self;
    }

    
    public ActivityUtil putIntBundle(Pair<String, Integer>... ps)
    {
        final Bundle data = new Bundle();
        Lst.of(ps).forEach(new Lst.IConsumer<Pair<String, Integer>>()
        {
            @Override
            public void runEach(int idx, Pair<String, Integer> p)
            {
                data.putInt(p.k(), p.v());
            }
        });
        m_intent.putExtras(data);
        return m_self;
    }

    
    public ActivityUtil putDoubleBundle(Pair<String, Double>... ps)
    {
        final Bundle data = new Bundle();
        Lst.of(ps).forEach(new Lst.IConsumer<Pair<String, Double>>()
        {
            @Override
            public void runEach(int idx, Pair<String, Double> p)
            {
                data.putDouble(p.k(), p.v());
            }
        });
        m_intent.putExtras(data);
        return m_self;
    }
    
    
    public ActivityUtil putBooleanBundle(Pair<String, Boolean>... ps)
    {
        final Bundle data = new Bundle();
        Lst.of(ps).forEach(new Lst.IConsumer<Pair<String, Boolean>>()
        {
            @Override
            public void runEach(int idx, Pair<String, Boolean> p)
            {
                data.putBoolean(p.k(), p.v());
            }
        });
        m_intent.putExtras(data);
        return m_self;
    }

    
    public ActivityUtil putBundle(Bundle bundle)
    {
        m_intent.putExtras(bundle);
        return m_self;
    }
    
        
    public ActivityUtil putStrExtra(String key, String value)
    {
        m_intent.putExtra(key, Opt.of(value).getOrStrEmpty());
        return m_self;
    }
    
    
    public ActivityUtil putBooleanExtra(String key, boolean flag)
    {
        m_intent.putExtra(key, flag);
        return m_self;
    }

    
    public ActivityUtil putIntExtra(String key, int value)
    {
        m_intent.putExtra(key, Opt.of(value).getOr(-1));
        return m_self;
    }
    
    
    public ActivityUtil putLongExtra(String key, long value)
    {
        m_intent.putExtra(key, Opt.of(value).getOr(-1l));
        return m_self;
    }
    
    
    /**
     * setFlags replaces every flag set so far with FLAG_ACTIVITY_NO_ANIMATION; call addFlags after
     * this to keep other flags.
     */
    public ActivityUtil closeIntentAnim()
    {
        m_intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return m_self;
    }
    
    
    /** 
     * 向左滑動轉換Activity動畫 
     */  
    public ActivityUtil transAnimLeft()
    {
        // Only records the pair of animation resources; checkAnim applies them once the next
        // retrieve call has started or returned the intent.
        m_hasAnim = true;
        m_pairAnim = Pair.of(R.anim.slide_in_right, R.anim.slide_out_left);
        return m_self;
    }
    
    
    /**
     * Returns the Intent that started the activity, not the one being built in m_intent.
     */
    public Intent getIntent()
    {
        return m_activity.getIntent();
    }
    
    
    public Bundle getBundle()
    {
        // getExtras returns null when the starting Intent has no extras. The string, int and long
        // getters below catch the resulting NullPointerException; getBundleExtra does not.
        return m_activity.getIntent().getExtras();      
    }
    
    
    /**
     * Reads from the intent that started this activity, like the other get*Extra methods.
     */
    public boolean getBooleanExtra(String key)
    {
        boolean bRet = false;
        try
        {
            bRet = m_activity.getIntent().getBooleanExtra(key, false);
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }
        
        return bRet;
    }    
    
    
    public String getStrExtra(String key)
    {
        String sRet = "";
        try
        {
            // The two-argument overload already catches RuntimeException, so on any failure this
            // returns "".
            sRet = getStrExtra(key, "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return sRet;
    }
    
    
    public String getStrExtra(String key, String sDef)
    {
        String sRet = "";
        try
        {
            // On an exception sRet stays "" rather than sDef; sDef applies only when the Bundle
            // exists but lacks the key.
            sRet =  getBundle().getString(key, sDef);
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
            LogUtil.d(m_activity.getClass(), "key is null");
        }
        return sRet;
    }
    

    public int getIntExtra(String key)
    {
        return getIntExtra(key, 0);
    }

    
    public int getIntExtra(String key, int iDef)
    {
        int i = 0;
        
        try
        {
            // On an exception the method returns 0, not iDef; iDef applies only when the Bundle
            // exists but lacks the key.
            i = getBundle().getInt(key, iDef);
            return i;
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
            
            LogUtil.d(m_activity.getClass(), "key is null");
        }
        
        return i;
    }
    
    public long getLongExtra(String key)
    {
        return getLongExtra(key, 0);
    }
    
    public long getLongExtra(String key, long lDef)
    {
        long l = 0;
        try
        {
            // As with getIntExtra, a failure yields 0 rather than lDef.
            l = getBundle().getLong(key, lDef);
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
            LogUtil.d(m_activity.getClass(), "key is null");
        }
        return l;
    }
    
    
    public Bundle getBundleExtra(String key)
    {
        // Throws NullPointerException when the starting Intent has no extras.
        return getBundle().getBundle(key);
    }    
    
    
    /** Intent Schema */
    public Uri getIntentUri()
    {
        return m_activity.getIntent().getData();
    }
    
    
    /**
     * Each URI accessor throws NullPointerException when the starting Intent carries no data URI,
     * because getData then returns null.
     */
    public String getScheme()
    {
        // 取Scheme值
        return getIntentUri().getScheme();
    }
    
    
    public String getHost()
    {
        // 取Host
        return getIntentUri().getHost();
    }
    
    
    public String getPath()
    {
        // 取Path值
        return getIntentUri().getPath();        
    }
    
    
    public String getQuery()
    {
        return getIntentUri().getQuery();   
    }
    
    
    /**
     * Activity#runOnUiThread(Runnable) 要在 Activity 中执行的动作。
     */
    public ActivityUtil runOnUiThread(Runnable r)
    {
        // Passes the null test to LogUtil.Check.e and returns without posting when that call
        // returns true.
        if(LogUtil.Check.e(m_activity == null, ActivityUtil.class, "runOnUiThread(), activity is null."))
        {
            return m_self;
        }
        
        m_activity.runOnUiThread(r);
        return m_self;
    }
    
    
    /** rebuild Activity */
    public void refresh()
    {
        // Starts the current starting Intent again without finishing this activity and without
        // running checkFinish, so any pending finish or animation is not applied.
        Intent it = m_activity.getIntent();
        m_activity.startActivity(it);
    }
    
    
    /** 
     * start the prepared intent, then finish this activity if a finish was ordered.
     */
    public void retrieve()
    {
        m_activity.startActivity(m_intent);
        checkFinish();
    }

    
    /** 
     * finish this activity.
     * maybe have animation when finish, at checkAnim().
     */
    public ActivityUtil finish()
    {
        // Deferred: nothing finishes until a retrieve method reaches checkFinish.
        m_finishOrder = true;
        return m_self;
    }
    
    
    public ActivityUtil finishAnimRight()
    {
        return m_self;
    }    
    
    
    // ----------------------------- setResult-method -------------------------------- 
    
    
    public void retrieveFragmentForRequest(Fragment fragment, int requestCode)
    {
        // The result goes to the fragment's onActivityResult rather than the activity's.
        fragment.startActivityForResult(m_intent, requestCode);
        checkFinish();
    }
    
    
    public void retrieveForRequest(int requestCode)
    {
        m_activity.startActivityForResult(m_intent, requestCode);
        checkFinish();
    }
    
    
    public void retrieveForResult(ResultCode rltCode)
    {
        // only RESULT_OK keeps the intent, otherwise it is dropped
        m_intent = (rltCode.code() == Activity.RESULT_OK) ? m_intent : null;
        // For any code other than RESULT_OK, m_intent is now null. setResult then carries no data,
        // and later builder calls on this instance throw NullPointerException.
        m_activity.setResult(rltCode.code(), m_intent);
        checkFinish();
    }
    
    
    // ---------------------------- jump another APP --------------------------------
    
    
    
    public interface OnSwitchAnotherAppListener
    {
        void onAppNotFound();   
    }

    public void retrieveAnotherApp(String packageName, String activity)
    {
        // The inner call already runs checkFinish and clears the finish order, so this second call
        // only runs checkAnim again.
        this.retrieveAnotherApp(packageName, activity, Intent.ACTION_VIEW, "", null);
        checkFinish();
    }
    
    
    public void retrieveAnotherApp(String packageName, String activity, OnSwitchAnotherAppListener listener)
    {
        this.retrieveAnotherApp(packageName, activity, Intent.ACTION_VIEW, "", listener);
        checkFinish();
    }
    
    
    public void retrieveAnotherApp(String packageName, String activity, String action, String category, OnSwitchAnotherAppListener listener)
    {
        // Explicit component from package and class name. Action and category are added only when
        // non-empty, and a null action or category throws on isEmpty.
        ComponentName cn = new ComponentName(packageName, activity);
        
        if(!action.isEmpty())
        {
            m_intent.setAction(action);
        }
        
        if(!category.isEmpty())
        {
            m_intent.addCategory(category);
        }
        
        // Replaces every earlier flag with FLAG_ACTIVITY_NEW_TASK.
        m_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        m_intent.setComponent(cn);
        
        try        
        {
           m_activity.startActivity(m_intent); 
        }
        catch (ActivityNotFoundException e)
        {
            // Only ActivityNotFoundException is handled. The listener is optional, and checkFinish
            // still runs after a failed start.
            LogUtil.d(ActivityUtil.class, " App not found ");
            
            if(listener != null)
            {
                listener.onAppNotFound();
            }
        }
       
        checkFinish();
    }

    
    // ------------------------------ Anim ------------------------------
    
    /**
     * activity.overridePendingTransition, has to add when last step by auto. 
     */
    private void checkAnim()
    {
        // Runs from checkFinish after startActivity or setResult and before finish, which is where
        // overridePendingTransition takes effect.
        if(!m_hasAnim)
        {
            return;
        }
        
        if(m_pairAnim != null)
        {
            /** 
             * <li>Call immediately after one of the flavors of startActivity(Intent) 
             *     or finish to specify an explicit transition animation to perform next.
             */ 
            m_activity.overridePendingTransition(m_pairAnim.k(), m_pairAnim.v());
        }
    }
   
    
    
    /**
     * enumStyle - resultCode
     */
    public static enum ResultCode
    {
        RESULT_CANCELED(0),                 // Standard result that is return by setResult(int), if you need this. 
        RESULT_OK(Activity.RESULT_OK),      // Standard result that is return by setResult(int).
        /**
         * Codes from 1 upward are free for app-defined results; RESULT_CANCELED uses 0 and
         * RESULT_OK reuses Activity's own constant.
         */
        RESULT_FIRS_USER(1);
                
        private int m_code;
        
        
        private ResultCode(int code)
        {
            m_code = code;
        }
        

        public int code()
        {
            return m_code;
        }
        
        
    }
    
    
    // getter method
    
    public Activity getActivity()
    {
        return m_activity;
    }
    
    

    /**
     * if has 'finish' order, finish self activity
     */
    private void checkFinish()
    {
        this.checkAnim();
    
        if(!m_finishOrder)
        {
            return;
        }
        
        // The null check guards only finish; m_finishOrder is reset either way, so the order is
        // not repeated on the next retrieve.
        if(m_activity != null)
        {
            m_activity.finish();
        }
        
        m_finishOrder = false;
    }

    
    
}
