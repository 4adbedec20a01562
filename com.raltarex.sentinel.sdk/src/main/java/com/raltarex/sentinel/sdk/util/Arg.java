package com.raltarex.sentinel.sdk.util;

public final class Arg 
{
  private Arg()
  {
    
  }
  
  /**
   * Makes a null or empty check on the String and, if it fails, logs and returns false.
   * @param toCheck - the string to check
   * @return true if not null and not empty
   */
  public static boolean checkHasString(String toCheck)
  {
    // A zero-length string fails this check the same as null, so "" is treated as a missing
    // argument.
    if (toCheck != null && toCheck.length() != 0)
    {
      return true;
    }

    /**
     * Log as a trace if the string to check is null or empty
     */
    String szDesc = "Argument is null or empty.  This is a bug - please fix by looking at the stack in Arg.java";
    // The stack is dumped before the warning so the caller that passed the bad argument shows up
    // in standard error output.
    if (Log.isStackTraceOn())
    {
      Thread.dumpStack();
    }
    
    // Log.warning with a non-null message never calls back into checkHasString, so this cannot
    // recurse.
    Log.warning(szDesc);
    return false;
  }
   
  
  /**
   * Makes a null check on the object and if null, will return and log if so.
   * @param toCheck - the object to check
   * @return true if not null
   */
  public static boolean checkNotNull(Object toCheck)
  {
    if(toCheck == null)
    {
      /**
       * Log as a trace if the object to check is null
       */
      String szDesc = "Argument is null.  This is a bug - please fix by looking at the stack in Arg.java";
      if (Log.isStackTraceOn())
      {
        Thread.dumpStack();
      }
      
      Log.warning(szDesc);
      return false;
    }
    
    return true;
  }
  
  
  /**
   * Makes a null checks on the objects and if any are null, then it will return false
   * @param ob1 object to check
   * @param ob2 object to check
   * @return true if neither are null
   */
  public static boolean checkNotNull(Object ob1, Object ob2)
  {
    // Arguments are checked left to right and only the first null is reported; a second null
    // argument produces no separate warning.
    if(ob1 == null)
    {
      String szDesc = "Argument1 is null.";
      Log.warning(szDesc);
      return false;
    }
    
    if(ob2 == null)
    {
      String szDesc = "Argument2 is null.";
      Log.warning(szDesc);
      return false;
    }
    
    return true;
  }
  

  /**
   * Makes a null checks on the objects and if any are null, then it will return false
   * @param ob1 object to check
   * @param ob2 object to check
   * @param ob3 object to check
   * @return true if none are null
   */
  public static boolean checkNotNull(Object ob1, Object ob2, Object ob3)
  {
    // Same left-to-right rule as the two-argument form: the first null found decides the message
    // and the result.
    if(ob1 == null)
    {
      String szDesc = "Argument1 is null.";
      Log.warning(szDesc);
      return false;
    }
    
    if(ob2 == null)
    {
      String szDesc = "Argument2 is null.";
      Log.warning(szDesc);
      return false;
    }

    if(ob3 == null)
    {
      String szDesc = "Argument3 is null.";
      Log.warning(szDesc);
      return false;
    }

    return true;
  }
  
  

  /**
   * Will ENSURE the value passed in is within the designated bounds
   * @param val - the value to check
   * @param iMinRange - if -1, means there is no lower bound
   * @param iMaxRange - if -1, means there is no upper bound
   * @return true if within bounds
   */
  public static boolean checkWithinBounds(int val, int iMinRange, int iMaxRange)
  {
    // -1 is a sentinel for "no bound", so -1 itself can never be used as a real limit; with bounds
    // -1 and 5, a value of -3 passes.
    if (iMinRange == -1 && iMaxRange == -1)
    {
      /**
       * Nothing to check
       */
      return true;
    }
    
    if (iMinRange == -1)
    {
      if (val > iMaxRange)
      {
        String szDesc = "Argument value should be less than or equal to " + iMaxRange + " but it was: " + val;
        Log.warning(szDesc);
        return false;
      }
    }
    else if (iMaxRange == -1)
    {
      if (val < iMinRange)
      {
        String szDesc = "Argument value should be greater or equal to " + iMinRange + " but it was: " + val;
        Log.warning(szDesc);
        return false;
      }
    }
    else if (val < iMinRange || val > iMaxRange)
    {
      String szDesc = "Argument value should be in the range of: " + iMinRange + " - " + iMaxRange + " but it was: " + val;
      Log.warning(szDesc);
      return false;
    }
    
    return true;
  }
}
