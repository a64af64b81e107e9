package com.example.ivrcalllogs10_2;

class Utility {
   /**
    * Base URL of scheme, host and port only, without a trailing slash. The system property
    * main_url, where set, points it elsewhere.
    */
   public static String getMainUrl() {
      return System.getProperty("main_url", "http://203.0.113.10:9090");
   }
}
