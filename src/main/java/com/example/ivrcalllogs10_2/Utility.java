package com.example.ivrcalllogs10_2;

class Utility {
   /**
    * Base URL of scheme, host and port only, without a trailing slash.
    */
   public static String getMainUrl() {
      return "http://203.0.113.10:9090";
   }
}
