package com.raltarex.sentinel.sdk.util;

import com.raltarex.sentinel.sdk.Activator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * All state is static, so setLoggingOn and setStackTraceOn affect every caller in the plugin at
 * once.
 */
public final class Log 
{
  /**
   * If true, then logging is enabled through this plugin
   */
  private static boolean LoggingOn = true;

  /**
   * If true, logged messages are also written to standard output
   */
  public static boolean InternalShowTraceInLog = true;

  
  /**
   * If true then log is to display stack trace.  This should really only be set to TRUE
   * when testing but should really be FALSE by default
   */
  private static boolean StackTraceOn = false;

  private Log()
  {
    
  }
   

  /**
   * Sets logging on or off
   * @param traceOn - true to turn on
   */
  public static void setLoggingOn(boolean traceOn)
  {
    LoggingOn = traceOn;
  }
  
  /**
   * Sets the stack trace on or off
   * @param stackOn - true to turn on
   */
  public static void setStackTraceOn(boolean stackOn)
  {
    StackTraceOn = stackOn;
  }

  /**
   * @return true if stack trace is turned ON
   */
  public static boolean isStackTraceOn()
  {
    return StackTraceOn;
  }
  
  
  /**
   * Adds an error to the log
   * @param szMsg - the message
   * @param e - the exception
   */
  public static void error(String szMsg, Throwable e)
  {
    Activator Plugin = Activator.getDefault();
  
    // The null check runs before the LoggingOn test, so a null message still triggers a warning
    // from Arg even when logging is off.
    if (Arg.checkNotNull(szMsg) == false)
    {
      return;
    }
    
    if(LoggingOn == false)
    {
      return;
    }
    
    String szUniqueID = null;
    
    if(Plugin != null)
    {
      szUniqueID = Plugin.getBundle().getSymbolicName();
    }
    else
    {
      // Without an activator the identifier is a single space, as in warning; nothing is logged.
      szUniqueID = " ";
    }

    // A placeholder CoreException is attached when no exception is given, so the logged status
    // always carries a throwable and its stack.
    if (e == null)
    {
      String szDesc = " ";

      IStatus myStatus = new Status(IStatus.ERROR, szUniqueID, IStatus.OK, szDesc, null);

      e = new CoreException(myStatus);
    }

    IStatus status = new Status(IStatus.ERROR, szUniqueID, IStatus.OK, szMsg, e);

    // Without an activator nothing is logged or printed, even though a status was built.
    if(Plugin != null)
    {
      Plugin.getLog().log(status);
    
      // Console output happens only after the entry reaches the platform log, never on its own.
      if(InternalShowTraceInLog == true)
      {
        writeToSystem(szMsg);
      }
    }
  }

  /**
   * This error will log the exception as trace
   * @param e - exception to log as a trace
   */
  public static void error(Throwable e)
  {
    String szMsg = "Thrown Exception";
    error(szMsg, e);
  }

  /**
   * Log the error message with NULL as the exception
   * @param szError
   */
  public static void error(String szError)
  {
    error(szError, null);
  }

  /**
   * Logs this string as an informational message
   * @param szString - the string to add
   */
  static void msg(String szString)
  {
    info(szString);
  }

  /**
   * Adds a warning
   * @param szMsg - the message
   * @param e - the exception
   */
  public static void warning(String szMsg, Throwable e)
  {
    Activator Plugin = Activator.getDefault();
        
    if (Arg.checkNotNull(szMsg) == false)
    {
      return;
    }
    
    if(LoggingOn == false)
    {
      return;
    }
    
    // As in error, a missing activator leaves the identifier as a single space.
    String szUniqueID = " ";
    
    if(Plugin != null)
    {
      szUniqueID = Plugin.getBundle().getSymbolicName();
    }

    if (e == null)
    {
      String szDesc = " ";

      IStatus myStatus = new Status(IStatus.WARNING, szUniqueID, IStatus.OK, szDesc, null);

      e = new CoreException(myStatus);
    }

    IStatus status = new Status(IStatus.WARNING, szUniqueID, IStatus.OK, szMsg, e);

    if(Plugin != null)
    {
      Plugin.getLog().log(status);
    
      if(InternalShowTraceInLog == true)
      {
        writeToSystem(szMsg);
      }
    }
  }

  /**
   * Log the warning message with NULL as the exception
   * @param szWarning
   */
  public static void warning(String szWarning)
  {
    warning(szWarning, null);
  }

  /**
   * Logs this message as an informational message (not serious)
   * @param szMsg
   */
  public static void info(String szMsg)
  {
    Activator Plugin = Activator.getDefault();

    if (Arg.checkNotNull(szMsg) == false)
    {
      return;
    }
    
    if(LoggingOn == false)
    {
      return;
    }

    String szUniqueID = " ";
    
    if(Plugin != null)
    {
      szUniqueID = Plugin.getBundle().getSymbolicName();
    }

    // Info entries never carry an exception, so no placeholder stack is recorded for them.
    IStatus status = new Status(IStatus.INFO, szUniqueID, IStatus.OK, szMsg, null);

    if(Plugin != null)
    {
      Plugin.getLog().log(status);
      
      if(InternalShowTraceInLog == true)
      {
        writeToSystem(szMsg);
      }
    }
  }
  

  /**
   * Log message to the system
   * @param obj
   */
  private static void writeToSystem(Object obj)
  {
    // obj must not be null; every caller passes a message already checked by Arg.checkNotNull.
    System.out.println(obj.toString());
  }
}
